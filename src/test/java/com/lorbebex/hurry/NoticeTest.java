/*
 * Robolectric tests of the pad's background notice threads, run against the test server. Logging
 * in starts the hurry, operation-notice and water-bar threads, and each test reads which sounds
 * that thread's player has played. spoken reads those sounds through reflection from the shadow
 * SoundPool, and speech advances the main looper until enough of them have played. Each login also
 * starts an interphone receiver on a fixed port. For that reason storage is mounted before each
 * test and the receivers' server sockets are closed after it, and the interphone test first waits
 * for the port to be free.
 */
package com.lorbebex.hurry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;

import com.lorbebex.interphone.ReceiveAudio;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.turn.tech.CallService;
import com.lorbebex.turn.tech.InterPhone;
import com.lorbebex.turn.tech.OnClock;
import com.lorbebex.util.Util;
import com.lorbebex.zypadturn.AppTestCase;
import com.lorbebex.zypadturn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.Shop;

/** The background notices: hurry pushes, the notice after an operation, water-bar notices, interphone. */
public class NoticeTest extends AppTestCase {

	/** Storage present: each login's interphone receiver then waits for calls (and closeReceivers can stop it). */
	@Before
	public void storage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Frees port 6035 as the end of the process would: each login starts a receiver that never closes it. */
	@After
	public void closeReceivers() throws Exception {
		// Thread.getAllStackTraces lists every live thread, so receivers left by any earlier login
		// in this process are found. A ReceiveAudio whose ss is still null holds no socket and is
		// skipped.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof ReceiveAudio && field(t, "ss") != null)
				((ServerSocket) field(t, "ss")).close();
	}

