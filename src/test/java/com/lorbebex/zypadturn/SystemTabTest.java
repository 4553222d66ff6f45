/*
 * Checks the system tab's switches and edits after a real login, then follows each into its
 * effects: SharedPreferences and the Util getters, requests the server recorded under their codes,
 * the shop's room data, HurryManager's static threads, launcher broadcasts and files under
 * Define.ApkFilePath. Several tests read or reset private statics by reflection, because state
 * such as the notice threads and NFCFunActivity.OPEN_NFC lives on across tests in the same JVM.
 * Popup answers are awaited with clearPopup and then waitPopup, so an earlier answer is not taken
 * for the new one.
 */
package com.lorbebex.zypadturn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.lorbebex.hurry.HurryManager;
import com.lorbebex.hurry.WaterBarNoticeThread;
import com.lorbebex.lookup.LookupTech;
import com.lorbebex.turn.NFCFunActivity;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.turn.system.ChangeRoomPass;
import com.lorbebex.turn.tech.OnClock;
import com.lorbebex.util.Define;
import com.lorbebex.util.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.Shop;

/** The system tab's settings, the update check at login and a card swiped on a screen. */
public class SystemTabTest extends AppTestCase {

	private EditText roomEdit() throws Exception {
		return (EditText) tabView(R.id.main_edtDefaultRoomNo);
	}

