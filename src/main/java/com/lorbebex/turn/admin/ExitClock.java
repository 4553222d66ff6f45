/*
 * Screen for a technician's 退钟 on an item. Picking a tech in the lookup asks for that tech's items
 * through mDataHandler, and handleDataHandle fills the item lookup from the comma-separated reply.
 * postData takes the tech from the card or from the edit and asks for confirmation. Only the
 * dialog's confirm button calls Turn.loadExitClock through exitClockData.
 */
package com.lorbebex.turn.admin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;

import com.lorbebex.lookup.Lookup;
import com.lorbebex.lookup.LookupTech;
import com.lorbebex.rfidcard.RFIDCard;
import com.lorbebex.turn.Turn;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.zypadturn.R;

/** 技师退钟 */
public class ExitClock extends TurnActivity {

	/**
	 * Shared by onLookupClick and postData; postData overwrites it with the card number when a
	 * card is required, and otherwise with the edit's tech number.
	 */
	private String techNo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置标题
		setModuleName(getString(R.string.title_activity_exit_clock));
		setPostButtonName("确认退钟");
		addNavButton(INPUT_ID_TECH, getString(R.string.nav_name_tech));
		addNavButton(INPUT_ID_ITEM, getString(R.string.nav_name_item));

		initTechPaint(INPUT_ID_TECH, false);
		initItemPaint(INPUT_ID_ITEM);
		initTechEdit();
		initItemEdit();
		refreshLookup();
		super.notifyDataSetChanged();
	}

	// lookup选中后
	@Override
	protected void onLookupClick(Lookup view) {
		super.onLookupClick(view);
		// 单选技师
		// 加载项目
		if (view instanceof LookupTech) {
			techNo = ((LookupTech) view).getCheckedTechs();
			if (!techNo.isEmpty())
				Turn.loadItemByTechNo(this, mDataHandler, techNo);
		}

	}

	@Override
	public void handleDataHandle() {
		String data = super.getServeRresult();
		// An empty reply leaves the item lookup unchanged.
		if (!data.isEmpty()) {
			String[] strItemNo = data.split(",");
			refreshLookItem(strItemNo);
		}
	}

	@Override
	public boolean postData() {
		boolean isTrue = false;
		// A required card lets the post go on even when the tech-number check fails, because the
		// value then comes from the card.
		if (checkTechNo() || isMustCard()) {

			if (isMustCard()) {
				techNo = RFIDCard.readCardNo(this);
				if (techNo.isEmpty())
					return isTrue;
			} else
				techNo = getTechNo();

			new AlertDialog.Builder(this).setTitle("退钟").setMessage("确定退钟吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ExitClock.this.getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							if (exitClockData(techNo, getItemNo()))
								setInPosting(true);
						}
					}).setNegativeButton("取消", null).show();
			// Read as soon as the dialog is shown and before either button is pressed, so it holds
			// the posting state at that moment.
			isTrue = isInPosting();
		}
		return isTrue;
	}

	public boolean exitClockData(String oldTechNo, String itemNo) {
		boolean isTrue = false;
		// Passes the card flag together with the tech or card value that postData placed in
		// techNo.
		isTrue = Turn.loadExitClock(this, mHandler, isMustCard(), oldTechNo, itemNo);
		return isTrue;
	}

}
