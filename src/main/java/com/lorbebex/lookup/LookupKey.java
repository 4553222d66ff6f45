/*
 * Draws the key cards as a wrapping grid of icons with their ids, filtered by issue status chosen
 * in a radio group, and tracks which cards are checked. The checked ids live in
 * mCheckedKeyCardList. Clicks toggle entries there and rebuild the comma-joined mCheckedKeys
 * string, while setCheckedObject replaces the list from outside without rebuilding that string.
 * The refresh methods build tempMList from the room's locked keys or from a floor's key-number
 * range, and switch onDraw to it through isRefresh. Multi-select decides whether a new check adds
 * to the current one or replaces it.
 */
package com.lorbebex.lookup;

import android.app.Activity;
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

import com.lorbebex.basicinfo.KeyCardList;
import com.lorbebex.model.KeyCard;
import com.lorbebex.model.KeyCardState;
import com.lorbebex.zypadturn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询房卡
 *
 */
public class LookupKey extends Lookup {
	// 房卡列表
	private List<KeyCard> mList = null;	
	List<KeyCard> tempMList = null;//刷新后的数据
	/**
	 * Cell size used by onDraw and by the icon centering; it is fixed, while the icon size scales
	 * with mPadRatio.
	 */
	private int mGridWidth = 100;
	private int mGridHeight = 60;
	
	// 设置选中的房卡种类（0-已发放,1-未发放，2-全部）
	private int mCheckedGroupNo = 2;

	private int mPicWidth =  Math.round(50*mPadRatio);//图片宽度
	private int mPicHeight = Math.round(40*mPadRatio);//图片高度
	private int mPicLeft = 0;
	private int mPicTop = 0;
	
	//房卡图片
	private Bitmap mCheckedPic = null;
	private Bitmap mNormalPic = null;
	private Bitmap mPressedPic = null;
	private Bitmap mBusyStatePic = null;
	private Bitmap mOffStatePic = null;
	
	// 画笔
	private Paint mPaint = null;	
	// 画卡的Rect
	private Rect mRect = new Rect();
	
	private boolean mMultiSelect = false;
	
	/**
	 * Ids of checked cards; in single-select mode a click leaves at most one entry.
	 */
	private List<String> mCheckedKeyCardList = null;	
	// 选中的房卡
	private String mCheckedKeys = "";
	// 长按下的房卡
	private String mLongPressedKeyNo = "";

	private boolean isRefresh= false;//是否进行了刷新

