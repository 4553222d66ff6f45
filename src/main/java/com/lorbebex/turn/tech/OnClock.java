/*
 * Activity that starts a technician's service session. It collects technician, room, item and
 * technician type, and optionally a key card and a "zike" entry. On post it checks that the room
 * may be operated and that every input is valid, then calls Turn.onClock. When configured, a
 * one-key button starts the clock for a whole room using only the room and key card. Room and
 * technician lookups refresh related fields as the user picks values.
 */
package com.lorbebex.turn.tech;

import android.os.Bundle;
import android.widget.EditText;

import com.lorbebex.basicinfo.StaffList;
import com.lorbebex.lookup.Lookup;
import com.lorbebex.lookup.LookupRoom;
import com.lorbebex.lookup.LookupTech;
import com.lorbebex.lookup.LookupZiKe;
import com.lorbebex.model.Staff;
import com.lorbebex.rfidcard.RFIDCard;
import com.lorbebex.turn.Turn;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.util.Util;
import com.lorbebex.zypadturn.Popup;
import com.lorbebex.zypadturn.R;

import java.util.List;

public class OnClock extends TurnActivity
{
	/**
	 * Holds the last technician selection made in the technician lookup; postData uses its own
	 * local variable instead.
	 */
	private String	techNo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setModuleName(getString(R.string.title_activity_on_clock));

		setPostButtonName("确认上钟");

		addNavButton(INPUT_ID_TECH, getString(R.string.nav_name_tech));
		addNavButton(INPUT_ID_ROOM, getString(R.string.nav_name_room));

		addNavButton(INPUT_ID_ITEM, getString(R.string.nav_name_item));

		addNavButton(INPUT_ID_TECH_TYPE, getString(R.string.nav_name_tech_type));

		initTechPaint(INPUT_ID_TECH, false);
		initRoomPaint(INPUT_ID_ROOM);

		initItemPaint(INPUT_ID_ITEM);

		initTechTypePaint();

		initTechEdit();
		initRoomEdit();

		initItemEdit();

		initTechTypeEdit();

		// The key card and zike inputs are added with false, the same flag both calls receive.
		addKey(false); // 添加钥匙卡

		addZike(false);

		// The one-key on-clock button is added only when that option is enabled.
		if (isOpenOneKeyOnClock())
		{
			initBtnNotice(R.string.action_ok,R.string.action_one_key_on_clock);
		}
		refreshLookup();
		super.notifyDataSetChanged();
	}

	@Override
	public boolean postData()
	{
		boolean isSuccess = false;

		if (isRoomAuthority(getRoomNo()))
		{
			// The checks short-circuit left to right, so the first failing check stops evaluation.
			// The technician check is skipped when a card is mandatory.
			if (checkRoomNo() && (checkTechNo() || isMustCard()) && checkItemNo() && checkTechType() && checkKeyCard())
			{
				String techNo = "";
				if (isMustCard())
				{
					techNo = RFIDCard.readCardNo(this);
					// An empty card read returns false and sends nothing.
					if (techNo.isEmpty())
					{
						return isSuccess;
					}
				}
				else
				{
					techNo = getTechNo();
				}
				isSuccess = Turn.onClock(OnClock.this, mHandler, isMustCard(), techNo, getRoomNo(), getItemNo(), getTechType(),
						getKeyCard(), getZikeNo());
			}
		}
		else
		{
			Popup.showMessage(this, "当前房间(" + Util.getDefaultRoomNo() + ")已锁定,禁止操作其他房间", Popup.ICON_ERROR);
		}

		return isSuccess;
	}

	@Override
	protected void onLookupClick(Lookup lookup)
	{
		super.onLookupClick(lookup);

		if (lookup instanceof LookupTech)
		{
			techNo = ((LookupTech) lookup).getCheckedTechs();

			// Clearing the technician selection resets all edits and puts the default room back
			// into the room field.
			if (techNo.isEmpty())
			{
				clearEdits();
				getEdit(INPUT_ID_ROOM).setText(Util.getDefaultRoomNo());
			}
			else
			{
				loadTechClockInfo(techNo, "ONCLOCK");
			}
		}

		if (lookup instanceof LookupRoom)
		{
			String roomNo = getEdit(INPUT_ID_ROOM).getText().toString();

			if (!roomNo.isEmpty())
			{
				/** 如果配置 锁定房号，则每次修改完房号后刷新技师列表 */
				if (isLockRoom())
				{
					refreshLookupTechByRoom(roomNo);
				}

				/** 如果配置 开启钥匙卡，则每次修改完房号后清空钥匙卡号 */
				if (isOpenKey())
				{
					// A changed room invalidates the key card, so the key field is emptied.
					getEdit(INPUT_ID_KEY_NO).setText(null);
				}
			}
		}
		
		//服务人员
		if (lookup.getLookupId() == INPUT_ID_ZIKE) {
			EditText edtSaler = getEdit(INPUT_ID_ZIKE);
			edtSaler.setText(((LookupZiKe) lookup).getCheckedZike());
			edtSaler.setSelection(edtSaler.getText().toString().length());
		}
	}

	@Override
	public void handClickListener()
	{
		// The one-key path needs no technician, only a valid room and key card.
		if (checkRoomNo() && checkKeyCard())
		{
			Turn.oneKeyOnClock(OnClock.this, mHandler, isMustCard(), getRoomNo(), getKeyCard(),getZikeNo());
		}
	}
	
	/**
	 * The zike field is hidden first and shown again only when one of the staff member's
	 * technician types appears in getAidTechs. An unknown staff id or an empty type list returns
	 * false and leaves the field hidden.
	 */
	public boolean isAidTech(String techNo){
		hideEditText(INPUT_ID_ZIKE);
		
	    Staff sf = StaffList.GetStaffById(techNo);
	    if(sf ==null){
	    	return false;
	    }
	    List<String> techTy = sf.getTechTypeList();
	    if(techTy.size()<=0){
	    	return false;
	    }
	    
	    for(String ty : techTy){
	    	if(getAidTechs().contains(ty)){
	    		disPlayEditText(INPUT_ID_ZIKE);
	    		return true;
	    	}
	    }
		return false;
	}
}
