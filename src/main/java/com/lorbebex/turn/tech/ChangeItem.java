/*
 * Changes the service item on a technician's booking. The screen collects technician, room, item
 * and technician type through lookups. postData checks room permission and each field, then sends
 * the change through Turn.changeItem.
 */
package com.lorbebex.turn.tech;

import android.os.Bundle;

import com.lorbebex.lookup.Lookup;
import com.lorbebex.lookup.LookupTech;
import com.lorbebex.turn.Turn;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.util.Util;
import com.lorbebex.zypadturn.Popup;
import com.lorbebex.zypadturn.R;

public class ChangeItem extends TurnActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setModuleName(getString(R.string.title_activity_change_item));

		addNavButton(INPUT_ID_TECH, getString(R.string.nav_name_tech));
		addNavButton(INPUT_ID_ROOM, getString(R.string.nav_name_room));
		addNavButton(INPUT_ID_ITEM, getString(R.string.nav_name_item));
		addNavButton(INPUT_ID_TECH_TYPE, getString(R.string.nav_name_tech_type));

		initTechPaint(INPUT_ID_TECH,false);
		initRoomPaint(INPUT_ID_ROOM);
		initItemPaint(INPUT_ID_ITEM);
		initTechTypePaint();
		
		initTechEdit();
		initRoomEdit();
		initItemEdit();
		initTechTypeEdit();
		super.notifyDataSetChanged();
	}
	
	@Override
	public boolean postData() {
		boolean ret = false;
		if (!isRoomAuthority(getRoomNo())) {
			Popup.showMessage(this,"当前房间("+ Util.getDefaultRoomNo() +")已锁定,禁止操作其他房间", Popup.ICON_ERROR);
		} else if (checkRoomNo() && ( checkTechNo() || isMustCard() ) && checkItemNo() && checkTechType()) {
			ret = Turn.changeItem(this, mHandler, isMustCard(), getTechNo(), getRoomNo(), getItemNo(), getTechType());
		}
		return ret;
	}	
	
	@Override
	protected void onLookupClick(Lookup view) {// 选择后回调方法
		// The base handler runs first, so the technician branch below can overwrite what it set.
		super.onLookupClick(view);
		if (view instanceof LookupTech ) {
			String techNo= ((LookupTech) view).getCheckedTechs();
			// An empty pick clears the form and restores the default room; a pick loads that
			// technician's clock data.
			if (techNo.isEmpty()) {
				clearEdits();
				getEdit(INPUT_ID_ROOM).setText(Util.getDefaultRoomNo());
			}else
				loadTechClockInfo(techNo,"CHANGEITEM");
		}
	}
}
