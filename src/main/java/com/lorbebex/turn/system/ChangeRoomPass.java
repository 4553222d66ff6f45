/*
 * Room password change screen: onCreate adds a room picker and editor plus old and new password
 * fields. postData checks the room number and sends it, with both trimmed passwords, to
 * Turn.changeRoomPass.
 */
package com.lorbebex.turn.system;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.lorbebex.turn.Turn;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.zypadturn.R;

public class ChangeRoomPass extends TurnActivity {
	private EditText edtRoomOldPass;
	private EditText edtRoomNewPass;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setModuleName(getString(R.string.action_room_password));
		
		addNavButton(INPUT_ID_ROOM, getString(R.string.nav_name_room));

		initRoomPaint(INPUT_ID_ROOM); 
		initRoomEdit();
		
		edtRoomOldPass = addEdit(INPUT_ID_OLD_PASS, getString(R.string.field_room_old_password));
		edtRoomNewPass = addEdit(INPUT_ID_NEW_PASS, getString(R.string.field_room_new_password));
		
		edtRoomOldPass.setHint(getString(R.string.field_room_old_password_hint));
		edtRoomNewPass.setHint(getString(R.string.field_room_new_password));
		
		// Both fields mask their text; TYPE_CLASS_TEXT is combined in because a variation flag
		// alone has no input class.
		edtRoomOldPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		edtRoomNewPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		
		super.notifyDataSetChanged();
	}
	
	@Override
	public boolean postData(){
		if(!checkRoomNo())
			return false;
		
		// Neither password is checked here, so empty values are passed on as they are.
		String oldpass = edtRoomOldPass.getText().toString().trim();
		String newpass = edtRoomNewPass.getText().toString().trim();
		
		return Turn.changeRoomPass(this, mHandler, getRoomNo(), oldpass, newpass);
	}
}
