/*
 * Screen for swapping technicians on a turn: the operator picks old techs, optional new techs and
 * counts for three kinds of turn, and postData checks them before calling Turn.changeTech.
 * onCreate adds the nav buttons, lookup panels and edit fields, and onLookupClick copies each
 * lookup selection into its field. postData first checks the numbers and the count balance and may
 * read a card. It then calls checkTechTypeIsSame, whose shared isCheckTechType flag chooses
 * between a direct post, an error, or a confirmation dialog.
 */
package com.lorbebex.turn.admin;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbebex.basicinfo.StaffList;
import com.lorbebex.basicinfo.SysParamList;
import com.lorbebex.lookup.Lookup;
import com.lorbebex.lookup.LookupNumber;
import com.lorbebex.lookup.LookupTech;
import com.lorbebex.model.Staff;
import com.lorbebex.rfidcard.RFIDCard;
import com.lorbebex.turn.Turn;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.turn.Turns;
import com.lorbebex.zypadturn.NumPopup;
import com.lorbebex.zypadturn.Popup;
import com.lorbebex.zypadturn.R;

import java.util.List;

/** 换技师 */
public class ChangeTech extends TurnActivity {

	private EditText edtOldTechNo = null; // 原技师
	private EditText edtNewTechNo = null; // 新技师
	private EditText edtAll = null;// 点钟数量
	private EditText edtManAll = null; // 男钟取钟数量
	private EditText edtWomanAll = null; // 女钟取钟数量
	/**
	 * Set by checkTechTypeIsSame and read right after it in postData; it stays true unless a
	 * checked tech lacks the selected tech type.
	 */
	private boolean isCheckTechType = true;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置标题
		setModuleName(getString(R.string.title_activity_change_tech));
		// 功能键
		addNavButton(INPUT_ID_TECH_TYPE, getString(R.string.nav_name_tech_type));
		addNavButton(INPUT_ID_OLD_TECH, getString(R.string.nav_name_old_tech));
		addNavButton(INPUT_ID_NEW_TECH, getString(R.string.nav_name_new_tech));
		addNavButton(INPUT_ID_TURN_ALL, getString(R.string.nav_name_turn_all));
		addNavButton(INPUT_ID_TURN_WOMAN, getString(R.string.nav_name_turn_woman));
		addNavButton(INPUT_ID_TURN_MAN, getString(R.string.nav_name_turn_man));

		// Lookup panels are prepared before their edit fields. The old and new tech ids are tech
		// pickers, the turn-count ids number pickers, matching the nav buttons above.
		initTechTypePaint();
		initTechPaint(INPUT_ID_OLD_TECH, true);
		initTechPaint(INPUT_ID_NEW_TECH, true);
		initNumberPaint(INPUT_ID_TURN_ALL);
		initNumberPaint(INPUT_ID_TURN_WOMAN);
		initNumberPaint(INPUT_ID_TURN_MAN);

		initTechTypeEdit();
		edtOldTechNo = addEditKeyBoard(INPUT_ID_OLD_TECH, getString(R.string.field_name_old_tech_no));
		// The note is added to the input view where this call is made, so calling it between the
		// two tech edits places it between the old and new tech fields.
		addTextView();
		edtNewTechNo = addEditKeyBoard(INPUT_ID_NEW_TECH, getString(R.string.field_name_new_tech_no));
		edtAll = addEdit(INPUT_ID_TURN_ALL, getString(R.string.field_name_turn_all));
		edtWomanAll = addEdit(INPUT_ID_TURN_WOMAN, getString(R.string.field_name_turn_woman));
		edtManAll = addEdit(INPUT_ID_TURN_MAN, getString(R.string.field_name_turn_man));
		edtAll.setInputType(InputType.TYPE_CLASS_NUMBER);// 只允许输入数字
		edtWomanAll.setInputType(InputType.TYPE_CLASS_NUMBER);// 只允许输入数字
		edtManAll.setInputType(InputType.TYPE_CLASS_NUMBER);// 只允许输入数字

