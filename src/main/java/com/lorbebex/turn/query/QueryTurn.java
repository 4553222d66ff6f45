/*
 * Turn-order query by technician type: onCreate adds a type picker and editor plus a checkbox
 * appended to the input view. postData sends the checked type and the checkbox state to
 * Turn.queryTurn.
 */
package com.lorbebex.turn.query;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.CheckBox;

import com.lorbebex.turn.Turn;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.zypadturn.R;

public class QueryTurn extends TurnActivity {
	private CheckBox chkQueryFront = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setModuleName(getString(R.string.title_activity_query_turn));

		addNavButton(INPUT_ID_TECH_TYPE, getString(R.string.nav_name_tech_type));
		
		initTechTypePaint();
		initTechTypeEdit();
		
		// The checkbox is built in code rather than inflated, and its checked state is read only
		// when posting.
		chkQueryFront = new CheckBox(this);
		chkQueryFront.setText("查头牌");
		chkQueryFront.setTextColor(Color.BLACK);

		getInputView().addView(chkQueryFront);
		
		super.notifyDataSetChanged();
	}

	@Override
	public boolean postData() {
		if (!checkTechType())
			return false;
		return Turn.queryTurn(this, mHandler, getTechType(),
				chkQueryFront.isChecked());
	}
}
