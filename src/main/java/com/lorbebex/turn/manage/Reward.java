/*
 * Handles a reward for a technician of a chosen type. The user picks a technician through the
 * lookup, which fills the tech edit. loadTechClockInfo then rebuilds the tech-type lookup from
 * that staff member's type list, so only their types can be chosen. postData checks the inputs and
 * hands them to Turn.loadReward.
 */
package com.lorbebex.turn.manage;

import android.os.Bundle;
import android.widget.Toast;

import com.lorbebex.basicinfo.StaffList;
import com.lorbebex.lookup.Lookup;
import com.lorbebex.lookup.LookupTech;
import com.lorbebex.lookup.LookupTechType;
import com.lorbebex.model.Staff;
import com.lorbebex.turn.Turn;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.zypadturn.Popup;
import com.lorbebex.zypadturn.R;

import java.util.ArrayList;
import java.util.Iterator;

public class Reward extends TurnActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setModuleName(getString(R.string.title_activity_reward));
		setPostButtonName("确认");
		
		addNavButton(INPUT_ID_TECH,getString(R.string.nav_name_tech));
		addNavButton(INPUT_ID_TECH_TYPE,getString(R.string.nav_name_tech_type));

		initTechPaint(INPUT_ID_TECH,false);
		initTechTypePaint();
		
		initTechEdit();
		initTechTypeEdit();

		super.notifyDataSetChanged();
	}
	
	@Override
	public boolean postData() {
		// A tech number is required only when no card is mandatory. With a card required, an empty
		// tech number passes, and the isMustCard flag is passed on.
		if(!checkTechNo()&&!isMustCard()) return false;
		if(!checkTechType()) return false;
		
		// Here the busy check comes after field validation.
		if(isInPosting()){
			Popup.showMessage(this, "正在执行请求,请稍后", Popup.ICON_ERROR);
			return false;
		}
		return Turn.loadReward(this,mHandler,isMustCard(),getTechNo(),getTechType());
	}
	
	@Override
	protected void onLookupClick(Lookup view) {
		super.onLookupClick(view);
		if(view instanceof LookupTech){
			String techNo=((LookupTech)view).getCheckedTechs();
			// An empty selection leaves the edit and the type lookup unchanged.
			if(!techNo.isEmpty()){
				this.getEdit(INPUT_ID_TECH).setText(techNo);
				this.loadTechClockInfo(techNo,"");
			}
		}
	}
	
	@Override
	protected boolean loadTechClockInfo(String techNo,String clockType){
		// States are refreshed before the lookup so the type list reflects current data.
		StaffList.refreshState();        // 刷新所有技师的状态
		Staff sf = StaffList.GetStaffById(techNo);
		if (sf == null) {
			Popup.showMessage(this, "没有" + techNo + "技师", Popup.ICON_ERROR);
			return false;
		}
		ArrayList<String> techTypes = sf.getTechTypeList();
		if (techTypes.size() == 0) {
			Popup.showMessage(this, "该技师没有排班,请核实", Popup.ICON_ERROR);
			return false;
		} else {
			String techTypeNo="";
			LookupTechType ltt=this.getLookupTechType();
			// The list is cleared first so only this technician's types appear. Each type is also
			// added to the toast text with a trailing space, so types A and B give "A B ".
			ltt.clearTypeList();
			Iterator<String> iterator=techTypes.iterator();
			while(iterator.hasNext()){
				String str=iterator.next();	
				ltt.setTypeList(str);
				techTypeNo=techTypeNo + str + " ";
			}
			Toast.makeText(this, techNo + "技师有 " + techTypeNo + "类别,请选择", Toast.LENGTH_LONG).show();
			// Returns true only when at least one type was found.
			return true;
		}
	}
}
