/*
 * Schedule screen on TurnActivity. It shows the main body and a schedule panel for the technician
 * input, and fills dm from the default display. postData runs the tech, type and busy checks, but
 * it returns false on every path.
 */
package com.lorbebex.turn.manage;

import android.os.Bundle;
import android.util.DisplayMetrics;

import com.lorbebex.turn.TurnActivity;
import com.lorbebex.zypadturn.Popup;
import com.lorbebex.zypadturn.R;

public class Schedul extends TurnActivity {

	public DisplayMetrics dm =new DisplayMetrics();  
	public int screenWidth = dm.widthPixels;  
	public int screenHeight = dm.heightPixels -50 ;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setModuleName(getString(R.string.title_activity_schedul));
		displayMainBody();
		initSchedulPaint(INPUT_ID_TECH,false);

		// getMetrics fills the existing dm object in place.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		super.notifyDataSetChanged();
	}

	@Override
	public boolean postData() {
		if(!checkTechNo()&&!isMustCard()) return false;
		if(!checkTechType()) return false;
		
		// The busy message is shown, then the method falls through to return false.
		if(isInPosting()){
			Popup.showMessage(this, "正在执行请求,请稍后", Popup.ICON_ERROR);
		}
		return false;
	}
	
}
