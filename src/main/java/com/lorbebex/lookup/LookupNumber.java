/*
 * Lets the user pick a digit from ten buttons laid out in the view, highlighting the chosen one by
 * swapping its background. A click records the digit in mCheckedNumber and calls doOnClick, while
 * setCheckedObject only moves the highlight.
 */
package com.lorbebex.lookup;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import com.lorbebex.zypadturn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择号码，目前显示0-9
 *
 */
public class LookupNumber extends Lookup {
	private int mCheckedNumber = 0;
	
	private Button btnCurrNumber;
	private List<Button> mButtonList = null;
	
	public LookupNumber(Activity context,View view) {
		super(context);
		// Buttons are added in order 0 to 9, so a list index equals the digit the button shows,
		// which setCheckedObject relies on.
		mButtonList = new ArrayList<Button>();
		Button btn;
		btn = (Button) view.findViewById(R.id.lookup_number_btn0);
		btn.setOnClickListener(mNumberButtonClick);
		mButtonList.add(btn);
		
		btn = (Button) view.findViewById(R.id.lookup_number_btn1);
		btn.setOnClickListener(mNumberButtonClick);
		mButtonList.add(btn);
		
		btn = (Button) view.findViewById(R.id.lookup_number_btn2);
		btn.setOnClickListener(mNumberButtonClick);
		mButtonList.add(btn);
		
		btn = (Button) view.findViewById(R.id.lookup_number_btn3);
		btn.setOnClickListener(mNumberButtonClick);
		mButtonList.add(btn);
		
		btn = (Button) view.findViewById(R.id.lookup_number_btn4);
		btn.setOnClickListener(mNumberButtonClick);
		mButtonList.add(btn);
		
		btn = (Button) view.findViewById(R.id.lookup_number_btn5);
		btn.setOnClickListener(mNumberButtonClick);
		mButtonList.add(btn);
		
		btn = (Button) view.findViewById(R.id.lookup_number_btn6);
		btn.setOnClickListener(mNumberButtonClick);
		mButtonList.add(btn);
		
		btn = (Button) view.findViewById(R.id.lookup_number_btn7);
		btn.setOnClickListener(mNumberButtonClick);
		mButtonList.add(btn);
		
		btn = (Button) view.findViewById(R.id.lookup_number_btn8);
		btn.setOnClickListener(mNumberButtonClick);
		mButtonList.add(btn);
		
		btn = (Button) view.findViewById(R.id.lookup_number_btn9);
		btn.setOnClickListener(mNumberButtonClick);
		mButtonList.add(btn);
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor attaches it.
	 */
	private View.OnClickListener mNumberButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(btnCurrNumber!=null)
				btnCurrNumber.setBackgroundResource(R.drawable.lookup_item_normal);
				
			btnCurrNumber = (Button) v;					
			btnCurrNumber.setBackgroundResource(R.drawable.lookup_item_checked);
			
			// The digit comes from the button's label, so each label must parse as an integer.
			mCheckedNumber = Integer.parseInt(((Button) v).getText().toString());
			doOnClick();
		}
	};
	
	@Override
	protected void onDraw(Canvas canvas) {
	}
	
	@Override
	public void setCheckedObject(Object object) {
		if(btnCurrNumber!=null)
		{
			btnCurrNumber.setBackgroundResource(R.drawable.lookup_item_normal);
			btnCurrNumber = null;
		}
		
		String str = object.toString();
		// Unparsable input keeps 0 and so highlights button 0, while numbers outside 0 to 9, such
		// as 12, only clear the highlight; mCheckedNumber is left unchanged either way.
		int n = 0;
		try {
			n = Integer.parseInt(str);
		} catch (Exception e) {
		}
		
		if(n>=0 && n<=9)
		{
			Button btn = mButtonList.get(n);
			btn.setBackgroundResource(R.drawable.lookup_item_checked);
			btnCurrNumber=  btn;
		}
	}
	
	public int getCheckedNumber()
	{
		return mCheckedNumber;
	}

}
