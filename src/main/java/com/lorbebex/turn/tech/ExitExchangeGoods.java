/*
 * Builds a form for exchanging goods in a zike's order for a room and sends what is returned and
 * what is added. Each row pairs a goods-number edit with a quantity edit, linked through the
 * number edit's tag. Picking a zike or a room refills the rows from Glm24List records kept in
 * oldGoodsLs. On post, createGoodsList turns the rows into JSON, getEEGoods nets them against
 * oldGoodsLs, and a confirm dialog passes both lists to Turn.ExitExchangeGoods. afterPost resets
 * the rows and reloads the records, because netting changed the cached counts.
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

import com.lorbebex.basicinfo.Glm24List;
import com.lorbebex.basicinfo.GoodsList;
import com.lorbebex.lookup.Lookup;
import com.lorbebex.lookup.LookupGoods;
import com.lorbebex.lookup.LookupRoom;
import com.lorbebex.lookup.LookupZiKe;
import com.lorbebex.model.Glm24;
import com.lorbebex.model.Goods;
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

public class ExitExchangeGoods extends TurnActivity {

	/**
	 * Goods-number edit of each row, in screen order; each one's tag is that row's quantity edit,
	 * which the listeners, createGoodsList and onLookupClick all read.
	 */
	private List<EditText> mGoodsEdits;
	/**
	 * Inflated row views, kept so clearEditList can remove them from the input view.
	 */
	private List<View> mViewList;

	private Button mAddButton = null;

	/**
	 * Number edit of the row that last gained focus; it is reset to null on every focus change and
	 * set again only on a gain, so onLookupClick writes into the focused row.
	 */
	private EditText edtCurrEdit = null;

	/**
	 * Confirmation text of the typed rows, rebuilt on each createGoodsList call.
	 */
	private String strArray = "";

	/**
	 * Return and add lines built by getEEGoods, shown instead of strArray when old goods exist.
	 */
	private String strResArray = "";

	private LookupGoods mLookupGoods = null;

	/**
	 * Set by loadGernerGoods; generGoods does nothing while this or roomNo is empty.
	 */
	private String zike = "";

	private String roomNo = "";

	/**
	 * Records for zike and roomNo; getEEGoods lowers their getGlx21f counts in place.
	 */
	List<Glm24> oldGoodsLs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setModuleName(getString(R.string.title_activity_ee_goods));
		addZike(false);
		this.addNavButton(INPUT_ID_ROOM,
				this.getString(R.string.nav_name_room));
		this.initRoomPaint(INPUT_ID_ROOM);
		this.initRoomEdit();
		this.addKey(false);

		mGoodsEdits = new ArrayList<EditText>();
		mViewList = new ArrayList<View>();
		mLookupGoods = this.initGoodsPaint(INPUT_ID_GOODS);
		this.addNavButton(INPUT_ID_GOODS, this.getString(R.string.nav_name_goods));

		// 代码中创建添加商品的Button
		mAddButton = (Button) LayoutInflater.from(this).inflate(
				R.layout.layout_add_button, null);
		mAddButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addGoodsEdit("商品");
			}
		});
		// The add button sits after the rows; addGoodsEdit removes and re-adds it so it stays
		// last.
		getInputView().addView(mAddButton);

		// The form starts with one empty row.
		addGoodsEdit("商品");
		ImageButton btnKeyboard = (ImageButton) findViewById(R.id.turn_btnKeyboard);
		btnKeyboard.setOnClickListener(mOnKeyboardButtonClick);

		super.notifyDataSetChanged();

		// Loads the records that getRoomsByTech and getGlm24ByTech read.
		Glm24List.load(false);
	}

	private void addGoodsEdit(String strText) {

		// Taken out so the new row is added above it.
		getInputView().removeView(mAddButton);

		// 代码中通过加载布局文件的方式来创建界面组件视图
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_id_quan_edit, null);
		mViewList.add(view);

		EditText edtGoodsNo = (EditText) view
				.findViewById(R.id.id_quan_edit_edtId);
		EditText edtGoodsQuan = (EditText) view
				.findViewById(R.id.id_quan_edit_edtQuan);
		// The tag links the number edit to its quantity edit.
		edtGoodsNo.setTag(edtGoodsQuan);
		edtGoodsQuan.setText("1");// 默认为数量为1
		getInputView().addView(view);

		mGoodsEdits.add(edtGoodsNo);
		getInputView().addView(mAddButton);

		((TextView) (view.findViewById(R.id.id_quan_edit_tvCaption)))
				.setText(strText + String.valueOf(mGoodsEdits.size()));

		edtGoodsNo.setOnKeyListener(mOnKeyListener);
		edtGoodsNo.setOnFocusChangeListener(mGoodsNoEditFocusChange);
		edtGoodsQuan.setOnKeyListener(mOnKeyListener);
		edtGoodsQuan.setOnFocusChangeListener(mGoodsNoEditFocusChange);

		// Resets the goods lookup so its selection does not carry over to the new row.
		mLookupGoods.setCheckedQuan(1);
		mLookupGoods.setCheckedObject("");

		edtGoodsNo.requestFocus();
	}

	private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			// Every key event puts the current text into the goods lookup and marks the goods nav
			// as filled when the text is not empty.
			String str = ((EditText) v).getText().toString();
			setLookupObject(INPUT_ID_GOODS, str);
			// A numeric edit holding "0" counts as empty, so a zero quantity alone does not mark
			// the nav.
			if (((EditText) v).getInputType() == InputType.TYPE_CLASS_NUMBER) {
				if (str.equals("0")) {
					str = "";
				}
			}
			setNavChecked(INPUT_ID_GOODS, !str.isEmpty());
			// Returning false lets the edit handle the key as usual.
			return false;
		}
	};

	// 商品编辑框获得焦点事件的处理
	protected View.OnFocusChangeListener mGoodsNoEditFocusChange = new View.OnFocusChangeListener() {

		public void onFocusChange(View v, boolean hasFocus) {

			EditText edt = (EditText) v;
			edtCurrEdit = null;
			if (hasFocus) {

				int id = INPUT_ID_GOODS;

				int size = mGoodsEdits.size();
				for (int i = 0; i < size; i++) {
					EditText item = mGoodsEdits.get(i);
					// Matches on either edit of a row, so focusing a quantity still selects that
					// row's number edit.
					if ((edt == item) || (edt == (EditText) item.getTag())) {
						edtCurrEdit = item;
						break;
					}
				}

				// TYPE_NULL keeps the soft keyboard from opening; the keyboard button gives the
				// edit its input type back.
				edt.setInputType(InputType.TYPE_NULL);
				edt.setSingleLine(false);
				edt.setHorizontallyScrolling(false);
				setLookupPage(id);
				// 设置选当前中的商品和数量，以便用于确定时设置编辑框对象的值
				mLookupGoods.setCheckedObject(edtCurrEdit.getText().toString());
				setNavPostion(id);

				// 将光标设置到文本的末尾
				edt.setSelection(edt.getText().toString().length());
			}
		}
	};

	private View.OnClickListener mOnKeyboardButtonClick = new View.OnClickListener() {
		public void onClick(View v) {

			if (edtCurrEdit != null) {
				// edtCurrEdit is the row's number edit; the focused edit may be its quantity edit.
				EditText edt = edtCurrEdit.isFocused() ? edtCurrEdit : (EditText) edtCurrEdit.getTag();
				if (edt.getTag() == null) {
					edt.setInputType(InputType.TYPE_CLASS_NUMBER);
				} else {
					edt.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				}

				edt.setSingleLine(false);
				edt.setHorizontallyScrolling(false);
				
			}

			InputMethodManager inputManager = (InputMethodManager) ExitExchangeGoods.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Toggles the soft keyboard, so a second press hides it again.
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	};

	/**
	 * Reads each row as "number-name" and splits at the first dash past the start: "100-Tea" with
	 * quantity "2" gives {"GoodsNo":"100","GoodsCnt":2} and the line "产品：(100)Tea- 数量：2". Rows
	 * with an empty number are skipped. A zero or non-numeric quantity marks that edit with an
	 * error, focuses it and returns null.
	 */
	private JSONArray createGoodsList() throws JSONException {

		JSONArray goodsList = new JSONArray();

		int size = mGoodsEdits.size();
		String[] arrGoods = new String[size];

		String goodsName = "";

		strArray = "";
		for (int i = 0; i < size; i++) {
			EditText edtGoods = mGoodsEdits.get(i);
			EditText edtQuan = (EditText) edtGoods.getTag();

			String goodsNo = edtGoods.getText().toString().trim();

			int idx = goodsNo.indexOf("-");
			if (idx > 0) {
				goodsName = goodsNo.substring(idx + 1, goodsNo.length());
				goodsNo = goodsNo.substring(0, idx);
			}

			arrGoods[i] = goodsNo;

			if (!goodsNo.isEmpty()) {
				int quan = 0;
				try {
					quan = Integer.parseInt(edtQuan.getText().toString().trim());
					if (quan == 0) {
						edtQuan.setError("数量不可为0");
						edtQuan.requestFocus();
						return null;
					}
				} catch (Exception e) {
					edtQuan.setError("数字输入错误");
					edtQuan.requestFocus();
					return null;
				}

				JSONObject record = new JSONObject();
				record.put("GoodsNo", goodsNo);
				record.put("GoodsCnt", quan);

				strArray += "产品：(" + goodsNo + ")" + goodsName + "- 数量："
						+ quan + "\n";
				goodsList.put(record);
			}
		}

		return goodsList;
	}

	@Override
	public boolean postData() {

		// The room lock is checked before the room number and key card.
		if (!isRoomAuthority(getRoomNo())) {
			Popup.showMessage(this, "当前房间(" + Util.getDefaultRoomNo() + ")已锁定,"
					+ "禁止操作其他房间", Popup.ICON_ERROR);
			return false;
		}

		if (!checkRoomNo()) {
			return false;
		}

		if (!checkKeyCard()) {
			return false;
		}

		try {
			JSONArray newList = createGoodsList();

			// When oldGoodsLs holds items, getEEGoods lowers their counts and zeroes matched
			// GoodsCnt values in newList, and it also rebuilds strResArray for the dialog. A
			// second createGoodsList call is needed so that goodsList carries the quantities as
			// entered.
			JSONArray eeGoods = getEEGoods(oldGoodsLs, newList);

			// createGoodsList returns null when any filled row has a zero or non-numeric quantity.
			// newList can also be null in that case, and getEEGoods only returns it untouched when
			// there are no old goods.
			final JSONArray goodsList = createGoodsList();

			if (goodsList == null) {
				return false;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// getEEGoods leaves strResArray as it was for an empty list: show the typed rows.
			builder.setMessage("请确定替换后的商品 ：\n" + (oldGoodsLs == null
					|| oldGoodsLs.isEmpty() ? strArray : strResArray));

			builder.setTitle("警告!");
			// Only 确认 or 取消 closes it, so the order is always sent or taken again.
			builder.setCancelable(false);
			builder.setPositiveButton("确认", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					// Sends the typed list and the netted list together, with the key card and
					// login user.
					Turn.ExitExchangeGoods(ExitExchangeGoods.this, mHandler,
							isMustCard(), getZikeNo(), getRoomNo(), goodsList,
							eeGoods, getKeyCard(), getLoginUser());
				}
			});

			builder.setNegativeButton("取消", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// getEEGoods netted the rows against the cached records: take the order again.
					Glm24List.load(false);
					// Reloads only when a zike's order was loaded, since only then were records
					// netted.
					if (oldGoodsLs != null)
						oldGoodsLs = Glm24List.getGlm24ByTech(zike, roomNo);

					// Ends the posting state so the form can be sent again.
					setInPosting(false);
				}
			});

			builder.create().show();

			return true;
		} catch (Exception ex) {
			Popup.showMessage(this, "无法生成产品列表", Popup.ICON_ERROR);
		}

		return false;
	}

	/**
	 * 创建多种商品退还数据的接口 ,除了需要添加不同的商品，每种商品还需要添加不同的数量
	 * 
	 * 商品信息的JSON例如{"GoodsNo":"100","GoodsCnt":3}
	 * 
	 * GoodsNo：商品编号
	 * 
	 * GoodsCnt：退的商品数量
	 * 
	 * 
	 * @throws JSONException
	 */

	private JSONArray getEEGoods(List<Glm24> oldGoods, JSONArray goodsList)
			throws JSONException {

		if ((oldGoods == null) || (oldGoods.size() < 1)) {
			return goodsList;
		}

		JSONArray eeGoods = new JSONArray();
		strResArray = "";

		// 本次点单和原来点的商品做减法
		for (Glm24 old : oldGoods) {

			for (int i = 0; i < goodsList.length(); i++) {
				JSONObject newRecord = (JSONObject) goodsList.get(i);

				// The old count is cast to int, so any fraction is dropped before subtracting.
				int od = (int) old.getGlx21f();
				int nd = newRecord.getInt("GoodsCnt");

				// 确定是否是同一种商品
				if (old.getGlx07c().equals(newRecord.getString("GoodsNo"))
						&& (nd != 0)) {

					if (od >= nd) {
						old.setGlx21f(od - nd);
						newRecord.put("GoodsCnt", 0);
					} else {
						old.setGlx21f(0.0);
						newRecord.put("GoodsCnt", nd - od);
					}
				}
			}
		}

		for (Glm24 glm24 : oldGoods) {
			// Records netted down to zero give no return line.
			if (!(glm24.getGlx21f() > 0)) {
				continue;
			}
			JSONObject record = new JSONObject();
			try {
				record.put("GoodsNo", glm24.getGlx07c());
				record.put("GoodsCnt", glm24.getGlx21f());
				record.put("Flag", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Return lines look names up by goods id; add lines use getGoodsByDevGoodsId.
			Goods g = GoodsList.getGoodsById(glm24.getGlx07c());
			String goodName = "";
			if (g != null) {
				goodName = g.getName();
			}

			strResArray += "退：(" + glm24.getGlx07c() + ")" + goodName + "- 数量："
					+ (int) glm24.getGlx21f() + "\n";

			eeGoods.put(record);
		}

		for (int i = 0; i < goodsList.length(); i++) {
			JSONObject newRecord = (JSONObject) goodsList.get(i);
			int nd = newRecord.getInt("GoodsCnt");
			String gno = newRecord.getString("GoodsNo");
			// Rows fully covered by old records are not added.
			if (!(nd > 0)) {
				continue;
			}
			Goods g = GoodsList.getGoodsByDevGoodsId(gno);
			String goodName = "";
			if (g != null) {
				goodName = g.getName();
			}
			newRecord.put("Flag", "1");
			strResArray += "增：(" + gno + ")" + goodName + "- 数量：" + nd
					+ "\n";

			eeGoods.put(newRecord);
		}

		return eeGoods;
	}

	@Override
	protected void onLookupClick(Lookup view) {

		super.onLookupClick(view);

		// A goods pick writes the chosen quantity and goods text into the focused row and clears
		// both errors.
		if ((view.getLookupId() == INPUT_ID_GOODS) && (edtCurrEdit != null)) {
			int quan = ((LookupGoods) view).getCheckedQuan();
			String str = "";
			if (((LookupGoods) view).getCheckedGoods() != null) {
				str = ((LookupGoods) view).getCheckedGoods().toString();
			}

			EditText edtQuan = (EditText) edtCurrEdit.getTag();
			edtQuan.setText(String.valueOf(quan));
			edtQuan.setSelection(edtQuan.getText().toString().length());// 设置光标在文本最后
			edtQuan.setError(null);

			edtCurrEdit.setText(str);
			edtCurrEdit.setSelection(edtCurrEdit.getText().toString().length());// 设置光标在文本最后
			edtCurrEdit.setError(null);
		}

		if (view instanceof LookupZiKe) {
			EditText edtSaler = this.getEdit(INPUT_ID_ZIKE);
			edtSaler.setText(((LookupZiKe) view).getCheckedZike());
			edtSaler.setSelection(edtSaler.getText().toString().length());// 设置光标在文本最后
			// A zike pick fills the zike edit and loads that zike's first room and goods.
			loadGernerGoods(((LookupZiKe) view).getCheckedZike());
		}

		// A room pick only reloads when the key input is open; the key number is cleared for the
		// new room.
		if (view instanceof LookupRoom && isOpenKey()) {
			String roomNo = ((LookupRoom) view).getCheckedRoomNo();
			if (!roomNo.isEmpty()) {
				this.roomNo = roomNo;

				this.getEdit(INPUT_ID_KEY_NO).setText(null);
				this.getEdit(INPUT_ID_ROOM).setText(roomNo);
				generGoods();
			}
		}
	}

	@Override
	protected void setNavPostion(int id) {

		super.setNavPostion(id);

		// With no row focused, opening the goods nav focuses the first row, and the focus listener
		// then sets edtCurrEdit.
		if ((edtCurrEdit == null) && (id == INPUT_ID_GOODS)) {
			mGoodsEdits.get(0).requestFocus();
		}
	}

	// 交易返回最终结果时触发
	@Override
	public void afterPost(boolean result, String jsonString, String errorText,
			String argjson) {
		super.afterPost(result, jsonString, errorText, argjson);

		// 清空编辑框中的值
		int size = mGoodsEdits.size();
		for (int i = 0; i < size; i++) {
			EditText edt = mGoodsEdits.get(i);
			// Each row is emptied and its quantity goes back to "1", whatever the result.
			edt.setText("");

			((EditText) edt.getTag()).setText("1");// 退货数量默认为1
		}

		//更新本地信息
		Glm24List.load(false);
		// getEEGoods netted the rows against the cached records: take the order again.
		if (oldGoodsLs != null)
			oldGoodsLs = Glm24List.getGlm24ByTech(zike, roomNo);
	}

	@Override
	public void refreshLookup() {
		super.refreshLookup();
		Glm24List.load(false);
	}

	public void generGoods() {

		// Both the zike and the room must be known to fetch the order.
		if (zike.isEmpty() || roomNo.isEmpty()) {
			return;
		}
		// 在此生成点单数据
		oldGoodsLs = Glm24List.getGlm24ByTech(zike, roomNo);

		// The rows are cleared first, so the edit at index i is the row just added.
		clearEditList();
		for (int i = 0; i < oldGoodsLs.size(); i++) {
			Glm24 glm24 = oldGoodsLs.get(i);

			addGoodsEdit("商品");

			EditText edt = mGoodsEdits.get(i);
			// Writes "number-name" so createGoodsList can split it back at the dash.
			edt.setText((glm24.getGlx07c() + "-" + glm24.getGfa03c()));
			((EditText) edt.getTag())
					.setText(String.valueOf((int) glm24.getGlx21f()));
			setNavChecked(INPUT_ID_GOODS, true);
		}
		// A room with none of the zike's goods keeps one empty row for the goods nav.
		if (mGoodsEdits.isEmpty())
			addGoodsEdit("商品");
	}

	public void clearEditList() {
		// The row views come off the screen but the add button stays; the next addGoodsEdit puts
		// rows back above it.
		if (mViewList != null) {
			for (View view : mViewList) {
				getInputView().removeView(view);
			}
		}

		if (mGoodsEdits != null) {
			mGoodsEdits.clear();
		}

		if (isOpenKey()) {
			getEdit(INPUT_ID_KEY_NO).setText("");
		}

	}

	/**
	 * Loads a zike's goods, typed or picked in the zike lookup (onLookupClick).
	 */
	@Override
	public void loadGernerGoods(String zikeNo) {
		// 再次点单清空编辑框
		if (zikeNo.isEmpty()) {
			// An empty zike clears the form and restores the default room.
			this.clearEdits();
			this.getEdit(INPUT_ID_ROOM).setText(Util.getDefaultRoomNo());
		} else {
			zike = zikeNo;
			List<String> rooms = Glm24List.getRoomsByTech(zikeNo);
			if ((rooms == null) || (rooms.size() == 0)) {
				// A zike with no rooms gets a warning, one empty row and focus back on the zike
				// edit.
				Popup.showMessage(this, zikeNo + "号尚未点商品", Popup.ICON_WARNING);
				this.clearEdits();
				this.clearEditList();
				addGoodsEdit("商品");
				this.getEdit(INPUT_ID_ZIKE).requestFocus();
			} else {
				// Only the first room of the zike is used.
				this.getEdit(INPUT_ID_ROOM).setText(rooms.get(0));

				roomNo = rooms.get(0);
				generGoods();

				if (isOpenKey()) {
					List<Glm24> ls = Glm24List.getGlm24ByTech(zike, roomNo);
					String s = ls.size() > 0 ? ls.get(0).getGlx09c() : "";

					// The key edit takes the first record's getGlx09c, with "000" shown as empty.
					if (s.equals("000")) {
						s = "";
					}

					this.getEdit(INPUT_ID_KEY_NO).setText(s);
				}
			}
		}

	}
}
