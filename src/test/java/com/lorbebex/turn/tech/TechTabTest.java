/*
 * Drives the tech tab's screens through Robolectric. These cover putting techs on and off clocks,
 * adding clocks, changing room or item, buying and returning goods for a zike, and calling
 * service. Each test seeds the shop, logs in, opens a screen from its main-tab button and fills
 * fields by typing, by tapping lookup cells (`tap`) or by the number pad (`pad`). It submits with
 * OK, the backup button or a confirm dialog, then checks the answer text and the shop's resulting
 * staff, room, key card, goods and history state. The goods screens keep one EditText per goods
 * row in the list field mGoodsEdits, read here by reflection. Each goods field carries its
 * quantity field as its tag.
 */
package com.lorbebex.turn.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputType;
import android.view.View;

import com.lorbebex.turn.TurnActivity;
import com.lorbebex.zypadturn.AppTestCase;
import com.lorbebex.zypadturn.NumPopup;
import com.lorbebex.zypadturn.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stubs.Shop;

/** The tech tab: each screen from its main-tab button to the stand-in's answer. */
public class TechTabTest extends AppTestCase {

	@Test
	public void onClockFromTheLookups() throws Exception {
		login();
		OnClock s = open(R.id.main_btnOnClock);
		// After this first tap, request 303 carries the ONCLOCK flag; the buy-goods screen's first
		// tap sends the same command with BUYGOODS.
		tap(s, TurnActivity.INPUT_ID_TECH, "05", true);
		assertEquals("ONCLOCK", server.lastRequest(303).getString("Flag"));
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("101");
		tap(s, TurnActivity.INPUT_ID_ITEM, "1", false);
		// Picking item 1 also fills the tech type field from that item.
		assertEquals("1-足疗技师", s.getEdit(TurnActivity.INPUT_ID_TECH_TYPE).getText().toString());
		s.getEdit(TurnActivity.INPUT_ID_KEY_NO).setText("001");
		// A success leaves 05 in state APPOINT in room 101, the room used, key 001 busy, and the
		// tech field emptied for the next entry.
		assertEquals("05号技师在101房上钟成功,点钟,足疗60分钟(60分钟)", ok(s));
		Shop.Staff f = server.shop.staff("05");
		assertEquals(Shop.APPOINT, f.state);
		assertEquals("101", f.roomNo);
		assertEquals(Shop.R_USED, server.shop.room("101").state);
		assertEquals(Shop.K_BUSY, server.shop.keyCard("001").state);
		assertEquals("", s.getEdit(TurnActivity.INPUT_ID_TECH).getText().toString());
		// a pick of a busy tech now loads its clock
		tap(s, TurnActivity.INPUT_ID_TECH, "05", false);
		// Room, item and key are all filled from 05's running clock.
		assertEquals("101", s.getEdit(TurnActivity.INPUT_ID_ROOM).getText().toString());
		assertEquals("1-足疗60分钟", s.getEdit(TurnActivity.INPUT_ID_ITEM).getText().toString());
		assertEquals("001", s.getEdit(TurnActivity.INPUT_ID_KEY_NO).getText().toString());
	}

	@Test
	public void aRoomPickedBeforeASuccessIsPickedAgainByATap() throws Exception {
		login();
		OnClock s = open(R.id.main_btnOnClock);
		tap(s, TurnActivity.INPUT_ID_ROOM, "104", false);
		fill(s, "04", "104", "1-足疗60分钟", "1", "003");
		assertTrue(ok(s).startsWith("04号技师在104房上钟成功"));
		// Room 104 was the last pick before the success, and tapping it again must still fill the
		// room field.
		tap(s, TurnActivity.INPUT_ID_ROOM, "104", false);
		assertEquals("104", s.getEdit(TurnActivity.INPUT_ID_ROOM).getText().toString());
	}

	@Test
	public void oneKeyOnClockStartsTheArrangedTechs() throws Exception {
		// Techs 07 and 08 are arranged in room 102 with no key card, and the backup button starts
		// both at once.
		clock("07", "102", "1", "", false);
		clock("08", "102", "1", "", false);
		login();
		OnClock s = open(R.id.main_btnOnClock);
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("102");
		s.getEdit(TurnActivity.INPUT_ID_KEY_NO).setText("002");
		assertEquals("102房一键上钟成功,技师07,08", press(s, R.id.turn_btnBackup));
		// Both are started: 07 moves to TURN, 08's clock gets a start time, and key 002 is tied to
		// room 102.
		assertEquals(Shop.TURN, server.shop.staff("07").state);
		assertTrue(server.shop.staff("08").clock.start > 0);
		assertEquals("102", server.shop.keyCard("002").roomNo);
	}

