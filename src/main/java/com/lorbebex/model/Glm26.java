/*
 * Serializable bean of eleven fields (ints, Strings, a float and a boolean), each set and read
 * directly through its own accessor with no checks.
 */
package com.lorbebex.model;

import java.io.Serializable;

public class Glm26 implements Serializable{
	/**
	 * The explicit serialVersionUID fixes the stream class version, so adding or removing fields
	 * does not on its own make older serialized data incompatible.
	 */
	private static final long serialVersionUID = 5743122328439173398L;
	private int iSeq;

	private String strTime;

	private String strRoomNo;

	private String strItemNo;

	/**
	 * fItemCnt is a float, so it keeps fractions but only about seven significant digits; for
	 * example, 16777217 stored here reads back as 16777216.
	 */
	private float fItemCnt;

	private String strKeyNo;

	private  String strOperStaff;

	private boolean bRearConfirm;


	private String logtime;
	private int id;
	private int status;
	
	public int getiSeq() {
		return iSeq;
	}
	public void setiSeq(int iSeq) {
		this.iSeq = iSeq;
	}
	public String getStrTime() {
		return strTime;
	}
	public void setStrTime(String strTime) {
		this.strTime = strTime;
	}
	public String getStrRoomNo() {
		return strRoomNo;
	}
	public void setStrRoomNo(String strRoomNo) {
		this.strRoomNo = strRoomNo;
	}
	public String getStrItemNo() {
		return strItemNo;
	}
	public void setStrItemNo(String strItemNo) {
		this.strItemNo = strItemNo;
	}
	public float getfItemCnt() {
		return fItemCnt;
	}
	public void setfItemCnt(float fItemCnt) {
		this.fItemCnt = fItemCnt;
	}
	public String getStrKeyNo() {
		return strKeyNo;
	}
	public void setStrKeyNo(String strKeyNo) {
		this.strKeyNo = strKeyNo;
	}

	/**
	 * These staff accessors are named getStrStaffNo and setStrStaffNo, but they read and write
	 * strOperStaff; no accessor is named after that field.
	 */
	public String getStrStaffNo() {
		return strOperStaff;
	}

	public void setStrStaffNo(String strStaffNo) {
		this.strOperStaff = strStaffNo;
	}
	/**
	 * This boolean getter uses the get prefix rather than is, and it returns false until
	 * setbRearConfirm(true) is called.
	 */
	public boolean getbRearConfirm() {
		return bRearConfirm;
	}
	public void setbRearConfirm(boolean bRearConfirm) {
		this.bRearConfirm = bRearConfirm;
	}
	public String getLogtime() {
		return logtime;
	}
	public void setLogtime(String logtime) {
		this.logtime = logtime;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
