/*
 * Add-clock screen: onCreate builds pickers and editors for technician, room, item, technician
 * type and count, plus key and zike fields, and presets the count to 1. postData checks room
 * authority and whether a post is already in progress, then validates the inputs and calls
 * Turn.addClock. When isMustCard is true, the technician number comes from an RFID card read
 * instead of the editor. onLookupClick copies picker choices into the edits and refreshes
 * dependent pickers, then defers to the superclass.
 */
package com.lorbebex.turn.tech;

import android.os.Bundle;
import android.widget.EditText;

import com.lorbebex.lookup.Lookup;
import com.lorbebex.lookup.LookupNumber;
import com.lorbebex.lookup.LookupRoom;
import com.lorbebex.lookup.LookupTech;
import com.lorbebex.lookup.LookupZiKe;
import com.lorbebex.rfidcard.RFIDCard;
import com.lorbebex.turn.Turn;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.util.Util;
import com.lorbebex.zypadturn.Popup;
import com.lorbebex.zypadturn.R;

public class AddClock extends TurnActivity{
	private EditText edtItemQuan = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setModuleName(getString(R.string.title_activity_add_clock));
		this.setPostButtonName("确认加钟");
		
		addNavButton(INPUT_ID_TECH, getString(R.string.nav_name_tech));
		addNavButton(INPUT_ID_ROOM, getString(R.string.nav_name_room));
		addNavButton(INPUT_ID_ITEM, getString(R.string.nav_name_item));
		addNavButton(INPUT_ID_TECH_TYPE, getString(R.string.nav_name_tech_type));
		addNavButton(INPUT_ID_ADD_COUNT, getString(R.string.nav_name_add_count));
		
		initTechPaint(INPUT_ID_TECH, false);
		initRoomPaint(INPUT_ID_ROOM);
		initItemPaint(INPUT_ID_ITEM); 
		initTechTypePaint(); 
		initNumberPaint(INPUT_ID_ADD_COUNT);
		
		initTechEdit();
		initRoomEdit();
		
		initItemEdit();
		initTechTypeEdit();
		edtItemQuan = addEdit(INPUT_ID_ADD_COUNT, getString(R.string.field_name_quantity));
		addKey(false);
		addZike(false);
		
		edtItemQuan.setText("1");
		
		refreshLookup();
		
		super.notifyDataSetChanged();
	}

	@Override
	public boolean postData(){
		// Room authority is checked first, so a blocked room shows its message even when other
		// inputs are invalid; the message shows the default room number.
		if(!isRoomAuthority(getRoomNo())){
			Popup.showMessage(this, "当前房间("+Util.getDefaultRoomNo()+")已锁定,禁止操作其他房间", Popup.ICON_ERROR);
			return false;
		}else if(isInPosting()){
			Popup.showMessage(this, "正在执行请求,请稍后", Popup.ICON_ERROR);
			return false;
		}
		
		// When a card is required, the typed technician number is not validated, because the
		// number comes from the card read below.
		if(isMustCard() || checkTechNo()){
			if(checkRoomNo() && checkItemNo() && checkTechType() && checkKeyCard()){
				String techNo;

				if(isMustCard()){
					techNo = RFIDCard.readCardNo(this);
					if(techNo.isEmpty())
						return false;
				}else
					techNo = getTechNo();
								
				// An empty quantity sets an error and falls through to return false.
				if(edtItemQuan.getText().toString().isEmpty())
				{
					edtItemQuan.setError(getString(R.string.error_isempty_quantity));
					edtItemQuan.requestFocus();
				}else{
					int itemCnt;
					String str = edtItemQuan.getText().toString().trim();
					
					try{
						// A non-numeric entry such as "2a" throws, and the message shows the
						// rejected text.
						itemCnt = Integer.parseInt(str);
					}catch(Exception e){
						Popup.showMessage(this, "请输入正确的数字"+str, Popup.ICON_ERROR);
						return false;
					}
					return Turn.addClock(this, mHandler, 
							isMustCard(),
							techNo, 
							getRoomNo(), 
							getItemNo(),
							itemCnt,
							getKeyCard(),
							getZikeNo());
				}
			}
		}
		return false;
	}
	@Override
	protected void onLookupClick(Lookup view){
		// The count picker's number replaces the quantity text, and the cursor moves to its end.
		if(view.getLookupId() == INPUT_ID_ADD_COUNT){
			int iValue = ((LookupNumber)view).getCheckedNumber();
			EditText e = edtItemQuan;
			e.setText(String.valueOf(iValue));
			e.setSelection(e.getText().toString().length());
		}
		if(view instanceof LookupTech)
		{
			String techNo = ((LookupTech) view).getCheckedTechs();
			// Clearing the technician choice resets the edits, restores quantity 1 and the default
			// room; a chosen technician loads that technician's clock info in ADDCLOCK mode.
			if(techNo.isEmpty()){
				clearEdits();
				edtItemQuan.setText("1");
				this.getEdit(INPUT_ID_ROOM).setText(Util.getDefaultRoomNo());
			}else
				this.loadTechClockInfo(((LookupTech) view).getCheckedTechs(),ADDCLOCK);
		}
		if(view instanceof LookupRoom){
			String roomNo = ((LookupRoom)view).getCheckedRoomNo();
			
			// Picking a room narrows the technician picker; the key field is cleared, and when
			// isLockRoom holds, the key picker is refreshed for that room.
			if(!roomNo.isEmpty()){
				refreshLookupTechByRoom(roomNo);
				if(isOpenKey()){
					getEdit(INPUT_ID_KEY_NO).setText(null);
					if(isLockRoom())
						refreshLookupKeyByRoomNo(roomNo);
				}
			}
		}
		if(view.getLookupId() == INPUT_ID_ZIKE){
			EditText edtSaler = getEdit(INPUT_ID_ZIKE);
			edtSaler.setText(((LookupZiKe)view).getCheckedZike());
			edtSaler.setSelection(edtSaler.getText().toString().length());
		}

		super.onLookupClick(view);
	}
}
