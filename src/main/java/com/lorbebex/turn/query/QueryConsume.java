/*
 * Room consumption query screen: onCreate builds a room picker, a room editor and a key field, and
 * postData checks the room number before passing the room and key card to Turn.queryConsume and
 * returning its result.
 */
package com.lorbebex.turn.query;

import android.os.Bundle;

import com.lorbebex.turn.Turn;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.zypadturn.R;

public class QueryConsume extends TurnActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setModuleName(getString(R.string.title_activity_query_consume));
		
		addNavButton(INPUT_ID_ROOM, getString(R.string.nav_name_room));
		
		initRoomPaint(INPUT_ID_ROOM); 
		initRoomEdit();
		addKey(false);
		super.notifyDataSetChanged();
	}
	
	@Override
	public boolean postData(){
		if(!checkRoomNo())
			return false;
		return Turn.queryConsume(this, mHandler,getRoomNo(),"",getKeyCard());
	}
}
