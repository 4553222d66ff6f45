/*
 * Pairs a reply's JSON text with its trailing binary data. It can be built from ready parts or by
 * splitting one MemoryFile. When split, the first jsonSize bytes are decoded as GBK text and the
 * rest is copied block by block into a new MemoryFile. Finalize() closes that copy.
 */
package com.lorbebex.comm;

import android.os.MemoryFile;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class CommResult {
	private String mJsonString=null;
	private MemoryFile mSubBuf=null;

	public static String BytesToStr(byte[] btybuf, int start, int length) {
		StringBuffer sb = new StringBuffer();
		// Stops at the array end, so an overlong length is cut; each byte becomes one char with
		// sign extension for values above 127.
		int tot = start + length > btybuf.length ? btybuf.length : start + length;
		for (int i = start; i < tot; i++) {
			sb.append((char) btybuf[i]);
		}
		return sb.toString();
	}

	public CommResult(){
		
	}
	public CommResult(String jsonString, MemoryFile subBuf) {
		mJsonString = jsonString;
		mSubBuf = subBuf;
	}

	public CommResult(MemoryFile buf, int jsonSize) {
		if (buf != null) {
			if (jsonSize > 0) {
				byte[] btStr;
				try {
					btStr = new byte[jsonSize];
					buf.readBytes(btStr, 0, 0, jsonSize);
					mJsonString = new String(btStr, "GBK");
					Log.v("CommResult(MemoryFile buf,int jsonSize)",mJsonString);
				} catch (UnsupportedEncodingException e) {
					// On a decode or read failure the constructor returns early, leaving the JSON
					// string null and no sub buffer.
					return;
				} catch (IOException e) {
					return;
				}
			}
			// The whole buffer length counts as the reply, so buf is expected to be exactly the
			// reply's size.
			int subBufSize = buf.length() - jsonSize;
			if (subBufSize > 0) {
				try {
					mSubBuf = new MemoryFile("ZYCommSubBuf", subBufSize);
					int pos = 0;
					int offset = 0;
					int unit_read = 0;
					byte[] blockBuf = new byte[CommUtil.BLOCKSIZE];
					while (pos < subBufSize) {
						offset = subBufSize - pos;
						if (offset > CommUtil.BLOCKSIZE)
							offset = CommUtil.BLOCKSIZE;
						// Reads from offset jsonSize + pos and writes to pos in the new buffer,
						// advancing by the count actually read.
						unit_read = buf.readBytes(blockBuf, jsonSize + pos, 0,
								offset);
						mSubBuf.writeBytes(blockBuf, 0, pos, unit_read);
						pos += unit_read;
					}
				} catch (IOException e) {
					return;
				}
				Log.v("jsonSize","OK");
			}
		}
	}

	/**
	 * An ordinary method, so callers must call it themselves to release the sub buffer.
	 */
	public void Finalize() {
		if(mSubBuf!=null){
			mSubBuf.close();
		}
		Log.v("finalize", "finalize");
	}

	public String getJsonString() {
		return mJsonString;
	}

	public void setJsonString(String value) {
		mJsonString = value;
	}

	public MemoryFile getSubBuf() {
		return mSubBuf;
	}
	
	
	public void setSubBuf(MemoryFile value) {
		mSubBuf = value;
	}
}
