/*
 * Extends BasicInfo with a key number, card string, use flag, state, begin and end time strings,
 * and current room, all stored unchanged by plain accessors.
 */
package com.lorbebex.model;

public class KeyCard extends BasicInfo {
	/**
	 * State codes 1 to 3 are meant for mState, but setState does not check against them, so any
	 * int is accepted, and a card that was never set reads 0, which matches none of them.
	 */
	public static final short STATE_FREE = 1;
	public static final short STATE_BUSY = 2;
	public static final short STATE_CHECK_OUT = 3;

	private String mKeyNo;
	private String mKeyCard;
	/**
	 * mIsOnUse is an int kept apart from mState, and setting one never updates the other.
	 */
	private int mIsOnUse;
	private int mState;
	private String mBeginTime;
	private String mEndTime;
	private String mCurrRoom;

	public String getKeyNo() {
		return mKeyNo;
	}
	public void setKeyNo(String mKeyNo) {
		this.mKeyNo = mKeyNo;
	}
	
	public String getKeyCard() {
		return mKeyCard;
	}
	public void setKeyCard(String mKeyCard) {
		this.mKeyCard = mKeyCard;
	}
	
	public int getIsOnUse() {
		return mIsOnUse;
	}
	public void setIsOnUse(int mIsOnUse) {
		this.mIsOnUse = mIsOnUse;
	}
	
	public int getState() {
		return mState;
	}
	public void setState(int mState) {
		this.mState = mState;
	}
	
	public String getBeginTime() {
		return mBeginTime;
	}
	public void setBeginTime(String mBeginTime) {
		this.mBeginTime = mBeginTime;
	}
	
	public String getEndTime() {
		return mEndTime;
	}
	public void setEndTime(String mEndTime) {
		this.mEndTime = mEndTime;
	}
	
	public String getCurrRoom() {
		return mCurrRoom;
	}
	public void setCurrRoom(String mCurrRoom) {
		this.mCurrRoom = mCurrRoom;
	}
}
