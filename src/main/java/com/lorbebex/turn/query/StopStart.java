/*
 * Stops or starts a technician's card: postData sends a stop request and the notice button sends a
 * start request. Each request is chosen by comparing the staff record's consumer type with
 * Staff.LEAVE_STOP.
 */
package com.lorbebex.turn.query;

import android.os.Bundle;

import com.lorbebex.basicinfo.StaffList;
import com.lorbebex.model.Staff;
import com.lorbebex.turn.Turn;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.zypadturn.R;

public class StopStart extends TurnActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setModuleName(getString(R.string.title_activity_stop_start));

		addNavButton(INPUT_ID_TECH, getString(R.string.nav_name_tech));
		
		initTechPaint(INPUT_ID_TECH, false);
		initTechEdit();
		initBtnNotice(R.string.action_stop_card,R.string.action_start_card);
		refreshLookup();
		super.notifyDataSetChanged();
	}
	@Override
	public boolean postData() {
		if (!checkTechNo()) {
			return false;
		}
		
		// consumer type 7: card already stopped
		Staff staff = StaffList.GetStaffById(getTechNo());
		// Only a technician who is not already stopped can be stopped; for a stopped one, postData
		// returns false without sending a request.
		if(staff.getCosumerType() != Staff.LEAVE_STOP){
			return Turn.queryStopCard(this, mHandler, getTechNo());
		}
		
		return false;
	}

	@Override
	public void handClickListener() {
		if (!checkTechNo()) {
			return;
		}
		
		Staff staff = StaffList.GetStaffById(getTechNo());
		// The start request goes out only for a stopped technician; otherwise the button does
		// nothing.
		if(staff.getCosumerType() == Staff.LEAVE_STOP){
			Turn.queryStartCard(this, mHandler, getTechNo());
		}
		
	}
	
}
