/*
 * Key-card query screen whose only input is the key field; postData sends the key card to
 * Turn.queryKey.
 */
package com.lorbebex.turn.query;

import android.os.Bundle;

import com.lorbebex.turn.Turn;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.zypadturn.R;

public class QueryKey extends TurnActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setModuleName(getString(R.string.title_activity_query_key_no));

		addKey(false);

		super.notifyDataSetChanged();
	}

	@Override
	public boolean postData() {
		// Both checkKeyCard and isOpenKey must pass, and true is returned once the query is
		// issued, whatever that call yields.
		if (checkKeyCard() && isOpenKey()) {
			Turn.queryKey(this, mHandler, getKeyCard());
			return true;
		}
		return false;
	}
}
