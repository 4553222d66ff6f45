/*
 * Posts a call-service request for a room. The screen has a room field and a service field fed by
 * the service lookup. postData checks the room and sends only the part of the service text before
 * any "-".
 */
package com.lorbebex.turn.tech;

import android.os.Bundle;
import android.widget.EditText;

import com.lorbebex.lookup.Lookup;
import com.lorbebex.lookup.LookupService;
import com.lorbebex.turn.Turn;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.zypadturn.R;

public class CallService extends TurnActivity {
	
	/**
	 * Created by addEdit in onCreate; postData and onLookupClick read and write it.
	 */
	private EditText edtServiceNo= null;
	
	@Override
	public boolean postData() {
		boolean ret = false;
		if(checkRoomNo()){
			String strServiceNo = edtServiceNo.getText().toString().trim();
			int idx = strServiceNo.indexOf("-");
			// A picked entry such as "05-Water" is sent as "05". Text without a "-" after its
			// first character is sent whole.
			if (idx>0)
				strServiceNo = strServiceNo.substring(0,idx);
			ret = Turn.callService(this, mHandler,getRoomNo(), strServiceNo);
		}

		return ret;
	}
	
	@Override
	protected void onLookupClick(Lookup view) {
		// Copies the picked service's text into the field, or an empty string when nothing is
		// picked, before the base handling runs.
		if (view.getLookupId()==INPUT_ID_SERVICE) {
			String str="";
			if ( ((LookupService) view).getCheckedService()!=null ) 
				str = ((LookupService) view).getCheckedService().toString();
			edtServiceNo.setText(str);
			edtServiceNo.requestFocus();
			edtServiceNo.setSelection(edtServiceNo.getText().toString().length());
			edtServiceNo.setError(null);			
		}
		super.onLookupClick(view);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setModuleName(getString(R.string.title_activity_call_service));
		setPostButtonName("呼叫");
		
		addNavButton(INPUT_ID_ROOM, getString(R.string.nav_name_room));
		addNavButton(INPUT_ID_SERVICE, getString(R.string.nav_name_service));
		initRoomPaint(INPUT_ID_ROOM);
		initServicePaint();

		initRoomEdit();
		
		//服务
		edtServiceNo= addEdit(INPUT_ID_SERVICE, getString(R.string.field_name_service_no));
		edtServiceNo.setHint("呼叫服务员");
		super.notifyDataSetChanged();
	}
}
