/*
 * Checked exception whose toString prints just the message, or the default form if none.
 */
package com.lorbebex.util;

public class ZYException extends Exception {

	private static final long serialVersionUID = 1L;

	public ZYException(String msg) {
		super(msg);
	}

	@Override
	public String toString() {
		String str = getMessage();
		if (str == null) {
			str = super.toString();
		}
		return str;
	}

}
