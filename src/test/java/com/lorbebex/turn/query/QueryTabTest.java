/*
 * Drives each query screen and the stop/start card screen through Robolectric. Each test seeds the
 * shop first (a clock or a goods line) and then logs in, so the pad's first data already reflects
 * that state. It then opens the screen from its main-tab button, fills the input fields and
 * presses OK, or long-presses a lookup cell. Each check covers both sides: the answer text
 * returned by `ok` or `press`, and the parameters of the last request of a given command number
 * read back from `server`. A null last request proves that a check on the screen stopped the call
 * before anything was sent.
 */
package com.lorbebex.turn.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorbebex.basicinfo.StaffList;
import com.lorbebex.lookup.Lookup;
import com.lorbebex.lookup.LookupKey;
import com.lorbebex.lookup.LookupRoom;
import com.lorbebex.lookup.LookupTech;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.zypadturn.AppTestCase;
import com.lorbebex.zypadturn.R;

import org.junit.Test;

import stubs.Shop;

/** The query tab and stop/start card: each screen from its main-tab button to the stand-in's answer. */
public class QueryTabTest extends AppTestCase {
	// the clock started in the test's setup: 60 minutes less the time the test has taken
	static final String BUSY_03 = "03号技师张敏在101房,轮钟,剩余(60|59)分钟", ROOM_101 = "101房 使用中 1/2床,03号技师张敏剩余(60|59)分钟";

	@Test
	public void techStateShowsTheTechBusyInItsRoom() throws Exception {
		// Tech 03 is put on a clock in room 101 with item 1 and key card 001 before login; every
		// test that needs a busy tech or used room seeds it this way.
		clock("03", "101", "1", "001", true);
		login();
		QueryTechState s = open(R.id.main_btnQueryTechState);
		s.getEdit(TurnActivity.INPUT_ID_TECH).setText("03");
		// The typed number must reach the server unchanged as the TechNo of request 114, so both
		// the answer and the sent field are checked.
		assertMatches(BUSY_03, ok(s));
		assertEquals("03", server.lastRequest(114).getString("TechNo"));
		s.getEdit(TurnActivity.INPUT_ID_TECH).setText("05");
		// The same screen answers a second query after the first. Tech 05 has no clock, so it
		// comes back free with its place in the rotation.
		assertEquals("05号技师陈静空闲,轮牌第4位", ok(s));
	}

	@Test
	public void techStateErrors() throws Exception {
		login();
		QueryTechState s = open(R.id.main_btnQueryTechState);
		// With the field empty, OK must set the field's error and send nothing. That is why
		// request 114 is still null afterwards.
		s.findViewById(R.id.turn_btnOk).performClick();
		assertError(s.getEdit(TurnActivity.INPUT_ID_TECH), R.string.error_isempty_tech_no);
		assertNull(server.lastRequest(114));
		s.getEdit(TurnActivity.INPUT_ID_TECH).setText("99");
		// A well-formed but unknown number passes the screen's check, and the refusal comes back
		// as the answer text.
		assertEquals("技师99不存在", ok(s));
	}

	@Test
	public void turnListsTheFreeTechsAndTheHead() throws Exception {
		// Tech 01 is on a clock, so the free rotation starts at 02 and runs to 06.
		clock("01", "101", "1", "001", true);
		login();
		QueryTurn s = open(R.id.main_btnQueryTurn);
		s.getEdit(TurnActivity.INPUT_ID_TECH_TYPE).setText("1-足疗技师");
		assertEquals("足疗技师轮牌: 02王强,03张敏,04刘伟,05陈静,06杨洋", ok(s));
		// Without the checkbox ticked, the query asks for the whole rotation, not the head.
		assertFalse(server.lastRequest(116).getBoolean("QueryFront"));
		// The checkbox is reached as the last CheckBox child of the input view rather than by id.
		// If there were none, `front` would stay null and the next line would throw.
		CheckBox front = null;
		for (int i = 0; i < s.getInputView().getChildCount(); i++)
			if (s.getInputView().getChildAt(i) instanceof CheckBox)
				front = (CheckBox) s.getInputView().getChildAt(i);
		assertEquals("查头牌", front.getText().toString());
		// Ticking it flips QueryFront to true, and the answer then names only the head of the
		// rotation, 02.
		front.performClick();
		s.getEdit(TurnActivity.INPUT_ID_TECH_TYPE).setText("1-足疗技师");
		assertEquals("足疗技师头牌: 02王强", ok(s));
		assertTrue(server.lastRequest(116).getBoolean("QueryFront"));
	}

	@Test
	public void turnErrors() throws Exception {
		login();
		QueryTurn s = open(R.id.main_btnQueryTurn);
		s.findViewById(R.id.turn_btnOk).performClick();
		assertError(s.getEdit(TurnActivity.INPUT_ID_TECH_TYPE), R.string.error_isempty_tech_type);
		assertNull(server.lastRequest(116));
		// An unknown type code is refused by the server, not by the screen's empty check.
		s.getEdit(TurnActivity.INPUT_ID_TECH_TYPE).setText("9");
		assertEquals("技师类别9不存在", ok(s));
	}

