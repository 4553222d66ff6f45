/*
 * Builds the new-booking screen on the TurnActivity form. onCreate registers nav buttons and
 * lookups by input id, then adds the edit fields that share those ids. onLookupClick copies a
 * picked tech list or number into the field with the matching id. postData validates the form,
 * reads an admin card when one is required and parses the three turn counts into a Turns object.
 * It then hands everything to Turn.booking and returns that call's boolean.
 */
package com.lorbebex.turn.admin;

import android.os.Bundle;
import android.widget.EditText;

import com.lorbebex.lookup.Lookup;
import com.lorbebex.lookup.LookupNumber;
import com.lorbebex.lookup.LookupTech;
import com.lorbebex.rfidcard.RFIDCard;
import com.lorbebex.turn.Turn;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.turn.Turns;
import com.lorbebex.util.AndroidUtil;
import com.lorbebex.zypadturn.Popup;
import com.lorbebex.zypadturn.R;

public class Booking extends TurnActivity
{
	/**
	 * Assigned only in onCreate; onLookupClick and postData read and write these fields, so both
	 * depend on onCreate having run first.
	 */
	private EditText edtAppoint = null;
	private EditText edtFromTime = null;
	private EditText edtAll = null;
	private EditText edtManAll = null;
	private EditText edtWomanAll = null;
	private EditText edtCustomerName = null;
	private EditText edtCustomerPhone = null;
	private EditText edtTurnSelect = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The post button runs postData below, which sends the booking.
		setModuleName(getString(R.string.title_activity_booking));
		setPostButtonName("确认预约");

		addNavButton(INPUT_ID_ROOM, getString(R.string.nav_name_room));
		addNavButton(INPUT_ID_ITEM, getString(R.string.nav_name_item));
		// The ids passed to addNavButton are lookup ids; onLookupClick and the edit fields
		// below use the same ids.
		addNavButton(INPUT_ID_TECH_TYPE,
				getString(R.string.nav_name_tech_type));
		addNavButton(INPUT_ID_APPOINT,
				getString(R.string.nav_name_appoint));
		addNavButton(INPUT_ID_TURN_ALL,
				getString(R.string.nav_name_turn_all));
		addNavButton(INPUT_ID_TURN_WOMAN,
				getString(R.string.nav_name_turn_woman));
		addNavButton(INPUT_ID_TURN_MAN,
				getString(R.string.nav_name_turn_man));
		addNavButton(INPUT_ID_TURN_SELECT,
				getString(R.string.nav_name_turn_select));

		initRoomPaint(INPUT_ID_ROOM);
		initItemPaint(INPUT_ID_ITEM);
		initTechTypePaint();
		// The appoint and turn-select lookups both pick techs; onLookupClick casts each to
		// LookupTech, so they must stay tech lookups.
		initTechPaint(INPUT_ID_APPOINT, true);
		
		initRoomEdit();
		initItemEdit();
		initTechTypeEdit();

		// Only the appoint and turn-select fields use addEditKeyBoard; every other field here uses
		// addEdit.
		this.edtAppoint = addEditKeyBoard(INPUT_ID_APPOINT,
				getString(R.string.field_name_appoint_short));
		this.edtFromTime = addEdit(INPUT_ID_FROM_TIME,
				getString(R.string.field_name_from_time));
		// The field starts from AndroidUtil.getCurrDate08(), and the listener lets the user change
		// it; postData converts the text with convertDate08 before sending.
		this.edtFromTime.setText(AndroidUtil.getCurrDate08());
		AndroidUtil.onClickTimeListener(this.edtFromTime, this);

		// The turn-count ids must be number lookups, because onLookupClick casts them to LookupNumber.
		initNumberPaint(INPUT_ID_TURN_ALL);
		initNumberPaint(INPUT_ID_TURN_WOMAN);
		initNumberPaint(INPUT_ID_TURN_MAN);
		initTechPaint(INPUT_ID_TURN_SELECT, true);
		this.edtAll = addEdit(INPUT_ID_TURN_ALL,
				getString(R.string.field_name_turn_all));
		this.edtWomanAll = addEdit(INPUT_ID_TURN_WOMAN,
				getString(R.string.field_name_turn_woman));
		this.edtManAll = addEdit(INPUT_ID_TURN_MAN,
				getString(R.string.field_name_turn_man));
		
		this.edtCustomerName = addEdit(INPUT_ID_CUSTOMER_NAME,
				getString(R.string.field_name_customer_name));
		this.edtCustomerPhone = addEdit(INPUT_ID_CUSTOMER_PHONE,
				getString(R.string.field_name_customer_phone));
		this.edtTurnSelect = addEditKeyBoard(INPUT_ID_TURN_SELECT,
				getString(R.string.field_name_turn_select));

