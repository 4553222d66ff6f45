package com.lorbebex.thread;

public class TaskThread extends Thread {
	private boolean mSuspend = true;
	private ThreadInterface mInterface = null;
	private Object mPauseLock = new Object();
	protected boolean mTerminated = false;
	public TaskThread(String name)
	{
		super(name);
	}
	
	/**
	 * Runs the pending handler once, clears it, then parks until doResume. The loop only exits
	 * once terminate has set mTerminated.
	 */
	public void run()
	{
		while(!mTerminated)
		{
			if(mInterface != null)
				mInterface.OnHandle();
			mInterface = null;
			doSuspend();		
		}
	}
	
	/**
	 * Accepted only while parked. A call made while a handler is running is dropped.
	 */
	public void setInterface(ThreadInterface inter)
	{
		if(isSuspend())
			mInterface = inter;
	}
	
	public boolean isSuspend()
	{
		return mSuspend;
	}
	
	public void doSuspend()
	{
		synchronized(mPauseLock) {
			mSuspend = true;
			try{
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