	@Test
	public void onClockErrors() throws Exception {
		clock("05", "101", "1", "001", true);
		login();
		OnClock s = open(R.id.main_btnOnClock);
		s.findViewById(R.id.turn_btnOk).performClick();
		// With nothing filled, the room field is the one that carries the empty error.
		assertError(s.getEdit(TurnActivity.INPUT_ID_ROOM), R.string.error_isempty_room_no);
		fill(s, "05", "102", "2-足疗90分钟", "1", "002");
		// 05 already has a clock in 101, so a second one is refused. Unknown tech 99 is refused
		// without creating staff or touching room 102.
		assertEquals("05号技师正在101房上钟", ok(s));
		fill(s, "99", "102", "2-足疗90分钟", "1", "002");
		assertEquals("工号99不存在", ok(s));
		assertNull(server.shop.staff("99"));
		assertEquals(Shop.R_FREE, server.shop.room("102").state);
	}

	@Test
	public void offClockFromTheNumberPadAndCheckoutNotice() throws Exception {
		clock("05", "101", "1", "001", true);
		// A rent demand for one tech in room 102 with item 1; the off-clock below hands 05 to it.
		Shop.RentDemand d = new Shop.RentDemand();
		d.roomNo = "102";
		d.itemId = "1";
		d.womanCnt = 1;
		server.shop.rents.add(d);
		login();
		OffClock s = open(R.id.main_btnOffClock);
		s.findViewById(R.id.turn_btnOk).performClick();
		assertError(s.getEdit(TurnActivity.INPUT_ID_ROOM), R.string.error_isempty_room_no);
		// Typing 05 on the number pad fills the room field with 101, the room of 05's clock.
		pad(s, TurnActivity.INPUT_ID_TECH, "05");
		assertEquals("101", s.getEdit(TurnActivity.INPUT_ID_ROOM).getText().toString());
		// The backup button sends the checkout notice, which turns key 001 to K_OUT.
		assertEquals("101房买单通知已发送", press(s, R.id.turn_btnBackup));
		assertEquals(Shop.K_OUT, server.shop.keyCard("001").state);
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("101");
		s.getEdit(TurnActivity.INPUT_ID_TECH).setText("05");
		// The off-clock moves 05 into the waiting demand for 102. The demand list empties, 05 goes
		// to the end of the rotation, and 101 is left to clean.
		assertEquals("05号技师在101房下钟成功,已安排到102房", ok(s));
		Shop.Staff f = server.shop.staff("05");
		assertEquals(Shop.PLAN, f.state);          // the rent-room demand takes the first tech off
		assertEquals("102", f.roomNo);
		assertTrue(server.shop.rents.isEmpty());
		assertEquals("05", server.shop.rotation.get(server.shop.rotation.size() - 1));
		assertEquals(Shop.R_CLEAN, server.shop.room("101").state);
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("101");
		s.getEdit(TurnActivity.INPUT_ID_TECH).setText("05");
		// A second off-clock finds no clock on 05 and is refused.
		assertEquals("05号技师当前没有上钟", ok(s));
	}

	@Test
	public void addClockWithTheNumberPage() throws Exception {
		clock("05", "101", "1", "001", true);
		login();
		AddClock s = open(R.id.main_btnAddClock);
		tap(s, TurnActivity.INPUT_ID_TECH, "05", false);
		// Picking 05 loads its clock's item into the item field.
		assertEquals("1-足疗60分钟", s.getEdit(TurnActivity.INPUT_ID_ITEM).getText().toString());
		s.getEdit(TurnActivity.INPUT_ID_ADD_COUNT).setText("x");
		s.findViewById(R.id.turn_btnOk).performClick();
		// A non-numeric count is refused with a popup text rather than a field error.
		assertEquals("请输入正确的数字x", popupText());
		nav(s, TurnActivity.INPUT_ID_ADD_COUNT);
		// The number page of the count field writes its pressed digit into the field.
		page(s, TurnActivity.INPUT_ID_ADD_COUNT).findViewById(R.id.lookup_number_btn2).performClick();
		assertEquals("2", s.getEdit(TurnActivity.INPUT_ID_ADD_COUNT).getText().toString());
		String answer = ok(s);
		assertTrue(answer, answer.startsWith("05号技师加钟成功,足疗60分钟(60分钟)×2,剩余"));
		// Two more 60-minute clocks on the first 60 give 60 + 2 × 60 = 180 minutes, and isStay
		// records the 2.
		assertEquals(180, server.shop.staff("05").clock.minutes);
		assertEquals(2, server.shop.staff("05").isStay);
		fill(s, "06", "101", "1-足疗60分钟", "1", "001");
		s.getEdit(TurnActivity.INPUT_ID_ADD_COUNT).setText("1");
		// Tech 06 has no clock, so adding to it is refused.
		assertEquals("06号技师当前没有上钟", ok(s));
	}

