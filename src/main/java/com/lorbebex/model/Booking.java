/*
 * Serializable holder of nine String and five int fields, each read and written by its own getter
 * and setter with no validation and no derived values.
 */
package com.lorbebex.model;

import java.io.Serializable;

public class Booking implements Serializable {
	/**
	 * String fields stay null and int fields stay 0 until a setter runs, so a record that was
	 * never filled in reads as null or 0, not as empty text.
	 */
	private String glu02d;
	private String glu03c;
	private String glu04c;
	private String glu05c;
	private String glu06c;
	private String glu10c;
	private int glu11i;
	private int glu12i;
	private int glu13i;
	private String glu26c;
	private String glu27c;
	private String glu30c;
	/**
	 * glu01i and id are separate ints, and setting one never changes the other.
	 */
	private int glu01i;
	private int id;
	public String getGlu02d() {
		return glu02d;
	}
	public void setGlu02d(String glu02d) {
		this.glu02d = glu02d;
	}
	public String getGlu03c() {
		return glu03c;
	}
	public void setGlu03c(String glu03c) {
		this.glu03c = glu03c;
	}
	public String getGlu04c() {
		return glu04c;
	}
	public void setGlu04c(String glu04c) {
		this.glu04c = glu04c;
	}
	public String getGlu05c() {
		return glu05c;
	}
	public void setGlu05c(String glu05c) {
		this.glu05c = glu05c;
	}
	public String getGlu06c() {
		return glu06c;
	}
	public void setGlu06c(String glu06c) {
		this.glu06c = glu06c;
	}
	public String getGlu10c() {
		return glu10c;
	}
	public void setGlu10c(String glu10c) {
		this.glu10c = glu10c;
	}
	public int getGlu11i() {
		return glu11i;
	}
	public void setGlu11i(int glu11i) {
		this.glu11i = glu11i;
	}
	public int getGlu12i() {
		return glu12i;
	}
	public void setGlu12i(int glu12i) {
		this.glu12i = glu12i;
	}
	public int getGlu13i() {
		return glu13i;
	}
	public void setGlu13i(int glu13i) {
		this.glu13i = glu13i;
	}
	public String getGlu26c() {
		return glu26c;
	}
	public void setGlu26c(String glu26c) {
		this.glu26c = glu26c;
	}
	public String getGlu27c() {
		return glu27c;
	}
	public void setGlu27c(String glu27c) {
		this.glu27c = glu27c;
	}
	public String getGlu30c() {
		return glu30c;
	}
	public void setGlu30c(String glu30c) {
		this.glu30c = glu30c;
	}
	public int getGlu01i() {
		return glu01i;
	}
	public void setGlu01i(int glu01i) {
		this.glu01i = glu01i;
	}
	public int getId() {
		return id;
	}
	/**
	 * Setters store the value exactly as given, so negative or repeated ids pass through
	 * unchanged.
	 */
	public void setId(int id) {
		this.id = id;
	}
	
}
