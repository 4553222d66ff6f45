/*
 * Downloads a newer APK from the communication server and launches the installer. A JSON request
 * carries the download command and the app's version code over a pooled connection. The JSON reply
 * names the file, and the file bytes arrive in the connection's received sub-buffer. Those bytes
 * are written under the external storage path and then handed to the package installer.
 */
package com.lorbebex.updater;

import android.content.Intent;
import android.net.Uri;

import com.lorbebex.comm.CommConnection;
import com.lorbebex.comm.CommUtil;
import com.lorbebex.comm.ConnectionPool;
import com.lorbebex.util.Define;
import com.lorbebex.util.Util;
import com.lorbebex.util.ZYException;
import com.lorbebex.util.ZYIOException;
import com.lorbebex.zypadturn.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Updater
{
	/**
	 * The boolean returned by DownloadApk is not passed to callers. Only exceptions thrown outside
	 * its try block propagate, such as those from locking the connection.
	 */
	public static void CheckUpdate() throws Exception{
		DownloadApk();
	}
	
	private static boolean DownloadApk() throws Exception{
		JSONObject json = new JSONObject();
		
		try{
			json.put("Cmd", CommUtil.PADCMD_DOWNLOAD_NEW_VERSION);
			int VersionCode = Util.getVersionCode();
			json.put("VersionCode", VersionCode);
		}
		catch (JSONException e1)
		{
			return false;
		}
		String strRequest = json.toString();
		// The connection is locked before the try block. The finally block returns it to the pool
		// on every path through the try, including early returns.
		CommConnection mConn = ConnectionPool.lockConnection();
		try
		{
			String strResponse = mConn.sendRequest(strRequest, null);
			
			// A missing sub-buffer or an empty response means there is no file to save, so false
			// is returned.
			if (mConn.getRecvedSubBuf() == null || strResponse == null || strResponse.isEmpty())
				return false;
			
		    JSONObject retJson = new JSONObject(strResponse);
		    if(!retJson.has("FileName")){
		    	return false;
		    }
		    String fileName = retJson.getString("FileName");
		    if(fileName.isEmpty()){
		    	return false;
		    }
		    String newVersionApk = Define.ApkFilePath + "/" + fileName;
		    int nRecvedSubBufLen = mConn.getmRecvedSubBufLen();
		    File file = new File(newVersionApk);
		    // Canonical paths are compared, so a reply name such as "../x.apk" that resolves
		    // outside the APK directory is refused.
		    if (!isInsideDir(new File(Define.ApkFilePath), file)) {
		    	return false;
		    }
		    FileOutputStream fileOutputStream = new FileOutputStream(file);
		    byte[] apkBytes = new byte[4*1024];
		    int nCopiedPos = 0;
		      
		    // Copies in chunks of at most 4096 bytes, advancing by the count readBytes returns.
		    // For example, 10000 bytes are copied as 4096, 4096, then 1808.
		    while (nCopiedPos < nRecvedSubBufLen)
		    {
		    	int nReadLen = nRecvedSubBufLen - nCopiedPos;
				if (nReadLen > apkBytes.length)
					nReadLen = apkBytes.length;
				nReadLen = mConn.getRecvedSubBuf().readBytes(apkBytes, nCopiedPos, 0, nReadLen);
				fileOutputStream.write(apkBytes, 0, nReadLen);
				fileOutputStream.flush();
		        nCopiedPos += nReadLen;
		    }

		    fileOutputStream.close();

		    InstallApk(file);

		    return true;
		}
		catch (ZYIOException e)
		{

		}
		catch (ZYException e)
		{
			
		}
		catch (Exception e)
		{

		}
		finally
		{
			ConnectionPool.unlockConnection(mConn);
		}
		return false;
	}
	
	private static boolean isInsideDir(File dir, File file) throws IOException
	{
		// A separator is appended before the prefix test, so a sibling such as "/storage2" does
		// not match the directory "/storage".
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator))
			dirPath += File.separator;
		return file.getCanonicalPath().startsWith(dirPath);
	}
	
	/**
	 * Opens the saved file with ACTION_VIEW and the APK MIME type, started from
	 * MainActivity.Instance in a new task.
	 */
	private static void InstallApk(File file)
	{
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		//Uri.fromFile(file)这段代码就是把这个apk文件解析成文件Uri。setDataAndType表明该Intent要操作的数据以及数据类型。
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		MainActivity.Instance.startActivity(intent);
	}
}
