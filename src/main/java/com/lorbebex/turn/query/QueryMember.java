/*
 * Member card query screen: onCreate inflates a card-number and password layout into the
 * activity's edit container. postData reads both fields, rejects a blank card number, and then
 * calls Turn.queryMember.
 */
package com.lorbebex.turn.query;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorbebex.turn.Turn;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.zypadturn.R;

public class QueryMember extends TurnActivity {
	private EditText edtCardNo = null;
	private EditText edtPassword = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setModuleName(getString(R.string.title_activity_query_member));
		
		addNavButton(INPUT_ID_CARD_NO, getString(R.string.nav_name_card_no));
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.layout_query_member,null);

		edtCardNo = (EditText) v.findViewById(R.id.query_member_edtCardNo);
		edtPassword = (EditText) v.findViewById(R.id.query_member_edtCardPassword);
		
		// The inflated view is appended to turn_layEdits so it shows among the shared inputs
		// before the list refresh.
		LinearLayout vg = (LinearLayout) this.findViewById(R.id.turn_layEdits);
		vg.addView(v);
		super.notifyDataSetChanged();
	}
	
	@Override
	public boolean postData(){
		String cardNo = edtCardNo.getText().toString().trim();
		if(cardNo.isEmpty()){
			edtCardNo.setError(getString(R.string.error_isempty_card_no));
			edtCardNo.requestFocus();
			return false;
		}
		
		// The password may be empty, because only the card number is checked.
		String pass = edtPassword.getText().toString().trim();
		return Turn.queryMember(this, mHandler, cardNo,pass);
	}
}