	@Test
	public void roomShowsItsTechsOnClock() throws Exception {
		clock("03", "101", "1", "001", true);
		login();
		QueryRoom s = open(R.id.main_btnQueryRoom);
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("101");
		// Room 101 has one of its two beds taken by 03's clock; room 102 has none, so it answers
		// free with 0/2.
		assertMatches(ROOM_101, ok(s));
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("102");
		assertEquals("102房 空闲 0/2床", ok(s));
	}

	@Test
	public void roomErrors() throws Exception {
		login();
		QueryRoom s = open(R.id.main_btnQueryRoom);
		s.findViewById(R.id.turn_btnOk).performClick();
		assertError(s.getEdit(TurnActivity.INPUT_ID_ROOM), R.string.error_isempty_room_no);
		// The empty-field check stops the room query before request 128, the command the
		// long-press test shows carrying RoomNo.
		assertNull(server.lastRequest(128));
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("999");
		assertEquals("房间999不存在", ok(s));
	}

	@Test
	public void memberWithCardAndPassword() throws Exception {
		login();
		QueryMember s = open(R.id.main_btnQueryMember);
		((EditText) s.findViewById(R.id.query_member_edtCardNo)).setText("8001");
		((EditText) s.findViewById(R.id.query_member_edtCardPassword)).setText("1234");
		assertEquals("会员8001 张先生 金卡 余额1200元", ok(s));
		// The password is sent as typed, in the MemberPassword field of request 118.
		assertEquals("1234", server.lastRequest(118).getString("MemberPassword"));
	}

	@Test
	public void memberErrors() throws Exception {
		login();
		QueryMember s = open(R.id.main_btnQueryMember);
		EditText card = s.findViewById(R.id.query_member_edtCardNo);
		EditText pass = s.findViewById(R.id.query_member_edtCardPassword);
		s.findViewById(R.id.turn_btnOk).performClick();
		assertError(card, R.string.error_isempty_card_no);
		assertNull(server.lastRequest(118));
		card.setText("9999");
		// First an unknown card, then the known card 8001 with a wrong password, each refused with
		// its own text.
		assertEquals("无此会员", ok(s));
		card.setText("8001");
		pass.setText("0000");
		assertEquals("会员密码错误", ok(s));
	}

	@Test
	public void consumptionListsTheClocksAndGoodsOfTheRoom() throws Exception {
		clock("03", "101", "1", "001", true);
		// The line is built and added while holding the shop's monitor, so other code that
		// synchronizes on the shop never sees a half-added line.
		synchronized (server.shop) {
			Shop.GoodsLine l = new Shop.GoodsLine();
			// The id and time come from the shop itself, so the line looks like one the server
			// recorded.
			l.id = server.shop.nextId();
			l.time = server.shop.now();
			l.saler = "90";
			l.roomNo = "101";
			l.goodsId = "1";
			l.keyCardNo = "001";
			l.qty = 2;
			l.price = 8;
			server.shop.goodsLines.add(l);
		}
		login();
		QueryConsume s = open(R.id.main_btnQueryConsume);
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("101");
		// The total is traced as the clock's 128 plus the goods line's 2 × 8 = 16, giving 144.
		assertEquals("101房消费: 03号技师 足疗60分钟 128元, 可乐x2 16元, 合计144元", ok(s));
		// No member card was typed, so MemberCardNo goes out as an empty string, not missing.
		assertEquals("", server.lastRequest(117).getString("MemberCardNo"));
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("101");
		// With key card 002 given, room 101 has nothing under that key, and the key is sent as
		// KeyCardNo.
		s.getEdit(TurnActivity.INPUT_ID_KEY_NO).setText("002");
		assertEquals("101房没有消费", ok(s));
		assertEquals("002", server.lastRequest(117).getString("KeyCardNo"));
	}

	@Test
	public void keyShowsTheRoomItIsIssuedTo() throws Exception {
		clock("03", "101", "1", "001", true);
		login();
		QueryKey s = open(R.id.main_btnQueryKey);
		s.getEdit(TurnActivity.INPUT_ID_KEY_NO).setText("001");
		// The expected issue time is read back from the shop's key card, so the text follows
		// whatever time the clock set.
		assertEquals("手牌001 使用中,房间101,发放时间" + server.shop.keyCard("001").beginTime, ok(s));
		// A bare OK right after the answer hits the empty-key error, which shows the field was
		// emptied by the successful query.
		s.findViewById(R.id.turn_btnOk).performClick();
		assertError(s.getEdit(TurnActivity.INPUT_ID_KEY_NO), R.string.error_isempty_key_card_no);
		s.getEdit(TurnActivity.INPUT_ID_KEY_NO).setText("099");
		assertEquals("手牌099不存在", ok(s));
	}

