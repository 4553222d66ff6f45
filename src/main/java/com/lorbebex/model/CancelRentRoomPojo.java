/*
 * Serializable holder of four String and three int fields, each exposed through a direct getter
 * and setter that stores whatever it is given.
 */
package com.lorbebex.model;

import java.io.Serializable;

public class CancelRentRoomPojo implements Serializable {
	/**
	 * An int field that was never set reads 0 and a String field reads null, so an explicit 0
	 * cannot be told apart from no value at all.
	 */
	private int gln01i;
	private String gln02d;
	private String gln04c;
	private int gln11i;
	private String gln14c;
	private String gln19c;
	private int id;
	public int getGln01i() {
		return gln01i;
	}
	public void setGln01i(int gln01i) {
		this.gln01i = gln01i;
	}
	public String getGln02d() {
		return gln02d;
	}
	public void setGln02d(String gln02d) {
		this.gln02d = gln02d;
	}
	public String getGln04c() {
		return gln04c;
	}
	public void setGln04c(String gln04c) {
		this.gln04c = gln04c;
	}
	public int getGln11i() {
		return gln11i;
	}
	public void setGln11i(int gln11i) {
		this.gln11i = gln11i;
	}
	public String getGln14c() {
		return gln14c;
	}
	public void setGln14c(String gln14c) {
		this.gln14c = gln14c;
	}
	public String getGln19c() {
		return gln19c;
	}
	public void setGln19c(String gln19c) {
		this.gln19c = gln19c;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
}