	/** Types the room password into the dialog the modify button opened and confirms it. */
	private static void roomPassword(String pass) throws Exception {
		// The latest dialog is the one the modify button just opened; its title shows it is the
		// room password prompt.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请输入房间密码", shadowOf(d).getTitle().toString());
		((EditText) shadowOf(d).getView()).setText(pass);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void defaultRoomNo() throws Exception {
		login();
		Button modify = (Button) tabView(R.id.main_btnModifyDefaultRoomNo);
		// The field is locked until modify is pressed, and the same button then turns into the
		// confirm button.
		assertFalse(roomEdit().isEnabled());
		modify.performClick();
		assertTrue(roomEdit().isEnabled());
		assertEquals("确定", modify.getText().toString());
		roomEdit().setText("102");
		modify.performClick();
		// The change is only saved on the pad: the toast, Util and the saved settings all give the
		// new room.
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("102", Util.getDefaultRoomNo());
		assertEquals("102", config().getString("DefaultRoomNo", ""));
		assertFalse(roomEdit().isEnabled());
		assertEquals(main.getString(R.string.action_modify), modify.getText().toString());
		// No request 122 was sent, because on an unlocked pad the default room changes without a
		// room password check.
		assertNull(server.lastRequest(122));
	}

	@Test
	public void defaultRoomNoOnALockedPadNeedsTheRoomPassword() throws Exception {
		// Saved before login, so that the locked pad starts with room 301 as its default.
		config().edit().putString("DefaultRoomNo", "301").commit();
		login(LoginManager.AUTHORI_MANAGER, true);
		// On a locked pad the default tech type row is hidden.
		assertEquals(View.GONE, tabView(R.id.system_relative_default_tech_type).getVisibility());
		Button modify = (Button) tabView(R.id.main_btnModifyDefaultRoomNo);
		modify.performClick();
		// Cleared before the password is sent, so that waitPopup returns this answer and not an
		// older text.
		clearPopup();
		roomPassword("1234");
		// The message names room 301, the saved default, and the field stays locked.
		assertEquals("房间301密码错误", waitPopup());
		assertFalse(roomEdit().isEnabled());
		// The check goes as request 122 with CHECKROOMPASS in place of a new password, so the
		// room's password is only checked.
		assertEquals("CHECKROOMPASS", server.lastRequest(122).getString("NewRoomPass"));
		modify.performClick();
		roomPassword("3010");
		// The field unlocks only after the server's answer, so the test waits for the label to
		// change.
		waitUntil(() -> modify.getText().toString().equals("确定"));
		assertTrue(roomEdit().isEnabled());
		// A right password leaves the room's stored password as it was.
		assertEquals("3010", server.shop.room("301").password);
		roomEdit().setText("302");
		modify.performClick();
		assertEquals("302", Util.getDefaultRoomNo());
	}

	@Test
	public void defaultTechType() throws Exception {
		login();
		Button modify = (Button) tabView(R.id.main_btnModifyDefaultTechType);
		EditText edt = (EditText) tabView(R.id.main_edtDefaultTechType);
		modify.performClick();
		assertTrue(edt.isEnabled());
		edt.setText("2");
		modify.performClick();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", Util.getDefaultTechType());
		assertEquals("2", config().getString("DefaultTechType", ""));
		assertFalse(edt.isEnabled());
		OnClock s = open(R.id.main_btnOnClock);      // a screen opens with that type, its techs shown
		assertEquals("2", s.getEdit(TurnActivity.INPUT_ID_TECH_TYPE).getText().toString());
		// The tech lookup of a screen opened after the change also filters on the new type.
		assertEquals("2", field(lookup(s, TurnActivity.INPUT_ID_TECH), LookupTech.class, "mCheckedTechType"));
	}

	@Test
	public void changeRoomPassword() throws Exception {
		login();
		ChangeRoomPass s = open(R.id.main_btnChangeRoomPas);
		s.findViewById(R.id.turn_btnOk).performClick();
		// An empty room is refused on its field before anything is sent.
		assertError(s.getEdit(TurnActivity.INPUT_ID_ROOM), R.string.error_isempty_room_no);
		// For both password fields, focusing and then pressing the keyboard button must keep the
		// text masked.
		for (int id : new int[] { TurnActivity.INPUT_ID_OLD_PASS, TurnActivity.INPUT_ID_NEW_PASS }) {
			s.getEdit(id).requestFocus();
			assertTrue(s.getEdit(id).isFocused());
			assertTrue(s.getEdit(id).getTransformationMethod() instanceof PasswordTransformationMethod);   // drawn masked
			s.findViewById(R.id.turn_btnKeyboard).performClick();   // the way to type letters there
			assertTrue(s.getEdit(id).getTransformationMethod() instanceof PasswordTransformationMethod);
		}
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("101");
		s.getEdit(TurnActivity.INPUT_ID_OLD_PASS).setText("0000");
		s.getEdit(TurnActivity.INPUT_ID_NEW_PASS).setText("5678");
		// A wrong old password changes nothing in the shop: room 101 keeps 1234.
		assertEquals("房间101密码错误", ok(s));
		assertEquals("1234", server.shop.room("101").password);
		s.getEdit(TurnActivity.INPUT_ID_OLD_PASS).setText("1234");
		clearPopup();
		s.findViewById(R.id.turn_btnOk).performClick();
		((View) getStatic(Popup.class, "mLayout")).performClick();   // a tap does not close the wait
		// The wait window is still showing after that tap, until the answer comes.
		assertTrue(((PopupWindow) getStatic(Popup.class, "mWaitWindow")).isShowing());
		assertEquals("101房密码修改成功", waitPopup());
		assertEquals("5678", server.shop.room("101").password);
		// After success the old password field is emptied.
		assertEquals("", s.getEdit(TurnActivity.INPUT_ID_OLD_PASS).getText().toString());
	}

	@Test
	public void hurryAndWaterBarSwitches() throws Exception {
		// The default room is 101, so the hurry requests must carry that room.
		config().edit().putString("DefaultRoomNo", "101").commit();
		login();
		CheckBox hurry = (CheckBox) tabView(R.id.main_chkOnOffHurry);
		CheckBox waterBar = (CheckBox) tabView(R.id.main_chkWaterBar);
		// Hurry is off at login, so no hurry thread exists yet.
		assertNull(getStatic(HurryManager.class, "mThread"));
		// The current notice thread is kept here, so the test can see that ticking hurry ends it.
		Thread notice = (Thread) getStatic(HurryManager.class, "noticeThread");
		hurry.performClick();
		waitUntil(() -> !notice.isAlive());        // started again by the refresh, the old one ends
		assertTrue(Util.isNeedHurry());
		assertTrue(config().getBoolean("NeedHurry", false));
		assertNotNull(getStatic(HurryManager.class, "mThread"));
		// Hurry polls with request 403, naming the pad's default room.
		waitUntil(() -> server.lastRequest(403) != null);
		assertEquals("101", server.lastRequest(403).getString("RoomNo"));
		waterBar.performClick();
		assertTrue(config().getBoolean("WaterBar", false));
		assertEquals(true, getStatic(WaterBarNoticeThread.class, "bPlay"));
		// Ticking water bar sets its static play flag and starts requests under code 216.
		waitUntil(() -> server.lastRequest(216) != null);
		hurry.performClick();
		waterBar.performClick();
		assertFalse(Util.isNeedHurry());
		assertFalse(Util.isWaterBar());
		assertEquals(false, getStatic(WaterBarNoticeThread.class, "bPlay"));
		// Unticking both clears the settings and the play flag, and drops the hurry thread.
		assertNull(getStatic(HurryManager.class, "mThread"));
	}

	@Test
	public void tickingWaterBarStartsItsNoticesAtOnce() throws Exception {
		setStatic(HurryManager.class, "wbnoticeThread", null);   // as in a new process
		login();                                   // hurry off: nothing else is started
		CheckBox waterBar = (CheckBox) tabView(R.id.main_chkWaterBar);
		waterBar.performClick();
		waitUntil(() -> server.lastRequest(216) != null);
		// The water bar thread created by the first tick, kept to check that it is reused.
		Thread t = (Thread) getStatic(HurryManager.class, "wbnoticeThread");
		waterBar.performClick();
		waitUntil(() -> t.getState() == Thread.State.WAITING);   // parked after its pause
		// The last 216 request is kept so that a newer one can be told apart by identity.
		JSONObject last = server.lastRequest(216);
		waterBar.performClick();
		waitUntil(() -> server.lastRequest(216) != last);
		// Ticking again wakes the same parked thread instead of starting another one.
		assertSame(t, getStatic(HurryManager.class, "wbnoticeThread"));
	}

	/** A launcher's shortcut table that holds a shortcut titled with the app's name. */
	public static class Launcher extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			if ("title=?".equals(selection) && args[0].equals(getContext().getString(R.string.app_name)))
				c.addRow(new Object[] { args[0] });
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true makes the provider usable once it is registered; the writing methods
			// do nothing.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private List<Intent> shortcutBroadcasts() {
		// Only INSTALL_SHORTCUT broadcasts are kept, out of all the broadcasts the application
		// sent.
		List<Intent> l = new ArrayList<Intent>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()))
				l.add(i);
		return l;
	}

	@Test
	public void createShortcutUnlessTheLauncherHasOne() throws Exception {
		login();
		tabView(R.id.main_btnCreateShortCut).performClick();
		// With no launcher provider registered, the first click sends the install broadcast.
		Intent b = shortcutBroadcasts().get(0);
		assertEquals(main.getString(R.string.app_name), b.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = b.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(main.getResources().getResourceName(R.drawable.app_logo), icon.resourceName);
		Intent start = b.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
		// Now registered under that authority, the query finds the shortcut, so the second click
		// sends nothing and the count stays 1.
		Robolectric.setupContentProvider(Launcher.class, "com.android.launcher.settings");
		tabView(R.id.main_btnCreateShortCut).performClick();
		assertEquals(1, shortcutBroadcasts().size());
	}

	@Test
	public void updateCheckAtLoginWritesAndInstallsANewerVersion() throws Exception {
		File pkg = File.createTempFile("update", ".apk");
		// The bytes run through i cast to byte, so a truncated or reordered copy fails the array
		// comparison.
		byte[] bytes = new byte[10000];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) i;
		Files.write(pkg.toPath(), bytes);
		// The server offers version 2, and the app reports version 1 in request 2.
		server.shop.versionCode = 2;
		server.shop.versionFileName = "zypadturn-2.apk";
		server.shop.versionPackage = pkg.getPath();
		login();
		assertEquals(1, server.lastRequest(2).getInt("VersionCode"));
		File apk = new File(Define.ApkFilePath, "zypadturn-2.apk");
		assertArrayEquals(bytes, Files.readAllBytes(apk.toPath()));
		// After writing the file, the app starts a view intent for it with the package archive
		// type.
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void updateRefusesAFileNameOutsideItsFolder() throws Exception {
		server.shop.versionCode = 2;
		// The offered file name starts with "../", which would reach above the apk folder.
		server.shop.versionFileName = "../zypadturn-2.apk";
		server.shop.versionPackage = "stubs/shop.json";
		login();
		assertNotNull(server.lastRequest(2));
		// Nothing is written one level above the folder, and no install is started.
		assertFalse(new File(Define.ApkFilePath, "../zypadturn-2.apk").exists());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void nfcCardSelectsItsStaffOnAScreen() throws Exception {
		// Staff 08 is put on a running clock in room 102 before login, so the screen has a clock
		// to load.
		clock("08", "102", "1", "", true);
		login();
		// The package manager reports NFC, so the screen can use it.
		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		NFCFunActivity.OPEN_NFC = true;   // as in a new process: an earlier screen found no adapter
		OnClock s = open(R.id.main_btnOnClock);
		// The screen takes the tag's id to staff 08, then loads that staff's clock.
		s.onNewIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID,
				new byte[] { 0, 1, (byte) 0x86, (byte) 0xa8 }));   // card 0000100008, staff 08's
		// Loading the clock is a request, so settle waits for it before the fields are read.
		settle();
		assertEquals("08", s.getEdit(TurnActivity.INPUT_ID_TECH).getText().toString());
		assertEquals("102", s.getEdit(TurnActivity.INPUT_ID_ROOM).getText().toString());   // its clock loaded
		// An id that matches no card.
		s.onNewIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID,
				new byte[] { 1, 2, 3, 5 }));
		// The popup text is read right away, without settle.
		assertEquals("该卡号不存在", popupText());
	}
}
