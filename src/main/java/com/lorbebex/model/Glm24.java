/*
 * Serializable bean of eleven glx fields plus gfa03c, mixing String, int and double types, each
 * with a plain getter and setter and no derived values.
 */
package com.lorbebex.model;

import java.io.Serializable;

public class Glm24 implements Serializable{
	/**
	 * A fixed serialVersionUID of 1 lets serialized instances be read again after recompiling, as
	 * long as field changes stay compatible; changing the number makes older streams fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String glx02d;
	private String glx03c;
	private String glx05c;
	private String glx07c;
	private String glx09c;
	private String glx12c;
	private int glx14i;
	private int glx18i;
	private int glx20i;
	/**
	 * glx21f is a double and is held as binary floating point, so decimal amounts are approximate;
	 * for example, 0.1 + 0.2 stored here is not exactly 0.3.
	 */
	private double glx21f;
	private String glx22c;

	/**
	 * gfa03c is stored and returned the same way as the glx fields.
	 */
	private String gfa03c;

	public String getGlx02d() {
		return glx02d;
	}
	public void setGlx02d(String glx02d) {
		this.glx02d = glx02d;
	}
	public String getGlx03c() {
		return glx03c;
	}
	public void setGlx03c(String glx03c) {
		this.glx03c = glx03c;
	}
	public String getGlx05c() {
		return glx05c;
	}
	public void setGlx05c(String glx05c) {
		this.glx05c = glx05c;
	}
	public String getGlx07c() {
		return glx07c;
	}
	public void setGlx07c(String glx07c) {
		this.glx07c = glx07c;
	}
	public String getGlx09c() {
		return glx09c;
	}
	public void setGlx09c(String glx09c) {
		this.glx09c = glx09c;
	}
	public String getGlx12c() {
		return glx12c;
	}
	public void setGlx12c(String glx12c) {
		this.glx12c = glx12c;
	}
	public int getGlx14i() {
		return glx14i;
	}
	public void setGlx14i(int glx14i) {
		this.glx14i = glx14i;
	}
	public int getGlx18i() {
		return glx18i;
	}
	public void setGlx18i(int glx18i) {
		this.glx18i = glx18i;
	}
	public int getGlx20i() {
		return glx20i;
	}
	public void setGlx20i(int glx20i) {
		this.glx20i = glx20i;
	}
	public double getGlx21f() {
		return glx21f;
	}
	public void setGlx21f(double glx21f) {
		this.glx21f = glx21f;
	}
	public String getGlx22c() {
		return glx22c;
	}
	public void setGlx22c(String glx22c) {
		this.glx22c = glx22c;
	}
	public String getGfa03c() {
		return gfa03c;
	}
	public void setGfa03c(String gfa03c) {
		this.gfa03c = gfa03c;
	}
}
