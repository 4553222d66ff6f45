package com.lorbebex.turn.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.lorbebex.lookup.Lookup;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.zypadturn.AppTestCase;
import com.lorbebex.zypadturn.NumPopup;
import com.lorbebex.zypadturn.Popup;
import com.lorbebex.zypadturn.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;

import stubs.Shop;

/** The tech tab: each screen from its main-tab button to the stand-in's answer. */
public class TechTabTest extends AppTestCase {

	@Test
	public void onClockFromTheLookups() throws Exception {
		login();
		OnClock s = open(R.id.main_btnOnClock);
		tap(s, TurnActivity.INPUT_ID_TECH, "05", true);
		assertEquals("ONCLOCK", server.lastRequest(303).getString("Flag"));
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("101");
		tap(s, TurnActivity.INPUT_ID_ITEM, "1", false);
		assertEquals("1-足疗技师", s.getEdit(TurnActivity.INPUT_ID_TECH_TYPE).getText().toString());
		s.getEdit(TurnActivity.INPUT_ID_KEY_NO).setText("001");
		assertEquals("05号技师在101房上钟成功,点钟,足疗60分钟(60分钟)", ok(s));
		Shop.Staff f = server.shop.staff("05");
		assertEquals(Shop.APPOINT, f.state);
		assertEquals("101", f.roomNo);
		assertEquals(Shop.R_USED, server.shop.room("101").state);
		assertEquals(Shop.K_BUSY, server.shop.keyCard("001").state);
		assertEquals("", s.getEdit(TurnActivity.INPUT_ID_TECH).getText().toString());
		// a pick of a busy tech now loads its clock
		tap(s, TurnActivity.INPUT_ID_TECH, "05", false);
		assertEquals("101", s.getEdit(TurnActivity.INPUT_ID_ROOM).getText().toString());
		assertEquals("1-足疗60分钟", s.getEdit(TurnActivity.INPUT_ID_ITEM).getText().toString());
		assertEquals("001", s.getEdit(TurnActivity.INPUT_ID_KEY_NO).getText().toString());
	}

	@Test
	public void oneKeyOnClockStartsTheArrangedTechs() throws Exception {
		clock("07", "102", "", false);
		clock("08", "102", "", false);
		login();
		OnClock s = open(R.id.main_btnOnClock);
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("102");
		s.getEdit(TurnActivity.INPUT_ID_KEY_NO).setText("002");
		assertEquals("102房一键上钟成功,技师07,08", backup(s));
		assertEquals(Shop.TURN, server.shop.staff("07").state);
		assertTrue(server.shop.staff("08").clock.start > 0);
		assertEquals("102", server.shop.keyCard("002").roomNo);
	}

	@Test
	public void onClockErrors() throws Exception {
		clock("05", "101", "001", true);
		login();
		OnClock s = open(R.id.main_btnOnClock);
		s.findViewById(R.id.turn_btnOk).performClick();
		assertEquals(s.getString(R.string.error_isempty_room_no), s.getEdit(TurnActivity.INPUT_ID_ROOM).getError());
		fill(s, "05", "102", "2-足疗90分钟", "1", "002");
		assertEquals("05号技师正在101房上钟", ok(s));
		fill(s, "99", "102", "2-足疗90分钟", "1", "002");
		assertEquals("工号99不存在", ok(s));
		assertNull(server.shop.staff("99"));
		assertEquals(Shop.R_FREE, server.shop.room("102").state);
	}

