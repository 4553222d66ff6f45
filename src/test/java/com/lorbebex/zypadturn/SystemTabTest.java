package com.lorbebex.zypadturn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorbebex.hurry.HurryManager;
import com.lorbebex.hurry.WaterBarNoticeThread;
import com.lorbebex.turn.NFCFunActivity;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.turn.query.QueryTechState;
import com.lorbebex.turn.system.ChangeRoomPass;
import com.lorbebex.util.Define;
import com.lorbebex.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.Shop;

/** The system tab's settings, the update check at login and a card swiped on a screen. */
public class SystemTabTest extends AppTestCase {

	private EditText roomEdit() throws Exception {
		return (EditText) tabView(R.id.main_edtDefaultRoomNo);
	}

	/** Types the room password into the dialog the modify button opened and confirms it. */
	private static void roomPassword(String pass) throws Exception {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请输入房间密码", shadowOf(d).getTitle().toString());
		((EditText) shadowOf(d).getView()).setText(pass);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void defaultRoomNo() throws Exception {
		login();
		Button modify = (Button) tabView(R.id.main_btnModifyDefaultRoomNo);
		assertFalse(roomEdit().isEnabled());
		modify.performClick();
		assertTrue(roomEdit().isEnabled());
		assertEquals("确定", modify.getText().toString());
		roomEdit().setText("102");
		modify.performClick();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("102", Util.getDefaultRoomNo());
		assertEquals("102", config().getString("DefaultRoomNo", ""));
		assertFalse(roomEdit().isEnabled());
		assertEquals(main.getString(R.string.action_modify), modify.getText().toString());
		assertNull(server.lastRequest(122));
	}

	@Test
	public void defaultRoomNoOnALockedPadNeedsTheRoomPassword() throws Exception {
		config().edit().putString("DefaultRoomNo", "301").commit();
		login(LoginManager.AUTHORI_MANAGER, true);
		assertEquals(View.GONE, tabView(R.id.system_relative_default_tech_type).getVisibility());
		Button modify = (Button) tabView(R.id.main_btnModifyDefaultRoomNo);
		modify.performClick();
		clearPopup();
		roomPassword("1234");
		assertEquals("房间301密码错误", waitPopup());
		assertFalse(roomEdit().isEnabled());
		assertEquals("CHECKROOMPASS", server.lastRequest(122).getString("NewRoomPass"));
		modify.performClick();
		roomPassword("3010");
		waitUntil(() -> modify.getText().toString().equals("确定"));
		assertTrue(roomEdit().isEnabled());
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
	}

	@Test
	public void changeRoomPassword() throws Exception {
		login();
		ChangeRoomPass s = open(R.id.main_btnChangeRoomPas);
		s.findViewById(R.id.turn_btnOk).performClick();
		assertError(s.getEdit(TurnActivity.INPUT_ID_ROOM), R.string.error_isempty_room_no);
		s.getEdit(TurnActivity.INPUT_ID_ROOM).setText("101");
		s.getEdit(TurnActivity.INPUT_ID_OLD_PASS).setText("0000");
		s.getEdit(TurnActivity.INPUT_ID_NEW_PASS).setText("5678");
		assertEquals("房间101密码错误", ok(s));
		assertEquals("1234", server.shop.room("101").password);
		s.getEdit(TurnActivity.INPUT_ID_OLD_PASS).setText("1234");
		assertEquals("101房密码修改成功", ok(s));
		assertEquals("5678", server.shop.room("101").password);
		assertEquals("", s.getEdit(TurnActivity.INPUT_ID_OLD_PASS).getText().toString());
	}

	@Test
	public void hurryAndWaterBarSwitches() throws Exception {
		config().edit().putString("DefaultRoomNo", "101").commit();
		login();
		CheckBox hurry = (CheckBox) tabView(R.id.main_chkOnOffHurry);
		CheckBox waterBar = (CheckBox) tabView(R.id.main_chkWaterBar);
		assertNull(getStatic(HurryManager.class, "mThread"));
		hurry.performClick();
		assertTrue(Util.isNeedHurry());
		assertTrue(config().getBoolean("NeedHurry", false));
		assertNotNull(getStatic(HurryManager.class, "mThread"));
		waitUntil(() -> server.lastRequest(403) != null);
		assertEquals("101", server.lastRequest(403).getString("RoomNo"));
		waterBar.performClick();
		assertTrue(config().getBoolean("WaterBar", false));
		assertEquals(true, getStatic(WaterBarNoticeThread.class, "bPlay"));
		waitUntil(() -> server.lastRequest(216) != null);
		hurry.performClick();
		waterBar.performClick();
		assertFalse(Util.isNeedHurry());
		assertFalse(Util.isWaterBar());
		assertEquals(false, getStatic(WaterBarNoticeThread.class, "bPlay"));
		assertNull(getStatic(HurryManager.class, "mThread"));
	}

	@Test
	public void updateCheckAtLoginWritesAndInstallsANewerVersion() throws Exception {
		File pkg = File.createTempFile("update", ".apk");
		byte[] bytes = new byte[10000];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) i;
		Files.write(pkg.toPath(), bytes);
		server.shop.versionCode = 2;
		server.shop.versionFileName = "zypadturn-2.apk";
		server.shop.versionPackage = pkg.getPath();
		login();
		assertEquals(1, server.lastRequest(2).getInt("VersionCode"));
		File apk = new File(Define.ApkFilePath, "zypadturn-2.apk");
		assertArrayEquals(bytes, Files.readAllBytes(apk.toPath()));
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void updateRefusesAFileNameOutsideItsFolder() throws Exception {
		server.shop.versionCode = 2;
		server.shop.versionFileName = "../zypadturn-2.apk";
		server.shop.versionPackage = "stubs/shop.json";
		login();
		assertNotNull(server.lastRequest(2));
		assertFalse(new File(Define.ApkFilePath, "../zypadturn-2.apk").exists());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void nfcCardSelectsTheTechOnAScreen() throws Exception {
		Shop.Staff f = server.shop.staff("12");
		f.id = "0016909060";          // the card 01 02 03 04 as the app reads it
		server.shop.rotation.set(server.shop.rotation.indexOf("12"), f.id);
		login();
		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		NFCFunActivity.OPEN_NFC = true;   // as in a new process: an earlier screen found no adapter
		QueryTechState s = open(R.id.main_btnQueryTechState);
		s.onNewIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID,
				new byte[] { 1, 2, 3, 4 }));
		assertEquals("0016909060", s.getEdit(TurnActivity.INPUT_ID_TECH).getText().toString());
		s.onNewIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID,
				new byte[] { 1, 2, 3, 5 }));
		assertEquals("该卡号不存在", popupText());
	}
}
