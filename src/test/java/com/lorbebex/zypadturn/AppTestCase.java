package com.lorbebex.zypadturn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorbebex.comm.ConnectionPool;
import com.lorbebex.hurry.HurryManager;
import com.lorbebex.lookup.Lookup;
import com.lorbebex.turn.TurnActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.Shop;
import stubs.ShopServer;

/**
 * Base of the app's tests: a stand-in shop server per test, the real MainActivity, the real login
 * against the stand-in, and the helpers to wait for the worker threads' answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public abstract class AppTestCase {
	protected ShopServer server;
	protected MainActivity main;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, so every test gets its own server; saveLogin
		// reads the port back from server.getPort().
		server = ShopServer.start(0);
	}

	@After
	public void stopAll() throws Exception {
		// The pool, the hurry manager and LoginManager.Instance are static and outlive the
		// activity in this JVM. They are reset here so the next test starts as a new process
		// would.
		ConnectionPool.disconnect();
		HurryManager.free();
		server.close();
		LoginManager.Instance = null;
	}

	protected SharedPreferences config() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Config", Activity.MODE_PRIVATE);
	}

	/** The settings a login leaves, pointing at the stand-in (authority: LoginManager.AUTHORI_*). */
	protected void saveLogin(int authority, boolean lockRoom) {
		// An authority of 0 saves an empty LoginUser and any other authority saves "90". These
		// keys are the ones the app reads; LoginTest finds PadAuthroi and CommServerPort written
		// back after a login.
		config().edit().putString("CommServerAddr", "127.0.0.1").putInt("CommServerPort", server.getPort())
				.putString("CompPassword", "888888").putString("LoginUser", authority == 0 ? "" : "90")
				.putBoolean("AutoLogin", true).putBoolean("LockRoom", lockRoom)
				.putInt("PadAuthroi", authority).commit();
	}

	/** Starts the app as the launcher does. */
	protected MainActivity start() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// TurnActivity keeps its preferences in a static field. Pointing that field at this Config
		// means the screens read the settings the test saved.
		setStatic(TurnActivity.class, "mConfig", config());
		return main;
	}

	/** Auto-login as a manager pad that is not locked to a room: every tab and button. */
	protected MainActivity login() throws Exception {
		return login(LoginManager.AUTHORI_MANAGER, false);
	}

	/** Auto-login with these settings (authority: LoginManager.AUTHORI_*). */
	protected MainActivity login(int authority, boolean lockRoom) throws Exception {
		saveLogin(authority, lockRoom);
		start();
		// Instance turning null is the sign that the login ended on the main tabs. A failed login
		// leaves it set, and this wait then times out showing the popup's text.
		waitUntil(() -> LoginManager.Instance == null);
		return main;
	}

	/** Runs the main looper until the condition holds; the answers come from worker threads. */
	protected static void waitUntil(BooleanSupplier condition) throws Exception {
		// The limit is 30 s of wall time. On timeout the failure message carries the popup's text,
		// which holds the server's answer if there was one.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out; the popup says: " + popupText());
			// Both steps are needed. idleFor moves the paused main looper's clock on, so posted
			// and delayed messages run. The sleep gives the worker threads real time to answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** The error that a screen's own check set on a field: that string resource's text. */
	protected static void assertError(TextView field, int stringId) {
		// String.valueOf turns a missing error into "null", so a field without an error fails the
		// comparison instead of throwing.
		assertEquals(field.getContext().getString(stringId), String.valueOf(field.getError()));
	}

	/** The text the shared popup shows now. */
	protected static String popupText() throws Exception {
		TextView tv = (TextView) getStatic(Popup.class, "mTextView");
		// The static stays null until some popup has been made, and that case reads as empty text.
		return tv == null ? "" : tv.getText().toString();
	}

	/** Empties the popup's text, so that the next answer is not taken for the last one. */
	protected static void clearPopup() throws Exception {
		TextView tv = (TextView) getStatic(Popup.class, "mTextView");
		if (tv != null)
			tv.setText("");
	}

	/** Waits until the popup shows something else than the wait text, and returns it. */
	protected static String waitPopup() throws Exception {
		waitUntil(() -> {
			try {
				String s = popupText();
				// Empty text means cleared and not yet answered. The wait text means the request
				// is still pending.
				return !s.isEmpty() && !s.equals("请稍后...");
			} catch (Exception e) {
				return false;
			}
		});
		return popupText();
	}

	/** A view of the main tabs, whether or not the pager has attached its page. */
	protected View tabView(int id) throws Exception {
		// The fields are read directly because a page the pager has not attached is not found by
		// the activity's findViewById. The first page holding the id wins.
		for (String page : new String[] { "mAdminView", "mTechView", "mQueryView", "mManageView", "mSystemView" }) {
			Field f = MainActivity.class.getDeclaredField(page);
			f.setAccessible(true);
			View v = ((View) f.get(main)).findViewById(id);
			if (v != null)
				return v;
		}
		throw new AssertionError("no such view on the main tabs");
	}

	/** Clicks a main-tab button and starts the screen it asks for. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(int buttonId) throws Exception {
		tabView(buttonId).performClick();
		// getNextStartedActivity takes the intent off the queue, so a second call returns the next
		// one or null.
		Intent intent = shadowOf(main).getNextStartedActivity();
		if (intent == null)
			fail("the button started nothing");
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// Robolectric does not start activities from intents, so the screen is built here from the
		// same intent.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits until no request is pending (the wait popup is gone or shows an answer). */
	protected static void settle() throws Exception {
		waitUntil(() -> {
			try {
				PopupWindow w = (PopupWindow) getStatic(Popup.class, "mWaitWindow");
				ProgressBar p = (ProgressBar) getStatic(Popup.class, "progressBar");
				// A request is pending only while the window shows with its progress bar visible.
				// A shown window with the bar hidden already carries an answer.
				return w == null || !w.isShowing() || p.getVisibility() != View.VISIBLE;
			} catch (Exception e) {
				return false;
			}
		});
	}

	/** Clicks a button of a screen and returns the popup's answer. */
	protected static String press(Activity screen, int buttonId) throws Exception {
		clearPopup();
		screen.findViewById(buttonId).performClick();
		return waitPopup();
	}

	/** Presses OK on a screen and returns the popup's answer. */
	protected static String ok(TurnActivity screen) throws Exception {
		return press(screen, R.id.turn_btnOk);
	}

	/** Confirms the latest dialog (checking its text unless null) and returns the popup's answer. */
	protected static String confirm(String text) throws Exception {
		clearPopup();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null)
			assertEquals(text, shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return waitPopup();
	}

	/** Presses OK on a screen, confirms the dialog it opens (checking its text unless null), returns the answer. */
	protected static String confirm(TurnActivity screen, String text) throws Exception {
		// There is no clearPopup here because confirm(text) clears the popup before pressing the
		// dialog's button.
		screen.findViewById(R.id.turn_btnOk).performClick();
		return confirm(text);
	}

	/** Types the on-clock fields (null: left as it is, or the screen has no such field). */
	protected static void fill(TurnActivity s, String tech, String room, String item, String type, String key) {
		// Room, item and type are always written. Only tech and key may be null.
		if (tech != null)
			s.getEdit(TurnActivity.INPUT_ID_TECH).setText(tech);
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText(room);
		s.getEdit(TurnActivity.INPUT_ID_ITEM).setText(item);
		s.getEdit(TurnActivity.INPUT_ID_TECH_TYPE).setText(type);
		if (key != null)
			s.getEdit(TurnActivity.INPUT_ID_KEY_NO).setText(key);
	}

	/** Presses the add button, last in the input column. */
	protected static void addRow(TurnActivity s) {
		// This relies on the add button staying the last child of the input column.
		s.getInputView().getChildAt(s.getInputView().getChildCount() - 1).performClick();
	}

	// ---- lookup pages

	/** The lookup with that id on a screen. */
	@SuppressWarnings("unchecked")
	protected static Lookup lookup(TurnActivity s, int id) throws Exception {
		for (Lookup l : (List<Lookup>) field(s, TurnActivity.class, "mLookups"))
			if (l.getLookupId() == id)
				return l;
		throw new AssertionError("no lookup " + id);
	}

	/** The page around the lookup with that id (its filters are on it). */
	@SuppressWarnings("unchecked")
	protected static View page(TurnActivity s, int id) throws Exception {
		for (View v : (List<View>) field(s, TurnActivity.class, "mViews"))
			if (v.getTag().equals(id))
				return v;
		throw new AssertionError("no page " + id);
	}

	/** Taps a navigation button. */
	@SuppressWarnings("unchecked")
	protected static void nav(TurnActivity s, int id) throws Exception {
		// Every button carrying that tag is clicked. The idle afterwards applies the page switch
		// before anything reads the page.
		for (View b : (List<View>) field(s, TurnActivity.class, "mNavButtons"))
			if (b.getTag().equals(id))
				b.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens a lookup page, taps its "全部" filter if asked, then taps the cell of the object with
	 * that Id (a touch down found by pressCell, a touch up) and waits for any request it sends.
	 */
	protected static void tap(TurnActivity s, int id, String objId, boolean all) throws Exception {
		nav(s, id);
		if (all)
			page(s, id).findViewById(2).performClick();
		Lookup l = lookup(s, id);
		PointF p = pressCell(l, objId);
		// The up event lands where pressCell left the finger down, which completes the tap on that
		// cell.
		l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
		settle();
	}

	/**
	 * Puts a finger down on one cell of a lookup after another (the lookups find the pressed cell while
	 * drawing) until it is on the object with that Id; leaves it down there and returns where.
	 */
	protected static PointF pressCell(Lookup l, String objId) throws Exception {
		// Before layout the lookup may report size 0. It then falls back to the configured
		// 1280×800 screen, and the height never goes below 800.
		int w = l.getWidth() > 0 ? l.getWidth() : 1280, h = Math.max(l.getHeight(), 800);
		Canvas canvas = new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
		// The probes start 6 px in and step 40 px across and 20 px down. At 1280×800 that is 32
		// columns × 40 rows = 1280 probes.
		for (int y = 6; y < h; y += 20)
			for (int x = 6; x < w; x += 40) {
				l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
				// Drawing is what sets mPressedObject for the point that is down, so the draw must
				// come after the down event.
				l.draw(canvas);
				Object o = field(l, Lookup.class, "mPressedObject");
				// getId is found by reflection, so any pressed object with a public getId
				// returning the Id string matches.
				if (o != null && objId.equals(o.getClass().getMethod("getId").invoke(o)))
					return new PointF(x, y);
				// Cancel releases a cell that did not match before the next probe goes down.
				l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, x, y, 0));
			}
		throw new AssertionError("no " + objId + " on page " + l.getLookupId());
	}

	// ---- state set straight in the stand-in's shop

	/**
	 * Puts a tech on a clock of an item in the stand-in, running (as 102 leaves it: the room opened,
	 * the key card issued) or arranged (as 101 leaves it); key "" for none.
	 */
	protected Shop.Clock clock(String tech, String room, String item, String key, boolean running) {
		Shop shop = server.shop;
		// The lock is held for the whole change, so anything else locking the shop sees staff,
		// room and key card updated together.
		synchronized (shop) {
			Shop.Staff f = shop.staff(tech);
			Shop.Item i = shop.item(item);
			Shop.Clock k = new Shop.Clock();
			k.id = shop.nextId();
			k.techNo = tech;
			k.roomNo = room;
			k.itemId = item;
			k.techType = i.techType;
			k.minutes = i.time;
			k.price = i.price;
			k.keyCardNo = key;
			k.kind = running ? Shop.TURN : Shop.PLAN;
			// An arranged clock has no start time and keeps 0.
			k.start = running ? shop.now() : 0;
			shop.clocks.add(k);
			f.clock = k;
			f.state = k.kind;
			f.roomNo = room;
			Shop.Room r = shop.room(room);
			// A running clock leaves the room in use and stamps when it opened. An arranged clock
			// leaves the room waiting.
			r.state = running ? Shop.R_USED : Shop.R_WAIT;
			if (running)
				r.openedAt = k.start;
			// An empty key means no card is touched. A null key throws here.
			if (!key.isEmpty()) {
				Shop.KeyCard c = shop.keyCard(key);
				c.state = Shop.K_BUSY;
				c.roomNo = room;
				c.beginTime = Shop.timeText(k.start);
			}
			return k;
		}
	}

	/** Draws the activity's window into target/<name>.png. */
	protected static void screenshot(Activity activity, String name) throws Exception {
		// The idle lets pending layout run first. A decor of width or height 0 would make
		// createBitmap throw.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** A field of o (null: a static field) as cls declares it. */
	protected static Object field(Object o, Class<?> cls, String name) throws Exception {
		// getDeclaredField finds only fields declared by cls itself, not inherited ones. That is
		// why the class is passed apart from the object.
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	protected static Object getStatic(Class<?> cls, String name) throws Exception {
		return field(null, cls, name);
	}

	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