	@Test
	public void offClockFromTheNumberPadAndCheckoutNotice() throws Exception {
		clock("05", "101", "001", true);
		Shop.RentDemand d = new Shop.RentDemand();
		d.roomNo = "102";
		d.itemId = "1";
		d.womanCnt = 1;
		server.shop.rents.add(d);
		login();
		OffClock s = open(R.id.main_btnOffClock);
		s.findViewById(R.id.turn_btnOk).performClick();
		assertEquals(s.getString(R.string.error_isempty_room_no), s.getEdit(TurnActivity.INPUT_ID_ROOM).getError());
		pad(s, TurnActivity.INPUT_ID_TECH, "05");
		assertEquals("101", s.getEdit(TurnActivity.INPUT_ID_ROOM).getText().toString());
		assertEquals("101房买单通知已发送", backup(s));
		assertEquals(Shop.K_OUT, server.shop.keyCard("001").state);
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("101");
		s.getEdit(TurnActivity.INPUT_ID_TECH).setText("05");
		assertEquals("05号技师在101房下钟成功,已安排到102房", ok(s));
		Shop.Staff f = server.shop.staff("05");
		assertEquals(Shop.PLAN, f.state);          // the rent-room demand takes the first tech off
		assertEquals("102", f.roomNo);
		assertTrue(server.shop.rents.isEmpty());
		assertEquals("05", server.shop.rotation.get(server.shop.rotation.size() - 1));
		assertEquals(Shop.R_CLEAN, server.shop.room("101").state);
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("101");
		s.getEdit(TurnActivity.INPUT_ID_TECH).setText("05");
		assertEquals("05号技师当前没有上钟", ok(s));
	}

	@Test
	public void addClockWithTheNumberPage() throws Exception {
		clock("05", "101", "001", true);
		login();
		AddClock s = open(R.id.main_btnAddClock);
		tap(s, TurnActivity.INPUT_ID_TECH, "05", false);
		assertEquals("1-足疗60分钟", s.getEdit(TurnActivity.INPUT_ID_ITEM).getText().toString());
		s.getEdit(TurnActivity.INPUT_ID_ADD_COUNT).setText("x");
		s.findViewById(R.id.turn_btnOk).performClick();
		assertEquals("请输入正确的数字x", popupText());
		nav(s, TurnActivity.INPUT_ID_ADD_COUNT);
		page(s, TurnActivity.INPUT_ID_ADD_COUNT).findViewById(R.id.lookup_number_btn2).performClick();
		assertEquals("2", s.getEdit(TurnActivity.INPUT_ID_ADD_COUNT).getText().toString());
		String answer = ok(s);
		assertTrue(answer, answer.startsWith("05号技师加钟成功,足疗60分钟(60分钟)×2,剩余"));
		assertEquals(180, server.shop.staff("05").clock.minutes);
		assertEquals(2, server.shop.staff("05").isStay);
		fill(s, "06", "101", "1-足疗60分钟", "1", "001");
		s.getEdit(TurnActivity.INPUT_ID_ADD_COUNT).setText("1");
		assertEquals("06号技师当前没有上钟", ok(s));
	}

	@Test
	public void changeRoomOfTwoTechs() throws Exception {
		clock("05", "101", "001", true);
		clock("06", "101", "", true);
		login();
		ChangeRoom s = open(R.id.main_btnChangeRoom);
		tap(s, TurnActivity.INPUT_ID_TECH, "05", false);
		assertEquals("101", s.getEdit(TurnActivity.INPUT_ID_OLD_ROOM).getText().toString());
		tap(s, TurnActivity.INPUT_ID_TECH, "06", false);
		assertEquals("05,06", s.getEdit(TurnActivity.INPUT_ID_TECH).getText().toString());
		assertEquals("", s.getEdit(TurnActivity.INPUT_ID_OLD_ROOM).getText().toString());
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("");
		s.findViewById(R.id.turn_btnOk).performClick();
		assertEquals(s.getString(R.string.error_isempty_room_no), s.getEdit(TurnActivity.INPUT_ID_ROOM).getError());
		tap(s, TurnActivity.INPUT_ID_ROOM, "102", false);
		assertEquals("技师05,06已换到102房", ok(s));
		assertEquals("102", server.shop.staff("06").clock.roomNo);
		assertEquals("102", server.shop.keyCard("001").roomNo);
		assertEquals(Shop.R_USED, server.shop.room("102").state);
		assertEquals(Shop.R_CLEAN, server.shop.room("101").state);
		// by room: every tech of the old room, which has none now
		s.getEdit(TurnActivity.INPUT_ID_OLD_ROOM).setText("101");
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("103");
		assertEquals("101房没有技师", ok(s));
	}

