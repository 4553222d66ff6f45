/*
 * Robolectric tests of the manage-tab screens: merging rooms, rewards, rent demands and their
 * cancelling, the room-status, tech-state, water-bar and history lists, and the schedule. Each
 * test puts rooms, clocks, demands or orders into server.shop, logs in, opens a screen and checks
 * what it shows or sends. List screens load asynchronously and fill a footer when done. So rows
 * waits for a non-empty footer, and every action that reloads a list clears the footer first.
 * Lookups such as the schedule are read by drawing them onto a Canvas that records texts and
 * positions instead of painting.
 */
package com.lorbebex.turn.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbebex.lookup.Lookup;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.zypadturn.AppTestCase;
import com.lorbebex.zypadturn.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubs.Shop;

/** Manage tab: merge rooms, reward, rent room and its cancel, the lists, the schedule. */
public class ManageTabTest extends AppTestCase {
	/**
	 * The footer a list shows when a search finds no rows.
	 */
	static final String NOTHING = "没有查到数据！如需继续查询，请更换查询条件，点击查询";

	@Test
	public void mergesRoomsWithTheRoomsAlreadyMergedWithTheMainRoom() throws Exception {
		// Merging needs rooms in use, so 101 to 103 are set used, and 101 and 102 already form one
		// group.
		for (String r : new String[] { "101", "102", "103" })
			server.shop.room(r).state = Shop.R_USED;
		server.shop.mergeGroups.add(new ArrayList<String>(Arrays.asList("101", "102")));
		login();
		Merger s = open(R.id.main_btnMerger);     // loads the rooms' states as it opens
		// Picking 101 brings in 102 as well, from its group.
		pickMainRoom(s, "101");
		assertEquals(Arrays.asList("101", "102"), texts(rooms(s)));
		addRow(s);
		tap(s, 1, "103", false);
		assertEquals(Arrays.asList("101", "102", "103"), texts(rooms(s)));
		// The merge extends the existing group to three rooms instead of adding a second group.
		assertEquals("101,102,103合房成功", ok(s));
		assertEquals(Arrays.asList("101", "102", "103"), server.shop.mergeGroup("102"));
		assertEquals(1, server.shop.mergeGroups.size());
		// on the same screen, a room picked with the main row focused reloads the merged rooms;
		// a free room added to them is refused before anything is sent
		rooms(s).get(0).requestFocus();
		// 102 belongs to the group, so picking it with the main row focused reloads all three
		// rooms.
		pickMainRoom(s, "102");
		assertEquals(Arrays.asList("101", "102", "103"), texts(rooms(s)));
		addRow(s);
		tap(s, 1, "104", false);
		s.findViewById(R.id.turn_btnOk).performClick();
		// 104 is free, so its row, the fourth, gets the error. The 138 request count stays at the
		// one merge above.
		assertEquals("该房间没有消费", String.valueOf(rooms(s).get(3).getError()));
		assertEquals(1, server.requests().stream().filter(r -> r.optInt("Cmd") == 138).count());
	}

	@Test
	public void aMergeNeedsRoomsInUseAndTwoOfThem() throws Exception {
		login();
		Merger s = open(R.id.main_btnMerger);
		s.findViewById(R.id.turn_btnOk).performClick();
		assertError(rooms(s).get(0), R.string.error_isempty_room_no);
		s.findViewById(R.id.turn_btnRefresh).performClick();
		// 104 is free: it is picked alone, and OK then marks it as having no consumption.
		pickMainRoom(s, "104");
		assertEquals(Arrays.asList("104"), texts(rooms(s)));
		EditText main = rooms(s).get(0);
		s.findViewById(R.id.turn_btnOk).performClick();
		assertEquals("该房间没有消费", main.getError().toString());
		// With the main room emptied, the screen asks for more rooms, and no merge request has
		// been sent.
		main.setText("");
		s.findViewById(R.id.turn_btnOk).performClick();
		assertError(main, R.string.error_few_room);
		assertNull(server.lastRequest(138));
		// Once 104 is in use, the single room is still refused and no group is made.
		server.shop.room("104").state = Shop.R_USED;
		main.setText("104");
		s.findViewById(R.id.turn_btnRefresh).performClick();
		assertEquals("请至少选择两个房间合房", ok(s));
		assertTrue(server.shop.mergeGroups.isEmpty());
	}

