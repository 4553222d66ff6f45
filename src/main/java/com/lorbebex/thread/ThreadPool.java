package com.lorbebex.thread;

import java.util.ArrayList;
import java.util.List;

public class ThreadPool {
	
	private static List<WorkThread> mThreadList;
	private static int mNameId = 1;
	
	/**
	 * Drops dead threads and reuses the first parked one not yet handed out (a thread is handed out
	 * once until setInterface gives it work). If none is parked, it starts a new one named
	 * TaskThread1, TaskThread2 and so on.
	 */
	public synchronized static WorkThread getTaskThread()
	{
		if(mThreadList == null)
			mThreadList = new ArrayList<WorkThread>();
		int nCount = mThreadList.size();
		for (int i = 0; i < nCount; i++) {
			WorkThread thread = mThreadList.get(i);
			if(!thread.isAlive())
			{
				// Decrementing i and nCount after the removal keeps the scan on the element that
				// shifted into slot i.
				mThreadList.remove(i);
				i--;
				nCount--;
			}else 	if(thread.isSuspend() && !thread.mTaken) {
				thread.mTaken = true;
				return thread;
			}
		}
		String strName = "TaskThread" + String.valueOf(mNameId++);
		WorkThread newThread = new WorkThread(strName);
		newThread.mTaken = true;
		newThread.start();
		mThreadList.add(newThread);
		return newThread;
	}
	
	public static void remove(WorkThread thread)
	{
		if(mThreadList != null)
			mThreadList.remove(thread);
	}
	
	/**
	 * Threads stay listed after termination. The next getTaskThread prunes them once they have
	 * died.
	 */
	public static void clear()
	{
		if(mThreadList != null)
		{
			int nCount = mThreadList.size();
			for (int i = 0; i < nCount; i++) {
				WorkThread thread = mThreadList.get(i);
				thread.terminate();
				thread.doResume();
			}
		}
	}
	public static int getTreadCount()
	{
		return  (mThreadList != null) ? mThreadList.size():0;
	}
}
