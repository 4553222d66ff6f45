/*
 * Computes a paint's text line height as the font's descent minus its (negative) ascent, rounded
 * up.
 */
package com.lorbebex.lookup;

import android.graphics.Paint;

/**
 * 查询页绘图工具类
 */
public class LookupUtil {

	/**
	 * 取得画笔当前字体的高度
	 */
	public static float getFontHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (float) Math.ceil(fm.descent - fm.ascent);
	}
}
