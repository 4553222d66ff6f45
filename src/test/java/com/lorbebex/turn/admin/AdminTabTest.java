/*
 * Robolectric tests of the admin-tab screens. Each test puts state into server.shop, logs in,
 * opens a screen from its main-tab button and types into its edits. It then checks the answer text
 * and the shop's state afterwards. Screens send their requests on worker threads, so the tests
 * wait with waitUntil before reading the shop. The helpers at the end set system parameters and
 * bookings in the shop and count list rows. They also open the booking detail screen a list row
 * asks for, find a pooled idle worker, and record which picture a lookup draws under each text.
 */
package com.lorbebex.turn.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbebex.lookup.Lookup;
import com.lorbebex.lookup.LookupContent;
import com.lorbebex.lookup.LookupRoom;
import com.lorbebex.model.Item;
import com.lorbebex.thread.ThreadPool;
import com.lorbebex.thread.WorkThread;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.zypadturn.AppTestCase;
import com.lorbebex.zypadturn.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.Shop;

/** The admin tab: each screen from its main-tab button to the stand-in's answer. */
public class AdminTabTest extends AppTestCase {
	/**
	 * Short aliases for TurnActivity's input ids, used with getEdit, lookup and tap.
	 */
	static final int ROOM = TurnActivity.INPUT_ID_ROOM, ITEM = TurnActivity.INPUT_ID_ITEM,
			TYPE = TurnActivity.INPUT_ID_TECH_TYPE, APPOINT = TurnActivity.INPUT_ID_APPOINT,
			ALL = TurnActivity.INPUT_ID_TURN_ALL, MAN = TurnActivity.INPUT_ID_TURN_MAN,
			WOMAN = TurnActivity.INPUT_ID_TURN_WOMAN;

	@Test
	public void arrangeTakesFreeTechsFromTheRotation() throws Exception {
		login();
		Arrange s = open(R.id.main_btnArrange);
		s.getEdit(ROOM).setText("101");
		s.getEdit(ITEM).setText("1-足疗60分钟");
		s.getEdit(TYPE).setText("1-足疗技师");
		// The count hints are filled from an answer that arrives after the screen opens, hence the
		// wait.
		waitUntil(() -> s.getEdit(ALL).getHint() != null);
		assertEquals("6", s.getEdit(ALL).getHint().toString());
		assertEquals("3", s.getEdit(WOMAN).getHint().toString());
		assertEquals("6", s.getEdit(TurnActivity.INPUT_ID_LOW_LEVEL).getHint().toString());
		s.getEdit(APPOINT).setText("05");
		s.getEdit(WOMAN).setText("1");
		s.getEdit(ALL).setText("1");
		// 05 is appointed and one woman plus one from all is asked, so the answer lists 05, then
		// 01 and 02. After success the appointed field is cleared.
		assertEquals("排钟成功,101房:05,01,02", ok(s));
		for (String t : new String[] { "05", "01", "02" }) {
			assertEquals(Shop.PLAN, server.shop.staff(t).state);
			assertEquals("101", server.shop.staff(t).roomNo);
			assertEquals("90", server.shop.staff(t).clock.saler);
		}
		assertEquals(Shop.FREE, server.shop.staff("03").state);
		assertEquals(Shop.R_WAIT, server.shop.room("101").state);
		assertEquals("", s.getEdit(APPOINT).getText().toString());
	}