		// 显示多行内容，自动换行
		this.edtAppoint.setSingleLine(false);
		this.edtAppoint.setHorizontallyScrolling(false);

		// Runs last, once every nav button and edit field has been added.
		super.notifyDataSetChanged();
	}

	@Override
	protected void onLookupClick(Lookup view)
	{
		// super runs first. Each matching branch then replaces the text of the field with the same
		// id and moves the cursor to its end. A lookup whose id matches none of these leaves every
		// field unchanged.
		super.onLookupClick(view);
		if (view.getLookupId() == INPUT_ID_APPOINT)
		{
			this.edtAppoint.setText(((LookupTech) view).getCheckedTechs());
			this.edtAppoint.setSelection(this.edtAppoint.getText().toString()
					.length());
		}
		if (view.getLookupId() == INPUT_ID_TURN_ALL) {
			// The picked int is written as decimal text, so 3 becomes "3"; postData reads it back
			// with Integer.parseInt.
			this.edtAll.setText(String.valueOf((((LookupNumber) view).getCheckedNumber())));
			this.edtAll.setSelection(this.edtAll.getText().toString().length());
		}
		if (view.getLookupId() == INPUT_ID_TURN_WOMAN) {
			this.edtWomanAll.setText(String.valueOf((((LookupNumber) view).getCheckedNumber())));
			this.edtWomanAll.setSelection(this.edtWomanAll.getText().toString().length());
		}
		if (view.getLookupId() == INPUT_ID_TURN_MAN) {
			this.edtManAll.setText(String.valueOf((((LookupNumber) view).getCheckedNumber())));
			this.edtManAll.setSelection(this.edtManAll.getText().toString().length());
		}
		if (view.getLookupId() == INPUT_ID_TURN_SELECT)
		{
			this.edtTurnSelect.setText(((LookupTech) view).getCheckedTechs());
			this.edtTurnSelect.setSelection(this.edtTurnSelect.getText().toString().length());
		}
	}

	@Override
	public boolean postData()
	{
		// Room and tech type are checked before the card read, so a card is requested only for a
		// form that passes both checks.
		if (!checkRoomNo() || !checkTechType())
		{
			return false;
		}
		
		// Trimmed, so an entry of only spaces counts as empty in the check below.
		String appointTech = this.edtAppoint.getText().toString().trim();
		String selectTech = this.edtTurnSelect.getText().toString().trim();

	    String adminCardNo = "";
		// When a card is required, an empty number from RFIDCard.readCardNo stops the post.
		// Otherwise adminCardNo stays the empty string and is sent as is.
		if (isMustCard())
		{	// 需要读取卡
			adminCardNo = RFIDCard.readCardNo(this);
			if (adminCardNo.isEmpty())
			{
				return false;
			}
		}
		Turns turns = new Turns();
		// Empty count fields stay at the Turns default. Non-numeric text, or a value beyond int
		// range, makes parseInt throw; as in BookingDetail.postData, the catch shows an error.
		try {
			String value = this.edtAll.getText().toString();
			if (!value.isEmpty()) {
				turns.All = Integer.parseInt(value);
			}
			value = this.edtManAll.getText().toString();
			if (!value.isEmpty()) {
				turns.ManAll = Integer.parseInt(value);
			}
			value = this.edtWomanAll.getText().toString();
			if (!value.isEmpty()) {
				turns.WomanAll = Integer.parseInt(value);
			}
		}
		catch (Exception ex) {
			Popup.showMessage(this, "数字输入不正确", Popup.ICON_ERROR);
			return false;
		}

		// At least one source of turns is required. Example: appoint and select both empty, with
		// All 0, ManAll 2 and WomanAll 0, sums to 2, so the booking goes ahead. All three counts
		// at 0 sets the error on the appoint field instead.
		if (appointTech.isEmpty() && turns.All + turns.ManAll + turns.WomanAll == 0 && selectTech.isEmpty())
		{
			this.edtAppoint.setError(getString(R.string.error_isempty_appoint_tech));
			this.edtAppoint.requestFocus();
			return false;
		}
		// Whatever Turn.booking returns becomes postData's result. The turn-select text goes in
		// untrimmed, and the customer name and phone go in as typed.
		return Turn.booking(this, mHandler, adminCardNo, getRoomNo(),
				getItemNo(), getTechType(), appointTech, 
				AndroidUtil.convertDate08(this.edtFromTime.getText().toString()), turns,
				this.edtCustomerName.getText().toString(),
				this.edtCustomerPhone.getText().toString(), this.edtTurnSelect
				.getText().toString());
	}
}