	@Test
	public void rewardsATechInOneOfHisTypes() throws Exception {
		login();
		Reward s = open(R.id.main_btnReward);
		// Picking 01, which has types 1 and 2, fills the tech field, and a toast asks for the
		// type.
		tap(s, TurnActivity.INPUT_ID_TECH, "01", true);
		assertEquals("01", s.getEdit(TurnActivity.INPUT_ID_TECH).getText().toString());
		assertEquals("01技师有 1 2 类别,请选择", ShadowToast.getTextOfLatestToast());
		s.getEdit(TurnActivity.INPUT_ID_TECH_TYPE).setText("2");
		assertEquals("01号技师李丽赏钟成功", ok(s));
		// The reward counts as one clock today for 01 and is logged under its own header.
		assertEquals(1, server.shop.staff("01").clocksToday);
		assertEquals("赏钟", last(server.shop.history).header);
		// the reward carries no user: the stand-in names the zike this pad logged in as
		assertEquals("90", last(server.shop.history).loginUser);
	}

	@Test
	public void aRewardNeedsTechAndTypeAndATypeOfHis() throws Exception {
		login();
		Reward s = open(R.id.main_btnReward);
		EditText tech = s.getEdit(TurnActivity.INPUT_ID_TECH), type = s.getEdit(TurnActivity.INPUT_ID_TECH_TYPE);
		s.findViewById(R.id.turn_btnOk).performClick();
		assertError(tech, R.string.error_isempty_tech_no);
		tech.setText("03");
		s.findViewById(R.id.turn_btnOk).performClick();
		assertError(type, R.string.error_isempty_tech_type);
		// No request 140 goes out while a field is missing.
		assertNull(server.lastRequest(140));
		type.setText("2");
		// 03 lacks type 2, and the refusal leaves its count for today at 0.
		assertEquals("03号技师没有2类别", ok(s));
		assertEquals(0, server.shop.staff("03").clocksToday);
	}

	@Test
	public void rentsARoomUntilTechsComeFree() throws Exception {
		login();
		RentRoom s = open(R.id.main_btnRentRoom);
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("201");
		s.getEdit(TurnActivity.INPUT_ID_ITEM).setText("3");
		s.getEdit(TurnActivity.INPUT_ID_TECH_TYPE).setText("2");
		s.getEdit(TurnActivity.INPUT_ID_TURN_WOMAN).setText("1");
		s.getEdit(TurnActivity.INPUT_ID_ZIKE).setText("80");
		// Room 201, item 3, type 2, saler 80 and one woman are stored in the demand. The room
		// turns R_WAIT, and the history logs the rent.
		assertEquals("201房已登记,先下钟的技师将被自动安排", ok(s));
		Shop.RentDemand d = server.shop.rents.get(0);
		assertEquals(Arrays.asList("201", "3", "2", "80", "1"),
				Arrays.asList(d.roomNo, d.itemId, d.techType, d.saler, String.valueOf(d.womanCnt)));
		assertEquals(Shop.R_WAIT, server.shop.room("201").state);
		assertEquals("开房间", last(server.shop.history).header);
	}

	@Test
	public void aRentNeedsACountAndAKnownRoom() throws Exception {
		login();
		RentRoom s = open(R.id.main_btnRentRoom);
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("999");
		s.getEdit(TurnActivity.INPUT_ID_ITEM).setText("1");
		s.getEdit(TurnActivity.INPUT_ID_TECH_TYPE).setText("1");
		s.findViewById(R.id.turn_btnOk).performClick();
		EditText all = s.getEdit(TurnActivity.INPUT_ID_TURN_ALL);
		// Without a count the form stops before request 141. With 2, room 999 is refused and no
		// demand is stored.
		assertError(all, R.string.error_isempty_quantity);
		assertNull(server.lastRequest(141));
		all.setText("2");
		assertEquals("房间999不存在", ok(s));
		assertTrue(server.shop.rents.isEmpty());
	}

