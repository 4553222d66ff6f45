/*
 * Extends BasicInfo with staff attributes: state, level, gender, department, a tech-type list, a
 * score map and several int flags. Fields start at defaults (empty strings, empty collections,
 * state STATE_FREED), so getters return null only if a setter was given null. The short constants
 * supply code values for the state, stay and leave fields, and several of them share numbers.
 * typeIs and getScore look up the list and map that the setters store by reference.
 */
package com.lorbebex.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Staff extends BasicInfo
{
	
	public static final short STAY_NORMAL = 1;
	public static final short STAY_OVER = 2;

	public static final short STATE_NOWORK = 0;
	public static final short STATE_APPOINT = 1;
	/**
	 * OTHER_APPO and STATE_APPOINT both equal 1, and STATE_STOP and LEAVE_STOP both equal 7, so a
	 * stored int alone does not show which constant was meant.
	 */
	public static final short OTHER_APPO = 1;
	public static final short STATE_TURN = 2;
	public static final short STATE_PLAN = 3;
	public static final short STATE_FREED	= 4;
	public static final short STATE_TURN_OVER = 5;
	public static final short STATE_LEAVE = 6;

	public static final short STATE_STOP  = 7;
	public static final short LEAVE_STOP = 7;

	/**
	 * The LEAVE_ codes 1 to 4 reuse the numbers of the state codes, so they only mean leave kinds
	 * when read from a field that holds leave values.
	 */
	public static final short LEAVE_SHORT 	= 1;
	public static final short LEAVE_HALF  	= 2;
	public static final short LEAVE_ALL   	= 3;
	public static final short LEAVE_LONG  	= 4;

	public static final short STATE_APPO_BOOK = 8;

	private String  mCardNo = "";
	private int     mLevel;
	private int     mGender;
	private String  mDepartmentNo = "";
	/**
	 * New staff start in STATE_FREED (4), not STATE_NOWORK (0).
	 */
	private int     mState = STATE_FREED;
	private int     mRemainTime = 0;
	private boolean mDisplay = true;
	private ArrayList<String> mTechTypeList = new ArrayList<String>();
	
	private int mCosumerType = 0;
	private int mIsStay = 0;
	private int mOtherState = 0;
	private String mRoomNo = "";
	
	private Map<String, Integer> mScoreMap = new HashMap<String, Integer>();
	
	public String getCardNo() { return mCardNo; }
	public void setCardNo(String value) { mCardNo = value; }
	
	public int getLevel() { return mLevel; }
	public void setLevel(int value) { mLevel = value; }

	public int getGender() { return mGender; }
	public void setGender(int value) { mGender = value; }

	public String getDepartmentNo() { return mDepartmentNo; }
	public void setDepartmentNo(String value) { mDepartmentNo = value; }

	public int getState() { return mState; }
	public void setState(int value) { mState = value; }

	public ArrayList<String> getTechTypeList() { return mTechTypeList; }
	/**
	 * Stores the caller's list itself, so later changes to that list show up in typeIs; a null
	 * list makes typeIs throw NullPointerException.
	 */
	public void setTechTypeList(ArrayList<String> value) { mTechTypeList = value; }
	
	public boolean typeIs(String techType) {
		// Matches exactly and case-sensitively through equals; for example, the list ["A", "B"]
		// gives true for "A" and false for "a".
		return mTechTypeList.contains(techType);
	}
		
	public int getRemainTime() { return mRemainTime; }
	public void setRemainTime(int value) { mRemainTime = value; }

	public boolean isDisplay() { return mDisplay; }
	public void setDisplay(boolean value) { mDisplay = value; }
	
	public int getCosumerType() { return mCosumerType; }
	public void setCosumerType(int value) { mCosumerType = value; }
	
	public int getIsStay() { return mIsStay; }
	public void setIsStay(int value) { mIsStay = value; }

	public int getOtherState() { return mOtherState; }
	public void setOtherState(int value) { mOtherState = value; }
	
	public String getRoomNo() { return mRoomNo; }
	public void setRoomNo(String value) { mRoomNo = value; }	
	
	public Map<String, Integer> getScoreMap() { return mScoreMap; }
	/**
	 * Keeps the given map by reference; after setScoreMap(null), getScore throws
	 * NullPointerException at size() whenever scoreType is non-empty.
	 */
	public void setScoreMap(Map<String, Integer> value) { mScoreMap = value; }
	
	public int getScore(String scoreType)
	{
		int score = 0;
		
		// A null or empty scoreType returns 0 without touching the map.
		if (scoreType != null && !scoreType.isEmpty()) {
			if (mScoreMap.size() > 0) {
				Integer value = mScoreMap.get(scoreType);
				// A missing key also yields 0, so a stored score of 0 and an absent entry look the
				// same; for example, the map {"speed"=5} gives 5 for "speed" and 0 for "quality".
				if (value != null)
					score = value;
			}
		}
		
		return score;
	}
}
