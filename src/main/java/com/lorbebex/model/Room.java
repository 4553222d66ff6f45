/*
 * Extends BasicInfo with a group id, picture type, bed count, state and used-bed count; the group
 * and picture type setters normalise their input.
 */
package com.lorbebex.model;

public class Room extends BasicInfo
{
	/**
	 * State codes 1 to 5; setState stores any int without checking, and a room that was never set
	 * reads 0.
	 */
	public static final short RSTATE_FREE = 1;
	public static final short RSTATE_USED = 2;
	public static final short RSTATE_CLEAN = 3;
	public static final short RSTATE_BOOK = 4;
	public static final short RSTATE_WAIT = 5;
	
	private String mGroupId;
	private String mPicType;
	private int mBedCount;
	private int mState;
	private int mUseBed;
	
	
	public String getGroupId() { return mGroupId; }
	public void   setGroupId(String value) {
		// An empty group id becomes "INVALID", and a null value throws NullPointerException at
		// isEmpty.
		if (value.isEmpty())
			mGroupId = "INVALID";
		else
			mGroupId = value;
	}
	
	public String getPicType() { return mPicType;}
	public void setPicType(String value) {		
		// Only "001" and "002" are kept; any other text, such as "003" or "", falls back to "001",
		// and null throws NullPointerException at equals.
		if (value.equals("001") || value.equals("002"))
			mPicType = value;
		else
			mPicType = "001";
		
		return;
	}
	
	public int getBedCount() { return mBedCount; }
	public void setBedCount(int value) { mBedCount = value; }
	
	public int getState() { return mState; }
	public void setState(int value) { mState = value; }
	
	public int getUseBed() { return mUseBed; }
	public void setUseBed(int value) { mUseBed = value; }
}
