/*
 * Base activity that turns an NFC tag ID into a ten-digit decimal card number and passes it to the
 * subclass through setCardNo. onCreate handles a tag intent that launched the activity and builds
 * the foreground-dispatch setup. onResume enables dispatch and onPause disables it. Tags seen
 * while the activity is in front arrive through onNewIntent.
 */
package com.lorbebex.turn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.util.Log;

@SuppressLint("NewApi")
public abstract class NFCFunActivity extends Activity {

	public static  boolean OPEN_NFC=true;
	public static  boolean REPEATED_USE=false;
	public NfcAdapter mAdapter;
	
	public PendingIntent mPendingIntent;
	public IntentFilter[] mFilters;
	public String[][] mTechLists;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// OPEN_NFC is static, so once one instance finds no adapter and clears it, NFC stays off
		// for every later instance in the process.
		if(OPEN_NFC){
			mAdapter = NfcAdapter.getDefaultAdapter(this);
			if(mAdapter==null){
				OPEN_NFC=false;
			}
			
			Intent intent=getIntent();
			String action=intent.getAction();
			if(NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)||NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)){
				processIntentA(intent);
			}
			
			Intent targetIntent=new Intent(this, getClass());
			// SINGLE_TOP delivers a tag to the running instance through onNewIntent instead of
			// starting a new one.
			targetIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mPendingIntent=PendingIntent.getActivity(this, 0, targetIntent, 0);
			
			IntentFilter ndf=new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
			ndf.addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
			try {
				ndf.addDataType("*/*");
			} catch (IntentFilter.MalformedMimeTypeException e) {
				Log.e("NFCfail","runtime Exception");
			}
			mFilters=new IntentFilter[]{ndf};
			// Each inner array is one alternative, so a tag matches if it supports either
			// MifareClassic or NfcA.
			mTechLists=new String[][]{new String[]{MifareClassic.class.getName()},new String[]{NfcA.class.getName()}};
			
			
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(OPEN_NFC){
			// When REPEATED_USE is true, dispatch is not enabled here.
			if(!REPEATED_USE)
			mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
		}
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		Log.e("NFC","------------------------------     mAdapter onPause");
		if (OPEN_NFC) {
			processIntentA(intent);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.e("NFC","------------------------------     mAdapter onPause");
		if(mAdapter!=null){
			mAdapter.disableForegroundDispatch(this);
			Log.e("NFC","------------------------------     mAdapter != null");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		mAdapter=null;
		mFilters=null;
		mPendingIntent=null;
	}
	
	private void processIntentA(Intent intent){
		byte[] id=intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
		
		if (id != null) {
				// An ID shorter than four bytes gets trailing zero bytes. A longer ID contributes
				// only its first four bytes.
				if(id.length<4){
					byte[] newId=new byte[4];
					System.arraycopy(id, 0, newId, 0, id.length);
					id = newId;
				}
			
				// Byte values format as unsigned hex, so bytes 12 34 56 78 give "12345678", which
				// is 305419896, padded to "0305419896"; the maximum ffffffff is 4294967295, so the
				// result always has ten digits.
				String titlestr=String.format("%02x%02x%02x%02x", id[0], id[1], id[2], id[3]);
					titlestr= String.format("%010d", Long.valueOf(titlestr, 16));
					setCardNo(titlestr);
		}
	}
	
	public abstract void setCardNo(String cardNo);
}
