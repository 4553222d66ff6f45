/*
 * Draws the item list as a wrapping grid of cells on this view's canvas, each cell an icon plus
 * "id-name" text, filtered by a type chosen in a radio group. The constructor fills the radio
 * group and wires the scroll buttons. Checking a type stores its id in mCheckedType and redraws.
 * onDraw reads either the full list or, once refreshLookItem has run, the subset in tempMList; it
 * marks the cell under the touch point as pressed and sets the view height from the row count. A
 * click toggles mCheckedItem, which drawOneItem shows with the checked icon.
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

import com.lorbebex.basicinfo.GenParamList;
import com.lorbebex.basicinfo.ItemList;
import com.lorbebex.model.GenParam;
import com.lorbebex.model.Item;
import com.lorbebex.zypadturn.R;

import java.util.ArrayList;
import java.util.List;

public class LookupItem extends Lookup {
	List<Item> mList = null;
	/**
	 * Subset built by refreshLookItem; onDraw reads it instead of mList only while isRefresh is
	 * true.
	 */
	List<Item> tempMList = null;
	List<GenParam> mTypeList = null;
	
	int mPicLeft = 0;
	int mPicTop = 0;
	
	private Bitmap mPressedPic = null;
	private Bitmap mCheckedPic = null;
	private Bitmap mNormalPic = null;
	/**
	 * Type id the grid is filtered by; the empty string means every type is shown.
	 */
	String mCheckedType = "";
	private Paint mPaint = null;	
	private Rect mRect = new Rect();
	
	private Item mCheckedItem = null;

	private boolean isRefresh= false;//是否进行了刷新
	
	public LookupItem(Activity context,View view) {
		super(context);
		
		RadioGroup rgpGroup = (RadioGroup) view.findViewById(R.id.lookup_item_rgpItemType);
		rgpGroup.removeAllViews();
				
		createItemPic();
		
		// These offsets center the icon in its cell, e.g. a 100-wide cell and a 50-wide icon give
		// mPicLeft 25.
		mPicLeft = mGridWidth/2- mPicWidth/2;
		mPicTop = mGridHeight/2-mPicHeight/2;
			
		// Radio id 0 is the "all" entry; type i gets id i+1, which the change listener maps back
		// with checkedId-1.
		addRadioButton(0,"全部",rgpGroup);
		rgpGroup.check(0);
		
		mTypeList = GenParamList.getItemTypeList();
		mList = ItemList.getItemList();
		
		for(int i=0,len = mTypeList.size();i<len;i++)
			addRadioButton(i+1,"   "+mTypeList.get(i).getValue()+"   ",rgpGroup);
		
		//处理房间滚动
		final HorizontalScrollView sv = (HorizontalScrollView) view.findViewById(R.id.lookup_item_scrViewGroup);	
		final ScrollView roomScrollView = (ScrollView) view.findViewById(R.id.lookup_item_scrViewItem);
		final ImageButton btnRight = (ImageButton) view.findViewById(R.id.lookup_item_btnRight);
		final ImageButton btnLeft = (ImageButton) view.findViewById(R.id.lookup_item_btnLeft);
		
		final ImageButton btnUp = (ImageButton) view.findViewById(R.id.lookup_item_btnUp);
		final ImageButton btnDown = (ImageButton) view.findViewById(R.id.lookup_item_btnDown);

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
				// Id 0 leaves the type empty, which onDraw treats as no filter.
				String type = "";
				if(checkedId>0)
					type = mTypeList.get(checkedId-1).getId();
				setCheckedItemType(type);
				invalidate();
			}
		});
		mPaint = new Paint();
		mPaint.setAntiAlias(true);	  
		mPaint.setFilterBitmap(true);	
	}//构造函数结束
	
	@Override
	protected void onDraw(Canvas canvas) {
		int x = 0;
		int y = 0;
		
		int itemListSize;
		// Once refreshLookItem has set isRefresh, nothing here resets it, so later draws keep
		// using tempMList.
		if(isRefresh== false)
		{
			itemListSize = mList.size();
		}
		else
		{
			itemListSize = tempMList.size();
		}
		String itemType = mCheckedType;
		for(int i=0;i<itemListSize;i++)
		{
			Item item;
			if(isRefresh== false)
			{
				item = mList.get(i);
			}
			else
			{
				item = tempMList.get(i);
			}
			if(item.getType().equals(itemType) || itemType.isEmpty())
			{
				// Wraps to a new row when this cell's right edge would pass the view width: with
				// 100-wide cells in a 350-wide view, x 0 to 2 fit (right edge 300), and x 3 would
				// end at 400, so it moves to the next row.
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
				// A touch counts only when the point's coordinates do not sum to zero and the
				// point lies strictly inside the cell, so a point on a shared edge presses neither
				// neighbour.
				if(getPoint().x+getPoint().y>0 && (mRect.left<getPoint().x && mRect.right>getPoint().x) && (mRect.top<getPoint().y && mRect.bottom>getPoint().y))
				{
					pressed = true;
					setPressedObject(item);
				}
				drawOneItem(canvas, mRect, item, pressed);
			
				x++;
			}			
		}
		// Turns the last row index into a row count, so even an empty list yields one row of
		// height.
		y++;
		setHeight(mGridHeight*y+1);		
	}
	
	private void drawOneItem(Canvas canvas,Rect rect, Item item,boolean pressed)
	{
		// Pressed wins over checked, and checked is matched by dev item id rather than by object
		// identity.
		if(pressed)
			canvas.drawBitmap(mPressedPic, rect.left+mPicLeft, rect.top+mPicTop, mPaint);
		else if(mCheckedItem!=null && item.getDevItemId().equals(mCheckedItem.getDevItemId()))
			canvas.drawBitmap(mCheckedPic, rect.left+mPicLeft, rect.top+mPicTop, mPaint);
		else		
			canvas.drawBitmap(mNormalPic, rect.left+mPicLeft, rect.top+mPicTop, mPaint);
		
		String id = item.getDevItemId();
		String name = item.getName();
		mPaint.setTextSize(fontSize);
		float fontHeight = LookupUtil.getFontHeight(mPaint);
		// Vertical offset that centers one line of text in the cell; the text is then drawn 15
		// pixels lower and 10 pixels in from the cell's left edge.
		float top =(mGridHeight-fontHeight)/2;
		canvas.drawText(id+"-"+name, rect.left+10, rect.top+15+top, mPaint);	
	}
	
	private void setCheckedItemType(String value)
	{
		mCheckedType = value;
	}

	@Override
	protected void interOnClick(Object object) {
		Item item = (Item) object;
		// Clicking the already checked item unchecks it; any other item replaces the selection
		// before the base class handles the click.
		if(mCheckedItem!=null && mCheckedItem.getDevItemId().equals(item.getDevItemId()))
			mCheckedItem=  null;
		else
			mCheckedItem = item;
		
		super.interOnClick(object);
	}
	
	private void createItemPic() {
		Resources res = getContext().getResources();
		mNormalPic = makePicture(res, R.drawable.lookup_item_normal, mPicWidth, mPicHeight);		
		mPressedPic = makePicture(res, R.drawable.lookup_item_pressed, mPicWidth, mPicHeight);	
		mCheckedPic = makePicture(res, R.drawable.lookup_item_checked, mPicWidth, mPicHeight);	

	}
	
	@Override
	public void setCheckedObject(Object object)
	{
		// Does nothing when no item is checked and the incoming string is empty; otherwise it
		// looks the item up again only if the checked dev item id differs from the string.
		if((mCheckedItem!=null || !object.toString().isEmpty()))
		{
			if(mCheckedItem==null || !mCheckedItem.getDevItemId().equals(object.toString()))
			{
				mCheckedItem = ItemList.getItemByDevItemIdNameString(object.toString().toUpperCase());
				invalidate();
			}
		}
	}
	
	/**
	 * 获取选中的设备
	 */
	public Item getCheckedItem()
	{
		return mCheckedItem;
	}
	
	/**
	 * 根据设备分组获取对应设备
	 */
	public void refreshLookItem(String[] itemNo)
	{
		// The result follows the order of itemNo: an id listed twice adds its item twice, and ids
		// with no match add nothing.
		isRefresh= true;
		tempMList=new ArrayList<Item>();
        for(int i=0;i<itemNo.length;i++)
        {
        	for (Item item : mList) 
    		{
    			if(item.getId().equals(itemNo[i]))
    			{			
    				tempMList.add(item);
    			}					
    		}
        }		
		invalidate();		
	}
	
	/**
	 * 刷新状态
	 */
	public void refreshState()
	{
		// Reloads the shared item list with false and then redraws.
		ItemList.load(false);
		invalidate();
	}
	
}