	@Test
	public void listsRentedRoomsAndCancelsOne() throws Exception {
		// One demand is made now for one woman in 201, and one a day old for two men in 104.
		rent("201", 0, 1, 0);
		Shop.RentDemand old = rent("104", 2, 0, 86400000L);
		login();
		CancelRentRoom s = open(R.id.main_btnCancelRentRoom);
		List<String> rows = rows(s);
		assertEquals(2, rows.size());
		// Rows show rent's note and end with a gender word: 女 for 201's woman, 男 for 104's men.
		assertTrue(rows.get(0), rows.get(0).matches("1 201 \\d\\d-\\d\\d \\d\\d:\\d\\d 3-全身按摩 共0 男0 女1 女"));
		assertTrue(rows.get(1), rows.get(1).startsWith("2 104 ") && rows.get(1).endsWith(" 男"));
		((EditText) s.findViewById(R.id.operatime)).setText(today());
		// Filtering by today's date keeps only the demand made now.
		assertEquals(1, search(s).size());
		((EditText) s.findViewById(R.id.operatime)).setText("");
		((EditText) s.findViewById(R.id.room)).setText("104");
		// With the date cleared and room 104 typed, the day-old demand is found, then deleted
		// after confirming, leaving one.
		rows = search(s);
		assertEquals(1, rows.size());
		assertEquals("已取消104房的包房登记", confirmRow(s, 0, "是否删除这条记录 ?"));
		assertEquals(1, server.shop.rents.size());
		assertFalse(server.shop.rents.contains(old));
		assertEquals("取消开房间", last(server.shop.history).header);
	}

	@Test
	public void cancellingARentSomeoneElseCancelledIsRefused() throws Exception {
		Shop.RentDemand d = rent("201", 1, 0, 0);
		login();
		CancelRentRoom s = open(R.id.main_btnCancelRentRoom);
		assertEquals(1, rows(s).size());
		// The demand is removed behind the list's back, so confirming its row gets a refusal
		// naming its id.
		server.shop.rents.remove(d);
		assertEquals("包房登记" + d.id + "不存在或已取消", confirmRow(s, 0, null));
		((EditText) s.findViewById(R.id.room)).setText("201");
		assertTrue(search(s).isEmpty());
		assertEquals(NOTHING, ((TextView) s.findViewById(R.id.footerTV_1)).getText().toString());
	}

	@Test
	public void roomStatusListShowsBusyRoomsAndFreeBeds() throws Exception {
		// 03's 60-minute clock began 56 minutes ago, leaving 4; 04's 25-minute clock has just
		// begun.
		long start = clock("03", "101", 60, 56);
		clock("04", "104", 25, 0);
		login();
		RoomStatus s = open(R.id.main_btnRoomStatus);
		List<String> rows = rows(s);
		assertEquals(server.shop.rooms.size(), rows.size());
		// There is one row per shop room. Row 0 shows 101 busy with its start as HH:mm, and row 1
		// shows a free room.
		assertEquals("101-足疗区 忙碌 1 2 " + new SimpleDateFormat("HH:mm").format(new Date(start)), rows.get(0));
		assertEquals("102-足疗区 空闲 2 2", rows.get(1));
		((EditText) s.findViewById(R.id.roomStatus)).setText("1");
		// The filters accumulate because fields are never cleared. State 1 keeps the two busy
		// rooms, adding leftBeds 3 keeps 104, and room 101 on top matches nothing.
		assertEquals(Arrays.asList("101-足疗区", "104-足疗区"), words(search(s), 0));
		((EditText) s.findViewById(R.id.leftBeds)).setText("3");
		assertEquals(Arrays.asList("104-足疗区"), words(search(s), 0));
		((EditText) s.findViewById(R.id.roomNo)).setText("101");
		assertTrue(search(s).isEmpty());
		assertEquals(NOTHING, ((TextView) s.findViewById(R.id.footerTV_1)).getText().toString());
	}

