package com.lorbebex.thread;

/**
 * Same parking loop as TaskThread. A thread starts out reported as suspended; setInterface is
 * accepted whenever no handler is pending, also before it first runs.
 */
public class WorkThread extends Thread {
	private volatile boolean mSuspend = true;
	private volatile ThreadInterface mInterface = null;
	// Set by ThreadPool when it hands the thread out, cleared by setInterface
	volatile boolean mTaken = false;
	private Object mPauseLock = new Object();
	protected volatile boolean mTerminated = false;
	public WorkThread(String name)
	{
		super(name);
	}
	
	public void run()
	{
		while(!mTerminated)
		{
			if(mInterface != null) {
				mInterface.OnHandle();
				mInterface = null;
			}
			doSuspend();		
		}
	}
	
	public synchronized void setInterface(ThreadInterface inter)
	{
		if(mInterface == null) {
			mInterface = inter;
			mTaken = false;
		}
	}
	
	public boolean isSuspend()
	{
		return mSuspend && mInterface == null;
	}
	
	public void doSuspend()
	{
		synchronized(mPauseLock) {
			mSuspend = true;
			try{
				if(mInterface == null && !mTerminated)
					mPauseLock.wait();
			}catch(Exception e)
			{
				
			}
			mSuspend = false;
       }
	}
	
	/**
	 * A busy thread finishes its current handler before it sees the flag and exits.
	 */
	public void terminate()
	{
		mTerminated = true;
		if(isSuspend())
		{
			doResume();
		}
	}
	
	public void doResume()
    {
       synchronized(mPauseLock) {
    	   
    	   mPauseLock.notifyAll();
       }
    }
}
