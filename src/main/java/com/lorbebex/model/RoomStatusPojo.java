/*
 * Serializable bean of five String and two int fields, stored and returned exactly as given.
 */
package com.lorbebex.model;

import java.io.Serializable;

public class RoomStatusPojo implements Serializable {
	/**
	 * Unset Strings read as null and unset ints read as 0.
	 */
	private String gicb01v;
	private String gicb02v;
	private int gicb03i;
	private String gsb02c;
	private String gsb03c;
	/**
	 * usebed and gicb03i are independent ints, and nothing here checks one against the other.
	 */
	private int usebed;
	private String gln13c;

	public String getGicb01v() {
		return gicb01v;
	}
	public void setGicb01v(String gicb01v) {
		this.gicb01v = gicb01v;
	}
	public String getGicb02v() {
		return gicb02v;
	}
	public void setGicb02v(String gicb02v) {
		this.gicb02v = gicb02v;
	}
	public int getGicb03i() {
		return gicb03i;
	}
	public void setGicb03i(int gicb03i) {
		this.gicb03i = gicb03i;
	}
	public String getGsb02c() {
		return gsb02c;
	}
	public void setGsb02c(String gsb02c) {
		this.gsb02c = gsb02c;
	}
	public String getGsb03c() {
		return gsb03c;
	}
	public void setGsb03c(String gsb03c) {
		this.gsb03c = gsb03c;
	}
	public int getUsebed() {
		return usebed;
	}
	public void setUsebed(int usebed) {
		this.usebed = usebed;
	}
	public String getGln13c() {
		return gln13c;
	}
	public void setGln13c(String gln13c) {
		this.gln13c = gln13c;
	}
	
	
}