	@Test
	public void techStateListShowsClocksAndFilters() throws Exception {
		clock("03", "101", 60, 56);
		clock("04", "104", 25, 0);
		server.shop.staff("05").state = Shop.LEAVE;
		login();
		TechState s = open(R.id.main_btnTechState);
		List<String> rows = rows(s);
		// Twelve techs are listed. 03's row shows 4 minutes left with a time in brackets, and 05
		// shows as on leave.
		assertEquals(12, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("1 01-李丽 [1,2] 女 0/0 空闲 否"));
		assertTrue(rows.get(2), rows.get(2).matches("3 03-张敏 1-足疗技师 女 0/0 轮钟 4\\(\\d\\d:\\d\\d\\) 否 不确定"));
		assertTrue(rows.get(4), rows.get(4).startsWith("5 05-陈静 1-足疗技师 女 0/0 请假 "));
		((EditText) s.findViewById(R.id.state)).setText("1");
		// State 1 keeps the two techs on a clock. minOff 10 then drops 04, with 25 minutes left,
		// and keeps 03, with 4. Tech 99 on top finds none.
		assertEquals(Arrays.asList("03-张敏", "04-刘伟"), words(search(s), 1));
		((EditText) s.findViewById(R.id.minOff)).setText("10");
		assertEquals(Arrays.asList("03-张敏"), words(search(s), 1));
		((EditText) s.findViewById(R.id.techNo)).setText("99");
		assertTrue(search(s).isEmpty());
		assertEquals(NOTHING, ((TextView) s.findViewById(R.id.footerTV_1)).getText().toString());
	}

	@Test
	public void scheduleShowsTechsByTypeAndByTimeToFree() throws Exception {
		clock("03", "101", 60, 56);
		clock("04", "104", 25, 0);
		login();
		Schedul s = open(R.id.main_btnScheduling);
		// By type, 03 is followed by its 4 minutes left, and 07 is not drawn at all.
		List<String> drawn = drawn(lookup(s, 3));
		int i = index(drawn, "03");
		assertEquals("4", drawn.get(i + 1));
		assertTrue(index(drawn, "07") < 0);
		// The extra button groups techs by time to free. Free now shows 男2 女2, and within 5
		// minutes shows 女3 and lists 03 (4 minutes left). Within 30 minutes shows 男3 and lists 04
		// (25 minutes left), and the 10-minute group has none.
		page(s, 3).findViewById(R.id.lookup_tech_extrabtn).performClick();
		drawn = drawn(lookup(s, 3));
		i = drawn.indexOf("当前空闲 ->>");
		assertEquals("(男:2 女:2)", drawn.get(i + 1));
		i = drawn.indexOf("5分钟内 ->>");
		assertEquals("(男:2 女:3)", drawn.get(i + 1));
		assertTrue(drawn.get(i + 2).startsWith("03"));
		i = drawn.indexOf("30分钟内 ->>");
		assertEquals("(男:3 女:3)", drawn.get(i + 1));
		assertTrue(drawn.get(i + 2).startsWith("04"));
		assertEquals("无", drawn.get(drawn.indexOf("10分钟内 ->>") + 1));
	}

