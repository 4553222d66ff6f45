/*
 * Draws a scrollable grid of staff tiles on a canvas, filtered by a choice of current room, all,
 * female or male, and keeps track of which staff are checked. The constructor loads the shared
 * staff list, builds the bitmaps, adds the four filter radio buttons and wires the paging buttons.
 * Choosing a radio button changes the filter and triggers a redraw. onDraw lays out the visible
 * staff row by row, marks the tile under the stored touch point as pressed and sets the view
 * height from the number of rows. Clicks toggle ids in mCheckedTechList and rebuild the
 * comma-joined mCheckedTechs before doOnClick runs, while setCheckedObject applies a selection
 * that comes from outside.
 */
package com.lorbebex.lookup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.lorbebex.basicinfo.ALLStaffList;
import com.lorbebex.basicinfo.GenParamList;
import com.lorbebex.basicinfo.SysParamList;
import com.lorbebex.model.GenParam;
import com.lorbebex.model.Staff;
import com.lorbebex.util.Util;
import com.lorbebex.zypadturn.MainActivity;
import com.lorbebex.zypadturn.R;

import java.util.ArrayList;
import java.util.List;

public class LookupZiKe extends Lookup//综合排牌时，左侧按性别显示的数据
{
	private List<Staff> mList = null;
	/**
	 * Filter code: 0 and 1 are compared with Staff.getGender, 3 selects the current-room filter
	 * and -1 shows everyone. It starts at 3 so it matches the radio button that the constructor
	 * checks by default.
	 */
	private int mCheckedGender = 3;
	/**
	 * Offsets that centre the main tile bitmap inside one grid cell. They are computed once in the
	 * constructor.
	 */
	private int mPicLeft = 0;
	private int mPicTop = 0;
	private Bitmap mCheckedPic = null;
	private Bitmap mNormalPic = null;
	private Bitmap mPressedPic = null;
	private Bitmap mBusyStatePic = null;
	private Bitmap mOffStatePic = null;
	private Bitmap mPlanStatePic = null;

	//状态图标
	private Bitmap mAppoBookPic = null;//预约开单
	private Bitmap mLeaveAllPic = null;//甩掉
	private Bitmap mLeaveHalfPic = null;//模糊暂离
	private Bitmap mLeaveLongPic = null;//暂离
	private Bitmap mLeaveShortPic = null;//预约暂离
	private Bitmap mSepratePic = null;//组别
	private Bitmap mStayPic = null;//休息、加班
	private Bitmap mStopPic = null;//预约停牌
	private Bitmap mStayOverPic = null;//休息加班到期
	
	
	private Paint mPaint = null;
	private Rect mRect = new Rect();
	private boolean mMultiSelect = false;
	private boolean isDisplayName = SysParamList.displayTechName();
	/**
	 * Ids of the checked staff. Outside multi-select mode this list holds at most one entry.
	 */
	private List<String> mCheckedTechList = null;
	/**
	 * Comma-joined copy of mCheckedTechList. Only interOnClick rebuilds it, so setCheckedObject
	 * and setMultiSelect leave it unchanged.
	 */
	private String mCheckedTechs = "";
	private String mLongPressedTechNo = "";
	private String mCheckedTechType = "";
	/**
	 * Static, so the flag is shared by every instance once any of them calls refreshState.
	 */
	private static boolean mIsRefreshed = false;

	private SharedPreferences mConfig = MainActivity.Instance.getSharedPreferences("Config", Context.MODE_PRIVATE);
	/**
	 * Read from the "Config" preferences and true when the key is unset. Together with
	 * mDefaultRoom it decides which staff the current-room filter shows.
	 */
	private final boolean mLockRoom = mConfig.getBoolean("LockRoom",
			true);
	private String mDefaultRoom = Util.getDefaultRoomNo();