	/**
	 * Walks from the object's class up through its superclasses and reads the first declared field
	 * with the name, so a subclass field hides a same-named one above it. setAccessible lets
	 * private fields be read, and a name found nowhere ends in NoSuchFieldException.
	 */
	private static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return f.get(o);
				}
		throw new NoSuchFieldException(name);
	}

	/** The sounds a notice thread's player has played so far, by their PlaySound names. */
	@SuppressWarnings("unchecked")
	private static List<String> spoken(Object thread) throws Exception {
		List<String> names = new ArrayList<String>();
		// A null thread, or one whose player is not yet set, counts as having played nothing.
		Object player = thread == null ? null : field(thread, "mPlayer");
		if (player == null)
			return names;
		Map<String, Integer> sounds = (Map<String, Integer>) field(player, "mSoundMap");
		// Shadow.extract gives Robolectric's shadow of the player's SoundPool, whose playedSounds
		// list records each play in order.
		ShadowSoundPool pool = Shadow.extract((SoundPool) field(player, "mSoundPool"));
		// Each playback is turned back into a name by searching the name-to-id map. An id shared
		// by several names adds all of them, and an id in no entry adds none.
		for (ShadowSoundPool.Playback p : (List<ShadowSoundPool.Playback>) field(pool, "playedSounds"))
			for (Map.Entry<String, Integer> e : sounds.entrySet())
				if (e.getValue() == p.soundId)
					names.add(e.getKey());
		return names;
	}

	/** Runs the main looper, where the sounds are played one by one, until n have been played. */
	private static List<String> speech(Object thread, int n) throws Exception {
		// The 40-second limit is real time, and a failure reports what has been played so far.
		long end = System.currentTimeMillis() + 40000;
		while (spoken(thread).size() < n) {
			if (System.currentTimeMillis() > end)
				fail("spoken so far: " + spoken(thread));
			// Idling moves the main looper's clock on 250 ms so queued playback runs. The short
			// real sleep gives the notice thread, which runs on its own, time to queue more.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(20);
		}
		return spoken(thread);
	}

	/**
	 * Splits on single spaces, so an expected sound sequence can be written as one string.
	 */
	private static List<String> words(String s) {
		return Arrays.asList(s.split(" "));
	}

	@Test
	public void hurryPushesAreSpoken() throws Exception {
		// The pad's room (101) and NeedHurry are stored before login reads the config.
		config().edit().putString("DefaultRoomNo", "101").putBoolean("NeedHurry", true).commit();
		Shop shop = server.shop;
		Shop.Clock k = new Shop.Clock();   // tech 05 in room 101, 57 of 60 minutes gone
		k.techNo = "05";
		k.roomNo = "101";
		k.itemId = "1";
		k.minutes = 60;
		// Starting 57 minutes before the shop's now leaves 3 of the 60 minutes, the 3 spoken in
		// the first sequence below.
		k.start = shop.now() - 57 * 60000L;
		shop.clocks.add(k);
		shop.staff("05").clock = k;
		login();
		waitUntil(() -> server.lastRequest(403) != null);   // the hurry thread asks on its own schedule
		assertEquals("101", server.lastRequest(403).getString("RoomNo"));
		// getStatic reads HurryManager's private mThread, whose player is inspected.
		Object t = getStatic(HurryManager.class, "mThread");
		assertEquals(words("notify notify ninhao 0 5 hao 3 AfterMinutesTo"), speech(t, 8));
		assertTrue(k.warned);
		// Moving the shop's time offset 4 minutes on puts the clock at 61 of its 60 minutes. The
		// next seven sounds, indices 8 to 14, then announce its end instead of the minutes left.
		shop.timeOffset = 4 * 60000L;
		assertEquals(words("notify notify ninhao 0 5 hao HaveEnd"), speech(t, 15).subList(8, 15));
		// The notice queued for room 101 adds eight more sounds, indices 15 to 22.
		shop.queueNotice("101");           // an alarm notice sent to the room
		assertEquals(words("1 0 1 hao fangjian Alarm qingkuang ring"), speech(t, 23).subList(15, 23));
	}

	@Test
	public void minutesAreReadAsTheySpeak() throws Exception {
		// transNumToPlay is private, so it is reached by reflection and called on a fresh
		// HurryThread that is never started.
		Method read = HurryThread.class.getDeclaredMethod("transNumToPlay", int.class, List.class);
		read.setAccessible(true);
		// Each pair is a number and the sound names it appends to the list; 115 gives five names,
		// while 0 gives one.
		String[][] cases = { { "0", "0" }, { "15", "shi2 5" }, { "115", "1 bai3 1 shi2 5" } };
		for (String[] c : cases) {
			List<String> l = new ArrayList<String>();
			read.invoke(new HurryThread(), Integer.parseInt(c[0]), l);
			// The number is passed as the assertion message, so a failing case names itself.
			assertEquals(c[0], words(c[1]), l);
		}
	}

	@Test
	public void noticeAfterAnAcceptedOperation() throws Exception {
		login();
		OnClock s = open(R.id.main_btnOnClock);
		fill(s, "05", "101", "1-足疗60分钟", "1", "001");
		assertTrue(ok(s).startsWith("05号技师在101房上钟成功"));
		assertEquals("101", server.shop.staff("05").roomNo);
		Object t = HurryManager.getPlayNoticeThreadInstance();
		// getPlayNoticeThreadInstance returns the thread that plays operation notices, and the
		// accepted clock-on gives five sounds.
		assertEquals(words("ninhao 0 5 hao 102"), speech(t, 5));
		fill(s, "05", "101", "1-足疗60分钟", "1", "001");
		assertEquals("05号技师正在101房上钟", ok(s));
		Thread.sleep(1500);                // the thread looks for a notice every second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The repeated clock-on is refused, so after one real second and 5 s of looper time the
		// count is still the five from the first.
		assertEquals(5, spoken(t).size());
		CallService c = open(R.id.main_btnCallService);   // accepted, with no technician to name
		tap(c, TurnActivity.INPUT_ID_ROOM, "101", false);
		tap(c, TurnActivity.INPUT_ID_SERVICE, "1", false);
		assertEquals("101房呼叫服务(加水)已通知", ok(c));
		Thread.sleep(1500);
		// Checking the count only after the thread is sleeping again ensures it has already looked
		// at the call-service notice.
		waitUntil(() -> ((Thread) t).getState() == Thread.State.TIMED_WAITING);   // dropped: back to its 1 s sleep
		assertEquals(5, spoken(t).size());
	}

	@Test
	public void waterBarNoticesAfterARestart() throws Exception {
		// With WaterBar stored before login, the main tab's water-bar box comes up checked and its
		// notice thread is set.
		config().edit().putBoolean("WaterBar", true).commit();
		server.shop.beEvents.add(new Shop.BeEvent("B", "101"));   // goods bought and exchanged meanwhile
		server.shop.beEvents.add(new Shop.BeEvent("E", "203"));
		login();
		assertTrue(((CheckBox) tabView(R.id.main_chkWaterBar)).isChecked());
		Object t = getStatic(HurryManager.class, "wbnoticeThread");
		// Both queued events are spoken in the order added, five sounds each. Afterwards the
		// shop's event list is empty, so both were taken.
		assertEquals(words("notify 1 0 1 buygoods notify 2 0 3 eegoods"), speech(t, 10));
		assertTrue(server.shop.beEvents.isEmpty());
	}

	/** Waits until no other process (any logged-in pad's receiver) holds the interphone port. */
	private static void waitForPort() throws Exception {
		// Tries to bind the port itself; success means it is free, and try-with-resources closes
		// the probe at once. The 121st failed bind, after 120 waits of 500 ms (60 s), rethrows.
		for (int i = 0;; i++) {
			try (ServerSocket probe = new ServerSocket(InterPhone.RECORD_PORT)) {
				return;
			} catch (BindException e) {
				if (i == 120)
					throw e;
				Thread.sleep(500);
			}
		}
	}

	@Test
	public void interphoneStreamsToThePadInTheRoom() throws Exception {
		// Loopback makes the address this pad reports point back to this same process.
		setStatic(Util.class, "mLoaclIP", "127.0.0.1");   // the address this pad reports in its Cmd 0
		config().edit().putString("DefaultRoomNo", "101").commit();
		AtomicInteger sent = new AtomicInteger();
		// The fake microphone sleeps 10 ms per read so recording is paced. It fills each buffer
		// with 7 so every played byte can be checked, and adds each read size to sent.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
				Arrays.fill(data, offset, offset + size, (byte) 7);
				sent.addAndGet(size);
				return size;
			}
		});
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		// Every buffer written to any AudioTrack is appended to played.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
		waitForPort();
		// The port must already be free here, because login starts this pad's own receiver on it.
		login();
		InterPhone s = open(R.id.main_btnInterPhone);
		Button talk = (Button) s.findViewById(R.id.turn_btnOk);
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("999");    // no pad there: no such room either
		assertEquals("无法连接该房间,\n请检查该房间设备是否登陆排钟系统", ok(s));
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("101");
		talk.performClick();
		// More than 4000 recorded bytes shows the stream is running before its request and label
		// are checked.
		waitUntil(() -> sent.get() > 4000);
		assertEquals("101", server.lastRequest(137).getString("RoomNo"));
		assertTrue(talk.getText().toString().startsWith("发"));
		assertFalse(s.isInPosting());                            // BACK works while talking
		// A second press ends the talk and restores the label.
		talk.performClick();
		assertEquals("开始讲话", talk.getText().toString());
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(s.isFinishing());
		// Playback lags recording, so the test waits for played to reach sent, then requires exact
		// equality and every byte to be the 7 written.
		waitUntil(() -> played.size() > 0 && played.size() >= sent.get());
		assertEquals(sent.get(), played.size());   // only the bytes received
		for (byte b : played.toByteArray())
			assertEquals(7, b);
	}
}
