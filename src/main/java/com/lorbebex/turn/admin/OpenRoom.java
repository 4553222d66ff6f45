/*
 * Screen for opening a room: onCreate sets up the room lookup, the room edit and the release-room
 * control. postData checks the room number, reads a card when one is required and calls
 * Turn.openRoom. onLookupClick copies number and tech picks, by lookup id, into the count fields
 * and the appointed-tech field.
 */
package com.lorbebex.turn.admin;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.lorbebex.lookup.Lookup;
import com.lorbebex.lookup.LookupNumber;
import com.lorbebex.lookup.LookupTech;
import com.lorbebex.rfidcard.RFIDCard;
import com.lorbebex.turn.Turn;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.zypadturn.R;

/** 开房 */
public class OpenRoom extends TurnActivity {
	private Button btnRelaeseRoom;

	/**
	 * Edit fields written by onLookupClick; each picked value is set as text, and the cursor is
	 * moved to its end.
	 */
	private EditText edtAppoint = null;// 指定技师
	private EditText edtAll = null;// 点钟数量
	private EditText edtManAll = null; // 男钟获钟数量
	private EditText edtWomanAll = null; // 女钟获钟数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置标题
		setModuleName(getString(R.string.title_activity_open_room));
		// 功能键
		addNavButton(INPUT_ID_ROOM, getString(R.string.nav_name_room));

		initRoomPaint(INPUT_ID_ROOM);
		initRoomEdit();
		initReleaseRoom();
		super.notifyDataSetChanged();
	}

	@Override
	public boolean postData() {
		boolean isTrue = false;
		if (checkRoomNo()) {
			// 取得卡号
			String cardNo = "";
			if (isMustCard()) {
				cardNo = RFIDCard.readCardNo(this);
				// A required card that reads empty ends the post with false.
				if (cardNo.isEmpty()) {
					return isTrue;
				}
			}

			// get data to post
			isTrue = Turn.openRoom(this, mHandler, cardNo, getRoomNo(), "");
		}
		return isTrue;
	}

	@Override
	protected void onLookupClick(Lookup view) {
		super.onLookupClick(view);
		// The turn-count and appoint ids write back into the count and appointed-tech fields. Only
		// the room nav is added in onCreate.
		if (view.getLookupId() == INPUT_ID_TURN_ALL) {
			// The picked number is written as decimal text, and setSelection puts the cursor after
			// it.
			edtAll.setText(String.valueOf(((LookupNumber) view).getCheckedNumber()));
			edtAll.setSelection(edtAll.getText().toString().length());
		}
		if (view.getLookupId() == INPUT_ID_TURN_WOMAN) {
			edtWomanAll.setText(String.valueOf(((LookupNumber) view).getCheckedNumber()));
			edtWomanAll.setSelection(edtWomanAll.getText().toString().length());
		}
		if (view.getLookupId() == INPUT_ID_TURN_MAN) {
			edtManAll.setText(String.valueOf(((LookupNumber) view).getCheckedNumber()));
			edtManAll.setSelection(edtManAll.getText().toString().length());
		}
		if (view.getLookupId() == INPUT_ID_APPOINT) {
			edtAppoint.setText(((LookupTech) view).getCheckedTechs());
			edtAppoint.setSelection(edtAppoint.getText().toString().length());
		}
	}

}
