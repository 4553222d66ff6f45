/*
 * IOException subclass whose toString prints only the message, or the default class-name form when
 * null.
 */
package com.lorbebex.util;

import java.io.IOException;

public class ZYIOException extends IOException {

	public ZYIOException(String str) {
		super(str);
	}

	@Override
	public String toString() {
		String str = getMessage();
		if (str == null) {
			str = super.toString();
		}
		return str;
	}

	private static final long serialVersionUID = 1L;

}