	@Test
	public void changeItem() throws Exception {
		clock("05", "101", "001", true);
		login();
		ChangeItem s = open(R.id.main_btnChangeItem);
		tap(s, TurnActivity.INPUT_ID_TECH, "05", true);
		s.getEdit(TurnActivity.INPUT_ID_ITEM).setText("");
		s.findViewById(R.id.turn_btnOk).performClick();
		assertEquals(s.getString(R.string.error_isempty_item_no), s.getEdit(TurnActivity.INPUT_ID_ITEM).getError());
		tap(s, TurnActivity.INPUT_ID_ITEM, "2", false);
		String answer = ok(s);
		assertTrue(answer, answer.startsWith("05号技师换项目成功,足疗90分钟(90分钟)"));
		assertEquals("2", server.shop.staff("05").clock.itemId);
		assertEquals(90, server.shop.staff("05").clock.minutes);
		fill(s, "06", "101", "2-足疗90分钟", "1", null);
		assertEquals("06号技师当前没有钟", ok(s));
	}

	@Test
	public void buyGoodsForTheZike() throws Exception {
		login();
		BuyGoods s = open(R.id.main_btnBuyGoods);
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("101");
		s.getEdit(TurnActivity.INPUT_ID_KEY_NO).setText("001");
		s.findViewById(R.id.turn_btnOk).performClick();
		assertEquals(s.getString(R.string.error_isempty_goods_no), goodsRow(s, 0).getError());
		tap(s, TurnActivity.INPUT_ID_ZIKE, "80", true);
		assertEquals("BUYGOODS", server.lastRequest(303).getString("Flag"));
		assertEquals("80", s.getEdit(TurnActivity.INPUT_ID_ZIKE).getText().toString());
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("101");
		s.getEdit(TurnActivity.INPUT_ID_KEY_NO).setText("001");
		goodsRow(s, 0).requestFocus();
		tap(s, TurnActivity.INPUT_ID_GOODS, "1", false);
		page(s, TurnActivity.INPUT_ID_GOODS).findViewById(R.id.lookup_number_btn2).performClick();
		addRow(s);
		tap(s, TurnActivity.INPUT_ID_GOODS, "3", false);
		assertEquals("101房买品成功:可乐×2,果盘×1", confirm(s, "请确定呼叫后的商品 ：\n产品：(1)可乐- 数量：2\n产品：(3)果盘- 数量：1\n"));
		assertEquals(2, server.shop.goodsLines.size());
		assertEquals("80", server.shop.goodsLines.get(0).saler);
		assertEquals(2.0, server.shop.goodsLines.get(0).qty, 0);
		assertEquals(2, server.shop.waterOrders.get(0).count);
		assertEquals("B", server.shop.beEvents.get(0).type);
		assertEquals("", goodsRow(s, 1).getText().toString());
		s.getEdit(TurnActivity.INPUT_ID_ZIKE).setText("99");
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("101");
		goodsRow(s, 0).setText("1-可乐");
		assertEquals("工号99不存在", confirm(s, null));
	}

	@Test
	public void exitExchangeGoodsOfTheZike() throws Exception {
		Shop.GoodsLine l = new Shop.GoodsLine();
		l.id = 500;
		l.saler = "80";
		l.roomNo = "101";
		l.goodsId = "1";
		l.keyCardNo = "001";
		l.qty = 2;
		server.shop.goodsLines.add(l);
		login();
		ExitExchangeGoods s = open(R.id.main_btnExitExchangeGoods);
		nav(s, TurnActivity.INPUT_ID_GOODS);     // the gap: there was no row to focus
		assertTrue(goodsRow(s, 0).isFocused());
		tap(s, TurnActivity.INPUT_ID_ZIKE, "81", true);
		assertEquals("81号尚未点商品", popupText());
		tap(s, TurnActivity.INPUT_ID_ZIKE, "80", false);
		assertEquals("101", s.getEdit(TurnActivity.INPUT_ID_ROOM).getText().toString());
		assertEquals("001", s.getEdit(TurnActivity.INPUT_ID_KEY_NO).getText().toString());
		assertEquals("1-可乐", goodsRow(s, 0).getText().toString());
		quantity(s, 0).setText("0");
		s.findViewById(R.id.turn_btnOk).performClick();
		assertEquals("数量不可为0", quantity(s, 0).getError());
		quantity(s, 0).setText("1");
		addRow(s);
		tap(s, TurnActivity.INPUT_ID_GOODS, "2", false);
		assertEquals("101房退换商品成功:退可乐×1,增绿茶×1", confirm(s, "请确定替换后的商品 ：\n退：(1)可乐- 数量：1\n增：(2)绿茶- 数量：1\n"));
		assertEquals(1.0, l.qty, 0);
		assertEquals("2", server.shop.goodsLines.get(1).goodsId);
		assertEquals("E", server.shop.beEvents.get(0).type);
		assertEquals("", goodsRow(s, 0).getText().toString());
	}