	public LookupKey(Activity context,View view) {
		super(context);
		
		mList = KeyCardList.getKeyCardList();
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		
		mCheckedKeyCardList = new ArrayList<String>();
		
		final RadioGroup rgpGroup = (RadioGroup) view.findViewById(R.id.lookup_key_rgpGroup);
		rgpGroup.removeAllViews();
				
		createKeyPic();
		
		mPicLeft = mGridWidth/2- mPicWidth/2;
		mPicTop = mGridHeight/2-mPicHeight/2;
	
		// Radio ids equal the group numbers onDraw filters by: 2 all, 1 not issued, 0 issued.
		addRadioButton(2,"全部",rgpGroup);
		addRadioButton(1,"未发放",rgpGroup);
		addRadioButton(0,"已发放",rgpGroup);
		rgpGroup.check(2);

		//处理房间滚动
		final HorizontalScrollView sv = (HorizontalScrollView) view.findViewById(R.id.lookup_key_scrViewGroup);	
		final ScrollView roomScrollView = (ScrollView) view.findViewById(R.id.lookup_key_scrViewKey);
		final ImageButton btnRight = (ImageButton) view.findViewById(R.id.lookup_key_btnRight);
		final ImageButton btnLeft = (ImageButton) view.findViewById(R.id.lookup_key_btnLeft);
		
		final ImageButton btnUp = (ImageButton) view.findViewById(R.id.lookup_key_btnUp);
		final ImageButton btnDown = (ImageButton) view.findViewById(R.id.lookup_key_btnDown);
		
		// The horizontal scroll buttons stay wired but hidden.
		btnRight.setVisibility(View.INVISIBLE);
		btnLeft.setVisibility(View.INVISIBLE);
		
		btnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int scrollX = sv.getScrollX();
				sv.smoothScrollTo(scrollX+sv.getWidth(), 0);				
			}
		});
		
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int scrollX = sv.getScrollX();
				sv.smoothScrollTo(scrollX-sv.getWidth(), 0);					
			}
		});

		btnUp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int scrollY = roomScrollView.getScrollY();
				roomScrollView.smoothScrollTo(0, scrollY-roomScrollView.getHeight());				
			}
		});
		
		btnDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int scrollY = roomScrollView.getScrollY();
				roomScrollView.smoothScrollTo(0, scrollY+roomScrollView.getHeight());					
			}
		});

		rgpGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				setCheckedGroupNo(checkedId);
				invalidate();
			}
		});
	}
	
	// 设置已选择的房卡号
	@Override
	public void setCheckedObject(Object object) {
		// An empty value with nothing checked leaves the selection and the display as they are.
		if(mCheckedKeyCardList.size()==0 && object.toString().isEmpty())
			return;
		
		if(isMultiSelect())
		{
			mCheckedKeyCardList.clear();
			// In multi-select the string is a comma list and empty parts are dropped, so
			// "101,,102" checks 101 and 102.
			String[] keyNos = object.toString().split(",");
			for(String keyNo:keyNos)
			{
				if(!keyNo.isEmpty())
					mCheckedKeyCardList.add(keyNo);
			}
		}
		else
		{
			// Single-select replaces the one checked id; when something was already checked, an
			// empty string is also stored as an entry.
			if(mCheckedKeyCardList.size()>0)
				mCheckedKeyCardList.remove(0);
				
			mCheckedKeyCardList.add(object.toString());
		}
		
		// mCheckedKeys is not rebuilt here, so getCheckedKeys still reports the ids from the last
		// click.
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int groupNo = mCheckedGroupNo;
		
		int x = 0;
		int y = 0;
		
		int length;
		if(isRefresh== false)
		{
			length =  mList.size();
		}
		else
		{
			length =  tempMList.size();
		}
		
		for(int i=0;i<length;i++)
		{
			KeyCard keyCard;
			if(isRefresh== false)
			{
				keyCard =mList.get(i);
			}
			else
			{
				keyCard =tempMList.get(i);
			}
			//房卡类型（0-已发放,1-未发放，2-全部）
			if(groupNo<2)
			{
				if(groupNo==1 && (keyCard.getIsOnUse()!= 1||keyCard.getState()==2))
					continue;
				if(groupNo==0 && (keyCard.getIsOnUse()==1&&keyCard.getState()!=2))
					continue;
			}
			
			if(mGridWidth*x+mGridWidth>this.getWidth())
			{
				x = 0;
				y++;
			}
			
			mRect.left = mGridWidth*x;
			mRect.right = mRect.left+mGridWidth;
			mRect.top = mGridHeight*y;
			mRect.bottom = mRect.top+mGridHeight;
			
			boolean pressed = false;			
			if(getPoint().x+getPoint().y>0 && (mRect.left<getPoint().x && mRect.right>getPoint().x) && (mRect.top<getPoint().y && mRect.bottom>getPoint().y))
			{
				pressed = true;
				setPressedObject(keyCard);
			}
			drawOneItem(canvas, mRect, keyCard, pressed);
			x++;
		}
		
		y++;
		// Row count times cell height, so an empty list still gives one row.
		setHeight(mGridHeight*y);
	}
	
	private void drawOneItem(Canvas canvas,Rect rect, KeyCard keyCard,boolean pressed)
	{
		// Icon priority: pressed, then checked, then state 2 busy, then state 3 off, otherwise
		// normal.
		if(pressed)
		{
			canvas.drawBitmap(mPressedPic, rect.left+mPicLeft, rect.top+mPicTop, mPaint);
		}
		else if(mCheckedKeyCardList.indexOf(keyCard.getId())>-1)
		{
			canvas.drawBitmap(mCheckedPic, rect.left+mPicLeft, rect.top+mPicTop, mPaint);
		}
		else
		{
			if(keyCard.getState()==2)
			{
				canvas.drawBitmap(mBusyStatePic, rect.left+mPicLeft, rect.top+mPicTop, mPaint);
			}
			else if(keyCard.getState()==3)
			{
				canvas.drawBitmap(mOffStatePic, rect.left+mPicLeft, rect.top+mPicTop, mPaint);
			}
			else
			{
				canvas.drawBitmap(mNormalPic, rect.left+mPicLeft, rect.top+mPicTop, mPaint);
			}
			
		}
		
		String id = keyCard.getId();
		mPaint.setTextSize(18*mPadRatio);
		float fontHeight = LookupUtil.getFontHeight(mPaint);
		float top =(mGridHeight-fontHeight)/2;		
		// The x is the cell's horizontal middle, and the paint's alignment is not changed here.
		// The y sits above the bottom by 0.9 of the gap between cell height and icon height, plus
		// the centering offset; with mPadRatio 1 the icon is 40 high, so y is bottom minus 18 plus
		// top.
		canvas.drawText(id, rect.left+mGridWidth/2, rect.bottom-0.9f*(mGridHeight-mPicHeight)+top, mPaint);		
	}

	public int getCheckedGroupNo() {
		return mCheckedGroupNo;
	}

	public void setCheckedGroupNo(int value) {
		mCheckedGroupNo = value; 
	}

	public boolean isMultiSelect() {
		return mMultiSelect;
	}

	public void setMultiSelect(boolean value) {
		mMultiSelect = value;
		
		// Leaving multi-select drops every checked id.
		if(!value)
			mCheckedKeyCardList.clear();
	}
	
	@Override
	protected void interOnClick(Object object) {
		String keyCardNo = ((KeyCard) object).getId();
		// An unchecked card is added, after the others are cleared in single-select; a checked
		// card is removed, so a second click unchecks it.
		if(mCheckedKeyCardList.indexOf(keyCardNo)<0)
		{
			if(!isMultiSelect() && mCheckedKeyCardList.size()>0)
				mCheckedKeyCardList.clear();
			
			mCheckedKeyCardList.add(keyCardNo);
		}
		else
		{
			mCheckedKeyCardList.remove(keyCardNo);
		}		
		
		// Rebuilds the comma-joined string from scratch, e.g. ids 101 and 102 give "101,102" with
		// no trailing comma.
		mCheckedKeys = "";		
		for(int i=0,len = mCheckedKeyCardList.size();i<len;i++)
		{		
			mCheckedKeys=mCheckedKeys+mCheckedKeyCardList.get(i);
			if(!mCheckedKeys.isEmpty() && i+1<len)
				mCheckedKeys=mCheckedKeys+ ",";
		}
		// Reports the click through doOnClick rather than through the base interOnClick.
		doOnClick();		
	}
	
	private void createKeyPic() {
		Resources res = getContext().getResources();
		mNormalPic = makePicture(res, R.drawable.lookup_key_normal, mPicWidth,mPicHeight);
		mCheckedPic = makePicture(res, R.drawable.lookup_key_checked, mPicWidth,mPicHeight);
		mPressedPic = makePicture(res, R.drawable.lookup_key_pressed, mPicWidth,mPicHeight);
		mBusyStatePic = makePicture(res, R.drawable.lookup_key_busy, mPicWidth,mPicHeight);
		mOffStatePic = makePicture(res, R.drawable.lookup_key_checkout, mPicWidth,mPicHeight);
	}
	
	/**
	 * 刷新房卡状态
	 */
	public void refreshState()
	{
		 KeyCardList.refreshState();
			// Takes the list reference again after the shared state refresh; isRefresh is left as
			// it was.
			this.mList = KeyCardList.getKeyCardList();
		invalidate();
	}
	
	/**
	 * 获取选中的房卡号（以逗号分隔）
	 */
	public String getCheckedKeys()
	{
		return  mCheckedKeys;
	}

	public String getLongPressedKeyNo() {
		return mLongPressedKeyNo;
	}

	@Override
	protected void interOnLongClick(Object object) {
		// Records the long-pressed card id before the base class handles the long click.
		mLongPressedKeyNo = ((KeyCard) object).getId();
		super.interOnLongClick(object);
	}
	
	/**
	 * 根据房间号查出已锁定的房卡
	 */
	public void refreshLookupKey(String roomNo)
	{
		isRefresh= true;
		tempMList=new ArrayList<KeyCard>();	
		List<String> keyNo=new ArrayList<String>();
		KeyCardList.refreshState();
		List<KeyCardState>kcsList=KeyCardList.getKeyCardStateList();
		if(kcsList!=null&&kcsList.size()>0)
		{
			for (KeyCardState item : kcsList) 
			{
				// Collects the gln09c value of every key card state whose gln04c equals the room
				// number; these values are matched against card ids below.
				if(item.getGln04c().equals(roomNo))
				{
					keyNo.add(item.getGln09c());
				}					
			}			
		}
		if(keyNo.size()>0)
		{
			// The outer loop over mList keeps the cards in list order; a key number listed twice
			// adds its card twice.
			for (KeyCard it: mList) 
			{
				for (String tem : keyNo) 
				{
					if(tem.equals(it.getId()))
					{
						tempMList.add(it);
					}
				}					
			}
		}
		// 仅有"000"时列出状态为1的房卡
		if(keyNo.size()==1&&keyNo.get(0).equals("000"))
		{
			for (KeyCard it: mList) 
			{
				if(it.getState()==1)
				{
					tempMList.add(it);
				}	
			}
		}
		
		// With no matching keys tempMList stays empty, and since isRefresh is already true the
		// grid draws no cards.
		invalidate();
	}
	/**
	 * Filters by the first character of the room number: "1" keeps key numbers 1 to 30, "2" keeps
	 * 50 to 99, and anything else keeps 100 to 150, so room "208" shows key 75 but not key 30. An
	 * empty room number or an empty list returns before isRefresh changes, which leaves the
	 * current view in place.
	 */
	public void refreshLookupKeyByFloor(String roomNo)
	{
		if(roomNo.isEmpty()||mList.size()==0)
		{
			return;
		}
		isRefresh= true;
		tempMList=new ArrayList<KeyCard>();	
		String floor = roomNo.substring(0,1);
		for (KeyCard it: mList) 
		{
			int iKey = 0;
			try 
			{
				// A key number that does not parse stays 0, so it falls into no floor's range.
				iKey = Integer.valueOf(it.getKeyNo());
			} 
			catch (Exception e) 
			{
			}

			if(floor.equals("1"))
			{
				if(iKey>=1&iKey<=30)
				{
					tempMList.add(it);
				}
			}
			else if(floor.equals("2"))
			{
				if(iKey>=50&iKey<100)
				{
					tempMList.add(it);
				}
			}
			else
			{
				if(iKey>=100&iKey<=150)
				{
					tempMList.add(it);
				}
			}
		}
		invalidate();		
	}
}
