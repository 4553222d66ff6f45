/*
 * Moves technicians from an old room to a current room. The screen has a technician field, an
 * old-room field that defaults to the configured room, and a current-room field. Lookup picks keep
 * the technician and old room consistent with each other. postData sends the old and new rooms
 * with the technician through Turn.changeRoom.
 */
package com.lorbebex.turn.tech;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbebex.comm.CommUtil;
import com.lorbebex.lookup.Lookup;
import com.lorbebex.lookup.LookupRoom;
import com.lorbebex.lookup.LookupTech;
import com.lorbebex.turn.Turn;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.util.Util;
import com.lorbebex.zypadturn.MainActivity;
import com.lorbebex.zypadturn.NumPopup;
import com.lorbebex.zypadturn.Popup;
import com.lorbebex.zypadturn.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeRoom extends TurnActivity {

	private EditText edtOldRoom = null;
	private EditText edtCurrentRoom = null;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setModuleName(getString(R.string.title_activity_change_room));
		addNavButton(INPUT_ID_TECH, getString(R.string.nav_name_tech));
		addNavButton(INPUT_ID_OLD_ROOM, getString(R.string.nav_name_old_room));
		addNavButton(INPUT_ID_ROOM, getString(R.string.nav_name_current_room));

		initTechPaint(INPUT_ID_TECH,true);// 初始化浮动界面
		initRoomPaint(INPUT_ID_OLD_ROOM);
		initRoomPaint(INPUT_ID_ROOM);

		initTechEdit();
		edtOldRoom = addEditKeyBoard(INPUT_ID_OLD_ROOM,getString(R.string.field_name_old_room_no));
		initCurrentRoomEdit();

		// 设置默认的房间号
		edtOldRoom.setText(Util.getDefaultRoomNo());

		addTextView();

		edtCurrentRoom = getEdit(INPUT_ID_ROOM);
		SharedPreferences pref = MainActivity.Instance.getSharedPreferences("Config", 0);
		// The LockRoom setting defaults to true when missing, so the old room stays fixed at the
		// default unless the setting is turned off.
		if (pref.getBoolean("LockRoom", true))
			edtOldRoom.setEnabled(false);

		refreshLookup();// 刷新浮动界面

		super.notifyDataSetChanged();
	}

	@Override
	public boolean postData() {
		boolean ret = false;
		// Posting goes ahead only when no card is required, so isMustCard passed below is false.
		if (checkRoomNo() && !isMustCard()) {
			String roomno = edtOldRoom.getText().toString();
			ret = Turn.changeRoom(this, mHandler, isMustCard(), getTechNo(),roomno, getRoomNo(), "", getLoginUser());
		}
		return ret;
	}

	@Override
	protected void onLookupClick(Lookup view) {
		super.onLookupClick(view);
		// A non-empty old-room pick clears the technician, so the move is done by room, as the
		// on-screen note describes.
		if (view.getLookupId() == INPUT_ID_OLD_ROOM) {// 旧房间号
			edtOldRoom.setText(((LookupRoom) view).getCheckedRoomNo());
			edtOldRoom.requestFocus();
			edtOldRoom.setSelection(edtOldRoom.getText().toString().length()); // 将光标移至最后
			edtOldRoom.setError(null);

			String room = ((LookupRoom) view).getCheckedRoomNo();
			if (!room.isEmpty())
				getEdit(INPUT_ID_TECH).setText(null);// 清空技师
		}
		if (view.getLookupId() == INPUT_ID_TECH) {// 技师
			String techNo = ((LookupTech) view).getCheckedTechs();
			if (techNo.isEmpty()) {
				clearEdits();
				getEdit(INPUT_ID_ROOM).setText(Util.getDefaultRoomNo());// 默认房间号
			} else if (techNo.split(",").length > 1) {
				edtOldRoom.setText(null);// 选择了多个技师时清空旧房间
			} else
				loadTechClockInfo(techNo, CHANGEROOM); // 加载钟信息
		}
	}

	private Handler mLoadClockInfoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			Bundle data = msg.getData();
			// A what of 1 means the query returned; anything else shows the result text as an
			// error.
			boolean ret = (msg.what == 1);
			String result = data.getString("Result");
			if (ret) {
				try {
					JSONObject json = new JSONObject(result);
					String msgInfo = json.getString("Message");
					boolean rtn= json.getInt("Ret")==CommUtil.PADRET_TRUE;
					if (rtn) {
						EditText edtNo = getEdit(INPUT_ID_OLD_ROOM);
						// Takes the text between the first "在" and the first "房" as the old room.
						// For example, a message with "在101房" yields "101".
						int idx1 = msgInfo.indexOf("在");
						int idx2 = msgInfo.indexOf("房");
						Popup.dismiss();

						if (idx1!=-1 && idx2!=-1) {
							msgInfo = msgInfo.substring(idx1+1, idx2);
							edtNo.setText(msgInfo);
						}else {
							edtNo.setText("");
							// Returns early without clearing the posting flag or calling the base
							// handler.
							return;
						}
					}
				} catch (JSONException e) {
					Popup.showMessage(ChangeRoom.this, e.toString(), Popup.ICON_ERROR);
				}
			} else
				Popup.showMessage(ChangeRoom.this, result, Popup.ICON_ERROR);
			setInPosting(false);
			super.handleMessage(msg);
		}
	};

	public boolean loadTechClockInfo(String techNo) {
		return Turn.queryTechState(this, mLoadClockInfoHandler, techNo);
	}

	/**
	 * Adds a red note under the inputs explaining the two ways to fill the form.
	 */
	public void addTextView() {
		textView = new TextView(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(layoutParams);
		textView.setTextColor(Color.RED);
		textView.setTextSize(15);
		textView.setText("说明:\n①技师为空时,按房间换 \n②技师不为空时,原房间可不填,直接换到新房间");
		getInputView().addView(textView);
	}

	public void imageOnclick(View v) {
		// Tag 3 marks the technician image button; it opens the number pad bound to the technician
		// field with the comma for several technicians, and the base handler opens the others.
		if ((Integer) v.getTag() == INPUT_ID_TECH) 
		{
			setCurrEdit(getEdit(INPUT_ID_TECH));
			NumPopup.showMessage(this, INPUT_ID_TECH, numKeyHandler,true);// 弹出数字键盘
		}
		else
			super.imageOnclick(v);
	}
	
}
