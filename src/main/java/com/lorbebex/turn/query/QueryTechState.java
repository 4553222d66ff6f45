/*
 * Technician state query screen: a technician picker and editor supply the number that postData
 * validates and passes to Turn.queryTechState, returning its result.
 */
package com.lorbebex.turn.query;

import android.os.Bundle;

import com.lorbebex.turn.Turn;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.zypadturn.R;

public class QueryTechState extends TurnActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setModuleName(getString(R.string.title_activity_query_tech_state));

		addNavButton(INPUT_ID_TECH, getString(R.string.nav_name_tech));
		
		initTechPaint(INPUT_ID_TECH, false);
		initTechEdit();
		super.notifyDataSetChanged();
	}

	@Override
	public boolean postData() {
		if (!checkTechNo())
			return false;

		return Turn.queryTechState(this, mHandler, getTechNo());
	}
}
