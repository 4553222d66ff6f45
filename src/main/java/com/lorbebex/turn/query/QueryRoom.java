/*
 * Room query screen: a room picker and editor supply the number that postData checks and passes to
 * Turn.queryRoom, returning that call's result.
 */
package com.lorbebex.turn.query;

import android.os.Bundle;

import com.lorbebex.turn.Turn;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.zypadturn.R;

public class QueryRoom extends TurnActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setModuleName(getString(R.string.title_activity_query_room));
		addNavButton(INPUT_ID_ROOM, getString(R.string.nav_name_room));

		initRoomPaint(INPUT_ID_ROOM); 
		initRoomEdit();
		
		super.notifyDataSetChanged();
	}
	
	@Override
	public boolean postData(){
		if(!checkRoomNo())
			return false;
		
		return Turn.queryRoom(this, mHandler, getRoomNo());
	}
}
