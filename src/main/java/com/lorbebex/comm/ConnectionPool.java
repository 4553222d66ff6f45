/*
 * Keeps a shared list of server connections, each flagged busy or idle. connect opens the first
 * one and records the details that createConnection reuses. lockConnection hands out an idle
 * connection or opens a new one, sendRequest wraps one request between lock and unlock, and
 * disconnect closes and drops them all.
 */
package com.lorbebex.comm;

import com.lorbebex.util.ZYException;
import com.lorbebex.util.ZYIOException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static, process-wide pool of connections to one server. The address, port and device id are
 * saved once by connect and reused for every later connection.
 */
public class ConnectionPool {
	private static List<CommConnection>mList = Collections.synchronizedList(new ArrayList<CommConnection>());

	private static String mServerAddr = "";
	private static int mServerPort = 0;
	private static String mDeviceId = "";

	
	public static boolean connect (String serverAddr, int serverPort, String deviceId)
				throws ZYException, ZYIOException {
		CommConnection conn = new CommConnection();
		
		// The device id is stored before connecting, so it changes even if this attempt fails,
		// while address and port are kept only on success.
		mDeviceId = deviceId;
		if (conn.connect(serverAddr, serverPort, deviceId)==true) {
			mServerAddr = serverAddr;
			mServerPort = serverPort;

		    conn.setUsed(false);
		    mList.add(conn);
		    return true;
		}
		
		return false;
	}
	
	public static void disconnect () {
		CommConnection conn;
		while (mList.size()>0) {
			conn = mList.get(0);
			conn.disconnect();
			mList.remove(0);
		}
	}
	
	/**
	 * This is synchronized so two threads cannot claim the same idle connection. The list grows by
	 * one whenever all connections are busy, and nothing here caps its size.
	 */
	public synchronized static CommConnection  lockConnection () throws ZYIOException, ZYException {
		CommConnection conn;
		for (int i=0;i<mList.size(); i++) {
			conn = mList.get(i);
			if (conn.isUsed() == false) {
				conn.setUsed(true);
				return conn;
			}
		}
		
		conn = createConnection();
		conn.setUsed(true);
		mList.add(conn);
		return conn;
	}

	public static void unlockConnection (CommConnection conn) {
		conn.setUsed(false);
	}
	
	public static CommConnection  createConnection () throws ZYIOException, ZYException {
		CommConnection conn = new CommConnection();
		
		conn.connect(mServerAddr, mServerPort, mDeviceId);
		return conn;
	}
	
	public static String sendRequest (String jsonString, byte[] subBuf) 
		throws ZYException, ZYIOException {
		String ret;
		CommConnection conn = lockConnection();
		try {
		    ret = conn.sendRequest(jsonString, subBuf);
		} catch (Exception e) {
			unlockConnection(conn);
			throw e;
		}
		unlockConnection(conn);
		
	    return ret;
	}
}
