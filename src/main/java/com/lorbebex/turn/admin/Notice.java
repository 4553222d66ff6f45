/*
 * Screen for sending a notice to rooms: the operator picks a room type, one or more rooms and a
 * content value, and postData checks them and sends through Turn.notice.
 */
package com.lorbebex.turn.admin;

import android.os.Bundle;
import android.view.View;

import com.lorbebex.turn.Turn;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.zypadturn.NumPopup;
import com.lorbebex.zypadturn.Popup;
import com.lorbebex.zypadturn.R;

/** 发送通知 */
public class Notice extends TurnActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置标题
		setModuleName(getString(R.string.title_notice));
		setPostButtonName("发送通知");
		// 功能键
		addNavButton(INPUT_ID_ROOM_TYPE, getString(R.string.nav_name_room_type));
		addNavButton(INPUT_ID_ROOM, getString(R.string.nav_name_room));
		addNavButton(INPUT_ID_CONTENT, getString(R.string.nav_name_content));

		initRoomTypePaint();
		initRoomPaint(INPUT_ID_ROOM, true);
		initContentPaint(INPUT_ID_CONTENT);
		initRoomTypeEdit();
		initRoomEdit();
		initContentEdit();
		super.notifyDataSetChanged();
	}

	@Override
	public boolean postData() {
		boolean isTrue = false;
		if (checkRoomAndType() && checkContent()) {

			// Only content equal to the string "5000" is sent; any other content shows an error
			// and returns false without posting.
			if (!getContent().equals("5000")) {
				Popup.showMessage(this, "暂不支持自定义内容", Popup.ICON_ERROR);
				return isTrue;

			} else {
				isTrue = Turn.notice(this, mHandler, getRoomType(), getRoomNo(), getContent());
			}
		}

		return isTrue;
	}

	// numKey图标事件
	@Override
	public void imageOnclick(View view) {
		// Opens the number popup for the tapped nav id and makes that id's edit the current edit.
		int navId = (Integer) view.getTag();
		boolean isMulti = navId == INPUT_ID_ROOM ? true : true;
		NumPopup.showMessage(this, navId, numKeyHandler, isMulti);
		setCurrEdit(super.getEdit(navId));
	}

}
