/*
 * Static helpers for date and time text on Android. Click listeners open date or time pickers and
 * write the chosen value back into an EditText. Other helpers produce or convert time strings in
 * the yyyyMMdd, yyyyMMddHHmmss and "MM-dd HH:mm" formats. The shared calendar and formatter fields
 * are reset by each getCurr* call. The time picker flow keeps the edited field and its text in
 * static fields.
 */
package com.lorbebex.util;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AndroidUtil {

	public static final String DATE_YYYYMMDD = "yyyyMMdd";
	public static final String DATE_MMddHHmm = "MM-dd HH:mm";
	public static final String DATE_yyyyMMddHHmmss = "yyyyMMddHHmmss";
	public static final String DATE_yyyy_MM_dd = "yyyy-MM-dd";
	
	/**
	 * Text of the field whose time dialog is open, in "MM-dd HH:mm" form. Its first six characters
	 * are reused when the new time is written back.
	 */
	static String mCurrTime;
	private static Calendar calendar = Calendar.getInstance();
	private static SimpleDateFormat sdf = null;
	
	/**
	 * The field whose time dialog is currently open. A second click on the same field opens
	 * nothing until the dialog is set or cancelled, which resets this to null.
	 */
	static EditText mEditText = null;
	
	public static void onClickDateListener(final EditText edt,
			final Context context) {

		// The start date is fixed when the listener is attached, not read from the field's text.
		final Calendar cd = Calendar.getInstance();
		Date date = new Date();
		cd.setTime(date);
		edt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog mDatePickerDialog = new DatePickerDialog(
						context, new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								
								// Month is zero-based from the picker and padded to two digits.
								// Index 2 with day 5 gives "-03-05".
								String monthStr = (monthOfYear + 1 < 10)?"0"+(monthOfYear+1):String.valueOf(monthOfYear+1);
								String dayStr = (dayOfMonth < 10)?"0"+dayOfMonth:String.valueOf(dayOfMonth);
								edt.setText(year+"-"+monthStr+"-"+dayStr);
							}
						}, cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd
								.get(Calendar.DAY_OF_MONTH));
				mDatePickerDialog.show();
			}
		});

	}

	public static void onClickTimeListener(final EditText edt,
			final Context context) {
		edt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
				           // Skips opening a second dialog for the same field while one is already
				           // showing.
				           if (edt != mEditText)
				            {
				            	mEditText = edt;
				            	mCurrTime = edt.getText().toString();
				            
				            
				            	// An empty field starts from the current time. Text not in "MM-dd
				            	// HH:mm" form makes the substring or parseInt calls throw.
				            	if (mCurrTime.isEmpty())
				            		mCurrTime = getCurrDate08();
								// Hour is read from characters 6–8 and minute from characters
								// 9–11; text ending "12:30" gives 12 and 30.
								int ihour = Integer.parseInt(mCurrTime.substring(6,
										8));
								int iminute = Integer.parseInt(mCurrTime.substring(9,
										11));

								TimePickerDialog mTimePickerDialog = new TimePickerDialog(
										context,
										new TimePickerDialog.OnTimeSetListener() {

											@Override
											public void onTimeSet(TimePicker view,
													int hourOfDay, int minute) {
												
												
												String strEndTime = "";
												strEndTime += ((hourOfDay < 10) ? "0"
														+ hourOfDay : hourOfDay)
														+ ":";
												strEndTime += ((minute < 10) ? "0"
														+ minute : minute);
												
												// Keeps the "MM-dd " prefix and replaces only the
												// time. Hour 9 and minute 5 give "09:05".
												edt.setText(mCurrTime.substring(0, 6)
														+ strEndTime);
												mEditText = null;
											}
										}, ihour, iminute, true);
								mTimePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										mEditText = null;
									}
								});
								mTimePickerDialog.show();
							}
							
				        }
					});

	}

	/**
	 * @function 功能，根据传进来的值和原始string来验证返回除了原始序列，还剩下哪个数字
	 * @param ori
	 */
	public static String[] checkContain(String ori, String old) {
		// Example: ori "1.2" and old "2.3" give indexOf -1, so each dot-separated part missing
		// from ori is appended. The result is ["1.2.3", "3"]. Matching is plain substring, so "1"
		// counts as present inside "12".
		String[] result = new String[2];
		List<String> oldList = new ArrayList<String>();
		
		// Only when old occurs after position 0 is ori returned unchanged. A match at position 0
		// still goes through the splitting branch.
		if(ori.indexOf(old)<=0){
		String[] oldArr = old.split("\\.");
		for (int i = 0; i < oldArr.length; i++) {
			oldList.add(oldArr[i]);
		}
		String tempOld = "";
		for (int i = 0; i < oldArr.length; i++) {
			if(ori.indexOf(oldArr[i])<0){
				ori = ori +"."+oldArr[i];
				tempOld = tempOld + "."+oldArr[i];
			}
		}
		result[0] = ori;
		// Drops the leading dot collected while appending.
		result[1] = tempOld.isEmpty() ? "" : tempOld.substring(1);
		}else{
			result[0] = ori;
			result[1] = "";
		}
		return result;
	}
	
	
	/**
	 * @function  取当前时间，yyyyMMdd
	 * @return  20160415
	 */
	public static long getCurrDate() {
		// Resets the shared calendar to now and returns the digits as a long in yyyyMMdd form.
		calendar.setTimeInMillis(System.currentTimeMillis());
		sdf = new SimpleDateFormat(DATE_YYYYMMDD);
		String cuurDate = sdf.format(calendar.getTime());
		return Long.parseLong(cuurDate);
	}
	
	
	/**
	 * @function 取当前时间，yyyyMMddHHmmss
	 * @return  20160122154455
	 */
	public static String getCurrDate14() {
		calendar.setTimeInMillis(System.currentTimeMillis());
		sdf = new SimpleDateFormat(DATE_yyyyMMddHHmmss);
		String cuurDate = sdf.format(calendar.getTime());
		return cuurDate;
	}
	
	/**
	 * @function 获取当前时间，MM-dd HH:mm
	 * @return  04-15 12:30
	 */
	public static String getCurrDate08(){
		calendar.setTimeInMillis(System.currentTimeMillis());
		sdf = new SimpleDateFormat(DATE_MMddHHmm);
		String cuurDate = sdf.format(calendar.getTime());
		return cuurDate;
	}
	
	/**
	 * @function 吧06-12 10:12转换成20160612101200
	 * @param strDate08
	 * @return
	 */
	public static String convertDate08(String strDate08){
		if(strDate08.isEmpty()){
			return getCurrDate14();
		}else{
			// The year comes from the shared calendar, as set by the last getCurr* call or at
			// class load. The month, day, hour and minute are cut from fixed positions, and
			// seconds are filled in as "00".
			return String.valueOf(calendar.get(Calendar.YEAR)) + strDate08.substring(0, 2) + strDate08.substring(3, 5) + strDate08.substring(6, 8) + strDate08.substring(9, 11) + "00";
		}
	}
	
	/**
	 * @function 吧20160612101200 转换成 06-12 10:12
	 * @param strDate14
	 * @return
	 */
	public static String convertDate14(String strDate14) {
		if (strDate14.isEmpty()) {
			return getCurrDate08();
		} else {
			// Takes month, day, hour and minute from positions 4–12 of a yyyyMMddHHmmss string.
			return strDate14.substring(4, 6) + "-" + strDate14.substring(6, 8) + " " +
					strDate14.substring(8, 10) + ":" + strDate14.substring(10, 12);
		}
	}
	
	/**
	 * @param strDate4
	 * @return  10:12
	 */
	public static String convertData4(String strDate4){
		// Null or empty input gives an empty string. Otherwise characters 8–12 become "HH:mm", so
		// input shorter than 12 characters throws.
		if(strDate4 == null || strDate4.isEmpty()){
			return "";
		}else{
			return strDate4.substring(8, 10) + ":" + strDate4.substring(10, 12);
		}
	}
	
	/**
	 * 把list按逗号拼接起来
	 * @param ls
	 * @return
	 */
	public static String convertList(List<String> ls){
		String result = "";
		if(ls== null || ls.isEmpty()){
			return result;
		}else{
			for(String l : ls){
				// Each element is followed by a comma. The last comma is then removed, so
				// ["a","b"] gives "a,b".
				result = result+l+",";
			}
		}
		result = result.isEmpty()?result:result.substring(0, result.length()-1);
		return result;
	}
	
}
