/*
 * Worker thread that runs one ThreadInterface handler per wake-up and parks on mPauseLock between
 * jobs. setInterface does not wake a parked thread, so callers follow it with doResume. terminate
 * sets the stop flag and wakes a parked thread so run can exit.
 */
package com.lorbebex.thread;

public class TaskThread extends Thread {
	private volatile boolean mSuspend = true;
	private volatile ThreadInterface mInterface = null;
	private Object mPauseLock = new Object();
	protected volatile boolean mTerminated = false;
	public TaskThread(String name)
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
	
	/**
	 * Accepted only while no handler is pending. A call made while a handler is running is dropped.
	 */
	public synchronized void setInterface(ThreadInterface inter)
	{
		if(mInterface == null)
			mInterface = inter;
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
				// The check runs under the lock, so a handler or stop flag set before parking
				// skips the wait, and the run loop re-checks both after any wake-up.
				if(mInterface == null && !mTerminated)
					mPauseLock.wait();
			}catch(Exception e)
			{
				
			}  
			mSuspend = false;
       }
	}
	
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
