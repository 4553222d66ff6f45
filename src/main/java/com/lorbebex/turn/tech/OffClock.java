/*
 * Activity that ends a technician's service session for a room. It sets up technician and room
 * inputs with their lookups. On post it checks that the room may be operated and that the inputs
 * are valid, then sends the request through Turn.offClock. The notice button sends a checkout
 * notice for the chosen room.
 */
package com.lorbebex.turn.tech;

import android.os.Bundle;

import com.lorbebex.lookup.Lookup;
import com.lorbebex.lookup.LookupRoom;
import com.lorbebex.lookup.LookupTech;
import com.lorbebex.rfidcard.RFIDCard;
import com.lorbebex.turn.Turn;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.util.Util;
import com.lorbebex.zypadturn.Popup;
import com.lorbebex.zypadturn.R;

public class OffClock extends TurnActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setModuleName(getString(R.string.title_activity_off_clock));

		setPostButtonName("确认下钟");
		
		addNavButton(INPUT_ID_TECH, getString(R.string.nav_name_tech));
		addNavButton(INPUT_ID_ROOM, getString(R.string.nav_name_room));

		initTechPaint(INPUT_ID_TECH, false);
		initRoomPaint(INPUT_ID_ROOM);

		initTechEdit();
		initRoomEdit();

		initBtnNotice(R.string.action_off_clock, R.string.action_notice);

		refreshLookup();
		super.notifyDataSetChanged();
	}

	@Override
	public boolean postData()
	{
		boolean isSuccess = false;

		// A room outside the device's locked room is refused with a popup that names the default
		// room, and nothing is sent.
		if (isRoomAuthority(getRoomNo()))
		{
			// When a card is mandatory, the typed technician number is not checked, because the
			// number is read from the card instead.
			if (checkRoomNo() && (checkTechNo() || isMustCard()))
			{
				String techNo = "";
				if (isMustCard())
				{
					techNo = RFIDCard.readCardNo(this);

					// An empty card read aborts here and returns false without calling Turn.
					if (techNo.isEmpty())
					{
						return isSuccess;
					}
				}
				else
				{
					techNo = getTechNo();
				}

				isSuccess = Turn.offClock(OffClock.this, mHandler, isMustCard(), techNo, getRoomNo(), getKeyCard());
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
			// The checked technicians from the lookup are used to load their current clock
			// information for the off-clock operation.
			String techNo = ((LookupTech) lookup).getCheckedTechs();

			loadTechClockInfo(techNo, "OFFCLOCK");
		}

		if (lookup instanceof LookupRoom)
		{
			String roomNo = getEdit(INPUT_ID_ROOM).getText().toString();

			// An empty room field skips both refreshes, so the key and technician lookups keep
			// their previous contents.
			if (!roomNo.isEmpty())
			{
				refreshLookupKeyByRoomNo(roomNo);

				refreshLookupTechByRoom(roomNo);
			}
		}
	}

	@Override
	public void handClickListener()
	{
		// The checkout notice is sent only once the room number passes validation.
		if (checkRoomNo())
		{
			Turn.checkoutNotice(OffClock.this, mHandler, getRoomNo());
		}
	}
}