	@Test
	public void arrangeShortOfTechsBooksAndRentsTheRest() throws Exception {
		// 03 is put on a clock in room 102 before login, so appointing it below finds it taken.
		clock("03", "102", "1", "", false);
		login();
		Arrange s = open(R.id.main_btnArrange);
		fill(s, null, "101", "1-足疗60分钟", "1", null);
		s.getEdit(APPOINT).setText("03");
		s.getEdit(WOMAN).setText("3");
		s.findViewById(R.id.turn_btnOk).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Three women are asked with 03 taken, so the dialog names 03's room and a shortfall of
		// one. Nothing is arranged before confirming, as 01 is still free.
		assertEquals("03号已安排在102房\n\"女缺\":1\n\n是否继续(点选将自动预约,轮排自动开房间)?",
				shadowOf(d).getMessage().toString());
		assertEquals(Shop.FREE, server.shop.staff("01").state);
		// three requests in a row: the rest arranged, the taken tech booked, the shortfall a rent demand;
		// the idle worker is kept from waking until all three are handed out (as on a busy device)
		synchronized (field(idleWorker(), WorkThread.class, "mPauseLock")) {
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		waitUntil(() -> server.shop.rents.size() == 1 && server.shop.bookings.size() == 1
				&& server.shop.staff("05").state == Shop.PLAN);
		settle();
		assertEquals("101", server.shop.staff("01").roomNo);
		assertEquals("101", server.shop.staff("05").roomNo);
		// The arrange request carried two women, 01 and 05. The booking took 03 for room 101 and
		// set its otherState to 1, and the rent demand covers the one still short.
		assertEquals(2, server.lastRequest(101).getInt("WomanCnt"));
		Shop.Booking b = server.shop.bookings.get(0);
		assertEquals("101", b.roomNo);
		assertEquals("03", b.appointTechs);
		assertEquals(1, server.shop.staff("03").otherState);
		assertEquals(1, server.shop.rents.get(0).womanCnt);
		assertEquals("101", server.shop.rents.get(0).roomNo);
	}

	@Test
	public void arrangeChecksAndACancelledTypeWarning() throws Exception {
		sysParam("SP193", 0);
		// auto rent-room off as a shop that never set it has it: no string
		for (int i = 0; i < server.shop.sysParams.length(); i++)
			if (server.shop.sysParams.getJSONObject(i).getString("ParamKey").equals("SP274"))
				server.shop.sysParams.getJSONObject(i).put("DoubleValue", 0).put("StringValue", "");
		login();
		Arrange s = open(R.id.main_btnArrange);
		s.findViewById(R.id.turn_btnOk).performClick();
		assertError(s.getEdit(TYPE), R.string.error_isempty_tech_type);
		fill(s, null, "101", "3-全身按摩", "2", null);
		s.getEdit(APPOINT).setText("03");
		s.getEdit(ALL).setText("x");
		// A non-numeric count is refused with a message before any dialog.
		assertEquals("数字输入不正确", ok(s));
		s.getEdit(ALL).setText("");
		s.findViewById(R.id.turn_btnOk).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The typed type and the item disagree, so the screen asks before sending.
		assertEquals("技师类别和项目类别不一致,是否继续?", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Declining leaves the tech type at 1, and the next OK arranges 03 without asking again.
		assertEquals("1", s.getTechType());
		assertEquals("排钟成功,101房:03", ok(s));
		// Room 999 is unknown to the shop, and the answer says so.
		fill(s, null, "999", "1-足疗60分钟", "1", null);
		s.getEdit(ALL).setText("1");
		assertEquals("房间999不存在", ok(s));
		// a tech already arranged: with auto rent-room off the results are shown as they are
		fill(s, null, "102", "1-足疗60分钟", "1", null);
		s.getEdit(ALL).setText("");
		s.getEdit(APPOINT).setText("03");
		assertEquals("03号已安排在101房", ok(s));
	}

	@Test
	public void bookingWithAnAppointedTech() throws Exception {
		login();
		Booking s = open(R.id.main_btnBooking);
		fill(s, null, "103", "2-足疗90分钟", "1", null);
		s.getEdit(ALL).setText("x");
		assertEquals("数字输入不正确", ok(s));
		s.getEdit(ALL).setText("");
		s.findViewById(R.id.turn_btnOk).performClick();
		assertError(s.getEdit(APPOINT), R.string.error_isempty_appoint_tech);
		// the start time's dialog, cancelled, opens again on the same field
		s.getEdit(TurnActivity.INPUT_ID_FROM_TIME).performClick();
		AlertDialog time = (AlertDialog) ShadowDialog.getLatestDialog();
		time.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		s.getEdit(TurnActivity.INPUT_ID_FROM_TIME).performClick();
		assertNotSame(time, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().cancel();
		s.getEdit(APPOINT).setText("05");
		s.getEdit(TurnActivity.INPUT_ID_CUSTOMER_NAME).setText("张先生");
		s.getEdit(TurnActivity.INPUT_ID_CUSTOMER_PHONE).setText("13800000000");
		// The start time is whatever the screen put in the field, since both dialogs were
		// cancelled. The answer echoes it along with the new booking's id.
		String from = s.getEdit(TurnActivity.INPUT_ID_FROM_TIME).getText().toString();
		String answer = ok(s);
		Shop.Booking b = server.shop.bookings.get(0);
		assertEquals("预约成功,单号" + b.id + ",103房," + from, answer);
		assertEquals("05", b.appointTechs);
		assertEquals("2", b.itemNo);
		assertEquals("张先生", b.name);
		// Booking an appointed tech sets 05's otherState to 1 and marks the room booked.
		assertEquals(1, server.shop.staff("05").otherState);
		assertEquals(Shop.R_BOOK, server.shop.room("103").state);
	}

	@Test
	public void bookingListDetailSavesAndCancels() throws Exception {
		long now = server.shop.now();
		// Two bookings lie one and two hours ahead and one lies two days back. Only two rows show
		// at start, so the past one is left out.
		book("101", "05.06", now + 3600000);
		book("102", "07", now + 7200000);
		book("103", "08", now - 2 * 86400000L);
		login();
		CancleBooking list = open(R.id.main_btnCancleBooking);
		ListView lv = list.findViewById(R.id.listView);
		// The list loads asynchronously, so each row count is awaited.
		waitUntil(() -> rows(lv) == 2);
		((TextView) list.findViewById(R.id.roomNo)).setText("101");
		list.findViewById(R.id.search_button).performClick();
		waitUntil(() -> rows(lv) == 1);
		assertEquals("已到最后一条记录！", ((TextView) list.findViewById(R.id.footerTV_1)).getText().toString());
		BookingDetail d = detail(list, lv);
		// The techs stored as 05.06 are shown comma-separated.
		assertEquals("05,06", d.getEdit(APPOINT).getText().toString());
		d.getEdit(TurnActivity.INPUT_ID_FROM_TIME).setText("");
		d.findViewById(R.id.turn_btnBackup).performClick();
		assertError(d.getEdit(TurnActivity.INPUT_ID_FROM_TIME), R.string.error_isempty_from_time);
		d.getEdit(TurnActivity.INPUT_ID_FROM_TIME).setText("12-31 20:30");
		d.getEdit(TurnActivity.INPUT_ID_CUSTOMER_PHONE).setText("13900000000");
		d.getEdit(APPOINT).setText("05");
		// a count beyond int range, and a save the stand-in refuses, keep the screen open
		d.getEdit(ALL).setText("99999999999");
		assertEquals("数字输入不正确", press(d, R.id.turn_btnBackup));
		d.getEdit(ALL).setText("0");
		d.getEdit(ROOM).setText("999");
		assertEquals("房间999不存在", press(d, R.id.turn_btnBackup));
		assertFalse(d.isFinishing());
		d.getEdit(ROOM).setText("101");
		d.findViewById(R.id.turn_btnBackup).performClick();
		waitUntil(d::isFinishing);
		assertEquals("保存成功,点击查询刷新数据", ShadowToast.getTextOfLatestToast());
		Shop.Booking b = server.shop.bookings.get(0);
		// The save lands after the screen finishes, so the phone change is awaited before the
		// other fields are read.
		waitUntil(() -> b.phone.equals("13900000000"));
		assertEquals("05", b.appointTechs);
		// The typed 12-31 20:30 is stored ending in month-day 1231, hour-minute 2030 and seconds
		// 00.
		assertTrue(b.fromTime.endsWith("12312030" + "00"));
		assertEquals(1, server.shop.staff("05").otherState);
		settle();
		// Counts the requests with Cmd 207 sent so far, so that exactly one more can be expected
		// after the delete.
		long loads = server.requests().stream().filter(r -> r.optInt("Cmd") == 207).count();
		// a long press asks a room's state (128) and leaves the screen open
		BookingDetail q = detail(list, lv);
		clearPopup();
		pressCell(lookup(q, ROOM), "101");
		assertTrue(waitPopup().startsWith("101房"));
		assertFalse(q.isFinishing());
		BookingDetail del = detail(list, lv);
		// a delete the stand-in refuses (the booking gone meanwhile) keeps the screen open
		server.shop.bookings.remove(b);
		assertEquals("预约单" + b.id + "不存在", ok(del));
		assertFalse(del.isFinishing());
		server.shop.bookings.add(b);
		// With the booking back in the shop, the delete goes through.
		del.findViewById(R.id.turn_btnOk).performClick();
		waitUntil(del::isFinishing);
		assertEquals("删除成功,点击查询刷新数据", ShadowToast.getTextOfLatestToast());
		// Done once the booking is gone and exactly one more 207 request has been sent.
		waitUntil(() -> !server.shop.bookings.contains(b)
				&& server.requests().stream().filter(r -> r.optInt("Cmd") == 207).count() == loads + 1);
		// A fresh search finds nothing, and the delete has cleared 05's otherState.
		list.findViewById(R.id.search_button).performClick();
		waitUntil(() -> rows(lv) == 0);
		assertEquals("没有查到数据！如需继续查询，请更换查询条件，点击查询",
				((TextView) list.findViewById(R.id.footerTV_1)).getText().toString());
		assertEquals(0, server.shop.staff("05").otherState);
	}

	@Test
	public void changeTechHandsTheClocksOver() throws Exception {
		clock("05", "101", "1", "", false);
		clock("03", "101", "1", "", true);
		login();
		ChangeTech s = open(R.id.main_btnChangeTech);
		s.getEdit(TYPE).setText("1-足疗技师");
		s.getEdit(TurnActivity.INPUT_ID_OLD_TECH).setText("05,03");
		s.getEdit(TurnActivity.INPUT_ID_NEW_TECH).setText("01");
		// Two old techs against one new one are refused until MAN asks for one more man.
		assertEquals("原技师数量应与新技师数量一致", ok(s));
		s.getEdit(MAN).setText("1");
		// The missing new tech comes from the rotation. Each new tech takes its old one's state:
		// PLAN from 05, TURN from 03.
		assertEquals("换技师成功:05号→01号,03号→02号", ok(s));
		assertEquals(Shop.PLAN, server.shop.staff("01").state);
		assertEquals(Shop.TURN, server.shop.staff("02").state);
		assertEquals("101", server.shop.staff("02").clock.roomNo);
		assertEquals(Shop.FREE, server.shop.staff("05").state);
		assertEquals("", server.shop.staff("03").roomNo);
		s.getEdit(TYPE).setText("1-足疗技师");
		s.getEdit(TurnActivity.INPUT_ID_OLD_TECH).setText("04");
		s.getEdit(TurnActivity.INPUT_ID_NEW_TECH).setText("06");
		assertEquals("04号技师当前没有钟", ok(s));
	}

	@Test
	public void changeTechCancelledTypeWarningFreesTheScreen() throws Exception {
		sysParam("SP193", 0);
		clock("07", "201", "3", "", false);
		login();
		ChangeTech s = open(R.id.main_btnChangeTech);
		s.getEdit(TYPE).setText("1-足疗技师");
		s.getEdit(TurnActivity.INPUT_ID_OLD_TECH).setText("07");
		s.getEdit(TurnActivity.INPUT_ID_NEW_TECH).setText("01");
		s.findViewById(R.id.turn_btnOk).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("技师类别不一致,是否要继续?", shadowOf(d).getMessage().toString());
		// Declining leaves 07's clock untouched and the screen not busy, so BACK closes it.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Shop.PLAN, server.shop.staff("07").state);
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(s.isFinishing());
	}

	@Test
	public void cleanRoom() throws Exception {
		// Room 101 starts as needing cleaning. After it is cleaned, a second attempt is refused
		// because it is free.
		server.shop.room("101").state = Shop.R_CLEAN;
		login();
		CleanRoom s = open(R.id.main_btnCleanRoom);
		s.findViewById(R.id.turn_btnOk).performClick();
		assertError(s.getEdit(ROOM), R.string.error_isempty_room_no);
		s.getEdit(ROOM).setText("101");
		assertEquals("101房打扫完毕", ok(s));
		assertEquals(Shop.R_FREE, server.shop.room("101").state);
		s.getEdit(ROOM).setText("101");
		assertEquals("101房不需要打扫(空闲)", ok(s));
	}

	@Test
	public void exitClockOfAPickedTech() throws Exception {
		clock("05", "101", "2", "", true);
		login();
		ExitClock s = open(R.id.main_btnExitClock);
		s.findViewById(R.id.turn_btnOk).performClick();
		assertError(s.getEdit(TurnActivity.INPUT_ID_TECH), R.string.error_isempty_tech_no);
		// Picking tech 05 sends request 126 for it. The item lookup then holds one item, the one
		// on 05's clock.
		tap(s, TurnActivity.INPUT_ID_TECH, "05", true);
		assertEquals("05", server.lastRequest(126).getString("TechNo"));
		@SuppressWarnings("unchecked")
		List<Item> shown = (List<Item>) field(lookup(s, ITEM), lookup(s, ITEM).getClass(), "tempMList");
		assertEquals(1, shown.size());
		tap(s, ITEM, "2", false);
		assertEquals("2-足疗90分钟", s.getEdit(ITEM).getText().toString());
		// The exit is confirmed in a dialog. Afterwards 05 is free, the clock inactive and room
		// 101 uses no bed.
		assertEquals("05号技师退钟成功,101房", confirm(s, "确定退钟吗？"));
		assertEquals(Shop.FREE, server.shop.staff("05").state);
		assertFalse(server.shop.clocks.get(0).active);
		assertEquals(0, server.shop.useBed("101"));
	}

	@Test
	public void noticeToARoomGroup() throws Exception {
		login();
		Notice s = open(R.id.main_btnNotice);
		s.findViewById(R.id.turn_btnOk).performClick();
		assertError(s.getEdit(TurnActivity.INPUT_ID_ROOM_TYPE), R.string.error_isempty_type_or_room_type);
		s.getEdit(TurnActivity.INPUT_ID_ROOM_TYPE).setText("3-贵宾区");
		s.getEdit(TurnActivity.INPUT_ID_CONTENT).setText("1234");
		// 1234 is not a listed content and is refused, while 5000 is drawn as a listed entry
		// below.
		assertEquals("暂不支持自定义内容", ok(s));
		s.getEdit(TurnActivity.INPUT_ID_CONTENT).setText("5000");
		Lookup content = lookup(s, TurnActivity.INPUT_ID_CONTENT);   // the typed content is drawn checked
		assertSame(field(content, LookupContent.class, "mCheckedPic"), pictures(content).get("5000-紧急通知"));
		assertEquals("已向301,302房发送紧急通知", ok(s));
		// The notice is stored for 302 with 5000 as its remaining time, and request 133 carries
		// room type 3 as CallType.
		assertEquals(5000, server.shop.notices.get("302").get(0).remainTime);
		assertEquals("3", server.lastRequest(133).getString("CallType"));
		tap(s, ROOM, "301", false);                   // rooms picked one after another are all drawn checked
		tap(s, ROOM, "302", false);
		assertEquals("301,302", s.getEdit(ROOM).getText().toString());
		// mPicList holds the lookup's pictures by name, and both picked rooms must be drawn over
		// the same checked one.
		Object checked = ((Map<?, ?>) field(lookup(s, ROOM), LookupRoom.class, "mPicList")).get("room_blue_001");
		assertSame(checked, pictures(lookup(s, ROOM)).get("301 (0/2)"));
		assertSame(checked, pictures(lookup(s, ROOM)).get("302 (0/1)"));
	}

	/** The picture a lookup draws under each of its texts. */
	private static Map<String, Bitmap> pictures(Lookup l) {
		// The Canvas override records instead of painting. Each drawBitmap remembers the latest
		// bitmap, and each drawText maps its text to it. putIfAbsent keeps the first picture when
		// a text is drawn twice, and a text drawn before any bitmap maps to null.
		Map<String, Bitmap> m = new HashMap<String, Bitmap>();
		Bitmap[] last = new Bitmap[1];
		l.draw(new Canvas(Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				last[0] = bitmap;
			}

			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				m.putIfAbsent(text, last[0]);
			}
		});
		return m;
	}

	@Test
	public void openAndReleaseRoom() throws Exception {
		login();
		OpenRoom s = open(R.id.main_btnOpenRoom);
		// The backup button releases a room, and pressed with no room it marks the room field.
		s.findViewById(R.id.turn_btnBackup).performClick();
		assertError(s.getEdit(ROOM), R.string.error_isempty_room_no);
		s.getEdit(ROOM).setText("103");
		assertEquals("103房开房成功", ok(s));
		assertEquals(Shop.R_USED, server.shop.room("103").state);
		s.getEdit(ROOM).setText("103");
		assertEquals("103房已开房,不能开房", ok(s));
		s.getEdit(ROOM).setText("103");
		// Releasing 103 makes it free and resets its openedAt to 0.
		assertEquals("103房已解锁", press(s, R.id.turn_btnBackup));
		assertEquals(Shop.R_FREE, server.shop.room("103").state);
		assertEquals(0, server.shop.room("103").openedAt);
	}

	// ---- helpers

	/** Sets a system parameter's numbers (before login() downloads them). */
	private void sysParam(String key, double value) throws Exception {
		// Every entry with the key is changed. The string value is the integer part, so 0 gives 0
		// and 2.7 gives 2.
		for (int i = 0; i < server.shop.sysParams.length(); i++) {
			JSONObject o = server.shop.sysParams.getJSONObject(i);
			if (o.getString("ParamKey").equals(key))
				o.put("DoubleValue", value).put("StringValue", String.valueOf((int) value));
		}
	}

	/** A booking in the stand-in of item 1 for the techs ('.'-separated) in a room. */
	private void book(String room, String techs, long from) {
		// Each booking gets a fresh id from the shop, is created at the shop's now, and starts at
		// from, written through time14.
		Shop.Booking b = new Shop.Booking();
		b.id = server.shop.nextId();
		b.created = server.shop.now();
		b.fromTime = Shop.time14(from);
		b.roomNo = room;
		b.techType = "1";
		b.itemNo = "1";
		b.appointTechs = techs;
		server.shop.bookings.add(b);
	}

	private static int rows(ListView lv) {
		// The adapter's count includes the list's footer views, which are subtracted to leave data
		// rows.
		return lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	/** Taps the first row of the booking list and starts the detail screen it asks for. */
	private static BookingDetail detail(CancleBooking list, ListView lv) {
		// Clicking row 0 with its own view makes the list start the detail screen. Robolectric
		// only records the intent, so it is built into a set-up BookingDetail here.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(BookingDetail.class, intent).setup().get();
	}

	/** The pooled worker ThreadPool.getTaskThread hands out next. */
	@SuppressWarnings("unchecked")
	private static WorkThread idleWorker() throws Exception {
		// Returns the first worker in the pool's static list that is alive and suspended, failing
		// the test if there is none.
		for (WorkThread t : (List<WorkThread>) getStatic(ThreadPool.class, "mThreadList"))
			if (t.isAlive() && t.isSuspend())
				return t;
		throw new AssertionError("no idle worker");
	}
}
