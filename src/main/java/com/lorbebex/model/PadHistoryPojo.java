/*
 * Serializable bean of six String fields and an int id, each with a direct getter and setter and
 * no validation.
 */
package com.lorbebex.model;

import java.io.Serializable;

public class PadHistoryPojo implements Serializable{
	/**
	 * opertime is held as a String, so any comparison on it is textual; for example,
	 * "9".compareTo("10") is positive.
	 */
	private String opertime;
	private String loginuser;
	private String padevent;
	private String header;
	private String devtype;
	private String opcontent;
	/**
	 * id stays 0 until setId is called.
	 */
	private int id;
	public String getOpertime() {
		return opertime;
	}
	public void setOpertime(String opertime) {
		this.opertime = opertime;
	}

	public String getLoginuser() {
		return loginuser;
	}
	public void setLoginuser(String loginuser) {
		this.loginuser = loginuser;
	}

	public String getPadevent() {
		return padevent;
	}
	public void setPadevent(String padevent) {
		this.padevent = padevent;
	}

	public String getHeader() {
		return header;
	}
	public void setHeader(String header) {
		this.header = header;
	}
	public String getDevtype() {
		return devtype;
	}
	public void setDevtype(String devtype) {
		this.devtype = devtype;
	}
	public String getOpcontent() {
		return opcontent;
	}
	public void setOpcontent(String opcontent) {
		this.opcontent = opcontent;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
}
