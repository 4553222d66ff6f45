/*
 * Static helper whose one method takes an Android Context and returns a card-number String.
 */
package com.lorbebex.rfidcard;

import android.content.Context;

public class RFIDCard {

	public static String readCardNo(Context context) {
		return "";
	}
}
