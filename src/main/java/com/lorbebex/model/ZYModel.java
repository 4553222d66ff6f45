/*
 * Abstract base whose toString returns fixed placeholder text unless a subclass overrides it.
 */
package com.lorbebex.model;

public abstract class ZYModel {
	@Override
	public String toString() {
		return "未定义";
	}
}
