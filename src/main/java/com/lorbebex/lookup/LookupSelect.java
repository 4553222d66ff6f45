/*
 * Draws a scrollable grid of staff cells and tracks which staff ids are selected, in single or
 * multi mode. Each cell shows an icon chosen by press, selection or work state, plus an "id-name"
 * label. The constructor builds the gender radio buttons and the scroll buttons. The gender choice
 * and the staff group filter narrow what onDraw lays out, and the cell under the base class's
 * touch point is marked as pressed. Clicks toggle ids in mCheckedTechList and rebuild the
 * comma-joined mCheckedTechs before doOnClick; setCheckedObject fills the same list from outside,
 * and refreshState reloads staff data.
 */
package com.lorbebex.lookup;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.lorbebex.basicinfo.GenParamList;
import com.lorbebex.basicinfo.StaffList;
import com.lorbebex.model.GenParam;
import com.lorbebex.model.Staff;
import com.lorbebex.zypadturn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询选择类，可以设置为单选或多选，不设置默认为单选
 * 在mCheckedTechList中的数据表示要选中的数据，在drawOneItem中描绘的图片有所区别
 */
public class LookupSelect extends Lookup {
	/**
	 * Replaced, not filtered, by refreshState; the gender, group and display filters are applied
	 * only while drawing.
	 */
	private List<Staff> mList = null;//所有展现的符合条件的技师
	private int mCheckedGender = -1; //表示按性别显示，-1表示所有,0表示女性，1表示男
	private int mPicLeft = 0,mPicTop=0;//描绘图标的起始点
	private Bitmap mCheckedPic = null,mNormalPic = null,mPressedPic = null,
	               mBusyStatePic = null,mOffStatePic = null,mPlanStatePic=null,mAppoBookPic=null;
	private Paint mPaint = null;
	private Rect mRect = new Rect();
	private boolean mMultiSelect = false;//是否为多选
	/**
	 * Selected staff ids in selection order; in single mode interOnClick and setMultiSelect(false)
	 * keep it at no more than one entry.
	 */
	private List<String> mCheckedTechList = null;
	private String mCheckedTechs = ""; //表示最终要返回用户，若多选则用,号分隔
	private String mLongPressedTechNo = ""; //记录下长按中的技师编号
	private String mCheckedTechType = ""; //表示按技师组的显示。空表示所有,主要设置技师组编号
	/**
	 * Static, so one refreshState call on any instance turns on the group and isDisplay filters in
	 * onDraw for every instance; until then those two filters are skipped.
	 */
	private static boolean mIsRefreshed = false; //表示是否刷新单据了


