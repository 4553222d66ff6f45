/*
 * Serializable bean of twenty private fields, seven Strings and thirteen ints, each reached only
 * through its own getter and setter. Nothing is computed or validated, so a getter returns exactly
 * the last value set, or the Java default if none was set.
 */
package com.lorbebex.model;

import java.io.Serializable;

/**
 * 工位状态
 */
public class TechStatePojo implements Serializable {
	
	/**
	 * Fields ending in c are Strings and fields ending in i are ints; the Strings start as null
	 * and the ints as 0.
	 */
	private String		glz01c;
	private String		glz02c;
	private int			glz03i;
	private String		glz04c;
	private int			glz05i;
	private int			glz06i;
	private int			glz07i;
	private String		glz08c;
	private String		glz09c;
	private String		glz10c;
	private int			glz11i;
	private String		glz12c;
	private int			glz13i;
	private int			glz14i;
	private int			glz15i;
	private int			glz16i;
	private int			glz17i;
	/**
	 * id is the only field outside the glz naming and is declared between glz17i and glz18i.
	 */
	private int			id;
	private int			glz18i;
	/**
	 * No serialVersionUID is declared, so Java serialization computes one from the class
	 * structure; adding or removing a field changes it, and data written with the old structure
	 * then throws InvalidClassException on reading.
	 */
	private int			glz19i;

	public String getGlz01c() {
		return glz01c;
	}

	/**
	 * Setters store the argument as given, including null for String fields, with no trimming or
	 * range check.
	 */
	public void setGlz01c(String glz01c) {
		this.glz01c = glz01c;
	}

	public String getGlz02c() {
		return glz02c;
	}

	public void setGlz02c(String glz02c) {
		this.glz02c = glz02c;
	}

	public int getGlz03i() {
		return glz03i;
	}

	public void setGlz03i(int glz03i) {
		this.glz03i = glz03i;
	}

	public String getGlz04c() {
		return glz04c;
	}

	public void setGlz04c(String glz04c) {
		this.glz04c = glz04c;
	}

	public int getGlz05i() {
		return glz05i;
	}

	public void setGlz05i(int glz05i) {
		this.glz05i = glz05i;
	}

	public int getGlz06i() {
		return glz06i;
	}

	public void setGlz06i(int glz06i) {
		this.glz06i = glz06i;
	}

	public int getGlz07i() {
		return glz07i;
	}

	public void setGlz07i(int glz07i) {
		this.glz07i = glz07i;
	}

	public String getGlz08c() {
		return glz08c;
	}

	public void setGlz08c(String glz08c) {
		this.glz08c = glz08c;
	}

	public String getGlz09c() {
		return glz09c;
	}

	public void setGlz09c(String glz09c) {
		this.glz09c = glz09c;
	}

	public String getGlz10c() {
		return glz10c;
	}

	public void setGlz10c(String glz10c) {
		this.glz10c = glz10c;
	}

	public int getGlz11i() {
		return glz11i;
	}

	public void setGlz11i(int glz11i) {
		this.glz11i = glz11i;
	}

	public String getGlz12c() {
		return glz12c;
	}

	public void setGlz12c(String glz12c) {
		this.glz12c = glz12c;
	}

	public int getGlz13i() {
		return glz13i;
	}

	public void setGlz13i(int glz13i) {
		this.glz13i = glz13i;
	}

	public int getGlz14i() {
		return glz14i;
	}

	public void setGlz14i(int glz14i) {
		this.glz14i = glz14i;
	}

	public int getGlz15i() {
		return glz15i;
	}

	public void setGlz15i(int glz15i) {
		this.glz15i = glz15i;
	}

	public int getGlz16i() {
		return glz16i;
	}

	public void setGlz16i(int glz16i) {
		this.glz16i = glz16i;
	}

	public int getGlz17i() {
		return glz17i;
	}

	public void setGlz17i(int glz17i) {
		this.glz17i = glz17i;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGlz18i() {
		return glz18i;
	}

	public void setGlz18i(int glz18i) {
		this.glz18i = glz18i;
	}

	public int getGlz19i() {
		return glz19i;
	}

	public void setGlz19i(int glz19i) {
		this.glz19i = glz19i;
	}
}
