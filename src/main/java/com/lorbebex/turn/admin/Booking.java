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

/**
 * Screen for creating a booking. A booking needs at least one of: appointed techs, a turn count,
 * or selected techs.
 */
public class Booking extends TurnActivity
{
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
		
		setModuleName(getString(R.string.title_activity_booking));
		setPostButtonName("确认预约");

		addNavButton(1, getString(R.string.nav_name_room));
		addNavButton(2, getString(R.string.nav_name_item));
		// The numbers passed to addNavButton are lookup ids; onLookupClick and the edit fields
		// below use the same ids (10 appoint, 7/9/8 turn counts, 24 turn select).
		addNavButton(4,
				getString(R.string.nav_name_tech_type));
		addNavButton(10,
				getString(R.string.nav_name_appoint));
		addNavButton(7,
				getString(R.string.nav_name_turn_all));
		addNavButton(9,
				getString(R.string.nav_name_turn_woman));
		addNavButton(8,
				getString(R.string.nav_name_turn_man));
		addNavButton(24,
				getString(R.string.nav_name_turn_select));

		initRoomPaint(1);
		initItemPaint(2);
		initTechTypePaint();
		// Lookup 10 and lookup 24 both pick techs; onLookupClick casts each to LookupTech, so they
		// must stay tech lookups.
		initTechPaint(10, true);
		
		initRoomEdit();
		initItemEdit();
		initTechTypeEdit();

		this.edtAppoint = addEditKeyBoard(10,
				getString(R.string.field_name_appoint_short));
		this.edtFromTime = addEdit(21,
				getString(R.string.field_name_from_time));
		// The start time is pre-filled with the current date so an untouched form still sends a
		// value to convertDate08.
		this.edtFromTime.setText(AndroidUtil.getCurrDate08());
		AndroidUtil.onClickTimeListener(this.edtFromTime, this);

		// Ids 7, 9 and 8 must be number lookups, because onLookupClick casts them to LookupNumber.
		initNumberPaint(7);
		initNumberPaint(9);
		initNumberPaint(8);
		initTechPaint(24, true);
		this.edtAll = addEdit(7,
				getString(R.string.field_name_turn_all));
		this.edtWomanAll = addEdit(9,
				getString(R.string.field_name_turn_woman));
		this.edtManAll = addEdit(8,
				getString(R.string.field_name_turn_man));
		
		this.edtCustomerName = addEdit(22,
				getString(R.string.field_name_customer_name));
		this.edtCustomerPhone = addEdit(23,
				getString(R.string.field_name_customer_phone));
		this.edtTurnSelect = addEditKeyBoard(24,
				getString(R.string.field_name_turn_select));

		// 显示多行内容，自动换行
		this.edtAppoint.setSingleLine(false);
		this.edtAppoint.setHorizontallyScrolling(false);

		super.notifyDataSetChanged();
	}

	@Override
	protected void onLookupClick(Lookup view)
	{
		super.onLookupClick(view);
		// Each branch copies the lookup's checked value into its field and moves the cursor to the
		// end of the text.
		if (view.getLookupId() == 10)
		{
			this.edtAppoint.setText(((LookupTech) view).getCheckedTechs());
			this.edtAppoint.setSelection(this.edtAppoint.getText().toString()
					.length());
		}
		if (view.getLookupId() == 7) {
			this.edtAll.setText(String.valueOf((((LookupNumber) view).getCheckedNumber())));
			this.edtAll.setSelection(this.edtAll.getText().toString().length());
		}
		if (view.getLookupId() == 9) {
			this.edtWomanAll.setText(String.valueOf((((LookupNumber) view).getCheckedNumber())));
			this.edtWomanAll.setSelection(this.edtWomanAll.getText().toString().length());
		}
		if (view.getLookupId() == 8) {
			this.edtManAll.setText(String.valueOf((((LookupNumber) view).getCheckedNumber())));
			this.edtManAll.setSelection(this.edtManAll.getText().toString().length());
		}
		if (view.getLookupId() == 24)
		{
			this.edtTurnSelect.setText(((LookupTech) view).getCheckedTechs());
			this.edtTurnSelect.setSelection(this.edtTurnSelect.getText().toString().length());
		}
	}

	@Override
	public boolean postData()
	{
		// Room and tech type are checked before the card is read, so an invalid form never prompts
		// for a card.
		if (!checkRoomNo() || !checkTechType())
		{
			return false;
		}
		
		String appointTech = this.edtAppoint.getText().toString().trim();
		String selectTech = this.edtTurnSelect.getText().toString().trim();

	    String adminCardNo = "";
		// When a card is required, an empty card number aborts the post and nothing is sent.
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
			Popup.showMessage(this, "数字输入不正确", 3);
			return false;
		}

		// Rejects a booking that names no tech and has a turn total of zero. Negative counts that
		// sum to zero, e.g. 2 + (-2) + 0, also land here.
		if (appointTech.isEmpty() && turns.All + turns.ManAll + turns.WomanAll == 0 && selectTech.isEmpty())
		{
			this.edtAppoint.setError(getString(R.string.error_isempty_appoint_tech));
			this.edtAppoint.requestFocus();
			return false;
		}
		// The start time is sent through convertDate08. The turn-select text is sent untrimmed,
		// while only the trimmed copy was tested for emptiness.
		return Turn.booking(this, mHandler, adminCardNo, getRoomNo(),
				getItemNo(), getTechType(), appointTech, 
				AndroidUtil.convertDate08(this.edtFromTime.getText().toString()), turns,
				this.edtCustomerName.getText().toString(),
				this.edtCustomerPhone.getText().toString(), this.edtTurnSelect
				.getText().toString());
	}
}
