/*
 * Holds string constants: key names for the server address and port, the APK file name, the
 * external storage path used for downloads, CRLF, and a colon.
 */
package com.lorbebex.util;

import android.os.Environment;

public class Define
{
	public static final String CommServerAddr = "CommServerAddr";
	public static final String CommServerPort = "CommServerPort";
	
	public static final String ApkFileName = "ZYPadTurn.apk";
	public static final String ApkFilePath = Environment.getExternalStorageDirectory().getPath().toString();
	
	
	public static final String NewLine = "\r\n";
	
	public static final String Colon = ":";
}