	@Test
	public void callService() throws Exception {
		login();
		CallService s = open(R.id.main_btnCallService);
		s.findViewById(R.id.turn_btnOk).performClick();
		assertEquals(s.getString(R.string.error_isempty_room_no), s.getEdit(TurnActivity.INPUT_ID_ROOM).getError());
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("999");
		assertEquals("房间999不存在", ok(s));
		tap(s, TurnActivity.INPUT_ID_ROOM, "101", false);
		tap(s, TurnActivity.INPUT_ID_SERVICE, "1", false);
		assertEquals("1-加水", s.getEdit(TurnActivity.INPUT_ID_SERVICE).getText().toString());
		assertEquals("101房呼叫服务(加水)已通知", ok(s));
		Shop.History h = server.shop.history.get(server.shop.history.size() - 1);
		assertEquals("101房呼叫服务:加水", h.content);
		assertEquals("", s.getEdit(TurnActivity.INPUT_ID_SERVICE).getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void onClockScreenshot() throws Exception {
		clock("02", "101", "001", true);
		clock("03", "102", "", false);
		server.shop.staff("04").state = Shop.LEAVE;
		login();
		OnClock s = open(R.id.main_btnOnClock);
		tap(s, TurnActivity.INPUT_ID_TECH, "05", true);
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("103");
		screenshot(s, "onclock");
	}

	// ---- helpers

	/** Puts a tech on a clock in the stand-in, running (as an on clock leaves it) or arranged (101). */
	private void clock(String tech, String room, String key, boolean running) {
		Shop shop = server.shop;
		Shop.Staff f = shop.staff(tech);
		Shop.Clock k = new Shop.Clock();
		k.id = shop.nextId();
		k.techNo = tech;
		k.roomNo = room;
		k.itemId = "1";
		k.techType = "1";
		k.minutes = 60;
		k.keyCardNo = key;
		k.kind = running ? Shop.TURN : Shop.PLAN;
		k.start = running ? shop.now() : 0;
		shop.clocks.add(k);
		f.clock = k;
		f.state = k.kind;
		f.roomNo = room;
		shop.room(room).state = running ? Shop.R_USED : Shop.R_WAIT;
		if (!key.isEmpty()) {
			shop.keyCard(key).state = Shop.K_BUSY;
			shop.keyCard(key).roomNo = room;
		}
	}

	/** Types the on-clock fields (null: the screen has no such field). */
	private static void fill(TurnActivity s, String tech, String room, String item, String type, String key) {
		s.getEdit(TurnActivity.INPUT_ID_TECH).setText(tech);
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText(room);
		s.getEdit(TurnActivity.INPUT_ID_ITEM).setText(item);
		s.getEdit(TurnActivity.INPUT_ID_TECH_TYPE).setText(type);
		if (key != null)
			s.getEdit(TurnActivity.INPUT_ID_KEY_NO).setText(key);
	}

	/** Presses the second button (one-key on clock, checkout notice) and returns the popup's answer. */
	private static String backup(TurnActivity s) throws Exception {
		clearPopup();
		s.findViewById(R.id.turn_btnBackup).performClick();
		return waitPopup();
	}

	/** Presses OK, checks the confirm dialog's text (unless null), confirms, returns the answer. */
	private static String confirm(TurnActivity s, String text) throws Exception {
		clearPopup();
		s.findViewById(R.id.turn_btnOk).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null)
			assertEquals(text, shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return waitPopup();
	}

	private static void clearPopup() throws Exception {
		android.widget.TextView tv = (android.widget.TextView) getStatic(Popup.class, "mTextView");
		if (tv != null)
			tv.setText("");
	}

	/** Waits until no request is pending (the wait popup is gone or shows an answer). */
	private static void settle() throws Exception {
		waitUntil(() -> {
			try {
				PopupWindow w = (PopupWindow) getStatic(Popup.class, "mWaitWindow");
				ProgressBar p = (ProgressBar) getStatic(Popup.class, "progressBar");
				return w == null || !w.isShowing() || p.getVisibility() != View.VISIBLE;
			} catch (Exception e) {
				return false;
			}
		});
	}

	private static Object field(Object o, Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@SuppressWarnings("unchecked")
	private static Lookup lookup(TurnActivity s, int id) throws Exception {
		for (Lookup l : (List<Lookup>) field(s, TurnActivity.class, "mLookups"))
			if (l.getLookupId() == id)
				return l;
		throw new AssertionError("no lookup " + id);
	}

	@SuppressWarnings("unchecked")
	private static View page(TurnActivity s, int id) throws Exception {
		for (View v : (List<View>) field(s, TurnActivity.class, "mViews"))
			if (v.getTag().equals(id))
				return v;
		throw new AssertionError("no page " + id);
	}

	/** Taps a navigation button. */
	@SuppressWarnings("unchecked")
	private static void nav(TurnActivity s, int id) throws Exception {
		for (View b : (List<View>) field(s, TurnActivity.class, "mNavButtons"))
			if (b.getTag().equals(id))
				b.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens a lookup page, taps its "全部" filter if asked, then taps the cell of the object with
	 * that Id (the lookups find the pressed cell while drawing) and waits for any request it sends.
	 */
	private static void tap(TurnActivity s, int id, String objId, boolean all) throws Exception {
		nav(s, id);
		if (all)
			page(s, id).findViewById(2).performClick();
		Lookup l = lookup(s, id);
		PointF point = (PointF) field(l, Lookup.class, "mPoint");
		int w = l.getWidth() > 0 ? l.getWidth() : 1280, h = Math.max(l.getHeight(), 800);
		Canvas canvas = new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
		Field pressed = Lookup.class.getDeclaredField("mPressedObject");
		pressed.setAccessible(true);
		for (int y = 6; y < h; y += 20)
			for (int x = 6; x < w; x += 40) {
				point.set(x, y);
				l.draw(canvas);
				Object o = pressed.get(l);
				if (o != null && objId.equals(o.getClass().getMethod("getId").invoke(o))) {
					l.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
					settle();
					return;
				}
				pressed.set(l, null);
			}
		fail("no " + objId + " on page " + id);
	}

	/** Types digits on the number pad of a field and confirms (a tap outside the keys). */
	private static void pad(TurnActivity s, int id, String digits) throws Exception {
		View row = null;
		for (int i = 0; i < s.getInputView().getChildCount(); i++)
			if (s.getInputView().getChildAt(i).getId() == id)
				row = s.getInputView().getChildAt(i);
		row.findViewById(R.id.imageView3).performClick();
		View keys = (View) getStatic(NumPopup.class, "mView");
		int[] ids = { R.id.lookup_number_btn0, R.id.lookup_number_btn1, R.id.lookup_number_btn2, R.id.lookup_number_btn3,
				R.id.lookup_number_btn4, R.id.lookup_number_btn5, R.id.lookup_number_btn6, R.id.lookup_number_btn7,
				R.id.lookup_number_btn8, R.id.lookup_number_btn9 };
		for (char c : digits.toCharArray()) {
			keys.findViewById(ids[c - '0']).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		keys.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		settle();
	}

	/** Presses the add button, last in the input column. */
	private static void addRow(TurnActivity s) {
		s.getInputView().getChildAt(s.getInputView().getChildCount() - 1).performClick();
	}

	/** The goods code field of row i (BuyGoods, ExitExchangeGoods). */
	@SuppressWarnings("unchecked")
	private static android.widget.EditText goodsRow(TurnActivity s, int i) throws Exception {
		return ((List<android.widget.EditText>) field(s, s.getClass(), "mGoodsEdits")).get(i);
	}

	private static android.widget.EditText quantity(TurnActivity s, int i) throws Exception {
		return (android.widget.EditText) goodsRow(s, i).getTag();
	}
}
