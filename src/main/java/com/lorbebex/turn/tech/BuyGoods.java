/*
 * Builds the goods purchase screen: a ZiKe field, a room field, a key field, and a growing list of
 * goods rows, each a code field paired with a quantity field. Focus on a row ties it to the goods
 * lookup panel, and picks from that panel fill the row through onLookupClick. postData turns the
 * rows into a JSON list and shows a confirmation dialog. Only the dialog's confirm button calls
 * Turn.buyGoods. afterPost resets every row but keeps the rows themselves.
 */
package com.lorbebex.turn.tech;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorbebex.lookup.Lookup;
import com.lorbebex.lookup.LookupGoods;
import com.lorbebex.lookup.LookupRoom;
import com.lorbebex.lookup.LookupZiKe;
import com.lorbebex.turn.Turn;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.util.Util;
import com.lorbebex.zypadturn.Popup;
import com.lorbebex.zypadturn.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyGoods extends TurnActivity {
	private Button mAddButton = null;
	private EditText edtCurrEdit = null;
	/**
	 * Holds only the code field of each row, in display order. The matching quantity field is
	 * reached through the code field's tag.
	 */
	private List<EditText> mGoodsEdits;
	/**
	 * Rebuilt by each createGoodsList call as one line per accepted row. postData shows it in the
	 * confirmation dialog.
	 */
	private String strArray = "";
	private LookupGoods mLookupGoods = null;
	/**
	 * Shared by the code and quantity fields of every row. It pushes the current text into the
	 * goods lookup and marks the goods nav button as filled.
	 */
	private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			String str = ((EditText) v).getText().toString();
			setLookupObject(INPUT_ID_GOODS, str);
			// A lone "0" in a numeric field counts as empty, so the nav mark is cleared.
			if (((EditText) v).getInputType() == InputType.TYPE_CLASS_NUMBER) {
				if (str.equals("0"))
					str = "";
			}
			setNavChecked(INPUT_ID_GOODS, !str.isEmpty());
			// Returning false leaves the key to the EditText's normal handling.
			return false;
		}
	};

	/**
	 * Shared by both fields of every row. On focus it records the row's code field in edtCurrEdit
	 * and switches the field to TYPE_NULL so typing goes through the lookup panel rather than the
	 * soft keyboard. Any focus loss clears edtCurrEdit, so it is only non-null while a goods field
	 * holds focus.
	 */
	protected View.OnFocusChangeListener mGoodsNoEditFocusChange = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText edt = (EditText) v;
			int id = INPUT_ID_GOODS;// 商品是第6[id]个浮动框
			edtCurrEdit = null;
			if (hasFocus) {
				int s = mGoodsEdits.size();
				for (int i = 0; i < s; i++) {
					EditText item = mGoodsEdits.get(i);
					// Matching either the code field or its tagged quantity field resolves both
					// fields of a row to the same row entry.
					if (edt == item || edt == (EditText) item.getTag()) {
						edtCurrEdit = item;
						break;
					}
				}
				edt.setInputType(InputType.TYPE_NULL);
				edt.setSingleLine(false);
				edt.setHorizontallyScrolling(false);
				setLookupPage(id);
				// Syncs the lookup's selection with the row's current code so the panel shows that
				// row as chosen.
				mLookupGoods.setCheckedObject(edtCurrEdit.getText().toString());
				setNavPostion(id);// 设置焦点在第几个浮动框
				edt.setSelection(edt.getText().toString().length());
			}
		}
	};

	private View.OnClickListener mOnKeyboardButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (edtCurrEdit != null) {
				// edtCurrEdit is the row's code field; the focused field may be its quantity field.
				EditText edt = edtCurrEdit.isFocused() ? edtCurrEdit : (EditText) edtCurrEdit.getTag();
				// Only a code field carries a tag, so a null tag means a quantity field and gets
				// numeric input, while a code field gets multi-line text.
				if (edt.getTag() == null)
					edt.setInputType(InputType.TYPE_CLASS_NUMBER);
				else
					edt.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				edt.setSingleLine(false);
				edt.setHorizontallyScrolling(false);
			}
			// Restores a real input type before forcing the soft keyboard, undoing the TYPE_NULL
			// set on focus.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0,
					InputMethodManager.SHOW_FORCED);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setModuleName(getString(R.string.title_activity_buy_goods));

		addNavButton(INPUT_ID_ZIKE, getString(R.string.nav_name_zike));
		addNavButton(INPUT_ID_ROOM, getString(R.string.nav_name_room));
		addZike(false);
		initRoomPaint(INPUT_ID_ROOM);
		initRoomEdit();
		addKey(false);

		addNavButton(INPUT_ID_GOODS, getString(R.string.nav_name_goods));
		// mLookupGoods and mGoodsEdits must exist before the first addGoodsEdit call, which uses
		// both.
		mLookupGoods = initGoodsPaint(INPUT_ID_GOODS);
		mGoodsEdits = new ArrayList<EditText>();

		mAddButton = (Button) LayoutInflater.from(this).inflate(
				R.layout.layout_add_button, null);
		mAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addGoodsEdit();
			}
		});

		// The add button is attached here only so addGoodsEdit can detach and re-attach it below
		// each new row.
		getInputView().addView(mAddButton);

		addGoodsEdit();
		ImageButton btnKeyboard = (ImageButton) findViewById(R.id.turn_btnKeyboard);
		btnKeyboard.setOnClickListener(mOnKeyboardButtonClick);
		super.notifyDataSetChanged();
	}

	private void addGoodsEdit() {
		// Removing and re-adding the button keeps it as the last child, under the newest row.
		getInputView().removeView(mAddButton);
		View view;
		view = LayoutInflater.from(this).inflate(R.layout.layout_id_quan_edit,
				null);

		EditText edtGoodsNo = (EditText) view
				.findViewById(R.id.id_quan_edit_edtId);
		EditText edtGoodsQuan = (EditText) view
				.findViewById(R.id.id_quan_edit_edtQuan);
		// The tag links the code field to its quantity field; createGoodsList, onLookupClick,
		// afterPost and the listeners all rely on this link.
		edtGoodsNo.setTag(edtGoodsQuan);
		edtGoodsQuan.setText("1");

		getInputView().addView(view);

		mGoodsEdits.add(edtGoodsNo);

		((TextView) view.findViewById(R.id.id_quan_edit_tvCaption))
				.setText("商品" + String.valueOf(mGoodsEdits.size()));
		getInputView().addView(mAddButton);
		edtGoodsNo.setOnKeyListener(mOnKeyListener);
		edtGoodsNo.setOnFocusChangeListener(mGoodsNoEditFocusChange);
		edtGoodsQuan.setOnKeyListener(mOnKeyListener);
		edtGoodsQuan.setOnFocusChangeListener(mGoodsNoEditFocusChange);
		// Focusing the new code field fires the focus listener, which makes this row the current
		// one before the lookup is reset to quantity 1 and no goods.
		edtGoodsNo.requestFocus();
		mLookupGoods.setCheckedQuan(1);
		mLookupGoods.setCheckedObject("");
	}

	/**
	 * Returns null after putting an error on a field, so callers treat null as a failed check.
	 */
	private JSONArray createGoodsList() throws JSONException {
		JSONArray goodsList = new JSONArray();
		int s = mGoodsEdits.size();
		EditText edtGoods = null;
		String goodsName = "";
		strArray = "";
		for (int i = 0; i < s; i++) {
			edtGoods = mGoodsEdits.get(i);
			EditText edtQuan = (EditText) edtGoods.getTag();

			goodsName = "";
			String goodsNo = edtGoods.getText().toString().trim();
			// Text such as "A01-Tea" gives code "A01" and name "Tea". A leading "-" has index 0,
			// so the whole text is kept as the code.
			int idx = goodsNo.indexOf("-"); // 格式: 编号-名称
			if (idx > 0) {
				goodsName = goodsNo.substring(idx + 1, goodsNo.length());
				goodsNo = goodsNo.substring(0, idx);
			}
			// Rows with no code are skipped, so their quantity is never parsed.
			if (goodsNo.isEmpty())
				continue;
			int quan = 0;

			// A non-integer quantity such as "2x" stops the whole list, marks that quantity field
			// and focuses it.
			try {
				quan = Integer.parseInt(edtQuan.getText().toString().trim());
			} catch (Exception e) {
				edtQuan.setError("数字输入错误");
				edtQuan.requestFocus();
				return null;
			}
			JSONObject record = new JSONObject();
			record.put("GoodsNo", goodsNo);
			record.put("GoodsCnt", quan);
			strArray = strArray + "产品：(" + goodsNo + ")" + goodsName + "- 数量："
					+ quan + "\n";
			goodsList.put(record);
		}
		// Fails when every row was blank and puts the error on the first row.
		if (goodsList.length() <= 0) {
			mGoodsEdits.get(0).setError(getString(R.string.error_isempty_goods_no));
			mGoodsEdits.get(0).requestFocus();
			goodsList = null;
		}
		return goodsList;
	}

	@Override
	protected void onLookupClick(Lookup view) {// 浮动表选择回调函数
		// Goods picks only apply while a row is current. Both fields are filled and their errors
		// are cleared.
		if (view.getLookupId() == INPUT_ID_GOODS && edtCurrEdit != null) {
			int quan = ((LookupGoods) view).getCheckedQuan();
			String goodsNo = "";
			if (((LookupGoods) view).getCheckedGoods() != null)
				goodsNo = ((LookupGoods) view).getCheckedGoods().toString();
			EditText edtQuan = (EditText) edtCurrEdit.getTag();

			edtQuan.setText(String.valueOf(quan));
			edtQuan.setSelection(edtQuan.getText().toString().length());
			edtQuan.setError(null);

			edtCurrEdit.setText(goodsNo);
			edtCurrEdit
					.setSelection(edtCurrEdit.getText().toString().length());
			edtCurrEdit.setError(null);
		}
		// An empty technician selection clears the other fields and restores the default room;
		// otherwise the technician's clock data is loaded for this screen.
		if (view instanceof LookupZiKe) {
			String techNo = ((LookupZiKe) view).getCheckedTechs();
			if (techNo.isEmpty()) {
				clearEdits();// 清空其余栏
				getEdit(INPUT_ID_ROOM).setText(Util.getDefaultRoomNo());

			} else {
				loadTechClockInfo(techNo, BUYGOODS);
			}
		}
		if (view.getLookupId() == INPUT_ID_ZIKE) {
			EditText edtSaler = getEdit(INPUT_ID_ZIKE);
			edtSaler.setText(((LookupZiKe) view).getCheckedZike());// 获取选中行的信息
			edtSaler.setSelection(edtSaler.getText().toString().length());// 光标
		}
		// super.onLookupClick runs for every lookup except a room pick while the key option is
		// open. In that case a non-empty room replaces the room field and clears the key number.
		if (view instanceof LookupRoom && isOpenKey()) {
			String roomNo = ((LookupRoom) view).getCheckedRoomNo();
			if (!roomNo.isEmpty()) {
				getEdit(INPUT_ID_KEY_NO).setText(null);
				getEdit(INPUT_ID_ROOM).setText(roomNo);
			}
		} else
			super.onLookupClick(view);
	}

	@Override
	protected void setNavPostion(int id) {
		// After the base moves the nav position, landing on goods with no current row focuses the
		// first row, and the focus listener then makes it current.
		super.setNavPostion(id);
		// 如果没有选中的产品之后，系统自动选中第一个
		if (edtCurrEdit == null && id == INPUT_ID_GOODS) {
			mGoodsEdits.get(0).requestFocus();
		}
	}

	@Override
	public boolean postData() {

		// Returns true when the confirmation dialog is shown, not when the post succeeds. The post
		// itself starts only from the dialog's confirm button.
		boolean ret = false;
		if (!isRoomAuthority(getRoomNo())) {
			Popup.showMessage(this,
					"当前房间(" + Util.getDefaultRoomNo() + ")已锁定,禁止操作其他房间",
					Popup.ICON_ERROR);
		} else if (checkRoomNo() && checkKeyCard()) {
			try {
				final JSONArray goodsList = createGoodsList();
				if (goodsList != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("请确定呼叫后的商品 ：\n" + strArray);
					builder.setTitle("警告!");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Turn.buyGoods(BuyGoods.this, mHandler,
											isMustCard(), getZikeNo(),
											getRoomNo(), goodsList,
											getKeyCard(), getLoginUser());
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Cancel has to clear the posting flag itself, because no post
									// will follow.
									setInPosting(false);
								}
							});
					builder.create().show();
					ret = true;
				}
			} catch (Exception e) {
				// Reached when building the JSON fails; ret stays false.
				Popup.showMessage(this, "无法生成产品列表",
						Popup.ICON_ERROR);
			}
		}
		return ret;
	}

	@Override
	public void afterPost(boolean result, String jsonString, String errorText,String argJson) {
		super.afterPost(result, jsonString, errorText, argJson);
		// Runs whatever the result: each row's code is cleared and its quantity reset to 1, while
		// the number of rows stays the same.
		int s = mGoodsEdits.size();
		EditText edtGoods = null;
		for (int i = 0; i < s; i++) {
			edtGoods = mGoodsEdits.get(i);
			EditText edtQuan = (EditText) edtGoods.getTag();
			edtGoods.setText("");
			edtQuan.setText("1");
		}
	}
}
