/*
 * Runs a push-to-talk screen that streams the microphone to another room's device. clickFlag and
 * isRecording mark the screen as idle (1, false) or talking (0, true). An idle press asks
 * Turn.queryIpAddress for the room's address; iphandler keeps the part before the first ";" and
 * starts a CallingAudioSend thread that writes raw PCM to that host on RECORD_PORT. A second press
 * goes back to idle, which ends the loop; a broken connection sends "1" to handler, which resets
 * the button and reports it.
 */
package com.lorbebex.turn.tech;

import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;

import com.lorbebex.turn.Turn;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.zypadturn.Popup;
import com.lorbebex.zypadturn.R;

import java.io.OutputStream;
import java.net.Socket;

import org.json.JSONObject;

public class InterPhone extends TurnActivity {

	/**
	 * Written on the UI thread and read by the send thread, so it is volatile.
	 */
	private volatile boolean isRecording = false;

	public static final int RECORD_PORT = 6035;

	private int clickFlag = 1;// 默认传1，按钮点击1次时传0,即开始录音

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setModuleName(getString(R.string.title_activity_inter_phone));

		this.setPostButtonName("开始讲话");

		this.addNavButton(INPUT_ID_ROOM, this.getString(R.string.nav_name_room));
		this.initRoomPaint(INPUT_ID_ROOM);
		this.initRoomEdit();

		// Built on the UI thread in onCreate, so the send thread's messages update the views
		// there.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// 接收消息

				String str = (String) msg.obj;// 获取Message传来的服务端数据

				// Ignored once the screen is finishing, so no popup opens on a closing activity.
				if ("1".equals(str) && !isFinishing()) {
					InterPhone.this.setPostButtonName("开始讲话");
					// The send thread's connection failed: the call is over.
					isRecording = false;
					clickFlag = 1;
					InterPhone.this.setBtnColor();
					Popup.showMessage(InterPhone.this, "无法连接该房间,\n请检查该房间设备是否登陆排钟系统", Popup.ICON_ERROR);
				}
			}
		};

		super.notifyDataSetChanged();
	}

	/**
	 * Set by iphandler before openInterPhone; the send thread reads it when it connects.
	 */
	private String ip = "";

	/* 接收该房间ip地址的查询结果 */
	private Handler iphandler = new Handler() {
		// Message 1 carries a JSON "Result" whose "Message" field holds ";"-separated values; an
		// empty first value reports that the room cannot be reached.
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case 1: {

				try {
					String text = data.getString("Result");

					JSONObject jret = new JSONObject(text);
					String serveRresult = jret.getString("Message");

					ip = serveRresult.split(";")[0];
					if(!ip.isEmpty()){
						Popup.dismiss();
						
						isRecording = true;
						clickFlag = 0;

						InterPhone.this.setPostButtonName("发         送");
						InterPhone.this.setBtnColor();

						openInterPhone();
					}else{
						Popup.showMessage(InterPhone.this,
								"无法连接该房间,\n请检查该房间设备是否登陆排钟系统", Popup.ICON_ERROR);
					}

				} catch (Exception e) {
					Log.e("", e.toString());
				}

			}

				break;
			}
			// Ends the posting state after any reply, including failed parses.
			setInPosting(false);
		}
	};

	@Override
	public boolean postData() {

		// Returns true while the address query runs; stopping a call returns false.
		if (this.checkRoomNo()) {
			
			if (clickFlag == 1) {
				Turn.queryIpAddress(this, iphandler, getRoomNo());
			} else {
				this.setPostButtonName("开始讲话");
				isRecording = false;
				clickFlag = 1;

				this.setBtnColor();
				return false;   // nothing is sent: the screen is not posting
			}

			return true;
		}

		return false;
	}



	/** The send thread of the current call; an older one still running sees another here and stops. */
	private volatile CallingAudioSend sender = null;

	/**
	 * Replacing sender makes any older thread's loop condition false, so one stream runs at a
	 * time.
	 */
	public void openInterPhone() {
		isRecording = true;

		sender = new CallingAudioSend();
		sender.doStart();
	}

	/**
	 * 对讲开始音频*输出流
	 */
	public class CallingAudioSend extends Thread {
		public void doStart() {
			this.start();
		}

		@Override
		public void run() {

			super.run();

			Socket socket = null;
			AudioRecord recorder = null;
			try {

				socket = new Socket(ip, RECORD_PORT);
				socket.setSoTimeout(5000);// 设置超时时间
				OutputStream os = socket.getOutputStream();

				// Minimum buffer for 11025 Hz mono 16-bit; each read fills at most that many
				// bytes.
				int bufferSize = android.media.AudioRecord.getMinBufferSize(
						11025, AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
						11025, AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT, bufferSize);

				if (null != recorder) {
					recorder.startRecording();
					byte[] readBuffer = new byte[bufferSize];

					int length = 1;
					// Stops when the call ends or a newer sender takes over; only the bytes read
					// are sent.
					while (isRecording && sender == this) {
						length = recorder.read(readBuffer, 0, bufferSize);
						byte[] sendBuff = new byte[length];
						System.arraycopy(readBuffer, 0, sendBuff, 0, length);

						os.write(sendBuff);
					}

					os.close();
					socket.close();

					recorder.stop();
					recorder.release();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failed connect, write or read still lets the socket and the microphone go.
				try {
					if (socket != null)
						socket.close();
				} catch (Exception ex) {
				}
				if (recorder != null)
					recorder.release();
				// A live call that breaks goes back to idle on the screen (handler, "1").
				if (isRecording && sender == this)
					handler.obtainMessage(0, "1").sendToTarget();
			}
		}

	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * 改变按钮的背景颜色
	 */
	public void setBtnColor() {
		// Red while talking, green style when idle.
		Button btn = (Button) findViewById(R.id.turn_btnOk);
		if (clickFlag == 0) {
			btn.setBackgroundColor(Color.RED);
		} else {
			btn.setBackgroundResource(R.drawable.btn_style_green);
		}
	}

}
