/*
 * Drives login end to end in two ways: a test either starts with nothing saved and fills the login
 * page itself, or saves settings with saveLogin so MainActivity logs in by itself. Each test then
 * runs the main looper until the worker threads answer. Success is read from LoginManager.Instance
 * turning null, and failure from the login page coming back with a popup text. The requests the
 * server recorded, the tabs' visibility and the saved SharedPreferences confirm the rest. Exit
 * paths run under a temporary SecurityManager, so that System.exit throws instead of ending the
 * test JVM.
 */
package com.lorbebex.zypadturn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.lorbebex.comm.ConnectionPool;

import org.json.JSONObject;
import org.junit.Test;

import java.security.Permission;
import java.util.List;

import stubs.DnsServer;

/** Login page, auto-login, demo login, logout and exit. */
public class LoginTest extends AppTestCase {

	/** Starts with no saved settings and waits for the login page. */
	private EditText loginPage() throws Exception {
		start();
		// findViewById gives null until startup has put the login page up, so the OK button
		// appearing marks that the page is ready.
		waitUntil(() -> main.findViewById(R.id.login_btnOk) != null);
		return (EditText) main.findViewById(R.id.login_edtServerAddr);
	}

	private void clickLogin() {
		main.findViewById(R.id.login_btnOk).performClick();
	}

	@Test
	public void startsOnTheLoginPageAndRefusesABadServerAddress() throws Exception {
		EditText addr = loginPage();
		// The three bad addresses are checked in turn on the same field, and each click must set
		// that field's own error.
		addr.setText("");
		clickLogin();
		assertError(addr, R.string.error_isempty_server_addr);
		// 70000 is above 65535, the largest TCP port, so this address fails on its port.
		addr.setText("127.0.0.1:70000");
		clickLogin();
		assertError(addr, R.string.error_invalid_server_port);
		// Two colons give three parts, which is refused as an address rather than as a port.
		addr.setText("127.0.0.1:1:2");
		clickLogin();
		assertError(addr, R.string.error_invalid_server_addr);
		// No address got through, so the manager is still alive, the page is still up and the
		// server recorded nothing under code 0.
		assertNotNull(LoginManager.Instance);
		assertNotNull(main.findViewById(R.id.login_btnOk));
		assertNull(server.lastRequest(0));
	}

	@Test
	public void aZikePadNeedsItsZikeNo() throws Exception {
		loginPage();
		((RadioButton) main.findViewById(R.id.radio_zike)).setChecked(true);
		clickLogin();
		EditText user = (EditText) main.findViewById(R.id.login_edtLoginUser);
		// A zike pad with the user field left empty is refused on that field.
		assertError(user, R.string.error_invalid_zike_no);
	}