	@Test
	public void scheduleByTimeToFreeWrapsWithinTheWidth() throws Exception {
		for (int i = 13; i <= 19; i++) {          // 13 free techs of type 1: 当前空闲 wraps onto a full second row
			Shop.Staff f = new Shop.Staff();
			f.id = String.valueOf(i);
			f.departmentNo = "01";
			f.cardNo = "00001000" + i;
			f.name = "技师" + i;
			f.techTypes.add("1");
			f.scores.add(60);
			server.shop.staff.add(f);
		}
		login();
		Schedul s = open(R.id.main_btnScheduling);
		page(s, 3).findViewById(R.id.lookup_tech_extrabtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();     // laid out at the page's width
		Lookup l = lookup(s, 3);
		List<Float> lefts = new ArrayList<Float>();
		l.draw(new Canvas(Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (text.matches("\\d\\d-.*"))
					lefts.add(x - 10);             // a tech's cell starts 10 left of its name
			}
		});
		assertEquals(13, lefts.size());
		// Each cell, 160 wide from its left edge, must end inside the lookup's width, so wrapping
		// keeps every cell on the page.
		for (float left : lefts)
			assertTrue(left + " in " + l.getWidth(), left + 160 <= l.getWidth());
	}

	@Test
	public void waterBarSendsAndCancelsOrders() throws Exception {
		// Two orders are set up, each with its goods line: 2 of goods 1 for 101, and 1 of goods 2
		// for 102.
		Shop.WaterOrder cola = order("101", "1", 2), tea = order("102", "2", 1);
		login();
		WaterBar s = open(R.id.main_btnWaterBar);
		List<String> rows = rows(s);
		assertEquals(2, rows.size());
		// The row text ends with the button labels, which text includes because buttons are
		// TextViews.
		assertTrue(rows.get(0), rows.get(0).matches("1 101 80 \\d\\d-\\d\\d \\d\\d:\\d\\d 可乐 x2.0 派送 取消"));
		// Delivering asks with the item and count, then the list reloads without the delivered
		// order.
		assertEquals("已送出 101房 可乐 x2", button(s, 0, R.id.btn6_item, "您将送出   可乐 x2.0"));
		assertTrue(cola.delivered);
		rows = rows(s);
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).contains("绿茶 x1.0"));
		// Cancelling sets the order's status to 2 and deletes its goods line, leaving the other
		// one.
		assertEquals("已取消 102房 绿茶 x1", button(s, 0, R.id.btn7_item, "您将取消   绿茶 x1.0\n取消后,该商品消费单将被删除"));
		assertEquals(2, tea.status);
		assertEquals(1, server.shop.goodsLines.size());
		assertTrue(rows(s).isEmpty());
		// The footer is cleared before each radio press so rows waits for that list's load.
		footer(s).setText("");
		s.findViewById(R.id.radio_sended).performClick();
		rows = rows(s);
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).endsWith("可乐 x2.0 " + cola.logTime));
		footer(s).setText("");
		s.findViewById(R.id.radio_canceled).performClick();
		assertTrue(rows(s).get(0).contains("绿茶 x1"));
	}

	@Test
	public void waterBarRefreshesEvery15sAndRefusesAnOrderSentMeanwhile() throws Exception {
		Shop.WaterOrder cola = order("101", "1", 2);
		login();
		// The screen is built by hand from the started intent so its controller can later pause,
		// stop and destroy it.
		tabView(R.id.main_btnWaterBar).performClick();
		ActivityController<WaterBar> screen = Robolectric.buildActivity(WaterBar.class,
				shadowOf(main).getNextStartedActivity()).setup();
		WaterBar s = screen.get();
		assertEquals(1, rows(s).size());
		order("103", "4", 3);
		footer(s).setText("");
		// An order added after the load appears once 15 s of looper time pass, with no button
		// pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		List<String> rows = rows(s);
		assertEquals(2, rows.size());
		assertTrue(rows.get(1).contains("瓜子 x3.0"));
		// The order was delivered elsewhere meanwhile, so deliver on its stale row is refused with
		// the order id, and the reload drops it.
		cola.delivered = true;
		assertEquals("订单" + cola.id + "已送出", button(s, 0, R.id.btn6_item, null));
		assertEquals(1, rows(s).size());
		// a screen left no longer refreshes
		screen.pause().stop().destroy();
		assertFalse(((Handler) field(s, WaterBar.class, "autoRefresh")).hasMessagesOrCallbacks());
	}

	@Test
	public void padHistoryShowsWhoDidWhatAndWhen() throws Exception {
		// The last of three entries gets an old opertime so the date filter can exclude it. login
		// adds a fourth row, logged by 90.
		server.shop.log("80", "上钟", "03号技师在101房上钟", "101", 102);
		server.shop.log("81", "买品", "101房 可乐 x2", "101", 119);
		server.shop.log("80", "下钟", "04号技师在104房下钟", "104", 103);
		last(server.shop.history).opertime = "2000-01-01 10:00:00";
		login();
		PadHistory s = open(R.id.main_btnPadHistory);
		List<String> rows = rows(s);
		assertEquals(4, rows.size());
		assertTrue(rows.get(0), rows.get(0).matches("1 80 上钟 " + today() + " \\d\\d:\\d\\d:\\d\\d 03号技师在101房上钟"));
		assertTrue(rows.get(3), rows.get(3).startsWith("4 90 登录 " + today()));
		((EditText) s.findViewById(R.id.loginUser)).setText("80");
		// The filters combine. User 80 gives both 80 entries, and today's date then drops the old
		// one. With the user cleared, event text 可乐 finds the purchase whose content holds it, and
		// 加钟 matches nothing.
		assertEquals(Arrays.asList("上钟", "下钟"), words(search(s), 2));
		((EditText) s.findViewById(R.id.operatime)).setText(today());
		assertEquals(Arrays.asList("上钟"), words(search(s), 2));
		((EditText) s.findViewById(R.id.loginUser)).setText("");
		((EditText) s.findViewById(R.id.event)).setText("可乐");
		assertEquals(Arrays.asList("买品"), words(search(s), 2));
		((EditText) s.findViewById(R.id.event)).setText("加钟");
		assertTrue(search(s).isEmpty());
		assertEquals(NOTHING, footer(s).getText().toString());
	}

	// ---- state set through the stand-in's shop

	/** A running clock of a tech in a room, begun some minutes ago. Returns its start. */
	private long clock(String tech, String room, int minutes, int minutesAgo) {
		// Moves the start back by minutesAgo and gives the room the same opened time. For 60 and
		// 56 the clock ends 4 minutes from now.
		Shop.Clock k = clock(tech, room, "1", "", true);
		k.minutes = minutes;
		k.start -= minutesAgo * 60000L;
		server.shop.room(room).openedAt = k.start;
		return k.start;
	}

	/** A rent-room demand for item 3, type 2, made some time ago. */
	private Shop.RentDemand rent(String room, int man, int woman, long ago) {
		Shop.RentDemand d = new Shop.RentDemand();
		d.id = server.shop.nextId();
		// time is the shop's now minus ago. note is the text the list row shows, so 0 men and 1
		// woman give 共0 男0 女1.
		d.time = server.shop.now() - ago;
		d.roomNo = room;
		d.itemId = "3";
		d.techType = "2";
		d.manCnt = man;
		d.womanCnt = woman;
		d.note = "共0 男" + man + " 女" + woman;
		server.shop.rents.add(d);
		return d;
	}

	/** Goods bought for a room by zike 80, with its water-bar order. */
	private Shop.WaterOrder order(String room, String goods, int n) {
		Shop shop = server.shop;
		// The goods line and the order share room, goods, time, count and seller 80. lineId ties
		// the order to its line, which a cancel removes.
		Shop.GoodsLine l = new Shop.GoodsLine();
		l.id = shop.nextId();
		l.time = shop.now();
		l.saler = "80";
		l.roomNo = room;
		l.goodsId = goods;
		l.qty = n;
		shop.goodsLines.add(l);
		Shop.WaterOrder w = new Shop.WaterOrder();
		w.id = shop.nextId();
		w.time = l.time;
		w.roomNo = room;
		w.goodsId = goods;
		w.staff = "80";
		w.count = n;
		w.lineId = l.id;
		shop.waterOrders.add(w);
		return w;
	}

	/**
	 * Throws on an empty list.
	 */
	private static <T> T last(List<T> l) {
		return l.get(l.size() - 1);
	}

	private static String today() {
		// Today's local date in the form the list filters and history rows use.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	// ---- engine screens

	/** The texts a lookup draws, in order. */
	private static List<String> drawn(Lookup l) {
		// Records every drawText in call order; nothing is painted because the override skips the
		// real drawing.
		List<String> texts = new ArrayList<String>();
		l.draw(new Canvas(Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	private static int index(List<String> texts, String prefix) {
		// Returns the first text that starts with the prefix, or -1.
		for (int i = 0; i < texts.size(); i++)
			if (texts.get(i).startsWith(prefix))
				return i;
		return -1;
	}

	/** The room edits of the merge screen, main room first. */
	private static List<EditText> rooms(Merger s) {
		List<EditText> l = new ArrayList<EditText>();
		// Input rows with no edit_edtMain are skipped.
		for (int i = 0; i < s.getInputView().getChildCount(); i++) {
			View e = s.getInputView().getChildAt(i).findViewById(R.id.edit_edtMain);
			if (e != null)
				l.add((EditText) e);
		}
		return l;
	}

	private static List<String> texts(List<EditText> edits) {
		List<String> l = new ArrayList<String>();
		for (EditText e : edits)
			l.add(e.getText().toString());
		return l;
	}

	/** Picks the main room of the merge screen and waits for its rows rebuilt from the 139 answer. */
	private static void pickMainRoom(Merger s, String room) throws Exception {
		// The old main edit object is kept, so the wait ends only once the rows are rebuilt with
		// new views.
		EditText main = rooms(s).get(0);
		tap(s, 1, room, false);
		waitUntil(() -> rooms(s).get(0) != main);
	}

	// ---- list screens

	private static TextView footer(Activity a) {
		return (TextView) a.findViewById(R.id.footerTV_1);
	}

	/** Waits for a list screen's load (its footer tells how it ended) and returns its rows as text. */
	private static List<String> rows(Activity a) throws Exception {
		// Waits on the footer, which each load fills, so callers clear it before any action whose
		// reload they need. The wrapped adapter leaves out the footer row, and each row view is
		// built fresh with no convertView.
		waitUntil(() -> footer(a).length() > 0);
		ListView lv = (ListView) a.findViewById(R.id.listView);
		ListAdapter ad = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++)
			rows.add(text(ad.getView(i, null, lv)).trim());
		return rows;
	}

	/** Presses the search button and returns the rows it loads. */
	private static List<String> search(Activity a) throws Exception {
		// Clearing first makes rows wait for this search's load, not for the footer left by the
		// last one.
		footer(a).setText("");
		a.findViewById(R.id.search_button).performClick();
		return rows(a);
	}

	/** The shown texts of a row, space-separated. */
	private static String text(View v) {
		// Invisible and gone views add nothing. A non-empty TextView, buttons and edits included,
		// adds its text and a space, and groups add their children depth-first.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).length() == 0 ? "" : ((TextView) v).getText() + " ";
		String s = "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += text(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** Word n of each row. */
	private static List<String> words(List<String> rows, int n) {
		List<String> l = new ArrayList<String>();
		// A row with fewer than n+1 words throws.
		for (String r : rows)
			l.add(r.split(" ")[n]);
		return l;
	}


	/** Taps row i of a list and confirms its dialog. */
	private static String confirmRow(Activity a, int i, String text) throws Exception {
		ListView lv = (ListView) a.findViewById(R.id.listView);
		// Clicks position i without a view.
		lv.performItemClick(null, i, i);
		return confirm(text);
	}

	/** Presses a button of row i of the water-bar list and confirms; the list reloads. */
	private static String button(Activity a, int i, int id, String text) throws Exception {
		ListView lv = (ListView) a.findViewById(R.id.listView);
		// The row view is built fresh from the wrapped adapter. The footer is cleared so the
		// reload after confirming can be awaited.
		View row = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(i, null, lv);
		row.findViewById(id).performClick();
		footer(a).setText("");
		return confirm(text);
	}
}
