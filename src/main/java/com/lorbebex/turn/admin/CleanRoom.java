/*
 * Screen for marking a room as cleaned: onCreate sets up a room lookup and edit, and postData
 * checks the room number, reads a card when one is required and calls Turn.cleanRoom.
 */
package com.lorbebex.turn.admin;

import android.os.Bundle;

import com.lorbebex.rfidcard.RFIDCard;
import com.lorbebex.turn.Turn;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.zypadturn.R;

/** 打扫房间 */
public class CleanRoom extends TurnActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置标题
		setModuleName(getString(R.string.title_activity_clean_room));
		setPostButtonName("确认打扫");
		// 功能键
		addNavButton(INPUT_ID_ROOM, getString(R.string.nav_name_room));
		initRoomPaint(INPUT_ID_ROOM);
		initRoomEdit();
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
				// A required card that reads empty stops the post and returns false.
				if (cardNo.isEmpty()) {
					return isTrue;
				}
			}
			isTrue = Turn.cleanRoom(this, mHandler, cardNo, getRoomNo());
		}
		return isTrue;
	}

}