	@Test
	public void logsInFromTheLoginPageWithTheTabsOfItsAuthority() throws Exception {
		EditText addr = loginPage();
		addr.setText("127.0.0.1:" + server.getPort());
		((EditText) main.findViewById(R.id.login_edtPassword)).setText("888888");
		((EditText) main.findViewById(R.id.login_edtLoginUser)).setText("80");
		((RadioButton) main.findViewById(R.id.radio_zike)).setChecked(true);
		((CheckBox) main.findViewById(R.id.login_chkLoginPattern)).setChecked(false);
		// a zike pad sees a feature when its SP2xx value is 1: arrange is off in this shop now
		JSONObject arrange = server.shop.sysParams.getJSONObject(0);
		// The test relies on SP201 being the first system parameter in the shop data; this assert
		// fails loudly if that order changes.
		assertEquals("SP201", arrange.getString("ParamKey"));
		arrange.put("DoubleValue", 0);
		clickLogin();
		waitUntil(() -> LoginManager.Instance == null);

		// The request recorded under code 4 carries the typed user and the authority chosen by the
		// radio button.
		JSONObject login = server.lastRequest(4);
		assertEquals("80", login.getString("LoginUser"));
		assertEquals(LoginManager.AUTHORI_ZIKE, login.getInt("UserAuthori"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_rbAdmin).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_rbManage).getVisibility());
		// Arrangement is hidden because SP201 was set to 0 just before login; booking was not
		// touched and stays visible.
		assertEquals(View.GONE, tabView(R.id.main_layArrange).getVisibility());
		assertEquals(View.VISIBLE, tabView(R.id.main_layBooking).getVisibility());
		// the settings are kept for the next start
		assertEquals(server.getPort(), config().getInt("CommServerPort", 0));
		assertEquals(LoginManager.AUTHORI_ZIKE, config().getInt("PadAuthroi", -1));
		assertFalse(config().getBoolean("LockRoom", true));
	}

	@Test
	public void aTechPadLockedToItsRoomLogsInByItselfWithoutAdminAndManageTabs() throws Exception {
		// Saved settings with LockRoom true; login waits for the auto-login to finish.
		login(LoginManager.AUTHORI_TECH, true);
		assertEquals(View.GONE, main.findViewById(R.id.main_rbAdmin).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_rbManage).getVisibility());
		assertTrue(((RadioButton) main.findViewById(R.id.main_rbTech)).isChecked());
		assertEquals(View.VISIBLE, tabView(R.id.main_layOnClock).getVisibility());
	}

	@Test
	public void aWrongCompanyPasswordShowsTheServersReasonAndTheLoginPage() throws Exception {
		saveLogin(LoginManager.AUTHORI_MANAGER, false);
		// Only the company password is overwritten, so the rest of the saved login still points at
		// this server.
		config().edit().putString("CompPassword", "111").commit();
		start();
		waitUntil(() -> main.findViewById(R.id.login_btnOk) != null);
		// The popup shows the reason the server gave, and the manager stays alive for another try.
		assertTrue(popupText().contains("公司密码错误"));
		assertNotNull(LoginManager.Instance);
	}

	@Test
	public void demoLoginAsksTheAddressServerForTheShopsAddress() throws Exception {
		saveLogin(LoginManager.AUTHORI_MANAGER, false);
		// The address "*" makes the app ask the address server for the shop's address instead of
		// connecting directly.
		config().edit().putString("CommServerAddr", "*").commit();
		// The address server is given this server's port, so a recorded login request shows that
		// the answer was used.
		DnsServer dns = DnsServer.start(server.getPort());
		try {
			start();
			waitUntil(() -> LoginManager.Instance == null);
		} finally {
			// Closed in finally, so that a timed-out wait does not leave it running into the next
			// test.
			dns.close();
		}
		assertNotNull(server.lastRequest(4));
	}

	@Test
	public void demoLoginWithoutTheAddressServerShowsTheLoginPage() throws Exception {
		saveLogin(LoginManager.AUTHORI_MANAGER, false);
		config().edit().putString("CommServerAddr", "*").commit();
		// No address server is running this time, so the lookup fails and the login page returns.
		start();
		waitUntil(() -> main.findViewById(R.id.login_btnOk) != null);
		assertTrue(popupText().contains("无法登录到解析服务器"));
	}

	@Test
	public void logoutClosesTheConnectionsAndShowsTheLoginPage() throws Exception {
		login();
		tabView(R.id.main_btnLogout).performClick();
		waitUntil(() -> main.findViewById(R.id.login_btnOk) != null);
		assertNotNull(LoginManager.Instance);
		// Logout must empty the connection pool's list, not just show the page.
		assertTrue(((List<?>) getStatic(ConnectionPool.class, "mList")).isEmpty());
	}

	/** System.exit would end the test JVM: it is refused, and the refusal shows that exit was asked for. */
	private static void expectExit(Runnable action) {
		// Kept so that the JVM's own manager is put back whatever happens.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			action.run();
			// Reached only when the action returned without asking to exit.
			fail("the app did not exit");
		} catch (SecurityException e) {
			// The status must be 0, the one checkExit received.
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
	}

	@Test
	public void exitOnTheSystemTabEndsTheApp() throws Exception {
		login();
		View exit = tabView(R.id.main_btnExit);
		expectExit(exit::performClick);
		// The activity is finished before the exit is asked for.
		assertTrue(main.isFinishing());
	}

	@Test
	public void backOnTheLoginPageEndsTheAppAndStopsTheAutoLogin() throws Exception {
		loginPage();
		expectExit(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Back also clears AutoLogin, so the next start would not log in by itself.
		assertFalse(config().getBoolean("AutoLogin", true));
	}
}
