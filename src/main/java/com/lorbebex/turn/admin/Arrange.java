/*
 * Builds a screen that assigns technicians to a room and item, then sends the request with
 * Turn.arrange. onCreate creates inputs for room, item, tech type, appointed and selected tech
 * lists, total, man and woman counts, optional per-level counts and a zike field, each backed by a
 * lookup popup. postData reads these inputs into the static turns and the appoint and select
 * lists, checks the card and the tech type, and sends the request, asking first when the tech type
 * does not match. Picking a tech type requests level info, and arrHanler shows the reply as field
 * hints. arrangeDismiss parses the arrange reply and shows its lines. When auto room renting is
 * on, it offers to arrange the remaining techs again, book flagged appointed techs and rent the
 * room for the shortages, measured against what postData stored.
 */
package com.lorbebex.turn.admin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.lorbebex.basicinfo.RoomKeyList;
import com.lorbebex.basicinfo.StaffList;
import com.lorbebex.basicinfo.SysParamList;
import com.lorbebex.lookup.Lookup;
import com.lorbebex.lookup.LookupNumber;
import com.lorbebex.lookup.LookupSelect;
import com.lorbebex.lookup.LookupTech;
import com.lorbebex.lookup.LookupZiKe;
import com.lorbebex.model.Staff;
import com.lorbebex.rfidcard.RFIDCard;
import com.lorbebex.turn.Turn;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.turn.Turns;
import com.lorbebex.util.AndroidUtil;
import com.lorbebex.zypadturn.NumPopup;
import com.lorbebex.zypadturn.Popup;
import com.lorbebex.zypadturn.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Arrange extends TurnActivity {

	private static final boolean DEBUG = false;
	/**
	 * Counts requested by the latest postData. The field is static and is replaced on each post,
	 * so the confirm dialog in arrangeDismiss can still compare it with the reply. A local
	 * variable there shadows it, so that code refers to it as Arrange.turns.
	 */
	private static Turns turns;

	private EditText edtAppoint = null;
	private EditText edtAll = null;
	private EditText edtManAll = null;
	private EditText edtWomanAll = null;
	private EditText edtSelect = null;
	/**
	 * These nine level fields stay null unless isOpenLevel() was true when addLevel ran, so every
	 * use below checks isOpenLevel() first.
	 */
	private EditText edt_low_level = null;
	private EditText edt_low_level_woman = null;
	private EditText edt_low_level_man = null;
	private EditText edt_middle_level = null;
	private EditText edt_middle_level_woman = null;
	private EditText edt_middle_level_man = null;
	private EditText edt_high_level = null;
	private EditText edt_high_level_woman = null;
	private EditText edt_high_level_man = null;
	/**
	 * Trimmed comma-separated tech numbers taken from the appoint and select fields at the last
	 * post. They are sent unchanged to Turn.arrange.
	 */
	private String appointTech = "";
	private String selectTech = "";
	private String callTech = "";

	/**
	 * Static, so the dialog callbacks that run after postData returns can pass the same card
	 * number. It is read again only when isMustCard() is true.
	 */
	private static String adminCardNo = "";

	/**
	 * Each input id gets its lookup paint before its edit field is added. addLevel runs between
	 * the appoint field and the three total fields, and its fields exist only when level display
	 * is on.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setModuleName(getString(R.string.title_activity_arrange));
		setPostButtonName("确认安排");

		addNavButton(INPUT_ID_ROOM, getString(R.string.nav_name_room));
		addNavButton(INPUT_ID_ITEM, getString(R.string.nav_name_item));
		addNavButton(INPUT_ID_TECH_TYPE, getString(R.string.nav_name_tech_type));

		addNavButton(INPUT_ID_APPOINT, getString(R.string.nav_name_appoint));
		addNavButton(INPUT_ID_TURN_ALL, getString(R.string.nav_name_turn_all));
		addNavButton(INPUT_ID_TURN_WOMAN, getString(R.string.nav_name_turn_woman));
		addNavButton(INPUT_ID_TURN_MAN, getString(R.string.nav_name_turn_man));
		addNavButton(INPUT_ID_SELECT, getString(R.string.nav_name_select));

		initRoomPaint(INPUT_ID_ROOM);
		initItemPaint(INPUT_ID_ITEM);
		initTechTypePaint();
		initTechPaint(INPUT_ID_APPOINT, true);
		initNumberPaint(INPUT_ID_TURN_ALL);
		initNumberPaint(INPUT_ID_TURN_WOMAN);
		initNumberPaint(INPUT_ID_TURN_MAN);
		initSelectPaint(INPUT_ID_SELECT, true);
		initNumberPaint(INPUT_ID_ZIKE);

		initRoomEdit();
		initItemEdit();
		initTechTypeEdit();

		// mFocusChange comes from TurnActivity. It is attached only to the appoint field.
		edtAppoint = addEditKeyBoard(INPUT_ID_APPOINT, getString(R.string.field_name_appoint_short));
		edtAppoint.setOnFocusChangeListener(mFocusChange);
		addLevel();
		edtAll = addEdit(INPUT_ID_TURN_ALL, getString(R.string.field_name_turn_all));
		edtWomanAll = addEdit(INPUT_ID_TURN_WOMAN, getString(R.string.field_name_turn_woman));
		edtManAll = addEdit(INPUT_ID_TURN_MAN, getString(R.string.field_name_turn_man));
		edtSelect = addEditKeyBoard(INPUT_ID_SELECT, getString(R.string.field_name_select));
		addZike(false);

		// The numeric keyboard limits typing, but postData still parses each value and reports any
		// value that fails to parse.
		edtAll.setInputType(InputType.TYPE_CLASS_NUMBER);
		edtWomanAll.setInputType(InputType.TYPE_CLASS_NUMBER);
		edtManAll.setInputType(InputType.TYPE_CLASS_NUMBER);

		// Multi-line with wrapping, so a long comma list stays visible instead of scrolling
		// sideways.
		edtAppoint.setSingleLine(false);
		edtAppoint.setHorizontallyScrolling(false);
		edtSelect.setSingleLine(false);
		edtSelect.setHorizontallyScrolling(false);

		// 设置当前营业员
		getEdit(INPUT_ID_ZIKE).setText(getLoginUser());

		// Fills the lookups before the room definitions are reloaded and the parent list is
		// refreshed.
		refreshLookup();

		// 更新房间项目定义,
		RoomKeyList.load(false);
		super.notifyDataSetChanged();

	}

	/**
	 * Returns false when the post is rejected on the device. It returns true once Turn.arrange is
	 * sent or once the tech-type confirmation dialog is shown, even though that dialog may still
	 * cancel.
	 */
	@Override
	public boolean postData() {
		// Stops a second request while one is in flight. The cancel button of the dialog below
		// clears this flag.
		if (isInPosting()) {
			Popup.showMessage(this, "正在执行请求,请稍后", Popup.ICON_ERROR);
			return false;
		}
		if (!checkTechType())
			return false;
		// New lists on every post. arrangeDismiss later removes the techs the server flags, so the
		// retry sends only the rest.
		orginATList = new ArrayList<String>();
		orginSEList = new ArrayList<String>();
		appointTech = edtAppoint.getText().toString().trim();
		// Split on commas without trimming the parts, so "3,7" becomes "3" and "7".
		if (!appointTech.isEmpty()) {
			String[] atarr = appointTech.split(",");
			for (int i = 0; i < atarr.length; i++) {
				orginATList.add(atarr[i]);
			}
		}

		selectTech = edtSelect.getText().toString().trim();
		if (!selectTech.isEmpty()) {
			String[] starr = selectTech.split(",");
			for (int i = 0; i < starr.length; i++) {
				orginSEList.add(starr[i]);
			}
		}
		try {
			// A new Turns object each time. A field left empty keeps the value Turns starts with,
			// and any text that Integer.parseInt rejects, such as "12a", goes to the catch below.
			turns = new Turns();
			String value = edtAll.getText().toString();
			if (!value.isEmpty())
				turns.All = Integer.parseInt(value);
			value = edtManAll.getText().toString();
			if (!value.isEmpty())
				turns.ManAll = Integer.parseInt(value);

			value = edtWomanAll.getText().toString();
			if (!value.isEmpty())
				turns.WomanAll = Integer.parseInt(value);

			// Level counts are read only when the level fields exist.
			if (isOpenLevel()) {
				value = edt_low_level.getText().toString();
				if (!value.isEmpty())
					turns.JAll = Integer.parseInt(value);

				value = edt_low_level_woman.getText().toString();
				if (!value.isEmpty())
					turns.WomanJ = Integer.parseInt(value);

				value = edt_low_level_man.getText().toString();
				if (!value.isEmpty())
					turns.ManJ = Integer.parseInt(value);

				value = edt_middle_level.getText().toString();
				if (!value.isEmpty())
					turns.MAll = Integer.parseInt(value);

				value = edt_middle_level_woman.getText().toString();
				if (!value.isEmpty())
					turns.WomanM = Integer.parseInt(value);
				
				value = edt_middle_level_man.getText().toString();
				if (!value.isEmpty())
					turns.ManM = Integer.parseInt(value);

				value = edt_high_level.getText().toString();
				if (!value.isEmpty())
					turns.SAll = Integer.parseInt(value);
				value = edt_high_level_woman.getText().toString();
				if (!value.isEmpty())
					turns.WomanS = Integer.parseInt(value);
				
				value = edt_high_level_man.getText().toString();
				if (!value.isEmpty())
					turns.ManS = Integer.parseInt(value);
			}
			
		} catch (Exception e) {
			// A parse failure in any field aborts the post, with no request sent.
			Popup.showMessage(this, "数字输入不正确", Popup.ICON_ERROR);
			return false;
		}
		// When a card is required, an empty read aborts the post silently.
		if (isMustCard()) {
			adminCardNo = RFIDCard.readCardNo(this);
			if (adminCardNo.isEmpty()) {
				return false;
			}
		}
		// checkTechTypeIsSame may call setTechType, so the getTechType() calls after it, including
		// the one in the dialog, return the type it set.
		if (checkTechTypeIsSame()) {
			Turn.arrange(this, mHandler, adminCardNo, getRoomNo(), getItemNo(), getTechType(), turns,
					appointTech, callTech, selectTech, "000",getZikeNo(), getLoginUser());
		} else {
			// In default tech-type mode a mismatch is an error, with no option to continue.
			if(SysParamList.isDefaultTechType()){
				Popup.showMessage(this, "技师类别和项目类别不一致", Popup.ICON_ERROR);
				return false;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("技师类别和项目类别不一致,是否继续?");
			builder.setTitle("警告!");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Sends the same arguments as the direct path. The tech type is the one
					// checkTechTypeIsSame has already switched to.
					Turn.arrange(Arrange.this, mHandler, adminCardNo, getRoomNo(), getItemNo(), getTechType(),
							turns, appointTech, callTech, selectTech, "000",getZikeNo(), getLoginUser());
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Cancel clears the in-posting flag so another post can start.
					setInPosting(false);
				}
			});
			builder.create().show();
		}
		return true;
	}

	/**
	 * Each branch copies the popup's choice into its field and moves the cursor to the end. The
	 * ids are distinct, so at most one branch matches.
	 */
	@Override
	protected void onLookupClick(Lookup view) {
		super.onLookupClick(view);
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
		if (view.getLookupId() == INPUT_ID_ZIKE) {
			EditText edtSaler = getEdit(INPUT_ID_ZIKE);
			edtSaler.setText(((LookupZiKe) view).getCheckedZike());
			edtSaler.setSelection(edtSaler.getText().toString().length());
		}
		if (view.getLookupId() == INPUT_ID_APPOINT) {
			edtAppoint.setText(((LookupTech) view).getCheckedTechs());
			edtAppoint.setSelection(edtAppoint.getText().toString().length());
		}
		if (view.getLookupId() == INPUT_ID_SELECT) {
			edtSelect.setText(((LookupSelect) view).getCheckedTechs());
			edtSelect.setSelection(edtSelect.getText().toString().length());
		}
		// Choosing a room rebuilds the tech lookup for that room. An empty room number skips the
		// rebuild.
		if (view.getLookupId() == INPUT_ID_ROOM) {
			String roomNo = getEdit(INPUT_ID_ROOM).getText().toString();
			if (!roomNo.isEmpty()) {
				refreshLookupTechByRoom(roomNo);
			}
		}
		// The level lookups only exist when level display is on. Without this check
		// their fields would be null.
		if (isOpenLevel()) {
			if (view.getLookupId() == INPUT_ID_LOW_LEVEL) {
				edt_low_level.setText(String.valueOf(((LookupNumber) view).getCheckedNumber()));
				edt_low_level.setSelection(edt_low_level.getText().toString().length());
			}
			if (view.getLookupId() == INPUT_ID_LOW_LEVEL_MAN) {
				addNavButton(INPUT_ID_LOW_LEVEL_MAN, this.getString(R.string.nav_name_level));
				edt_low_level_man.setText(String.valueOf(((LookupNumber) view).getCheckedNumber()));
				edt_low_level_man.setSelection(edt_low_level_man.getText().toString().length());
			}
			if (view.getLookupId() == INPUT_ID_LOW_LEVEL_WOMAN) {
				edt_low_level_woman.setText(String.valueOf(((LookupNumber) view).getCheckedNumber()));
				edt_low_level_woman.setSelection(edt_low_level_woman.getText().toString().length());
			}
			if (view.getLookupId() == INPUT_ID_MIDDLE_LEVEL) {
				edt_middle_level.setText(String.valueOf(((LookupNumber) view).getCheckedNumber()));
				edt_middle_level.setSelection(edt_middle_level.getText().toString().length());
			}
			if (view.getLookupId() == INPUT_ID_MIDDLE_LEVEL_MAN) {
				edt_middle_level_man.setText(String.valueOf(((LookupNumber) view).getCheckedNumber()));
				edt_middle_level_man.setSelection(edt_middle_level_man.getText().toString().length());
			}
			if (view.getLookupId() == INPUT_ID_MIDDLE_LEVEL_WOMAN) {
				edt_middle_level_woman.setText(String.valueOf(((LookupNumber) view).getCheckedNumber()));
				edt_middle_level_woman.setSelection(edt_middle_level_woman.getText().toString().length());
			}
			if (view.getLookupId() == INPUT_ID_HIGH_LEVEL) {
				edt_high_level.setText(String.valueOf(((LookupNumber) view).getCheckedNumber()));
				edt_high_level.setSelection(edt_high_level.getText().toString().length());
			}
			if (view.getLookupId() == INPUT_ID_HIGH_LEVEL_MAN) {
				edt_high_level_man.setText(String.valueOf(((LookupNumber) view).getCheckedNumber()));
				edt_high_level_man.setSelection(edt_high_level_man.getText().toString().length());
			}
			if (view.getLookupId() == INPUT_ID_HIGH_LEVEL_WOMAN) {
				edt_high_level_woman.setText(String.valueOf(((LookupNumber) view).getCheckedNumber()));
				edt_high_level_woman.setSelection(edt_high_level_woman.getText().toString().length());
			}
		}

	}

	// 如果显示级别信息，就添加
	protected void addLevel() {
		// addEdit returns the fields in the order of the ids passed: total, then man, then woman.
		// So each _MAN id is passed before its _WOMAN id.
		if (isOpenLevel()) {
			addNavButton(INPUT_ID_LOW_LEVEL, this.getString(R.string.nav_name_level));
			initNumberPaint(INPUT_ID_LOW_LEVEL);
			initNumberPaint(INPUT_ID_LOW_LEVEL_MAN);
			initNumberPaint(INPUT_ID_LOW_LEVEL_WOMAN);
			EditText[] arrET = addEdit(INPUT_ID_LOW_LEVEL, this.getString(R.string.field_name_level_low), INPUT_ID_LOW_LEVEL_MAN, INPUT_ID_LOW_LEVEL_WOMAN);
			edt_low_level = arrET[0];
			edt_low_level_man = arrET[1];
			edt_low_level_woman = arrET[2];
			initNumberPaint(INPUT_ID_MIDDLE_LEVEL);
			initNumberPaint(INPUT_ID_MIDDLE_LEVEL_MAN);
			initNumberPaint(INPUT_ID_MIDDLE_LEVEL_WOMAN);
			arrET = addEdit(INPUT_ID_MIDDLE_LEVEL, this.getString(R.string.field_name_level_middle), INPUT_ID_MIDDLE_LEVEL_MAN, INPUT_ID_MIDDLE_LEVEL_WOMAN);
			edt_middle_level = arrET[0];
			edt_middle_level_man = arrET[1];
			edt_middle_level_woman = arrET[2];
			initNumberPaint(INPUT_ID_HIGH_LEVEL);
			initNumberPaint(INPUT_ID_HIGH_LEVEL_MAN);
			initNumberPaint(INPUT_ID_HIGH_LEVEL_WOMAN);
			arrET = addEdit(INPUT_ID_HIGH_LEVEL, this.getString(R.string.field_name_level_high), INPUT_ID_HIGH_LEVEL_MAN, INPUT_ID_HIGH_LEVEL_WOMAN);
			edt_high_level = arrET[0];
			edt_high_level_man = arrET[1];
			edt_high_level_woman = arrET[2];

			// All nine level fields accept digits only and show blue text.
			edt_low_level.setInputType(InputType.TYPE_CLASS_NUMBER);
			edt_low_level_man.setInputType(InputType.TYPE_CLASS_NUMBER);
			edt_low_level_woman.setInputType(InputType.TYPE_CLASS_NUMBER);

			edt_middle_level.setInputType(InputType.TYPE_CLASS_NUMBER);
			edt_middle_level_woman.setInputType(InputType.TYPE_CLASS_NUMBER);
			edt_middle_level_man.setInputType(InputType.TYPE_CLASS_NUMBER);

			edt_high_level.setInputType(InputType.TYPE_CLASS_NUMBER);
			edt_high_level_woman.setInputType(InputType.TYPE_CLASS_NUMBER);
			edt_high_level_man.setInputType(InputType.TYPE_CLASS_NUMBER);

			edt_low_level.setTextColor(Color.BLUE);
			edt_low_level_man.setTextColor(Color.BLUE);
			edt_low_level_woman.setTextColor(Color.BLUE);

			edt_middle_level.setTextColor(Color.BLUE);
			edt_middle_level_woman.setTextColor(Color.BLUE);
			edt_middle_level_man.setTextColor(Color.BLUE);

			edt_high_level.setTextColor(Color.BLUE);
			edt_high_level_woman.setTextColor(Color.BLUE);
			edt_high_level_man.setTextColor(Color.BLUE);

		}
	}

	/**
	 * Joins the appoint and select lists, then looks at the first type of the first tech found in
	 * StaffList. It returns true when that type equals the current tech type. When it differs, it
	 * switches the screen to that type and returns false. Example: appoint "12,15", select empty,
	 * staff 12 unknown, staff 15 with types [B], current type A. Tech 12 is skipped,
	 * setTechType("B") is called, and the method returns false.
	 */
	public boolean checkTechTypeIsSame() {
		// Refreshes staff state before GetStaffById is called below.
		StaffList.refreshState();
		String ea = edtAppoint.getText().toString();
		String es = edtSelect.getText().toString();
		String techs = "";
		if (!ea.isEmpty()) {
			techs += ea;
		}
		if (!es.isEmpty()) {
			if (!techs.isEmpty())
				techs += "," + es;
			else
				techs += es;
		}
		// With no techs entered there is nothing to compare, so the method falls through and
		// returns true.
		if (!techs.isEmpty()) {
			String[] arrTech = techs.split(",");
			for (int i = 0; i < arrTech.length; i++) {
				String tech = arrTech[i];
				// Unknown tech numbers are skipped, and the loop moves on to the next one.
				Staff staff = StaffList.GetStaffById(tech);
				if (staff != null) {
					// Returns on the first type, so a staff member's later types are never
					// compared. A staff member with an empty type list lets the loop continue.
					for (String type : staff.getTechTypeList()) {
						if (!type.equals(getTechType())) {
							setTechType(type);
							return false;
						}
						if (type.equals(getTechType()))
							return true;
					}
				}
			}
			// 没有找到任何带类别的技师
			return false;
		}

		return true;
	}

	@Override
	public void imageOnclick(View v) {
		// The tag holds the input id as an Integer, which picks both the popup content and the
		// field it edits.
		int tag = (Integer) v.getTag();
		boolean multiSelect = true;
		// The zike and room lookups allow one choice only. All others open with multi-select.
		if (tag == INPUT_ID_ZIKE || tag == INPUT_ID_ROOM) {
			multiSelect = false;
		}
		// Focuses the appoint field first so focus-based behaviour attached in onCreate runs
		// before the popup opens.
		if (tag == INPUT_ID_APPOINT) {
			edtAppoint.requestFocus();

		}
		// Key presses from the popup go to numKeyHandler.
		NumPopup.showMessage(this, tag, this.numKeyHandler, multiSelect);
		// Marks the tapped field as the current edit so that handler writes into it.
		setCurrEdit(getEdit(tag));
	}

	@Override
	protected void setLookupObject(int pageId, Object object) {
		super.setLookupObject(pageId, object);
		// Picking a tech type requests that type's level info. The reply fills the count
		// hints in arrHanler.
		if (pageId == INPUT_ID_TECH_TYPE && !getTechType().isEmpty()) {
			Turn.getLevelInfo(this, arrHanler, getTechType());
		}
	}

	/**
	 * Handles the reply to Turn.getLevelInfo and writes the counts it returns as hints in the
	 * count fields.
	 */
	private Handler arrHanler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// Only what == 1 is parsed. Any other message just closes the progress popup.
			if (msg.what == 1) {
				try {
					String text = data.getString("Result");
					JSONObject jo = new JSONObject(text);
					String serveRresult = jo.getString("Message");
					// The Message value is an object body without braces, so it is wrapped before
					// parsing. For example, "nAll":"5" becomes {"nAll":"5"}.
					JSONObject jre = new JSONObject("{" + serveRresult + "}");
					// Level hints are set first. A missing key throws, and then the total hints
					// below are left as they were.
					if (isOpenLevel()) {
						edt_low_level.setHint(jre.getString("nJAll"));
						edt_low_level_woman.setHint(jre.getString("nWomanJ"));
						edt_low_level_man.setHint(jre.getString("nManJ"));
						edt_middle_level.setHint(jre.getString("nMAll"));
						edt_middle_level_woman.setHint(jre.getString("nWomanM"));
						edt_middle_level_man.setHint(jre.getString("nManM"));
						edt_high_level.setHint(jre.getString("nSAll"));
						edt_high_level_woman.setHint(jre.getString("nWomanS"));
						edt_high_level_man.setHint(jre.getString("nManS"));
					}
					edtAll.setHint(jre.getString("nAll"));
					edtManAll.setHint(jre.getString("nManAll"));
					edtWomanAll.setHint(jre.getString("nWomanAll"));
				} catch (Exception e) {
				}
			}
			// Runs for every message, so the progress popup closes whatever the outcome.
			Popup.dismiss();
		}
	};

	/**
	 * Tech numbers the user entered at the last post. arrangeDismiss removes the flagged techs
	 * from them before it arranges again.
	 */
	private List<String> orginATList;
	private List<String> orginSEList;
	/**
	 * Techs whose reply result matched a marker. They are rebuilt on each call to arrangeDismiss.
	 */
	private List<String> missingATList;
	private List<String> missingSEList;

	/**
	 * Parses the arrange reply s, an object body with three arrays of per-tech results and
	 * shortage counts. It shows them, and it offers the follow-up requests only when auto room
	 * renting is on and something is flagged.
	 */
	@Override
	protected void arrangeDismiss(String s) {
		String asString = "";
		String tuString = "";
		String seString = "";
		// A local Turns that adds up the shortages from the reply. It shadows the static turns,
		// which holds the requested counts.
		Turns turns = new Turns();
		StringBuffer sbAppointTech = new StringBuffer();
		StringBuffer sbSelectTech = new StringBuffer();
		boolean isATOnclock = false;
		boolean isSEOnclock = false;
		missingATList = new ArrayList<String>();
		missingSEList = new ArrayList<String>();
		try {
			// Like the level reply, s has no outer braces and is wrapped before parsing. A missing
			// array or a non-object element goes to the outer catch.
			JSONObject jre = new JSONObject("{" + s + "}");
			JSONArray arrat = jre.getJSONArray("点");
			JSONArray arrse = jre.getJSONArray("选");
			JSONArray arrtu = jre.getJSONArray("轮");
			for (int i = 0; i < arrat.length(); i++) {
				JSONObject obj = (JSONObject) arrat.get(i);
				String t = obj.getString("tech");
				String r = obj.getString("result");
				// An appointed tech is flagged when its result contains either marker. It is then
				// queued both for booking and for removal from the retry list.
				if (r.contains("已安排") || r.contains("下钟时间")) {
					isATOnclock = true;
					sbAppointTech.append(t + ",");
					missingATList.add(t);
				}
				// Every result line is shown, flagged or not.
				asString += r + "\n";
			}
			for (int i = 0; i < arrse.length(); i++) {
				JSONObject obj = (JSONObject) arrse.get(i);
				String t = obj.getString("tech");
				String r = obj.getString("result");
				// Selected techs are checked against the first marker only.
				if (r.contains("已安排")) {
					isSEOnclock = true;
					sbSelectTech.append(t + ",");
					missingSEList.add(t);
				}
				seString += r + "\n";
			}
			for (int i = 0; i < arrtu.length(); i++) {
				JSONObject obj = (JSONObject) arrtu.get(i);
				// Each counter has its own try block, so a missing key skips just that counter and
				// prints the key. Two objects carrying 1 and 2 under the same key raise that field
				// by 3.
				try {
					turns.ManS += obj.getInt("男高缺");
				} catch (Exception e) {
					System.out.println("男高缺");
				}
				try {
					turns.ManM += obj.getInt("男中缺");
				} catch (Exception e) {
					System.out.println("男中缺");
				}
				try {
					turns.ManJ += obj.getInt("男标缺");
				} catch (Exception e) {
					System.out.println("男标缺");
				}
				try {
					turns.WomanS += obj.getInt("女高缺");
				} catch (Exception e) {
					System.out.println("女高缺");
				}
				try {
					turns.WomanM += obj.getInt("女中缺");
				} catch (Exception e) {
					System.out.println("女中缺");
				}
				try {
					turns.WomanJ += obj.getInt("女标缺");
				} catch (Exception e) {
					System.out.println("女标缺");
				}
				try {
					turns.ManAll += obj.getInt("男缺");
				} catch (Exception e) {
					System.out.println("男缺");
				}
				try {
					turns.WomanAll += obj.getInt("女缺");
				} catch (Exception e) {
					System.out.println("女缺");
				}
				try {
					turns.All += obj.getInt("全缺");
				} catch (Exception e) {
					System.out.println("全缺");
				}
				try {
					turns.SAll += obj.getInt("高缺");
				} catch (Exception e) {
					System.out.println("高缺");
				}
				try {
					turns.MAll += obj.getInt("中缺");
				} catch (Exception e) {
					System.out.println("中缺");
				}
				try {
					turns.JAll += obj.getInt("初缺");
				} catch (Exception e) {
					System.out.println("初缺");
				}
				// Each shortage object is shown as its JSON text without the outer braces.
				String ostr = obj.toString();
				tuString += ostr.substring(1, ostr.length() - 1) + "\n";
			}
			// Appoint lines come first, then select lines, then shortage lines. Each line ends in
			// a newline.
			String res = asString + seString + tuString;
			// The dialog appears only when auto renting is on and there is a flagged appoint or
			// select tech, or any shortage entry.
			if (SysParamList.isAutoRentRoom() && ((!asString.isEmpty() && isATOnclock)
					|| (!seString.isEmpty() && isSEOnclock) || !tuString.isEmpty())) {
				// Closes the progress popup before the dialog opens.
				Popup.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(res + "\n是否继续(点选将自动预约,轮排自动开房间)?");
				builder.setTitle("警告!");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Drops the flagged techs from the lists the user entered, so only the
						// others are sent again.
						orginATList.removeAll(missingATList);
						orginSEList.removeAll(missingSEList);
						// cr is built by Turns.diffTurns from the requested counts and the
						// shortages. The request is sent again only if techs remain or cr.Sum() >
						// 0.
						Turns cr = Turns.diffTurns(Arrange.turns, turns);
						if (orginATList.size() > 0 || orginSEList.size() > 0 || cr.Sum() > 0) {
							Turn.arrange(Arrange.this, mHandler, adminCardNo, getRoomNo(), getItemNo(),
									getTechType(), cr, AndroidUtil.convertList(orginATList), callTech,
									AndroidUtil.convertList(orginSEList), "000",getZikeNo(), getLoginUser());
						}
						if (sbAppointTech.length() > 0) {
							// Strips the trailing comma, so "5,9," becomes "5,9". The booking uses
							// the current time from AndroidUtil.getCurrDate14.
							String newAppoint = sbAppointTech.substring(0, sbAppointTech.length() - 1);
							Turn.booking(Arrange.this, mHandler, adminCardNo, getRoomNo(), getItemNo(),
									getTechType(), newAppoint, AndroidUtil.getCurrDate14(), new Turns(),
									null, null, null);
						}
						// The shortage counts go to Turn.rentroom.
						if (turns.Sum() > 0) {
							Turn.rentroom(Arrange.this, mHandler, adminCardNo, getRoomNo(), getItemNo(),
									getTechType(), turns, getZikeNo(), getLoginUser());
						}
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			} else {
				// Drops the final newline. If all three arrays were empty, res is empty and
				// substring throws, so the outer catch shows the raw s instead.
				Popup.showMessage(this, res.substring(0, res.length() - 1), Popup.ICON_ERROR);
			}

		} catch (Exception e) {
			// Any parse failure shows the server's raw reply text.
			Popup.showMessage(this, s, Popup.ICON_ERROR);
		}

	}

}
