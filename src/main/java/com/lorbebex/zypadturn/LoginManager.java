/*
 * Drives the pad's login. It loads saved settings from the private "Config" preferences, and
 * `login()` either connects at once or shows the login form, which validates the server address,
 * role and login user before starting. Connection work runs on a pooled `WorkThread` through
 * `DoConnect`: it connects (first resolving an all-asterisk address through a lookup service),
 * sends the login command, checks for updates and loads basic info, posting progress and errors to
 * `mConnectHandler`. That handler saves the settings and calls `MainActivity.initialization()` on
 * code 2, or shows the error and the form. `createInstance()` must run after
 * `MainActivity.Instance` exists.
 */
package com.lorbebex.zypadturn;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorbebex.basicinfo.LoadBasicInfo;
import com.lorbebex.comm.CommUtil;
import com.lorbebex.comm.ConnectionPool;
import com.lorbebex.comm.CustomerHttpClient;
import com.lorbebex.hurry.HurryManager;
import com.lorbebex.thread.ThreadInterface;
import com.lorbebex.thread.ThreadPool;
import com.lorbebex.thread.WorkThread;
import com.lorbebex.updater.Updater;
import com.lorbebex.util.Util;
import com.lorbebex.util.ZYException;
import com.lorbebex.util.ZYIOException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
	/**
	 * Set by createInstance(); every other piece of code reaches the login state through this
	 * single object.
	 */
	static public LoginManager Instance = null;
	/**
	 * These role values are sent as UserAuthori and are also used as the child index of the role
	 * radio group, so their order must match the order of the radio buttons in the layout.
	 */
	static public final int AUTHORI_TECH = 0;
	static public final int AUTHORI_ZIKE = 1;
	static public final int AUTHORI_MANAGER = 2;
	
	
	private SharedPreferences 	mConfig = null;
	private String		mCommServerAddr = "";
	private int			mCommServerPort = 6030;
	private String		mUserId = "";
	private String		mCompPassword = "";
	private String		mUserPassword = "";
	private boolean		mAutoLogin = true;
	private boolean		mLockRoom = true;
	private boolean		mRememberUserId = true;
	private int			mPadAuthroi = AUTHORI_TECH;		//平板权限
	private String		mLoginUser = "";

	private EditText	edtServerAddr = null;//服务器地址文本框
	private EditText	edtLoginUser = null;//自客工号文本框
	private EditText	edtPassword = null;//密码文本框
	private RadioGroup	raoPadAuthro = null;//权限选择组框
	private Button		btnLogin = null;//登录按钮
	private CheckBox	chkAutoLogin = null;//自动登录框
	private CheckBox	chkLockRoom = null;//锁机
	
	/**
	 * The one pooled worker that DoConnect runs on; startConnect() swaps its task each time.
	 */
	WorkThread mThread = null;//工作线程
	
	/**
	 * Needs MainActivity.Instance to be set already, since both the preferences and the Handler
	 * field below depend on the activity being alive.
	 */
	public LoginManager() {//构造函数
		mConfig = MainActivity.Instance.getSharedPreferences("Config",Activity.MODE_PRIVATE);
		mThread = ThreadPool.getTaskThread();
		loadLoginConfig();
	}

	/**
	 * Turning AutoLogin off before exiting makes the next start's login() show the form instead of
	 * reconnecting with saved data.
	 */
	public void keyDown(int keyCode, KeyEvent msg) {
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			SharedPreferences.Editor edit = mConfig.edit();
			edit.putBoolean("AutoLogin", false);
			edit.commit();
			MainActivity.exit();
		}	
	}
	
	/**
	 * Defaults when nothing is stored: empty address, port 6030, auto login, lock room and
	 * remember id all on, technician role.
	 */
	public void loadLoginConfig() {
		SharedPreferences config = MainActivity.Instance.getSharedPreferences("Config",Activity.MODE_PRIVATE);
		mCommServerAddr = config.getString("CommServerAddr", "");
		mCommServerPort = config.getInt("CommServerPort", 6030);
		mUserId			= config.getString("UserId", "");
		mUserPassword	= config.getString("UserPassword", "");
		mCompPassword	= config.getString("CompPassword", "");
		mAutoLogin		= config.getBoolean("AutoLogin", true);
		mLockRoom		= config.getBoolean("LockRoom", true);
		mRememberUserId = config.getBoolean("RememberUserId", true);
		mPadAuthroi		= config.getInt("PadAuthroi", AUTHORI_TECH);
		mLoginUser		= config.getString("LoginUser", "");
	}
	
	/**
	 * The address is pushed to Util as well as the preferences; the user id is kept only when
	 * RememberUserId is on, and both passwords only when AutoLogin is on, otherwise empty strings
	 * are written. For an all-asterisk address the asterisks themselves are saved, not the
	 * resolved server.
	 */
	public void saveLoginConfig() {
		Util.setCommServerAddress(mCommServerAddr);
		Util.setCommServerPort(mCommServerPort);
		SharedPreferences.Editor edit = mConfig.edit();
		edit.putString("CommServerAddr", mCommServerAddr);
		edit.putInt("CommServerPort", mCommServerPort);
		edit.putString("UserId", mRememberUserId ? mUserId : "");
		edit.putString("UserPassword", mAutoLogin ? mUserPassword : "");
		edit.putString("CompPassword", mAutoLogin ? mCompPassword : "");
		edit.putBoolean("AutoLogin", mAutoLogin);
		edit.putBoolean("LockRoom", mLockRoom);
		edit.putBoolean("RememberUserId", mRememberUserId);
		edit.putInt("PadAuthroi", mPadAuthroi);
		edit.putString("LoginUser", mLoginUser);
		edit.commit();
	}
	
	/**
	 * Posts the customer id as a UTF-8 form to the lookup service and returns the trimmed body;
	 * every failure step is turned into a ZYIOException carrying a user-facing message.
	 */
	private String getServerInfoFromLoginServer() throws ZYException, ZYIOException {
		HttpPost httpRequest = new HttpPost("http://dns.padturn.example:22002/ClientManagement/loadDeployment.action");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("custId","YOUR_CUSTOMER_ID"));
		HttpEntity httpEntity = null;
		try {
			httpEntity = new UrlEncodedFormEntity(params, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			throw new ZYIOException("登录错误:"+ e1.toString());
		} 
        httpRequest.setEntity(httpEntity);
		HttpResponse httpResponse;
		try {
			httpResponse = CustomerHttpClient.getHttpClient().execute(httpRequest);
		} catch (Exception e) {
			throw new ZYIOException("无法登录到解析服务器");
		}
		if(HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {
			throw new ZYIOException("网络异常,请检查网络连接是否正常");
		}
		String ret;
		try {
			ret = EntityUtils.toString(httpResponse.getEntity()).trim();
		} catch (Exception e) {
			throw new ZYIOException("无法从解析服务器获取数据");
		}	
		// A body of "1" or an empty body means the server code is unknown.
		if(ret.equals("1") || ret.trim().equals("")) {
			throw new ZYIOException("服务器代码不存在");
		}
		return ret;
	}
	/**
	 * True only for a non-empty string made entirely of asterisks, e.g. "***" is true, "" and "*a"
	 * are false.
	 */
	private boolean checkIsLoginDemo(String addr) {
		boolean bDemo = false;
		if(! addr.isEmpty()) {
			bDemo = true;
			for(int i = 0; i <= addr.length() - 1; i++) {
				if(! addr.substring(i,i + 1).equals("*")) {
					bDemo = false;
					break;
				}
			}
		}
		return bDemo;
	}	
	/**
	 * For a normal address the stored host and port are used as they are. For an all-asterisk
	 * address the resolved string must hold at most one colon, and a port is read between that
	 * colon and the first "/". For example "host:6030/x" gives host "host" and port 6030, while
	 * "host:6030" has no "/" and so raises "server address error".
	 */
	private void checkConnect() throws ZYIOException, ZYException {
		String addr = mCommServerAddr;
		int port = mCommServerPort;
		if(checkIsLoginDemo(addr)) {
			addr = getServerInfoFromLoginServer();
			int idx1 = addr.indexOf(":");
			int idx2 = addr.lastIndexOf(":");
			if(idx1 != idx2) {
				throw new ZYException("服务器地址错误");
			}
			if(idx1 > 0) {
				try {
					String sport = addr.substring(idx1 + 1, addr.indexOf("/"));
					port = Integer.parseInt(sport);
				}catch(Exception e ){
					throw new ZYException("服务器地址错误");
				}
				addr = addr.substring(0, idx1);
			}	
		}
		// Any earlier session is dropped before opening the new one.
		ConnectionPool.disconnect();
		ConnectionPool.connect(addr, port, Util.getDeviceId());
    }
	
	/**
	 * Sends the login command over the open connection; a null reply, an unparsable reply or Ret
	 * equal to PADRET_FALSE all end in a ZYException, the last carrying the server's Message text.
	 */
	private void checkLogin() throws ZYException, ZYIOException {
		JSONObject payload = new JSONObject();
		try {
			payload.put("Cmd", CommUtil.PADCMD_USER_LOGIN);
			payload.put("UserId", mUserId);
			payload.put("UserAuthori", mPadAuthroi);
			payload.put("UserPassword", mUserPassword);
			payload.put("CompPassword", mCompPassword);
			payload.put("LoginUser", mLoginUser);
			payload.put("DeviceId", Util.getDeviceId());
		} catch (JSONException e) {
			throw new ZYException("创建登录命令错误" + e.toString());
		}	
		String ret = ConnectionPool.sendRequest(payload.toString(),null);
		if(null == ret) {
			throw new ZYException("登录错误");
		}
		JSONObject json;
		try {
			json = new JSONObject(ret);
		}catch(Exception e) {
			throw new ZYException("解析服务器命令发生错误");
		}
		if(Util.jsonGetInt(json, "Ret", 0) == CommUtil.PADRET_FALSE) {
			String errmsg = Util.jsonGetString(json, "Message", "");
			throw new ZYException(errmsg);
		}
		// CompAbbr is optional; the company name is only updated when the reply has it.
		if(json.has("CompAbbr")) {
			Util.setCompName(Util.jsonGetString(json, "CompAbbr", ""));
		}
	}
	
	/**
	 * Runs the steps in a fixed order (connect, login, update check, basic info), each preceded by
	 * a what=1 progress message; the first exception skips the rest and posts what=0 with its
	 * text.
	 */
	class DoConnect implements ThreadInterface {
		@Override
		public void OnHandle() {//登录验证
			String msgtext = "";
			Message msg = mConnectHandler.obtainMessage();
			Bundle data = new Bundle();
			try {
				msg.what = 1;
				data.putString("Msg", MainActivity.Instance.getString(R.string.action_connect_server));
				msg.setData(data); 
				msg.sendToTarget();//显示 "连接服务器"
				checkConnect();

				
				//-----------------------
				Thread.sleep( 100 );//线程休眠 100ms

				msg = mConnectHandler.obtainMessage();
				msg.what = 1;
				// The check uses the address as typed, so a resolved demo server still shows the
				// demo wording.
				if(checkIsLoginDemo(mCommServerAddr)) {
					data.putString("Msg", "正在登录到演示版本...");
				}else{	
					data.putString("Msg", "正在登录..");
				}	
				msg.setData(data); 
				msg.sendToTarget();
				checkLogin();//检查登录
				
				
				//-----------------------
				msg = mConnectHandler.obtainMessage();
				msg.what = 1;
				data.putString("Msg", "正在检查更新");
				msg.setData(data); 
				msg.sendToTarget();
				// checkUpdate() swallows its own exceptions, so a failed update check never stops
				// the login.
				checkUpdate();//检查自动更新
				

				//-----------------------
				LoadBasicInfo.loadByThread(MainActivity.Instance,mConnectHandler,true);
				return;
			} catch (ZYIOException e) {
				msgtext = e.toString();
			} catch (ZYException e) {
				msgtext = e.toString();
			} catch (Exception e) {
				// getMessage() can be null, in which case toString() is used so the popup is never
				// blank.
				msgtext = e.getMessage();
				if(null == msgtext) msgtext = e.toString();
			}
			msg = mConnectHandler.obtainMessage(); 
			msg.what = 0;
			data = new Bundle();
			data.putString("Msg", msgtext);
			msg.setData(data); 
			msg.sendToTarget();	
	
		}
	}
	
	public void startConnect() {
		mThread.setInterface(new DoConnect());
		mThread.doResume();
	}

	
	/**
	 * Message codes: 1 updates the waiting popup's text, 2 finishes the login, and any other code
	 * shows MsgInfo as an error and returns to the login form.
	 */
	Handler mConnectHandler = new Handler() {
		public void handleMessage(Message msg) {
			int MsgCode = msg.what;
			Bundle data = msg.getData();
			String MsgInfo = data.getString("Msg");
			int icon = Popup.ICON_ERROR;
			if(MsgCode == 1 ||
			   MsgCode == 2) {
				icon = Popup.ICON_INFOMATION;
			}
			if(MsgCode == 1) {
				Popup.setText(MsgInfo);
			}else if(MsgCode == 2) {
				Popup.dismiss();
				// Settings are saved and the credentials are handed to Util before
				// initialization() runs, so the main screen starts with them in place.
				saveLoginConfig();
				Util.setLoginUserId(mUserId);
				Util.setLoginUserPassword(mUserPassword);
				Util.setLoginCompPassword(mCompPassword);
				MainActivity.Instance.initialization();
			}else {
				Popup.showMessage(MainActivity.Instance,MsgInfo, icon);		
				showSetingPage();
			}
			super.handleMessage(msg);  
		}     
	};
		
	/**
	 * Runs after a 200 ms delay. It always drops the connection first, then reconnects only when
	 * auto login is on and an address is stored.
	 */
	public void login() {
		Handler mHander = new Handler();
		mHander.postDelayed(new Runnable() {
			@Override
			public void run() {
				ConnectionPool.disconnect();
				// The condition reduces to mAutoLogin && address non-empty: auto login with ""
				// still opens the form.
				if(mAutoLogin && (!mAutoLogin || (!mCommServerAddr.isEmpty()))) {
					interLogin();
				}else {
					showSetingPage();
				}
			}			
		}, 200);
	}
	
	
	/**
	 * Popup.waitFor shows the waiting popup whose text the what=1 messages later replace.
	 */
	public void interLogin() {
		Popup.waitFor(MainActivity.Instance);
		startConnect();
	}
	
	public void logout() {
		ConnectionPool.disconnect();
		// HurryManager.free() runs after the disconnect and before the form is shown.
		HurryManager.free();
		showSetingPage();
	}
	
	/**
	 * An IOException is ignored silently, while the other failures are only printed, so none reach
	 * DoConnect.
	 */
	public void checkUpdate() {
		try {
			Updater.CheckUpdate();
		} catch (IOException e) {
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds and wires the form only while edtPassword is still null, so only the first call
	 * inflates layout_login and fills it from the loaded fields.
	 */
	private void showSetingPage() {
		if(null == edtPassword) {
			
			MainActivity.Instance.setContentView(R.layout.layout_login);//设置视图为用户登录视图
			
			
			edtPassword = (EditText)MainActivity.Instance.findViewById(R.id.login_edtPassword);//id为登录视图的密码编辑框
			raoPadAuthro = (RadioGroup)MainActivity.Instance.findViewById(R.id.radioGroup1);//id为登录视图的单选组
			btnLogin = (Button)MainActivity.Instance.findViewById(R.id.login_btnOk);//登录视图中的登录按钮
			chkAutoLogin = (CheckBox)MainActivity.Instance.findViewById( R.id.login_chkAutoLogin);//登录视图中 自动登录复选框
			chkLockRoom = (CheckBox)MainActivity.Instance.findViewById( R.id.login_chkLoginPattern);//同上 锁机复选框
			edtServerAddr = (EditText)MainActivity.Instance.findViewById(R.id.login_edtServerAddr);//同上 服务器网址编辑框
			edtLoginUser = (EditText)MainActivity.Instance.findViewById(R.id.login_edtLoginUser);//同上 自客工号编辑框
			
			
			edtServerAddr.setText(mCommServerAddr);
			// The password box shows and edits the company password, not the user password.
			edtPassword.setText(mCompPassword);
			chkAutoLogin.setChecked(
					mAutoLogin);
			chkLockRoom.setChecked(mLockRoom);
			edtLoginUser.setText(mLoginUser);
			((RadioButton)raoPadAuthro.getChildAt(mPadAuthroi)).setChecked(true);//设置选中的权限
			
			
			btnLogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					String password = edtPassword.getText().toString();
					String ServerAddr = edtServerAddr.getText().toString().trim();//服务器地址
					String loginuser = edtLoginUser.getText().toString().trim();
					int checkid = raoPadAuthro.getCheckedRadioButtonId();
					// A login user (zike number) is required for every role except technician.
					if(loginuser.isEmpty() && checkid != R.id.radio_tech) {
						edtLoginUser.setError(MainActivity.Instance.getString(R.string.error_invalid_zike_no));	
						edtLoginUser.requestFocus();
						return;
					}	
					// An all-asterisk address skips validation and keeps the previously stored
					// port; checkConnect() resolves it later.
					if(!checkIsLoginDemo(ServerAddr)) {
						int idx1 = ServerAddr.indexOf(":");
						int idx2 = ServerAddr.lastIndexOf(":");
						if(idx1 != idx2) {//IP地址里必须只有一个":" 或者没有":"
							edtServerAddr.setError(MainActivity.Instance.getString(R.string.error_invalid_server_addr));	
							edtServerAddr.requestFocus();
							return;
						}
						// Without a colon the port falls back to 6030; with one, the text after it
						// becomes the port, e.g. "host:8080" gives host "host" and port 8080,
						// while "host:x" or "a:b:c" is rejected.
						int port = 6030;
						if(idx1 > 0) {
							try {
								String sport = ServerAddr.substring(idx1 + 1, ServerAddr.length());
								port = Integer.parseInt(sport);
							}catch(Exception e ){
								edtServerAddr.setError(MainActivity.Instance.getString(R.string.error_invalid_server_addr));	
								edtServerAddr.requestFocus();
								return;
							}
							ServerAddr = ServerAddr.substring(0, idx1);
						}	
						if(TextUtils.isEmpty(ServerAddr)) {
							edtServerAddr.setError(MainActivity.Instance.getString(R.string.error_isempty_server_addr));
							edtServerAddr.requestFocus();
							return;
						}
						// Only ports 1 to 65530 are accepted.
						if(port <= 0 || port > 65530) {//端口范围
							edtServerAddr.setError(MainActivity.Instance.getString(R.string.error_invalid_server_port));	
							edtServerAddr.requestFocus();
							return;
						}
						mCommServerPort = port;//设置公用端口
					}
					mCommServerAddr = ServerAddr;
                    // Any checked id other than technician or zike is taken as manager.
                    if(checkid == R.id.radio_tech) {
                        mPadAuthroi = LoginManager.AUTHORI_TECH;
                    }else if(checkid == R.id.radio_zike) {
                        mPadAuthroi = LoginManager.AUTHORI_ZIKE;
                    }else {
                        mPadAuthroi = LoginManager.AUTHORI_MANAGER;
                    }
					mCompPassword = password;
					// These values are persisted only once the login succeeds, through
					// saveLoginConfig() in the handler.
					mAutoLogin = chkAutoLogin.isChecked();
					mLockRoom = chkLockRoom.isChecked();
					mLoginUser = loginuser;
					interLogin();//登录验证
				}
			});			
		}
	}
	
	public static void createInstance() {
		Instance = new LoginManager();
	}
}