	/**
	 * 构造函数
	 * @param activity
	 */
	public LookupSelect(Activity activity,View view) {
		super(activity);
		mList = StaffList.GetStaffList();//获取要展示的所有技师
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mCheckedTechList = new ArrayList<String>();
		// Buttons already in the group from the layout are removed, so only the three added below
		// remain.
		RadioGroup rgp = (RadioGroup)view.findViewById(R.id.lookup_select_rgpGender);
		rgp.removeAllViews();//先清除掉
		
		//设置各种状态的图片
		createTechPic();
		
		// Centres the icon in its cell: a 120-wide cell and an 80-wide icon give an offset of 20.
		// The draw code adds these offsets to every cell's origin.
		mPicLeft = mGridWidth/2-mPicWidth/2;
		mPicTop = mGridHeight/2-mPicHeight/2;
		addRadioButton(2,"全部",rgp);
		addRadioButton(0,"女",rgp);
		addRadioButton(1,"男",rgp);
		// Checked before the listener is registered, so this does not call setCheckedGender; the
		// default -1 already shows every gender.
		rgp.check(2);//默认为全部
		final HorizontalScrollView sv = (HorizontalScrollView) view.findViewById(R.id.lookup_select_scrViewGroup);
		final ScrollView sv1 = (ScrollView) view.findViewById(R.id.lookup_select_scrViewselect);
		final ImageButton btnRight = (ImageButton)view.findViewById(R.id.lookup_select_btnRight);
		final ImageButton btnLeft = (ImageButton)view.findViewById(R.id.lookup_select_btnLeft);
		final ImageButton btnUp = (ImageButton)view.findViewById(R.id.lookup_select_btnUp);
		final ImageButton btnDown = (ImageButton)view.findViewById(R.id.lookup_select_btnDown);
		// The horizontal buttons start hidden but keep their listeners, which page sv by one view
		// width per click.
		btnRight.setVisibility(View.INVISIBLE);
		btnLeft.setVisibility(View.INVISIBLE);
		btnRight.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				int scrollX = sv.getScrollX();
				sv.smoothScrollTo(scrollX+sv.getWidth(), 0);
			}
		});
		btnLeft.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				int scrollX = sv.getScrollX();
				sv.smoothScrollTo(scrollX-sv.getWidth(), 0);
			}
		});
		// 上移按钮
		btnUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pages the vertical list up by one visible height; the down button below mirrors
				// this.
				int currentY = sv1.getScrollY();
				sv1.smoothScrollTo(0, currentY - sv1.getHeight());
			}
		});
		// 下移按钮
		btnDown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentY = sv1.getScrollY();
				sv1.smoothScrollTo(0, currentY + sv1.getHeight());
			}
		});
		rgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The radio id is used as the gender code: 0 and 1 pass through, and id 2 ("all")
				// falls to -1.
				setCheckedGender(checkedId);//设置要展现的性别数据
				invalidate();
			}
		});
	}
	
	/**
	 * 设置选择的技师
	 * @param object
	 */
	@Override
	public void setCheckedObject(Object object){
		// Skips the redraw only when nothing is selected and an empty value arrives; unlike
		// interOnClick, this path never calls doOnClick.
		if(mCheckedTechList.size()==0 && object.toString().isEmpty()){
			//已处于相同状态，不需要重新刷线
		}
		else{
			if(isMultiSelect())//如果是多选择，直接清除掉，重新填入进来即可
			{
				mCheckedTechList.clear();
				//将各技师填入
				for(String techNo : object.toString().split(","))
				{
					// For example "A1,,B2" yields [A1, B2]; empty tokens from doubled or trailing
					// commas are dropped.
					if(!techNo.isEmpty())
						mCheckedTechList.add(techNo);
				}
			}
			else //否，则只保留最后一个添加进去的技师
			{
				// Replaces the single entry with the whole string, which is not split on commas in
				// this mode.
				if(mCheckedTechList.size()>0)
					mCheckedTechList.remove(0);
				mCheckedTechList.add(object.toString());
			}
			mCheckedTechs = TextUtils.join(",", mCheckedTechList);
			invalidate();
		}
	}
	
	
	/**
	 * 描绘所有技师
	 * @param canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int line=0,row=0;//line表示第几行(从0开始),row表示列
		int checkedGender = mCheckedGender;//表示选择的技师性别
		int size = mList.size();
		for(int i=0;i<size;i++)
		{
			Staff tech = mList.get(i);
			// A staff is skipped when a gender filter is set and doesn't match. After refreshState
			// has run, it is also skipped when a group filter is set and it is not in that group,
			// or when isDisplay is false. Skipped staff take no cell, so the grid closes up.
			if((tech.getGender()!=checkedGender && checkedGender!=-1) || //性别不为数据要展现的
					(mIsRefreshed
					&&( (!mCheckedTechType.isEmpty() && !tech.typeIs(mCheckedTechType)) //不是用户要查看的技师组
					   || !tech.isDisplay()))) //或不应显示的
			{
				continue;
			}
			//描绘之前，要看是否超出右边界
			if(mGridWidth*row + mGridWidth > getWidth()){ //此时应该换行
				row = 0;
				line++;
			}
			mRect.left = mGridWidth*row;
			mRect.right = mRect.left+mGridWidth;
			mRect.top = mGridHeight*line;
			mRect.bottom = mRect.top+mGridHeight;
			boolean bisPressed = false;//表示是否属于按下的
			// A nonzero coordinate sum is taken as a live touch point. The point must lie strictly
			// inside the cell, so a touch exactly on a border marks no cell; the hit staff becomes
			// the base class's pressed object.
			if(getPoint().x+getPoint().y>0 &&
					mRect.left<getPoint().x && mRect.right>getPoint().x &&
					mRect.top<getPoint().y && mRect.bottom>getPoint().y){
				setPressedObject(tech);
				bisPressed = true;
			}
			drawOneItem(canvas,mRect,tech,bisPressed);//描绘一名员工
			row++;
		}
		// Turns the last line index into a line count; with no visible staff the height is still
		// one cell tall.
		line++;
		//描绘员工之后，根据行数对屏幕大小进行调整
		setHeight(mGridHeight*(line));	
	}

	
	/**
	 * 	获取选择的性别
	 */
	public int getCheckedGender(){
		return mCheckedGender;
	}
	
	/**
	 * 设置性别
	 * @param value
	 */
	public void setCheckedGender(int value){
		// Any value other than 0 or 1, such as the radio id 2, means all genders (-1).
		if(value==0 || value==1)
			mCheckedGender = value;
		else
			mCheckedGender = -1;//默认为全部
	}


	public boolean isMultiSelect() {
		return mMultiSelect;
	}
	
	public void setMultiSelect(boolean value) {
		mMultiSelect = value;
		// Leaving multi mode drops the whole selection rather than keeping one entry.
		// mCheckedTechs is not rebuilt here and keeps its old text until the next click or
		// setCheckedObject.
		if(!value){//非多选之后，将以前的清除掉
			mCheckedTechList.clear();
		}
	}

	/**
	 * 绑定数据
	 * @param canvas
	 * @param rect
	 * @param tech
	 * @param isPressed
	 */
	private void drawOneItem(Canvas canvas,Rect rect ,Staff tech,boolean isPressed)
	{
		// Icon priority is pressed, then selected, then work state, so a selected staff shows the
		// selected icon whatever its state. States 0, 6 and 7 use the off icon, 1, 2 and 5 the
		// busy icon, 3 the plan icon, 8 the booking icon, and all others the normal icon.
		if(isPressed)//如果是按下的状态，将按下时的图片描绘出来
			canvas.drawBitmap(mPressedPic,rect.left+mPicLeft,rect.top+mPicTop,mPaint);//描绘按下时的图片
		else{
			// Matching uses the id as given, as interOnClick stores it.
			if(mCheckedTechList.indexOf(tech.getId()) > -1) //在选择列表中出现
				canvas.drawBitmap(mCheckedPic,rect.left+mPicLeft,rect.top+mPicTop,mPaint);//描绘选中时的图片
			else if(tech.getState()==0||tech.getState()==6||tech.getState()==7){
				canvas.drawBitmap(mOffStatePic,rect.left+mPicLeft,rect.top+mPicTop,mPaint);
			}	
			else if(tech.getState()==1||tech.getState()==5||tech.getState()==2){//1:待命,5:上钟  2:下钟
				canvas.drawBitmap(mBusyStatePic,rect.left+mPicLeft,rect.top+mPicTop,mPaint);
			}
			else if(tech.getState()==3){//准备上钟
				canvas.drawBitmap(mPlanStatePic,rect.left+mPicLeft,rect.top+mPicTop,mPaint);
			}
			else if(tech.getState()==8){//预约点钟
				canvas.drawBitmap(mAppoBookPic,rect.left+mPicLeft,rect.top+mPicTop,mPaint);
			}
			else //正常状态描绘的
				canvas.drawBitmap(mNormalPic,rect.left+mPicLeft,rect.top+mPicTop,mPaint);//描绘就绪状态的图片
		}
		//编号+"-"+名称在图片中以居中方式显示
		String techNo = tech.getId();
		String name = tech.getName();
		// The shared paint's text size is set on every call, because the same paint also draws the
		// icons.
		mPaint.setTextSize(fontSize);
		float length = LookupUtil.getFontHeight(mPaint);
		// With a 100-high cell and a 20-high font, y is 40, so the label baseline sits at top +
		// 55.
		float y = (mGridHeight - length)/2; //计算要居中显示字符的开始处理
		canvas.drawText(techNo+"-"+name, rect.left+10, rect.top+15+y, mPaint);
		
		//描绘剩余的时间
		if(tech.getState()==1||tech.getState()==5 ||tech.getState()==2||tech.getState()==3){//1:待命,5:上钟 ,2下钟
			canvas.drawText(String.valueOf(tech.getRemainTime()),rect.right - 35,rect.bottom-10,mPaint);
		}
	}





	/**
	 * 触发单击事件,处理单选和多选的情况
	 */
	@Override
	protected void interOnClick(Object object) {
		String techNo = ((Staff)object).getId();
		// An id not yet selected is added, clearing any earlier one in single mode. A selected id
		// is removed, so clicking it again deselects.
		if(mCheckedTechList.indexOf(techNo)<0){ //不存在列表中，则添加
			if(!isMultiSelect() && mCheckedTechList.size()>0){//如果是单选，则只保留新填入的即可
				mCheckedTechList.clear();
			}
			mCheckedTechList.add(techNo);//添加选中的编号
		}
		else{
			mCheckedTechList.remove(techNo);//移除掉此数据
		}
		//将选择的技师构建一个列表
		mCheckedTechs = "";
		int size = mCheckedTechList.size();
		// Rebuilds the comma list, e.g. [A1, B2] gives "A1,B2"; no comma follows the last id.
		for(int i=0;i<size;i++){
			mCheckedTechs += mCheckedTechList.get(i);
			if(!mCheckedTechs.isEmpty()&&i+1<size){//不为空并且没最后一条数据，填入","号
				mCheckedTechs += ",";
			}
		}
		// Listeners are notified only after mCheckedTechs matches the list.
		doOnClick();//触发点击事件
	}



	/**
	 * Called from the constructor before the icon offsets are set; all seven bitmaps are scaled to
	 * the base class's icon size.
	 */
	private void createTechPic() 
	{
		Resources res = this.getContext().getResources();
		mNormalPic = makePicture(res, R.drawable.lookup_tech_normal,mPicWidth,mPicHeight);
		mCheckedPic = makePicture(res, R.drawable.lookup_tech_checked,mPicWidth,mPicHeight);
		mPressedPic = makePicture(res, R.drawable.lookup_tech_pressed,mPicWidth,mPicHeight);
		mBusyStatePic = makePicture(res, R.drawable.lookup_tech_busy,mPicWidth,mPicHeight);
		mOffStatePic = makePicture(res, R.drawable.lookup_tech_off_line,mPicWidth,mPicHeight);
		mPlanStatePic = makePicture(res, R.drawable.lookup_tech_plan,mPicWidth,mPicHeight);
		mAppoBookPic = makePicture(res, R.drawable.lookup_tech_appo_book,mPicWidth,mPicHeight);

		
	}


	/**
	 * 刷新数据，从技师数据表中去数据
	 */
	public void refreshState() {
		// Staff states are updated before the list is fetched again, so the redraw uses fresh
		// states. The static flag is set after invalidate, which only schedules the draw.
		StaffList.refreshState();//先去更新技师状态
		mList = StaffList.GetStaffList();//获取要展示的所有技师,是重新从StaffList中获取
		invalidate();//刷新界面同时更新
		mIsRefreshed = true;
	}
	
	/**
	 * 获取技师选择类最终选择的String结果
	 */
	public String getCheckedTechs() {
		return mCheckedTechs;
	}


	/**
	 * 获取技师被长按技师单号
	 */
	public String getLongPressedTechNo() {
		return mLongPressedTechNo;
	}
	
	
	/**
	 * 拦截长按事件
	 * @param object
	 */
	@Override
	protected void interOnLongClick(Object object){
		// Stored before delegating, so whatever the base class triggers can read it through
		// getLongPressedTechNo.
		mLongPressedTechNo = ((Staff)object).getId();
		super.interOnLongClick(object);
	}
	
	/**
	 * 获取技师查询类型，表示要筛选的技师数据
	 * @return
	 */
	public String getCheckedTechType() {
		return mCheckedTechType;
	}


	/*
	 * 设置技师查询类型（即技师员工组）
	 * id为要筛选的技师数据
	 */
	public void setCheckedTechType(String value) {
		//只有找到这个才设置
		GenParam techType = GenParamList.getGenParamByIdValue("R2",value);
		// Only a value found in the "R2" lookup sets a filter, and the found entry's id is stored
		// rather than the given value; an unknown value clears the filter so all groups show.
		if(techType==null)//没找到，则表示无须筛选
			mCheckedTechType = ""; //设置为空
		else
			mCheckedTechType = techType.getId(); //获取id
	}

}
