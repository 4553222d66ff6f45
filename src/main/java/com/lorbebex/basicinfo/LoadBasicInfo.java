/*
 * Runs every basic-data loader in turn on a pooled worker thread and reports progress through a
 * Handler. Message what 1 carries a text under "Msg", and what 2 marks the end. With no caller
 * Handler, it builds one that drives Popup. In that case it also opens Popup.waitFor before the
 * thread starts.
 */
package com.lorbebex.basicinfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorbebex.thread.ThreadInterface;
import com.lorbebex.thread.ThreadPool;
import com.lorbebex.thread.WorkThread;
import com.lorbebex.zypadturn.Popup;

public class LoadBasicInfo {
	private static final String KEY = "Msg";
	/**
	 * Static and shared, so a second call replaces the handler that a running load still posts to.
	 */
	private static Handler mHandler = null;
	
	/**
	 *	以线程方式加载静态资料
	 * @param context 初始化对话框时所需要的上下文
	 * @param hand   信息提示的Handler
	 * @param useBuffer 是否使用静态资料缓冲区
	 */
	 public static void loadByThread(Context context, Handler hand, final boolean useBuffer) {
		 if (hand!=null) {
			 mHandler = hand;
		 } else {
			 // A no-argument Handler binds to the calling thread's Looper, so this path must be
			 // called from a thread that has one.
			 mHandler = new Handler() {
				 @Override
				 public void handleMessage(Message msg) {
					 if (msg.what==1) {  //msg.what==1更新对话框显示信息
						 String message = msg.getData().getString(KEY);
						 Popup.setText(message);
					 } else if (msg.what==2) {  //msg.what==2关闭显示对话框
						 Popup.dismiss();
					 }
				 }
			 };
		 }
	     
	     WorkThread thread = ThreadPool.getTaskThread();
	     thread.setInterface(new ThreadInterface() {
	    	@Override
	    	public void OnHandle() {
				try {
					Bundle data = new Bundle();
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					data.putString(KEY, "资料加载中...");
					msg.setData(data);
					msg.sendToTarget();

					// The loaders' results are ignored, so one returning false does not stop the
					// rest. An exception escaping any loader skips the remaining loaders and the
					// what 2 message.
					SysParamList.load(useBuffer);
					GenParamList.load(useBuffer);
					ItemList.load(useBuffer);
					GoodsList.load(useBuffer);
					StaffList.Load(useBuffer);
					ALLStaffList.Load(useBuffer);
					RoomKeyList.load(useBuffer);
					KeyCardList.load(useBuffer);
					
					msg = mHandler.obtainMessage();
					msg.what = 2; 					//msg.what == 2, 停止显示加载状态
					msg.sendToTarget();
				} catch (Exception e) {
				}
			}});
	     if (hand==null) {
	    	 // The wait dialog is opened before doResume, so it already exists when the worker's
	    	 // first message arrives.
	    	 Popup.waitFor(context);
	     }
	     thread.doResume();
     }
	 
	public static boolean freeBasicInfo(){
		return true;
	}
}
