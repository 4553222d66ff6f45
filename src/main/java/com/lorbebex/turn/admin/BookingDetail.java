/*
 * Shows the single booking passed in the intent extra "bean" and lets the user edit or delete it.
 * onCreate builds the same lookups and fields as the new-booking screen, then fills them from the
 * bean. The save button's listener sends Turn.saveBookingDetail. The post button, labelled for
 * deletion, runs postData, which calls Turn.cancleBooking with primaryId. Replies reach afterPost,
 * which closes the screen only for an accepted save or delete; after a delete it also broadcasts
 * action.refreshCanleBooking so the list screen reloads.
 */
package com.lorbebex.turn.admin;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorbebex.comm.CommUtil;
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

import org.json.JSONObject;

/**
 * 预约详情
 */
public class BookingDetail extends TurnActivity
{
	/**
	 * Set once in onCreate from the intent. primaryId keeps its getGlu01i value as the key for a
	 * delete, while the save listener reads bean.getGlu01i() directly.
	 */
	private com.lorbebex.model.Booking bean;
	private int primaryId;

	private EditText edtAppoint = null;
	private EditText edtAll = null;
	private EditText edtManAll = null;
	private EditText edtWomanAll = null;
	/**
	 * Display only: onCreate disables it, and neither save nor delete sends it.
	 */
	private EditText edtBookTime = null;
	private EditText edtFromTime = null;
	private EditText edtCustomerName = null;
	private EditText edtCustomerPhone = null;
	private EditText edtTurnSelect = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setModuleName(getString(R.string.title_activity_booking_detail));
		setPostButtonName("删除");
		
		addNavButton(INPUT_ID_ROOM, getString(R.string.nav_name_room));
		addNavButton(INPUT_ID_ITEM, getString(R.string.nav_name_item));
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
		initTechPaint(INPUT_ID_APPOINT, true);
		
		initNumberPaint(INPUT_ID_TURN_ALL);
		initNumberPaint(INPUT_ID_TURN_WOMAN);
		initNumberPaint(INPUT_ID_TURN_MAN);
		initTechPaint(INPUT_ID_TURN_SELECT, true);

		this.edtBookTime = addEdit(INPUT_ID_BOOK_TIME,
				getString(R.string.field_name_book_time));
		// Holds the getGlu02d value without letting the user change it.
		this.edtBookTime.setEnabled(false);
		this.edtFromTime = addEdit(INPUT_ID_FROM_TIME,
				getString(R.string.field_name_from_time));
		// The user changes the from time through this listener; save converts the text with
		// convertDate08.
		AndroidUtil.onClickTimeListener(this.edtFromTime, this);

		initRoomEdit();
		initItemEdit();
		initTechTypeEdit();

		// Runs before the next line, which attaches the save listener to btnSaveBookDetail.
		initSaveBookDetail();
		this.btnSaveBookDetail.setOnClickListener(new SaveBookDetailListener());
		
		this.edtAppoint = addEdit(INPUT_ID_APPOINT,
				getString(R.string.field_name_appoint_short));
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
		this.edtTurnSelect = addEdit(INPUT_ID_TURN_SELECT,
				getString(R.string.field_name_turn_select));

		// Limits the on-screen keyboard to digits; save and delete still catch parse failures.
		this.edtAll.setInputType(InputType.TYPE_CLASS_NUMBER);
		this.edtWomanAll.setInputType(InputType.TYPE_CLASS_NUMBER);
		this.edtManAll.setInputType(InputType.TYPE_CLASS_NUMBER);

		// 显示多行内容，自动换行
		this.edtAppoint.setSingleLine(false);
		this.edtAppoint.setHorizontallyScrolling(false);

		// 获取预约详情
		bean = (com.lorbebex.model.Booking) getIntent().getExtras()
				.getSerializable("bean");
		primaryId = bean.getGlu01i();

		this.edtBookTime.setText(bean.getGlu02d());
		// The stored getGlu03c value passes through convertDate14 to form the from-time text, and
		// save sends it back through convertDate08.
		this.edtFromTime
				.setText(AndroidUtil.convertDate14(bean.getGlu03c()));
		// These are the room, item and tech-type edits created by initRoomEdit,
		// initItemEdit and initTechTypeEdit.
		getEdit(INPUT_ID_ROOM).setText(bean.getGlu04c());
		getEdit(INPUT_ID_ITEM).setText(bean.getGlu06c());
		getEdit(INPUT_ID_TECH_TYPE).setText(bean.getGlu05c());
		// Dots become commas for display, so "3.7" shows as "3,7"; an empty value is kept as is.
		// Save sends the edited text exactly as it stands.
		this.edtAppoint.setText(bean.getGlu10c().isEmpty() ? bean.getGlu10c() : bean.getGlu10c().replace(".", ","));
				
		// Each count shows as decimal text, so 0 appears as "0", and is parsed back with
		// Integer.parseInt on save or delete.
		this.edtAll.setText(String.valueOf(bean.getGlu11i()));
		this.edtManAll.setText(String.valueOf(bean.getGlu12i()));
		this.edtWomanAll.setText(String.valueOf(bean.getGlu13i()));
		this.edtCustomerName.setText(bean.getGlu26c());
		this.edtCustomerPhone.setText(bean.getGlu27c());
		this.edtTurnSelect.setText(bean.getGlu30c().isEmpty() ? bean.getGlu30c() : bean.getGlu30c().replace(".", ","));