	@Test
	public void longPressInTheLookupsQueries() throws Exception {
		clock("03", "101", "1", "001", true);
		config().edit().putString("DefaultRoomNo", "102").commit();   // 当前房间 shows busy techs of other rooms too
		login();
		QueryTechState t = open(R.id.main_btnQueryTechState);
		t.findViewById(R.id.turn_btnRefresh).performClick();
		// A long press on a lookup cell gives the same text as typing the number and pressing OK,
		// and sends the same request: 114 for a tech, 128 for a room, 135 for a key.
		assertMatches(BUSY_03, longPress(lookup(t, LookupTech.class), "03"));
		assertEquals("03", server.lastRequest(114).getString("TechNo"));
		QueryRoom r = open(R.id.main_btnQueryRoom);
		assertMatches(ROOM_101, longPress(lookup(r, LookupRoom.class), "101"));
		assertEquals("101", server.lastRequest(128).getString("RoomNo"));
		QueryKey k = open(R.id.main_btnQueryKey);
		// Only the start is compared, because the text ends with the key's issue time.
		assertTrue(longPress(lookup(k, LookupKey.class), "001").startsWith("手牌001 使用中,房间101"));
		assertEquals("001", server.lastRequest(135).getString("KeyCardNo"));
	}

	@Test
	public void stopThenStartCard() throws Exception {
		login();
		StopStart s = open(R.id.main_btnStopStart);
		s.getEdit(TurnActivity.INPUT_ID_TECH).setText("05");
		// Stopping sets the server's cosumerType for 05 to 7 and its state to STOP.
		assertEquals("05号技师陈静已停牌", ok(s));
		assertEquals(7, server.shop.staff("05").cosumerType);
		assertEquals(Shop.STOP, server.shop.staff("05").state);
		// the pad learns of the stopped card from Cmd 302, which the screen sends as it opens; 恢复 sends 131
		s = open(R.id.main_btnStopStart);
		assertEquals(7, StaffList.GetStaffById("05").getCosumerType());
		s.getEdit(TurnActivity.INPUT_ID_TECH).setText("05");
		// The 恢复 button answers with the restore text and puts 05 back to cosumerType 0 and FREE.
		// The last history event is 131.
		assertEquals("05号技师陈静已复牌", press(s, R.id.turn_btnBackup));
		assertEquals(0, server.shop.staff("05").cosumerType);
		assertEquals(Shop.FREE, server.shop.staff("05").state);
		assertEquals("131", server.shop.history.get(server.shop.history.size() - 1).event);
	}

	@Test
	public void stopCardErrors() throws Exception {
		// Tech 03 is on a clock, so stopping its card is refused and its cosumerType stays 0.
		clock("03", "101", "1", "001", true);
		login();
		StopStart s = open(R.id.main_btnStopStart);
		s.findViewById(R.id.turn_btnOk).performClick();
		assertError(s.getEdit(TurnActivity.INPUT_ID_TECH), R.string.error_isempty_tech_no);
		s.getEdit(TurnActivity.INPUT_ID_TECH).setText("03");
		assertEquals("03号技师张敏轮钟,不能停牌", ok(s));
		assertEquals(0, server.shop.staff("03").cosumerType);
		// 恢复 on a card the pad does not know as stopped sends nothing
		s.getEdit(TurnActivity.INPUT_ID_TECH).setText("05");
		s.findViewById(R.id.turn_btnBackup).performClick();
		assertNull(server.lastRequest(131));
	}

	// ---- helpers

	private static void assertMatches(String regex, String actual) {
		// The actual text is the failure message, so a mismatch shows what came back.
		assertTrue(actual, actual.matches(regex));
	}

	/** The lookup of that kind on the screen's pages. */
	private static <T extends Lookup> T lookup(Activity screen, Class<T> cls) {
		// Posted work on the main looper runs first, so the lookup is in the view tree before it
		// is searched.
		shadowOf(Looper.getMainLooper()).idle();
		T l = find(screen.getWindow().getDecorView(), cls);
		if (l == null)
			fail("no " + cls.getSimpleName());
		return l;
	}

	/**
	 * Depth-first, pre-order search that checks a view before its children and returns the first
	 * match, or null when no view in the tree is of that class.
	 */
	private static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v))
			return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		return null;
	}

	/**
	 * Puts a finger down on the cell of the object with that Id (the lookups find the pressed cell
	 * while drawing), holds it until the long press fires, and returns the popup's answer.
	 */
	private static String longPress(Lookup l, String objId) throws Exception {
		// The popup is cleared first so that the text waited for comes from this press.
		clearPopup();
		pressCell(l, objId);
		return waitPopup();
	}
}