		// Runs only after every nav button and edit field above has been added, and before
		// refreshLookup.
		super.notifyDataSetChanged();

		refreshLookup();
	}

	// lookup选中
	@Override
	protected void onLookupClick(Lookup view) {
		super.onLookupClick(view);
		// A tech pick replaces the field text with the checked techs and moves focus to that
		// field.
		if (view.getLookupId() == INPUT_ID_NEW_TECH) {
			edtNewTechNo.setText(((LookupTech) view).getCheckedTechs());
			edtNewTechNo.requestFocus();
		}

		if (view instanceof LookupTech && view.getLookupId() == INPUT_ID_OLD_TECH) {
			edtOldTechNo.setText(((LookupTech) view).getCheckedTechs());
			edtOldTechNo.requestFocus();
		}
		// Number picks write the chosen count as text and move the cursor to its end, so further
		// typing appends to it.
		if (view.getLookupId() == INPUT_ID_TURN_ALL) {
			edtAll.setText(String.valueOf(((LookupNumber) view).getCheckedNumber()));
			edtAll.setSelection(edtAll.getText().toString().length());
		}
		if (view.getLookupId() == INPUT_ID_TURN_WOMAN) {
			edtWomanAll.setText(String.valueOf(((LookupNumber) view).getCheckedNumber()));
			edtWomanAll.setSelection(edtWomanAll.getText().toString().length());
		}
		if (view.getLookupId() == INPUT_ID_TURN_MAN) {
			edtManAll.setText(String.valueOf(((LookupNumber) view).getCheckedNumber()));
			edtManAll.setSelection(edtManAll.getText().toString().length());
		}

	}

	@Override
	public boolean postData() {
		// Returns true when the post was started or handed to the confirmation dialog, and false
		// on any failed check.
		boolean isTrue = false;
		if (checkTechType()) {
			Turns turns = new Turns();
			try {
				// Empty count fields are skipped, so that Turns field keeps its own value;
				// non-numeric or out-of-int-range text throws NumberFormatException, which is
				// caught below to show an error and return false.
				String all = edtAll.getText().toString();
				if (!all.isEmpty())
					turns.All = Integer.parseInt(all);
				String allMan = edtManAll.getText().toString();
				if (!allMan.isEmpty())
					turns.ManAll = Integer.parseInt(allMan);
				String allWoman = edtWomanAll.getText().toString();
				if (!allWoman.isEmpty())
					turns.WomanAll = Integer.parseInt(allWoman);
			} catch (Exception e) {
				Popup.showMessage(this, "数字输入不正确", Popup.ICON_ERROR);
				return isTrue;
			}
			String oldTechNo = edtOldTechNo.getText().toString().trim();
			if (oldTechNo.isEmpty()) {
				edtOldTechNo.setError(getString(R.string.error_isempty_tech_no));
				edtOldTechNo.requestFocus();
				return isTrue;
			}

			String newTechNo = edtNewTechNo.getText().toString().trim();
			// Balance rule: each old tech must be matched by a new tech or a turn count. Example:
			// old "3,5,7" gives 3 and new "9" gives 1; with All 1, ManAll 0 and WomanAll 1 the sum
			// is 1+1+0+1 = 3, so the post goes on. An empty new field counts as 0 rather than the
			// 1 that split returns for an empty string.
			int oldTechNoALL = oldTechNo.split(",").length;
			int newTechNoALL = newTechNo.isEmpty() ? 0 : newTechNo.split(",").length;
			int dianzhong = turns.All + turns.ManAll;
			int qujizhong = turns.WomanAll;
			/* 新旧技师数量一致 */
			if (oldTechNoALL != newTechNoALL + dianzhong + qujizhong) {
				Popup.showMessage(this, "原技师数量应与新技师数量一致", Popup.ICON_ERROR);
				return isTrue;
			}

			String cardNo = "";
			// When a card is required, its number is read and shown in a toast, then passed on as
			// read.
			if (isMustCard()) {
				cardNo = RFIDCard.readCardNo(this);
				Toast.makeText(this, cardNo, Toast.LENGTH_SHORT).show();
			}
			// Copied to a final local because cardNo is reassigned, and the dialog's click
			// listener can only capture a final value.
			final String finalCardNo = cardNo;
			// Must run before isCheckTechType is read, because it resets the flag and then
			// recomputes it.
			checkTechTypeIsSame(oldTechNo, newTechNo);
			if (!isCheckTechType) {
				// When the default-tech-type system parameter is on, a mismatch is a hard error;
				// otherwise the operator may confirm and post anyway.
				if (SysParamList.isDefaultTechType()) {
					Popup.showMessage(this, "技师类别不一致", Popup.ICON_ERROR);
					return isTrue;
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("技师类别不一致,是否要继续?");
					builder.setTitle("警告!");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Turn.changeTech(ChangeTech.this, mHandler, finalCardNo, turns, oldTechNo, newTechNo,
									getTechType(), getLoginUser());
						}
					});

					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							setInPosting(false);
						}
					});
					builder.create().show();
					// Returns true while the dialog is still open. Cancel undoes this with
					// setInPosting(false), and Confirm posts with the values captured when the
					// dialog was built.
					return true;
				}

			} else {
				// get data to post
				isTrue = Turn.changeTech(this, mHandler, cardNo, turns, oldTechNo, newTechNo, getTechType(),
						getLoginUser());
			}

		}
		return isTrue;
	}

	/**
	 * Resets isCheckTechType to true and refreshes StaffList, then checks each old tech id and
	 * after that each new tech id. Any staff whose tech-type list lacks getTechType() clears the
	 * flag. An id not found in StaffList ends the check at once, keeping the flag as it stands,
	 * and an empty new list skips the second pass. Example: with old "3,5", where 5 lacks the
	 * type, the flag ends false.
	 */
	public void checkTechTypeIsSame(String oldTechNo, String newTechNo) {
		isCheckTechType = true;
		StaffList.refreshState();
		String techType = getTechType();
		// old tech no
		String TechNo[] = oldTechNo.split(",");
		for (int i = 0; i < TechNo.length; i++) {
			Staff staff = StaffList.GetStaffById(TechNo[i]);
			if (staff == null) {
				return;
			}
			List<String> techTypeList = staff.getTechTypeList();
			if (!techTypeList.contains(techType)) {
				isCheckTechType = false;
			}
		}
		// new tech no
		if (newTechNo.isEmpty())
			return;
		String techNo[] = newTechNo.split(",");

		for (int i = 0; i < techNo.length; i++) {
			Staff staff = StaffList.GetStaffById(techNo[i]);
			if (staff == null) {
				return;
			}
			List<String> techTypeList = staff.getTechTypeList();
			if (!techTypeList.contains(techType)) {
				isCheckTechType = false;
			}
		}
	}

	// numkeyboard图标事件
	@Override
	public void imageOnclick(View view) {
		// The nav id is stored in the view's tag; the number popup opens for that id, and the edit
		// for the same id becomes the current edit.
		int navId = (Integer) view.getTag();
		boolean isMulti = navId == INPUT_ID_OLD_TECH || navId == INPUT_ID_NEW_TECH ? true : true;
		NumPopup.showMessage(this, navId, numKeyHandler, isMulti);
		setCurrEdit(super.getEdit(navId));
	}

	private TextView textView;

	@SuppressLint("NewApi")
	public void addTextView() {
		// Adds a red note saying the old tech count must equal the new one.
		textView = new TextView(this);
		LayoutParams layoutParams = new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(layoutParams);
		textView.setTextColor(Color.RED);
		textView.setTextSize(15);
		textView.setText("\n说明:\n①以下为新技师部分,可灵活选择,请保证原技师数量=新技师数量 ");
		getInputView().addView(textView);

	}

}