		// Runs once the form is fully populated from the bean.
		super.notifyDataSetChanged();
	}

	/**
	 * Attached to btnSaveBookDetail in onCreate. It saves the edits and leaves closing the screen
	 * to afterPost.
	 */
	class SaveBookDetailListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// An empty from time is refused before any count is parsed or any request is sent.
			if (BookingDetail.this.edtFromTime.getText().toString().isEmpty())
			{
				BookingDetail.this.edtFromTime
						.setError(getString(R.string.error_isempty_from_time));
				BookingDetail.this.edtFromTime.requestFocus();
				return;
			}
			
			// Not trimmed, unlike the appoint text in postData, and sent to the server as shown.
			String strAppoint = BookingDetail.this.edtAppoint.getText().toString();
			String strTurnSelect = BookingDetail.this.edtTurnSelect.getText().toString();

			Turns turns = new Turns();
			// As in postData, a value beyond int range shows an error instead of crashing.
			try {
				String value = BookingDetail.this.edtAll.getText().toString();
				if (!value.isEmpty()) {
					turns.All = Integer.parseInt(value);
				}
				value = BookingDetail.this.edtManAll.getText().toString();
				if (!value.isEmpty()) {
					turns.ManAll = Integer.parseInt(value);
				}
				value = BookingDetail.this.edtWomanAll.getText().toString();
				if (!value.isEmpty()) {
					turns.WomanAll = Integer.parseInt(value);
				}
			}
			catch (Exception ex) {
				Popup.showMessage(BookingDetail.this, "数字输入不正确", Popup.ICON_ERROR);
				return;
			}
			
			// The screen closes and reports success in afterPost, once the server has accepted
			// the change. The list refreshes only when the user runs a query again.
			Turn.saveBookingDetail(BookingDetail.this, mHandler,
					String.valueOf(bean.getGlu01i()), AndroidUtil
							.convertDate08(BookingDetail.this.edtFromTime
									.getText().toString()), getRoomNo(),
					getItemNo(), getTechType(), 
					strAppoint, 
					turns,
					BookingDetail.this.edtCustomerName
							.getText().toString(), BookingDetail.this.edtCustomerPhone
							.getText().toString(), strTurnSelect);
		}
	}

	@Override
	public void afterPost(boolean result, String jsonString, String errorText, String argjson) {
		// argjson is the request that was sent, and its Cmd tells which command this reply
		// answers.
		super.afterPost(result, jsonString, errorText, argjson);
		// Only a save (125) or delete (123) that the server accepted closes the screen; a refusal,
		// a failed request or any other reply (a long press's state query) leaves it open.
		try {
			// A missing Cmd, an unreadable reply or a missing Ret throws into the catch, which
			// keeps the screen open.
			int cmd = new JSONObject(argjson).getInt("Cmd");
			if (!result || new JSONObject(jsonString).getInt("Ret") != CommUtil.PADRET_TRUE
					|| (cmd != CommUtil.PADCMD_SAVE_BOOK_DETAIL && cmd != CommUtil.PADCMD_CANCLE_BOOKING))
				return;
			// Both branches toast. Only a delete broadcasts action.refreshCanleBooking, which
			// CancleBooking registers for and answers by reloading its list.
			if (cmd == CommUtil.PADCMD_SAVE_BOOK_DETAIL) {
				Toast.makeText(this, "保存成功,点击查询刷新数据", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "删除成功,点击查询刷新数据", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setAction("action.refreshCanleBooking");
				sendBroadcast(intent);
			}
			// Reached only for an accepted save or delete.
			finish();
		} catch (Exception e) {
			// super.afterPost has shown the reply it could not read
		}
	}

	@Override
	public boolean postData()
	{
		// Only the tech type is validated before a delete; the room is not checked here.
		if (!checkTechType())
		{
			return false;
		}
		
		String appointTech = this.edtAppoint.getText().toString().trim();
		Turns turns = new Turns();
		// A count that fails to parse stops the delete with an error popup, before any card is
		// read.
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
	    String adminCardNo = "";
		// Same card rule as a new booking: when a card is required, an empty number stops the
		// delete.
		if (isMustCard())
		{	// 需要读取卡
			adminCardNo = RFIDCard.readCardNo(this);
			if (adminCardNo.isEmpty())
			{
				return false;
			}
		}
		// afterPost reports the delete and closes the screen once the server has accepted it.
		if (Turn.cancleBooking(this, mHandler, String.valueOf(primaryId)))
		{
			return true;
		}
		else
		{
			// A false return from cancleBooking gives a failure toast, and the screen stays open.
			Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	@Override
	protected void onLookupClick(Lookup view)
	{
		// super runs first. Each branch then copies the picked number or tech list into the field
		// with the matching id and moves the cursor to the end.
		super.onLookupClick(view);
		if (view.getLookupId() == INPUT_ID_TURN_ALL) {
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
		if (view.getLookupId() == INPUT_ID_APPOINT) {
			this.edtAppoint.setText(((LookupTech) view).getCheckedTechs());
			this.edtAppoint.setSelection(this.edtAppoint.getText().toString()
					.length());
		}
		if (view.getLookupId() == INPUT_ID_TURN_SELECT)
		{
			this.edtTurnSelect.setText(((LookupTech) view).getCheckedTechs());
			this.edtTurnSelect.setSelection(this.edtTurnSelect.getText().toString().length());
		}
	}
}
