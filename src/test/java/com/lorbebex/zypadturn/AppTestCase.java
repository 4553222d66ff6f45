package com.lorbebex.zypadturn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorbebex.comm.ConnectionPool;
import com.lorbebex.hurry.HurryManager;
import com.lorbebex.turn.TurnActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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
		server = ShopServer.start(0);
	}

	@After
	public void stopAll() throws Exception {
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
		config().edit().putString("CommServerAddr", "127.0.0.1").putInt("CommServerPort", server.getPort())
				.putString("CompPassword", "888888").putString("LoginUser", authority == 0 ? "" : "90")
				.putBoolean("AutoLogin", true).putBoolean("LockRoom", lockRoom)
				.putInt("PadAuthroi", authority).commit();
	}

	/** Starts the app as the launcher does. */
	protected MainActivity start() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		setStatic(TurnActivity.class, "mConfig", config());
		return main;
	}

	/** Auto-login as a manager pad that is not locked to a room: every tab and button. */
	protected MainActivity login() throws Exception {
		saveLogin(LoginManager.AUTHORI_MANAGER, false);
		start();
		waitUntil(() -> LoginManager.Instance == null);
		return main;
	}

	/** Runs the main looper until the condition holds; the answers come from worker threads. */
	protected static void waitUntil(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out; the popup says: " + popupText());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** The text the shared popup shows now. */
	protected static String popupText() throws Exception {
		TextView tv = (TextView) getStatic(Popup.class, "mTextView");
		return tv == null ? "" : tv.getText().toString();
	}

	/** Waits until the popup shows something else than the wait text, and returns it. */
	protected static String waitPopup() throws Exception {
		waitUntil(() -> {
			try {
				String s = popupText();
				return !s.isEmpty() && !s.equals("请稍后...");
			} catch (Exception e) {
				return false;
			}
		});
		return popupText();
	}

	/** A view of the main tabs, whether or not the pager has attached its page. */
	protected View tabView(int id) throws Exception {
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
		Intent intent = shadowOf(main).getNextStartedActivity();
		if (intent == null)
			fail("the button started nothing");
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Presses OK on a screen and returns the popup's answer. */
	protected static String ok(TurnActivity screen) throws Exception {
		TextView tv = (TextView) getStatic(Popup.class, "mTextView");
		if (tv != null)
			tv.setText("");
		screen.findViewById(R.id.turn_btnOk).performClick();
		return waitPopup();
	}

	/** Draws the activity's window into target/<name>.png. */
	protected static void screenshot(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	protected static Object getStatic(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