	public LookupZiKe(Activity activity, View view)
	{
		super(activity);
		mList = ALLStaffList.GetStaffList();
		ALLStaffList.refreshState();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mCheckedTechList = new ArrayList<String>();
		RadioGroup rgpGroup = (RadioGroup)view.findViewById(R.id.lookup_saler_rgpGender);
		// Removes any buttons already in the group so that only the four added below are present.
		rgpGroup.removeAllViews();
		createTechPic();
		// Integer centring, for example grid width 100 and picture width 80 give 50 - 40 = 10.
		mPicLeft = mGridWidth/2 - mPicWidth/2;
		mPicTop = mGridHeight/2 - mPicHeight/2;
		// The first argument is the button id that the change listener passes to setCheckedGender.
		// Id 2 ("all") is not accepted there and so becomes -1.
		addRadioButton(3, "当前房间", rgpGroup);
		addRadioButton(2, "全部", rgpGroup);
		addRadioButton(0, "女", rgpGroup);
		addRadioButton(1, "男", rgpGroup);
		rgpGroup.check(3);	// 默认选择当前房间
		final HorizontalScrollView sv = (HorizontalScrollView) view
				.findViewById(R.id.lookup_saler_scrViewGroup);
		final ScrollView roomScrollView = (ScrollView) view
				.findViewById(R.id.lookup_saler_scrViewsaler);
		ImageButton btnRight = (ImageButton) view
				.findViewById(R.id.lookup_saler_btnRight);
		ImageButton btnLeft = (ImageButton) view
				.findViewById(R.id.lookup_saler_btnLeft);
		ImageButton btnUp = (ImageButton) view
				.findViewById(R.id.lookup_saler_btnUp);
		ImageButton btnDown = (ImageButton) view
				.findViewById(R.id.lookup_saler_btnDown);
		btnRight.setVisibility(View.INVISIBLE);
		btnLeft.setVisibility(View.INVISIBLE);
		btnRight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int sx = sv.getScrollX();
				// Pages by one viewport width. The left button subtracts the same amount.
				sv.smoothScrollTo(sx + sv.getWidth(), 0);
			}
		});
		btnLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int sx = sv.getScrollX();
				sv.smoothScrollTo(sx - sv.getWidth(), 0);
			}
		});
		btnUp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int sy = roomScrollView.getScrollY();
				// Vertical paging by one viewport height, the counterpart of the horizontal
				// buttons.
				roomScrollView.smoothScrollTo(0,
						sy - roomScrollView.getHeight());
			}
		});
		btnDown.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int sy = roomScrollView.getScrollY();
				roomScrollView.smoothScrollTo(0,
						sy + roomScrollView.getHeight());
			}
		});
		rgpGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup rg, int radioButtonId)
			{
				setCheckedGender(radioButtonId);
				invalidate();
			}
		});
	}

	@Override
	public void setCheckedObject(Object object)
	{
		// Nothing is checked and the input is empty, so the call does nothing and skips the
		// redraw.
		if (mCheckedTechList.size() == 0 && object.toString().isEmpty())
			return;
		if (isMultiSelect())
		{
			mCheckedTechList.clear();
			// Multi-select replaces the whole list with the non-empty parts, so "A1,,B2" becomes
			// [A1, B2].
			String[] techs = object.toString().split(",");
			for(String tech:techs)
				if (!tech.isEmpty())
					mCheckedTechList.add(tech);
		}
		else
		{
			// In single mode the previous entry is replaced by the new one.
			if (mCheckedTechList.size() > 0)
				mCheckedTechList.remove(0);
			mCheckedTechList.add(object.toString());
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int gender = mCheckedGender;//获取选择的性别类型
		int column = 0;
		int row = 0;
		int count = mList.size();
		boolean pressed;
		Staff tech;
		for (int i = 0; i < count; i++)
		{
			tech = mList.get(i);
			if(tech.getId().equals("100")){
			System.out.println("1");}
			// For the current-room filter: with no room lock and no default room, only states 1,
			// 2, 3, 5 and 8 are shown. Otherwise a technician is shown when the room is not locked,
			// the room number matches the default or the state is 1, 2, 3, 5 or 8.
			if ((gender == 3) && 
					!( ( !mLockRoom && mDefaultRoom.isEmpty()) ?
					(tech.getState() == 2 || tech.getState() == 1 || tech.getState() == 3 || tech.getState() == 5 || tech.getState() == 8) :
					( !mLockRoom || tech.getRoomNo().equals(mDefaultRoom) ||
					(tech.getState() == 2 || tech.getState() == 1 || tech.getState() == 3 || tech.getState() == 5 || tech.getState() == 8))))
				continue;
			// Skips staff of the other gender, unless the filter is -1 (everyone) or 3 (already
			// handled by the room test above).
			if (tech.getGender() != gender && gender != -1 && gender != 3)
				continue;
			
			// Wraps before a tile would cross the right edge. With width 450 and cells 100 wide,
			// columns 0 to 3 fit (300 + 100 = 400) and column 4 (500 > 450) starts a new row.
			if (mGridWidth * column + mGridWidth  > getWidth())
			{
				column = 0;
				row += 1;
			}
			mRect.left = mGridWidth * column;
			mRect.right = mRect.left + mGridWidth ;
			mRect.top = mGridHeight * row;
			mRect.bottom = mRect.top + mGridHeight;
			// The tile counts as pressed only when the touch point is non-zero and lies strictly
			// inside the cell, so a point of (0,0) means no touch.
			pressed = ((getPoint().x + getPoint().y) > 0)
					&& (mRect.left < getPoint().x)
					&& (mRect.right > getPoint().x)
					&& (mRect.top < getPoint().y)
					&& (mRect.bottom > getPoint().y);
			if (pressed)
				setPressedObject(tech);
			drawOneItem(canvas, mRect, tech, pressed);
			column++;
		}
		// Turns the last row index into a row count. Five tiles at four per row end on row 1,
		// which gives a height of two rows. With no tiles at all the height is still one row.
		row++;
		setHeight(mGridHeight * row);
	}

	/**
	 * Picks one background in priority order: pressed, then checked, then by state. The checked
	 * test looks up the upper-cased id. States not listed get no background, and the badges, label
	 * and time are drawn on top of it.
	 */
	private void drawOneItem(Canvas canvas, Rect rect, Staff tech,
			boolean pressed)
	{
		if (pressed)
			canvas.drawBitmap(mPressedPic, rect.left + mPicLeft, rect.top
					+ mPicTop, mPaint);
		else
			if (mCheckedTechList.indexOf(tech.getId().toUpperCase()) > -1)
				canvas.drawBitmap(mCheckedPic, rect.left + mPicLeft, rect.top
						+ mPicTop, mPaint);
			else if (tech.getState() == 4)
				canvas.drawBitmap(mNormalPic, rect.left + mPicLeft, rect.top
						+ mPicTop, mPaint);
			else if (tech.getState() == 0 || 
					tech.getState() == 6 || tech.getState() == 7)
				canvas.drawBitmap(mOffStatePic, rect.left + mPicLeft, rect.top
						+ mPicTop, mPaint);
			else if (tech.getState() == 1 || tech.getState() == 5 || tech.getState() == 2)
				canvas.drawBitmap(mBusyStatePic, rect.left + mPicLeft, rect.top
						+ mPicTop, mPaint);
			else if (tech.getState() == 3) {
				canvas.drawBitmap(mPlanStatePic, rect.left + mPicLeft, rect.top
						+ mPicTop, mPaint);
			}
			else if(tech.getState() == 8){
				canvas.drawBitmap(mNormalPic, rect.left + mPicLeft, rect.top
						+ mPicTop, mPaint);
			}
			
		//预约开单
		if (tech.getOtherState() == 1) {
			// Badges are the 25×25 bitmaps, placed at fractions of the picture size from the cell
			// corner.
			canvas.drawBitmap(mAppoBookPic, rect.left + mPicWidth/1.2f, rect.top + mPicHeight/2.5f, mPaint);
		}
			
		//休息加班
		if (tech.getIsStay() == 1) {
			canvas.drawBitmap(mStayPic, rect.left + mPicWidth/1.5f, rect.top + mPicHeight/2.5f, mPaint);
		}
		//休息加班到期 
		if (tech.getIsStay() == 2) {
			canvas.drawBitmap(mStayOverPic, rect.left + mPicWidth/1.5f, rect.top + mPicHeight/2.5f, mPaint);
		}
		//离开
		if(tech.getCosumerType() == 4){//暂离
			// The else-if chain draws at most one leave or stop badge per tile.
			canvas.drawBitmap(mLeaveLongPic, rect.left + mPicWidth/2f, rect.top + mPicHeight/2.5f, mPaint);
		}else if(tech.getCosumerType() == 3){//甩掉
			canvas.drawBitmap(mLeaveAllPic, rect.left + mPicWidth/2f, rect.top + mPicHeight/2.5f, mPaint);
		}else if(tech.getCosumerType() == 1){//预约暂离
			canvas.drawBitmap(mLeaveShortPic, rect.left + mPicWidth/2f, rect.top + mPicHeight/2.5f, mPaint);
		}else if(tech.getCosumerType() == 2){//模糊暂离
			canvas.drawBitmap(mLeaveHalfPic, rect.left + mPicWidth/2f, rect.top + mPicHeight/2.5f, mPaint);
		}else if(tech.getCosumerType() == 7){//停牌
			canvas.drawBitmap(mStopPic, rect.left + mPicWidth/2f, rect.top + mPicHeight/2.5f, mPaint);
		}
		
		
		String id = tech.getId();
		String name = tech.getName();
		String text = id;
		if (isDisplayName )
			text = id + "-" + name;
		mPaint.setTextSize(fontSize);
		float fontHeight = LookupUtil.getFontHeight(mPaint);
		// Centres the label vertically using the measured font height, moved down by 15 px.
		float top = (mGridHeight - fontHeight) / 2;
		canvas.drawText(text, rect.left + 10, rect.top +15
				+ top, mPaint);
		// Remaining time is drawn in the bottom-right corner for states 1, 2, 3 and 5 only.
		if(tech.getState() == 1 || tech.getState() == 5 || tech.getState() == 2 || tech.getState() == 3)
		{
			//剩余时间
			canvas.drawText(String.valueOf(tech.getRemainTime()), rect.right-35, rect.bottom-10, mPaint);
		}
	}

	public int getCheckedGender()
	{
		return mCheckedGender;
	}

	public void setCheckedGender(int value)
	{
		// Values 0, 1 and 3 are kept. Anything else, including the "all" id 2, becomes -1, which
		// shows everyone.
		if ((value == 0) || (value == 1) || (value == 3))
			mCheckedGender = value;
		else
			mCheckedGender = -1;
	}

	public boolean isMultiSelect()
	{
		return mMultiSelect;
	}

	public void setMultiSelect(boolean value)
	{
		mMultiSelect = value;
		// Leaving multi-select drops every checked id.
		if (!value)
			mCheckedTechList.clear();
	}

	@Override
	protected void interOnClick(Object object)
	{
		// Toggles the clicked id. In single mode a new id replaces the old one. In multi-select,
		// with [A] checked, clicking B gives "A,B" and clicking A again gives "B".
		Staff tech = (Staff)object;
		String techId = tech.getId();
		if (mCheckedTechList.indexOf(techId) < 0)
		{
			if (!isMultiSelect() && mCheckedTechList.size() > 0)
				mCheckedTechList.clear();
			mCheckedTechList.add(techId);
		}
		else
			mCheckedTechList.remove(techId);
		mCheckedTechs = "";
		int count = mCheckedTechList.size();
		for (int i = 0; i < count; i++)
		{
			mCheckedTechs = mCheckedTechs + mCheckedTechList.get(i);
			// Adds a comma only between items, never after the last one.
			if (!mCheckedTechs.isEmpty() && (i + 1 < count))
				mCheckedTechs = mCheckedTechs + ",";
		}
		doOnClick();
	}

	@Override
	protected void interOnLongClick(Object object)
	{
	}

	/**
	 * Main tile bitmaps are scaled to the picture size from the base class, and status badges are
	 * fixed at 25×25.
	 */
	private void createTechPic()
	{
		Resources r = getContext().getResources();
		mNormalPic = makePicture(r, R.drawable.lookup_tech_normal,
				mPicWidth, mPicHeight);
		mCheckedPic = makePicture(r, R.drawable.lookup_tech_checked,
				mPicWidth, mPicHeight);
		mPressedPic = makePicture(r, R.drawable.lookup_tech_pressed,
				mPicWidth, mPicHeight);
		mNormalPic = makePicture(r, R.drawable.lookup_tech_normal,
				mPicWidth, mPicHeight);
		mCheckedPic = makePicture(r, R.drawable.lookup_tech_checked,
				mPicWidth, mPicHeight);
		mPressedPic = makePicture(r, R.drawable.lookup_tech_pressed,
				mPicWidth, mPicHeight);
		mBusyStatePic = makePicture(r, R.drawable.lookup_tech_busy,
				mPicWidth, mPicHeight);
		mOffStatePic = makePicture(r, R.drawable.lookup_tech_off_line,
				mPicWidth, mPicHeight);
		mPlanStatePic = makePicture(r, R.drawable.lookup_tech_plan,
				mPicWidth, mPicHeight);
		
		mAppoBookPic = makePicture(r, R.drawable.appo, 25, 25);
		mLeaveAllPic = makePicture(r, R.drawable.leave_all, 25, 25);
		mLeaveHalfPic = makePicture(r, R.drawable.leave_half, 25, 25);
		mLeaveLongPic = makePicture(r, R.drawable.leave_long, 25, 25);
		mLeaveShortPic = makePicture(r, R.drawable.leave_short, 25, 25);
		mSepratePic = makePicture(r, R.drawable.separate, 25, 25);
		mStayPic = makePicture(r, R.drawable.stay, 25, 25);
		mStopPic = makePicture(r, R.drawable.stop, 25, 25);
		mStayOverPic = makePicture(r, R.drawable.stay_over, 25, 25);
	}
	
	public void refreshState() {
		ALLStaffList.refreshState();
		// The shared list is refreshed first and then fetched again, so that onDraw uses the
		// updated entries.
		mList = ALLStaffList.GetStaffList();
		invalidate();
		mIsRefreshed = true;
	}
	
	
	
	public String getCheckedZike()
	{
		// Returns the same string as getCheckedTechs.
		return mCheckedTechs;
	}

	public String getLongPressedTechNo()
	{
		return mLongPressedTechNo;
	}
	
	public String getCheckedTechs()
	{
		return mCheckedTechs;
	}
	
	public void setCheckedTechType(String value)
	{
		// Looks up the value under the "R2" parameter group and stores its id, or "" when no entry
		// matches.
		GenParam techType = GenParamList.getGenParamByIdValue("R2", value);
		if (techType == null)
			mCheckedTechType = "";
		else
			mCheckedTechType = techType.getId();
	}
}
