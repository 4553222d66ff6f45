/*
 * Holds process-wide static state for the app: login details, the communication server address and
 * port, and a few settings mirrored in the "Config" SharedPreferences file. init must run first
 * with a Context; it loads the stored settings into the static fields, and the setters for those
 * settings write back to the same file so memory and storage stay matched. The remaining helpers
 * cover private and external file I/O, recursive deletion, JSON reads with defaults, launcher
 * shortcut creation, version info read from an asset, and a lazily cached device id and local IPv4
 * address.
 */
package com.lorbebex.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;

import com.lorbebex.zypadturn.MainActivity;
import com.lorbebex.zypadturn.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.UUID;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	/**
	 * Set only by init. Each method that opens the "Config" preferences dereferences it, so
	 * calling one of them before init throws NullPointerException.
	 */
	private static Context mContext = null;
	/**
	 * The login fields start empty and are kept only in memory; no method here writes them to
	 * storage.
	 */
	private static String mCommServerAddress = "", mLoginUserId = ""
			, mLoginUserName = ""
			, mLoginUserPassword = ""
			, mLoginCompPassword = "";
	/**
	 * Default port used until setCommServerPort is called; like the address, it is not persisted.
	 */
	private static int mCommServerPort = 6030; 
	/**
	 * These starting values are replaced by init, which reads the stored values or "" when a key
	 * is absent.
	 */
	private static String mDefaultRoomNo = "XXXXXXXXXXX", mDefaultTechType = "XXXXXXXXXXX";
	private static boolean mNeedHurry = false;
	private static boolean mWaterBar = false;
	/**
	 * mCompName lives only in memory, while mDeviceId is a lazy cache filled by getDeviceId.
	 */
	private static String mCompName = "", mDeviceId = "";
	/**
	 * Mode 0 is Context.MODE_PRIVATE. Keys that have never been saved fall back to "" or false, so
	 * a fresh install starts with empty defaults and both flags off.
	 */
	public static void init(Context context){
		mContext = context;
		SharedPreferences share = mContext.getSharedPreferences("Config", 0);
		mDefaultRoomNo = share.getString("DefaultRoomNo", "");	
		mDefaultTechType = share.getString("DefaultTechType", "");
		mNeedHurry = share.getBoolean("NeedHurry", false);
		mWaterBar = share.getBoolean("WaterBar", false);
	}
	public static Context getContext(){
		return mContext;
	}
	public static String getLoginUserId() {
		return mLoginUserId;
	}
	public static void setLoginUserId(String _userId) {
		mLoginUserId = _userId;
	}
	public static String getLoginUserPassword() {
		return mLoginUserPassword;
	}
	public static void setLoginUserPassword(String _userPassword) {
		mLoginUserPassword = _userPassword;
	}
	public static String getLoginUserName() {
		return mLoginUserName;
	}
	public static void setLoginUserName(String _userName) {
		mLoginUserName = _userName;
	}
	public static String getDefaultRoomNo(){
		return mDefaultRoomNo;
	}
	public static String getDefaultTechType(){
		return mDefaultTechType;
	}
	public static boolean isNeedHurry(){
		return mNeedHurry;
	}
	public static boolean isWaterBar(){
		return mWaterBar;
	}
	/**
	 * Updates the cached field first, then persists it with commit(), which writes synchronously
	 * and blocks until stored. setNeedHurry, setWaterBar and setDefaultTechType follow the same
	 * pattern, so a later init reloads what was set here.
	 */
	public static void setDefaultRoomNo(String value){
		mDefaultRoomNo = value;
		SharedPreferences share = mContext.getSharedPreferences("Config", 0);
		SharedPreferences.Editor editor = share.edit();
		editor.putString("DefaultRoomNo", mDefaultRoomNo);	
		editor.commit();
	}
	public static void setNeedHurry(boolean value){
		mNeedHurry = value;
		SharedPreferences share = mContext.getSharedPreferences("Config", 0);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean("NeedHurry", mNeedHurry);	
		editor.commit();
	}
	
	public static void setWaterBar(boolean value){
		mWaterBar = value;
		SharedPreferences share = mContext.getSharedPreferences("Config", 0);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean("WaterBar", mWaterBar);	
		editor.commit();
	}
	
	/**
	 * Returns "" instead of throwing when init has not run yet.
	 */
	public static String getString(int resource){
		if(mContext != null)
		{
			return mContext.getString(resource);
		}
		return "";
	}
	public static void setDefaultTechType(String value){
		mDefaultTechType = value;
		SharedPreferences share = mContext.getSharedPreferences("Config", 0);
		SharedPreferences.Editor editor = share.edit();
		editor.putString("DefaultTechType", mDefaultTechType);	
		editor.commit();
	}
	
	/**
	 * Replaces the named file in app-private storage with szData encoded in the platform default
	 * charset. I/O errors are dropped, so the caller gets no signal that the write failed.
	 */
	public static void saveFile(Context ctx, String szFileName, String szData){
		try{
			FileOutputStream fout = ctx.openFileOutput(szFileName,  Context.MODE_PRIVATE);
			fout.write(szData.getBytes());
			fout.close();
		}
		catch(FileNotFoundException e){
			
		}
		catch(IOException e){
			
		}
	}
	/**
	 * Reads the whole file into memory in 1024-byte chunks and decodes it with the default
	 * charset. A missing file or any error returns "", the same result as an empty file.
	 */
	public static String readFile(Context ctx, String szFileName){
		try{
			FileInputStream fin = ctx.openFileInput(szFileName);
			byte[] buf = new byte[1024];
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			int len;
			while((len = fin.read(buf))!=-1){
				byteArrayOutputStream.write(buf, 0, len);
			}
			fin.close();
			byte[] content = byteArrayOutputStream.toByteArray();
			return new String(content);
		}
		catch(FileNotFoundException e){
			
		}
		catch(IOException e){
			
		}
		catch(Exception e){
			
		}
		return "";
	}
	/**
	 * Unlike the other helpers, this is an instance method. It writes to the root of external
	 * storage and lets IOException reach the caller.
	 */
	public void SaveToSdCard(Context ctx, String filename,String filecontent)throws IOException
	{
	     File file=new File(Environment.getExternalStorageDirectory(), filename);
	        FileOutputStream fout = new FileOutputStream(file);
	        //把整个String类型的内容赋值给content当做字节
	        byte[] content = filecontent.getBytes();
	        //输出流直接生成文件
	        fout.write(content);
	        fout.close();
	}
	/**
	 * Reads back a file written by SaveToSdCard the same chunked way as readFile, but throws
	 * instead of returning "".
	 */
	public String ReadContentForSdcard(String filename)throws IOException{
		   //在SD卡上获取一个文件
	       File file=new File(Environment.getExternalStorageDirectory(),filename);
	       FileInputStream sdstream=new FileInputStream(file);
	       byte[] b=new byte[1024];
	       ByteArrayOutputStream byteArrayOS=new ByteArrayOutputStream();
	       int len;
	        while((len = sdstream.read(b)) !=-1){
	            byteArrayOS.write(b, 0, len);//将从sd卡上读取的文件赋值给byteArrayOS
	        }
	        sdstream.close();
	        byte[] sdContent=byteArrayOS.toByteArray();
	        return new String(sdContent); //返回文件内容
	}
	/**
	 * Dispatches on what the path is: a missing path gives false, a file goes to deleteFile, and a
	 * directory goes to deleteDirectory, which removes its contents recursively.
	 */
	public static boolean deleteFolder(String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		// 判断目录或文件是否存在
		if (!file.exists()) { // 不存在返回 false
			return flag;
		} else {
			// 判断是否为文件
			if (file.isFile()) { // 为文件时调用删除文件方法
				return deleteFile(sPath);
			} else { // 为目录时调用删除目录方法
				return deleteDirectory(sPath);
			}
		}
	}
	/** * 删除单个文件 * * @param sPath 被删除文件的文件名 * @return 单个文件删除成功返回true，否则返回false */
	public static boolean deleteFile(String sPath) {
		boolean flag = false;
		File file = new File(sPath); // 路径为文件且不为空则进行删除
		if (file.isFile() && file.exists()) {
			file.delete();
			flag = true;
		}
		return flag;
	}
	/** * 删除目录（文件夹）以及目录下的文件 * * @param sPath 被删除目录的文件路径 * @return 目录删除成功返回true，否则返回false */
	public static boolean deleteDirectory(String sPath) {
		// 如果sPath不以文件分隔符结尾，自动添加文件分隔符
		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		// Deletion stops at the first child that fails and the directory itself is then kept, so a
		// partial failure can leave some children already removed.
		boolean flag = true;
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++) { // 删除子文件
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
				// 删除子目录
			} else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag)
			return false;
		// 删除当前目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Each jsonGet helper returns defValue both when the key is absent and when the stored value
	 * cannot be converted. For example, jsonGetInt on {"n":"abc"} with key n returns defValue
	 * instead of throwing.
	 */
	public static String jsonGetString(JSONObject data, String key, String defValue){
		if (!data.has(key)) {
			return defValue;
		}
		try {
			return data.getString(key);
		} catch (JSONException e) {
			return defValue;
		}
	}
	public static int jsonGetInt(JSONObject data, String key, int defValue){
		if (!data.has(key)) {
			return defValue;
		}
		try {
			return data.getInt(key);
		} catch (JSONException e) {
			return defValue;
		}
	}
	
	public static boolean jsonGetBoolean(JSONObject data, String key, boolean defValue){
		if (!data.has(key)) {
			return defValue;
		}
		try {
			return data.getBoolean(key);
		} catch (JSONException e) {
			return defValue;
		}
	}
	
	/**
	 * Sends the launcher install-shortcut broadcast only when hasShortCut finds no entry titled
	 * with the app name. The shortcut's intent opens MainActivity, and its icon and label come
	 * from app resources.
	 */
	public static void createShortCut(Context context) {
        //判断是否已经存在
		if (!hasShortCut(context)){
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			//快捷方式名称  
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));  
			shortcut.putExtra("duplicate", true);
			//快捷方式图标
			Parcelable icon = Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), R.drawable.app_logo);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			context.sendBroadcast(shortcut);
		}
	}
	
	public static boolean hasShortCut(Context context) {
		// 在桌面的快捷方式表中按应用名查找, 查不到时视为没有
		boolean has = false;
		try {
			// If the launcher provider is missing, the query returns null or throws. Both cases
			// leave has false, so createShortCut then goes on and sends the broadcast.
			Cursor c = context.getContentResolver().query(
					Uri.parse("content://com.android.launcher.settings/favorites?notify=true"), new String[] { "title" },
					"title=?", new String[] { context.getString(R.string.app_name) }, null);
			if (c != null) {
				has = c.getCount() > 0;
				c.close();
			}
		} catch (Exception e) {
		}
		return has;

	}
	
	/**
	 * Opens the asset version.txt, decodes it as UTF-8 JSON and returns its VersionCode. This
	 * needs MainActivity.Instance to be set, and any failure, including a null Instance or
	 * malformed JSON, yields 0.
	 */
	public static int getVersionCode(){
		String fileName="version.txt";
        String res="";
        int versionCode = 0;
        try
        {
                InputStream in = MainActivity.Instance.getResources().getAssets().open(fileName);
                int length = in.available();
                byte[] buffer = new byte[length];
                in.read(buffer);
                in.close();
                res = EncodingUtils.getString(buffer, "UTF-8");      
                JSONObject json = new JSONObject(res);
                versionCode = jsonGetInt(json, "VersionCode", 0);
        }
        catch(Exception e)
        {
        }
        return versionCode;
	}
	
	/**
	 * Same steps as getVersionCode, returning the VersionName field or "" on any failure.
	 */
	public static String getVersionName(){
		String fileName="version.txt";
        String res="";
        String versionName = "";
        try
        {
                InputStream in = MainActivity.Instance.getResources().getAssets().open(fileName);
                int length = in.available();
                byte[] buffer = new byte[length];
                in.read(buffer);
                in.close();
                res = EncodingUtils.getString(buffer, "UTF-8");      
                JSONObject json = new JSONObject(res);
                versionName = jsonGetString(json, "VersionName", "");
        }
        catch(Exception e)
        {
        }
        return versionName;
	}
	
	/**
	 * Returns the id cached in memory, or else the one stored under DeviceId. When nothing is
	 * stored, a random UUID is generated and saved together with today's date formatted as
	 * yyyyMMdd under LoginDate.
	 */
	public static String getDeviceId(){
		if (!mDeviceId.isEmpty()){
			return mDeviceId;
		}else{
			SharedPreferences preferences = mContext.getSharedPreferences("Config", 0);  
			mDeviceId = preferences.getString("DeviceId", "");
			//获取当前系统时间  
			SimpleDateFormat objStdFormat = new SimpleDateFormat("yyyyMMdd"); //确定输出格式  
			Date objCurrDate=new Date(System.currentTimeMillis());//获取当前时间      
			String currDate=objStdFormat.format(objCurrDate);//转换成指定格式 
			preferences.getString("LoginDate", "");
			// Runs only when no id is stored, so later calls and restarts reuse the same id until
			// the app's data is cleared.
			if (mDeviceId.isEmpty()){
				SharedPreferences.Editor editor = preferences.edit();
				mDeviceId = UUID.randomUUID().toString();
				editor.putString("LoginDate", currDate);
				editor.putString("DeviceId", mDeviceId);
				editor.commit();
			}
			return mDeviceId;
		}
	} 
	
	public static String getCompName(){
		return mCompName;
	}
	
	public static void setCompName(String value){
		mCompName = value;
	}
	
	public static String getLoginCompPassword(){
		return mLoginCompPassword;
	}
	
	public static void setLoginCompPassword(String value){
		mLoginCompPassword = value;
	}
	
	public static String getCommServerAddress() {
		return mCommServerAddress;
	}
	public static void setCommServerAddress(String _address) {
		mCommServerAddress = _address;
	}
	
	public static int getCommServerPort() {
		return mCommServerPort;
	}
	public static void setCommServerPort(int _port) {
		mCommServerPort = _port;
	}
	
	/**
	 * Cache for getLocalIPAddress; once it is non-empty, it is returned without scanning the
	 * network interfaces again.
	 */
	private static String mLoaclIP = "";
	
	/**
	 * Scans every network interface for a non-loopback IPv4 address, caches it in mLoaclIP and
	 * returns it as dotted text. If nothing is found, the result is "" and the next call scans
	 * again.
	 */
	public static String getLocalIPAddress()
	{   
	        //如果对象为空，获取本机IP地址
		if (!mLoaclIP.isEmpty()){
			return mLoaclIP;
		}
		else{
		        try {
		        	// The loops do not stop at the first match, so each match overwrites the cache
		        	// and the last one found is returned.
		        	for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) 
		        	{
		        		NetworkInterface intf = en.nextElement();
		        		for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
		        		{
		        			InetAddress inetAddress = enumIpAddr.nextElement();
		        			if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) 
		        			{
		        				Util.mLoaclIP = inetAddress.getHostAddress().toString();
		        				SharedPreferences preferences = mContext.getSharedPreferences("Config", 0);  
		        				SharedPreferences.Editor editor = preferences.edit();
		        				String ip = preferences.getString("mLoaclIP", "");
		        				// The stored preference is written only while it is empty, so it
		        				// keeps the first address seen in the first successful scan. The
		        				// in-memory cache holds this scan's last match.
		        				if (ip.isEmpty()){
		        					editor.putString("mLoaclIP", Util.mLoaclIP);
		        					editor.commit();
		        				}
		        			}
		        		}
		        	}
		        }
		        catch (SocketException ex)
		        {
		            ex.printStackTrace();
		        } 
		        return Util.mLoaclIP;
		}
	}
}
