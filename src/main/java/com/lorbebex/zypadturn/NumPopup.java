/*
 * Shows a full-screen numeric keypad popup held in static state and reports presses to the Handler
 * passed to `showMessage`: what=1 with the key text for digits and the mark key, what=2 for
 * delete, and what=3 when the background view is tapped. The view and window are rebuilt only when
 * a different `Context` is passed, so later shows reuse the same buttons and listeners. Each show
 * clears the cancel listener, so `setOnCancelListener` has to be called after `showMessage`.
 */
package com.lorbebex.zypadturn;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class NumPopup {
	static private PopupWindow mWaitWindow = null;
	static private View   mView = null; 
	static private Context mContext = null;
	/**
	 * Set by dismiss(); a later background tap then skips closing the window and the cancel
	 * listener but still sends what=3.
	 */
	static private boolean mDismiss = false;
	static private boolean mMultiSelect = true;
	/**
	 * -2 marks that one retry after a failed show has already been made.
	 */
	static private int mTag = -1;
	static private View.OnClickListener mCancelListener = null;
	/**
	 * The last pressed key, kept highlighted until another key is pressed.
	 */
	static private Button btnCurrNumber;
	static private Handler mHandler;

	/**
	 * Moves the checked highlight from the previous key to this one before reporting it.
	 */
	static private View.OnClickListener mNumberButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			if(null != btnCurrNumber) btnCurrNumber.setBackgroundResource(R.drawable.lookup_item_normal);
			btnCurrNumber = (Button)v;
			btnCurrNumber.setBackgroundResource(R.drawable.lookup_item_checked);
			doOnClick();
		}
	};
	
	static private View.OnClickListener OnDismissListener = new View.OnClickListener() {
		public void onClick(View v) { 	
			if(!mDismiss) {
				if (mWaitWindow != null && mWaitWindow.isShowing()) {
					mWaitWindow.dismiss();
					if(null != mCancelListener) mCancelListener.onClick(v);
				}	
			}
			// The background listener is removed, so further taps do nothing until showMessage
			// registers it again.
			mView.setOnClickListener(null);
			Message msg = new Message();
			msg.what = 3;
			mHandler.sendMessage(msg);
		}
	};

	
	/**
	 * mHandler and mMultiSelect must be set before popupWindow(), which reads them for the mark
	 * key and a possible retry.
	 */
	public static void showMessage( final Context context,final int tag,final Handler handler,boolean MultiSelect) {
		mHandler = handler;
		mMultiSelect = MultiSelect;
		popupWindow(context, tag,false);
		mWaitWindow.setBackgroundDrawable(new BitmapDrawable());
		mView.setOnClickListener(OnDismissListener);		
	}
	
	private static void popupWindow(Context context,int tag,boolean CanCancel) {
		mDismiss = false;
		// Inflation, window creation and button wiring happen only for a new Context; the same
		// Context reuses them.
		if (mContext != context) {
			mTag = tag;
			mContext = context;
			LayoutInflater myInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView= myInflater.inflate(R.layout.layout_num_keyboard,null, true);
			
			
			mWaitWindow = new PopupWindow(mView, LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);

			
			mWaitWindow.setBackgroundDrawable(new BitmapDrawable());
			mWaitWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			mWaitWindow.setTouchable(true);
			mWaitWindow.setOutsideTouchable(false);			
			
			
			Button btnNum = (Button)mView.findViewById(R.id.lookup_number_btn0);
			btnNum.setOnClickListener(mNumberButtonClick);
			btnNum = (Button)mView.findViewById(R.id.lookup_number_btn1);
			btnNum.setOnClickListener(mNumberButtonClick);
			btnNum = (Button)mView.findViewById(R.id.lookup_number_btn2);
			btnNum.setOnClickListener(mNumberButtonClick);
			btnNum = (Button)mView.findViewById(R.id.lookup_number_btn3);
			btnNum.setOnClickListener(mNumberButtonClick);
			btnNum = (Button)mView.findViewById(R.id.lookup_number_btn4);
			btnNum.setOnClickListener(mNumberButtonClick);
			btnNum = (Button)mView.findViewById(R.id.lookup_number_btn5);
			btnNum.setOnClickListener(mNumberButtonClick);
			btnNum = (Button)mView.findViewById(R.id.lookup_number_btn6);
			btnNum.setOnClickListener(mNumberButtonClick);
			btnNum = (Button)mView.findViewById(R.id.lookup_number_btn7);
			btnNum.setOnClickListener(mNumberButtonClick);
			btnNum = (Button)mView.findViewById(R.id.lookup_number_btn8);
			btnNum.setOnClickListener(mNumberButtonClick);
			btnNum = (Button)mView.findViewById(R.id.lookup_number_btn9);
			btnNum.setOnClickListener(mNumberButtonClick);					
			btnNum = (Button)mView.findViewById(R.id.lookup_number_btnMark);
			btnNum.setOnClickListener(mNumberButtonClick);
			btnNum = (Button)mView.findViewById(R.id.lookup_number_btnDel);
			btnNum.setOnClickListener(mNumberButtonClick);
		}
		// 逗号键随每次弹出的多选标志可用或不可用
		Button btnMark = (Button)mView.findViewById(R.id.lookup_number_btnMark);
		btnMark.setEnabled(mMultiSelect);
		// A disabled mark key is drawn with the pressed background.
		btnMark.setBackgroundResource(mMultiSelect ? R.drawable.lookup_item_normal : R.drawable.lookup_item_pressed);

		try {
			mWaitWindow.setTouchable(true);
			mWaitWindow.setOutsideTouchable(false);			
			// Focusable only when CanCancel is true; showMessage always passes false.
			mWaitWindow.setFocusable(CanCancel);			
			mWaitWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
			mWaitWindow.update();	
		} catch (Exception e) {
			//显示失败时重新弹出一次
			if (mTag != -2) {
				// Because mTag stays -2, the retry runs at most once until a new Context resets
				// mTag.
				mTag = -2;
				showMessage(mContext,mTag,mHandler,mMultiSelect);
			}
		}
		// Cleared on every show, so a listener set before showMessage is lost.
		mCancelListener = null;
	}
	
	/**
	 * Sends the key text in the "key" entry of the message data; the delete key is reported as
	 * what=2 and every other key as what=1.
	 */
	private static void doOnClick() {
		Message msg = new Message();
		Bundle data = new Bundle(); 
		data.putString("key",btnCurrNumber.getText().toString()); 
		msg.setData(data);
		if(btnCurrNumber.getId() == R.id.lookup_number_btnDel) {
			msg.what = 2;
		}else{
			msg.what = 1;
		}	
        mHandler.sendMessage(msg); 
	}
	

	
	
	
	/**
	 * Closes the window without calling the cancel listener and marks the popup as dismissed for
	 * the background tap handler.
	 */
	public static void dismiss() {
		mDismiss = true;
		if (mWaitWindow != null && mWaitWindow.isShowing()) {
			mWaitWindow.dismiss();
		}
	} 
	
	public static void setOnCancelListener(View.OnClickListener CancelListener) {
		mCancelListener = CancelListener;
	}
}