	@Test
	public void changeRoomOfTwoTechs() throws Exception {
		clock("05", "101", "1", "001", true);
		// Both techs are in 101, but only 05 holds key 001.
		clock("06", "101", "1", "", true);
		login();
		ChangeRoom s = open(R.id.main_btnChangeRoom);
		pad(s, TurnActivity.INPUT_ID_OLD_ROOM, "");     // the number pad of one room has no comma
		// NumPopup keeps its view in a static field. The same view is reused by the next pad,
		// which is why this `mark` reference still answers after the second `pad` call.
		View mark = ((View) getStatic(NumPopup.class, "mView")).findViewById(R.id.lookup_number_btnMark);
		assertFalse(mark.isEnabled());
		pad(s, TurnActivity.INPUT_ID_TECH, "");         // that of several techs has
		assertTrue(mark.isEnabled());
		tap(s, TurnActivity.INPUT_ID_TECH, "05", false);
		// Picking 05 alone fills the old room from its clock. Adding 06 joins the techs with a
		// comma and empties the old room, so the change goes by tech list.
		assertEquals("101", s.getEdit(TurnActivity.INPUT_ID_OLD_ROOM).getText().toString());
		tap(s, TurnActivity.INPUT_ID_TECH, "06", false);
		assertEquals("05,06", s.getEdit(TurnActivity.INPUT_ID_TECH).getText().toString());
		assertEquals("", s.getEdit(TurnActivity.INPUT_ID_OLD_ROOM).getText().toString());
		// The target room is emptied so that OK reaches its empty check.
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("");
		s.findViewById(R.id.turn_btnOk).performClick();
		assertError(s.getEdit(TurnActivity.INPUT_ID_ROOM), R.string.error_isempty_room_no);
		tap(s, TurnActivity.INPUT_ID_ROOM, "102", false);
		assertEquals("技师05,06已换到102房", ok(s));
		// Both clocks, the key and the room states follow the move: 102 used, 101 to clean.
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
		clock("05", "101", "1", "001", true);
		login();
		ChangeItem s = open(R.id.main_btnChangeItem);
		// Tech 05's clock loads item 1 into the item field, which is then emptied to reach the
		// item's empty check.
		tap(s, TurnActivity.INPUT_ID_TECH, "05", true);
		s.getEdit(TurnActivity.INPUT_ID_ITEM).setText("");
		s.findViewById(R.id.turn_btnOk).performClick();
		assertError(s.getEdit(TurnActivity.INPUT_ID_ITEM), R.string.error_isempty_item_no);
		tap(s, TurnActivity.INPUT_ID_ITEM, "2", false);
		String answer = ok(s);
		// Changing to item 2 sets 05's clock to item 2 with 90 minutes.
		assertTrue(answer, answer.startsWith("05号技师换项目成功,足疗90分钟(90分钟)"));
		assertEquals("2", server.shop.staff("05").clock.itemId);
		assertEquals(90, server.shop.staff("05").clock.minutes);
		// Tech 06 has no clock, so the change is refused; no key is filled for it.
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
		// Even with room and key typed, OK stops at the first goods row's empty check.
		assertError(goodsRow(s, 0), R.string.error_isempty_goods_no);
		tap(s, TurnActivity.INPUT_ID_ZIKE, "80", true);
		// This first tap sends request 303 flagged BUYGOODS and sets the zike field to 80.
		assertEquals("BUYGOODS", server.lastRequest(303).getString("Flag"));
		assertEquals("80", s.getEdit(TurnActivity.INPUT_ID_ZIKE).getText().toString());
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("101");
		s.getEdit(TurnActivity.INPUT_ID_KEY_NO).setText("001");
		quantity(s, 0).requestFocus();     // the keyboard button opens the focused quantity field to digits
		s.findViewById(R.id.turn_btnKeyboard).performClick();
		assertEquals(InputType.TYPE_CLASS_NUMBER, quantity(s, 0).getInputType());
		goodsRow(s, 0).requestFocus();
		// Goods 1 goes into the focused row 0. The goods page's button 2 then sets that row's
		// quantity to 2, as the dialog text below shows.
		tap(s, TurnActivity.INPUT_ID_GOODS, "1", false);
		page(s, TurnActivity.INPUT_ID_GOODS).findViewById(R.id.lookup_number_btn2).performClick();
		addRow(s);
		// A second row gets goods 3 and keeps quantity 1.
		tap(s, TurnActivity.INPUT_ID_GOODS, "3", false);
		assertEquals("101房买品成功:可乐×2,果盘×1", confirm(s, "请确定呼叫后的商品 ：\n产品：(1)可乐- 数量：2\n产品：(3)果盘- 数量：1\n"));
		// The order becomes two goods lines sold by 80 with the first at quantity 2, a water order
		// of count 2, and a be event of type B. The added row is emptied.
		assertEquals(2, server.shop.goodsLines.size());
		assertEquals("80", server.shop.goodsLines.get(0).saler);
		assertEquals(2.0, server.shop.goodsLines.get(0).qty, 0);
		assertEquals(2, server.shop.waterOrders.get(0).count);
		assertEquals("B", server.shop.beEvents.get(0).type);
		assertEquals("", goodsRow(s, 1).getText().toString());
		s.getEdit(TurnActivity.INPUT_ID_ZIKE).setText("99");
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("101");
		goodsRow(s, 0).setText("1-可乐");
		// An unknown zike number is refused.
		assertEquals("工号99不存在", confirm(s, null));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void exitExchangeGoodsOfTheZike() throws Exception {
		// Zike 80 has two lines: 500 of two 可乐 in room 101 under key 001, and 501 of one 绿茶 in
		// room 102 with no key.
		Shop.GoodsLine l = new Shop.GoodsLine();
		l.id = 500;
		l.saler = "80";
		l.roomNo = "101";
		l.goodsId = "1";
		l.keyCardNo = "001";
		l.qty = 2;
		server.shop.goodsLines.add(l);
		Shop.GoodsLine l2 = new Shop.GoodsLine();
		l2.id = 501;
		l2.saler = "80";
		l2.roomNo = "102";
		l2.goodsId = "2";
		l2.qty = 1;
		server.shop.goodsLines.add(l2);
		login();
		ExitExchangeGoods s = open(R.id.main_btnExitExchangeGoods);
		nav(s, TurnActivity.INPUT_ID_GOODS);     // the gap: there was no row to focus
		assertTrue(goodsRow(s, 0).isFocused());
		tap(s, TurnActivity.INPUT_ID_ZIKE, "81", true);
		// Zike 81 has no goods lines, so the pick is refused with a popup.
		assertEquals("81号尚未点商品", popupText());
		nav(s, TurnActivity.INPUT_ID_GOODS);     // an empty row is left
		assertTrue(goodsRow(s, 0).isFocused());
		tap(s, TurnActivity.INPUT_ID_ZIKE, "80", false);
		// Picking 80 fills room 101, key 001 and row 0 with that room's 可乐.
		assertEquals("101", s.getEdit(TurnActivity.INPUT_ID_ROOM).getText().toString());
		assertEquals("001", s.getEdit(TurnActivity.INPUT_ID_KEY_NO).getText().toString());
		assertEquals("1-可乐", goodsRow(s, 0).getText().toString());
		quantity(s, 0).setText("0");
		s.findViewById(R.id.turn_btnOk).performClick();
		// A zero quantity puts its error on the quantity field itself.
		assertEquals("数量不可为0", quantity(s, 0).getError());
		quantity(s, 0).setText("1");
		quantity(s, 0).requestFocus();     // the keyboard button opens the focused quantity field to digits
		s.findViewById(R.id.turn_btnKeyboard).performClick();
		assertEquals(InputType.TYPE_CLASS_NUMBER, quantity(s, 0).getInputType());
		addRow(s);
		tap(s, TurnActivity.INPUT_ID_GOODS, "2", false);
		// Row 0's single 可乐 is returned (退) and the added row's 绿茶 is added (增), which the dialog
		// lists under those labels.
		String text = "请确定替换后的商品 ：\n退：(1)可乐- 数量：1\n增：(2)绿茶- 数量：1\n";
		s.findViewById(R.id.turn_btnOk).performClick();
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();     // BACK leaves it up: 取消 takes the order again
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The negative button (取消) closes the dialog without sending.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Work posted by the dialog's button runs before the next step.
		shadowOf(Looper.getMainLooper()).idle();
		s.getEdit(TurnActivity.INPUT_ID_KEY_NO).setText("999");     // refused: the order is taken again
		assertEquals("手牌999不存在", confirm(s, text));
		goodsRow(s, 0).setText("1-可乐");
		goodsRow(s, 1).setText("2-绿茶");
		s.getEdit(TurnActivity.INPUT_ID_KEY_NO).setText("001");
		assertEquals("101房退换商品成功:退可乐×1,增绿茶×1", confirm(s, text));   // 取消 and the refusal left the order as it was
		assertEquals(1.0, l.qty, 0);
		assertEquals("2", server.shop.goodsLines.get(2).goodsId);
		assertEquals("E", server.shop.beEvents.get(0).type);
		assertEquals("", goodsRow(s, 0).getText().toString());
		// The list object itself is kept, so the size checks after later taps read the screen's
		// current rows.
		List<android.widget.EditText> rows = (List<android.widget.EditText>) field(s, ExitExchangeGoods.class, "mGoodsEdits");
		tap(s, TurnActivity.INPUT_ID_ROOM, "102", false);     // another room of the zike: its own goods, no more
		assertEquals(1, rows.size());
		assertEquals("2-绿茶", goodsRow(s, 0).getText().toString());
		tap(s, TurnActivity.INPUT_ID_ROOM, "103", false);     // none there: one empty row
		assertEquals(1, rows.size());
		assertEquals("", goodsRow(s, 0).getText().toString());
		goodsRow(s, 0).requestFocus();
		tap(s, TurnActivity.INPUT_ID_GOODS, "3", false);     // the dialog names the typed row
		s.getEdit(TurnActivity.INPUT_ID_KEY_NO).setText("003");
		assertEquals("103房退换商品成功:增果盘×1", confirm(s, "请确定替换后的商品 ：\n产品：(3)果盘- 数量：1\n"));
	}

	@Test
	public void callService() throws Exception {
		login();
		CallService s = open(R.id.main_btnCallService);
		s.findViewById(R.id.turn_btnOk).performClick();
		assertError(s.getEdit(TurnActivity.INPUT_ID_ROOM), R.string.error_isempty_room_no);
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
		// The lookups get mixed states to draw: 02 on a clock with a key, 03 arranged in 102, and
		// 04 on leave.
		clock("02", "101", "1", "001", true);
		clock("03", "102", "1", "", false);
		server.shop.staff("04").state = Shop.LEAVE;
		login();
		OnClock s = open(R.id.main_btnOnClock);
		tap(s, TurnActivity.INPUT_ID_TECH, "05", true);
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("103");
		screenshot(s, "onclock");
	}

	// ---- helpers

	/** Types digits on the number pad of a field and confirms (a tap outside the keys). */
	private static void pad(TurnActivity s, int id, String digits) throws Exception {
		// The field's row is the last child of the input view with that id. If none has it, `row`
		// stays null and the click throws.
		View row = null;
		for (int i = 0; i < s.getInputView().getChildCount(); i++)
			if (s.getInputView().getChildAt(i).getId() == id)
				row = s.getInputView().getChildAt(i);
		// The row's image opens the number pad, whose keys live in the static view of NumPopup.
		row.findViewById(R.id.imageView3).performClick();
		View keys = (View) getStatic(NumPopup.class, "mView");
		int[] ids = { R.id.lookup_number_btn0, R.id.lookup_number_btn1, R.id.lookup_number_btn2, R.id.lookup_number_btn3,
				R.id.lookup_number_btn4, R.id.lookup_number_btn5, R.id.lookup_number_btn6, R.id.lookup_number_btn7,
				R.id.lookup_number_btn8, R.id.lookup_number_btn9 };
		for (char c : digits.toCharArray()) {
			// Each character picks its key by `c - '0'`, so '5' presses the fifth-index button.
			// Only the digits 0 to 9 map to a key.
			keys.findViewById(ids[c - '0']).performClick();
			// Each key's posted work runs before the next key is pressed.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A click on the pad view itself, outside the keys, confirms the typed number.
		keys.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		settle();
	}

	/** The goods code field of row i (BuyGoods, ExitExchangeGoods). */
	@SuppressWarnings("unchecked")
	private static android.widget.EditText goodsRow(TurnActivity s, int i) throws Exception {
		// The list is looked up on the screen's own class, so one helper serves both goods
		// screens. An index past the rows throws.
		return ((List<android.widget.EditText>) field(s, s.getClass(), "mGoodsEdits")).get(i);
	}

	private static android.widget.EditText quantity(TurnActivity s, int i) throws Exception {
		// Each goods field holds its row's quantity field as its tag.
		return (android.widget.EditText) goodsRow(s, i).getTag();
	}
}
