/*
 * Draws a grid of service items, each an icon with an "id-value" label, and keeps at most one
 * selected service. onDraw lays items out in rows that wrap at the view width, marks the cell
 * under the base class's touch point as pressed, and sets the view height from the row count.
 * Clicks toggle mCheckedService and then call doOnClick, while setCheckedObject sets it from an id
 * string without firing a click.
 */
package com.lorbebex.lookup;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.lorbebex.basicinfo.GenParamList;
import com.lorbebex.model.GenParam;
import com.lorbebex.zypadturn.R;

import java.util.List;

/**
 * 服务项目选择查询类
 */
public class LookupService extends Lookup {
	List<GenParam> mList = null;//所有展现的服务项目
	private int mPicLeft = 0,mPicTop=0;//描绘图标的起始点
	private Bitmap mPressedPic = null,mNormalPic = null,mCheckedPic = null;
	Paint mPaint = null;
	Rect rect = new Rect();
	Canvas mCanvas = null; //记录下当前描绘所在的Canvas
	/**
	 * Single selection; null means nothing is chosen.
	 */
	private GenParam mCheckedService = null;//已选择的服务项目


	/**
	 * 构造函数
	 * @param activity
	 */
	public LookupService(Activity activity) {
		super(activity);
		mList = GenParamList.getServiceList();//获取要展示的所有服务项目
		
		//设置各种状态的图片
		createItemPic();
		
		// Centres the icon in each cell; these offsets are added to every cell's origin when
		// drawing.
		mPicLeft = mGridWidth/2-mPicWidth/2;
		mPicTop = mGridHeight/2-mPicHeight/2;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);

	}
	
	/**
	 * 描绘所有服务项目
	 * @param canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		mCanvas = canvas;
		int line=0,row=0;//line表示第几行(从0开始),row表示列
		int size = mList.size();
		for(int i=0;i<size;i++)
		{
			GenParam service = mList.get(i);
			//描绘之前，要看是否超出右边界
			if(mGridWidth*row + mGridWidth > getWidth()){ //此时应该换行
				row = 0;
				line++;
			}
			rect.left = mGridWidth*row;
			rect.right = rect.left+mGridWidth;
			rect.top = mGridHeight*line;
			rect.bottom = rect.top+mGridHeight;
			boolean bisPressed = false;//表示是否属于按下的
			// The cell is pressed only when a nonzero coordinate sum marks a live touch and the
			// point lies strictly inside it; that service becomes the base class's pressed object.
			if(getPoint().x+getPoint().y>0 &&
					rect.left<getPoint().x && rect.right>getPoint().x &&
					rect.top<getPoint().y && rect.bottom>getPoint().y){
				setPressedObject(service);
				bisPressed = true;
			}
			drawOneService(canvas,rect,service,bisPressed);//描绘一个服务项目
			row++;
		}
		// Turns the last line index into a line count; the height then adds one more unit beyond
		// the last row.
		line++;
		//描绘服务项目之后，根据行数对屏幕大小进行调整
		setHeight(mGridHeight*line + 1);	
	}

	/**
	 * 绑定数据
	 * @param canvas
	 * @param rect
	 * @param service
	 * @param isPressed
	 */
	private void drawOneService(Canvas canvas,Rect rect ,GenParam service,boolean isPressed)
	{
		if(isPressed)//如果是按下的状态，将按下时的图片描绘出来
			canvas.drawBitmap(mPressedPic,rect.left+mPicLeft,rect.top+mPicTop,mPaint);//描绘按下时的图片
		else if(mCheckedService != null && service.getId().equals(mCheckedService.getId())) //表示是选择的
			canvas.drawBitmap(mCheckedPic,rect.left+mPicLeft,rect.top+mPicTop,mPaint);
		else
			canvas.drawBitmap(mNormalPic,rect.left+mPicLeft,rect.top+mPicTop,mPaint);//描绘正常时的图片
		//编号+"-"+名称在图片中以居中方式显示
		String serviceId = service.getId();
		String name = service.getValue();
		mPaint.setTextSize(fontSize);
		float length = LookupUtil.getFontHeight(mPaint);
		// With a 100-high cell and a 20-high font, y is 40 and the label baseline sits at top +
		// 55.
		float y = (mGridHeight - length)/2; //计算要居中显示字符的开始处理
		canvas.drawText(serviceId+"-"+name, rect.left+10, rect.top+15+y, mPaint);
	}
	
	/**
	 * 获取服务项目的图片
	 * 并设置各种状态的效果
	 */
	private void createItemPic() 
	{
		Resources res = this.getContext().getResources();
		mNormalPic = makePicture(res, R.drawable.lookup_item_normal,mPicWidth,mPicHeight);
		mPressedPic = makePicture(res, R.drawable.lookup_item_pressed,mPicWidth,mPicHeight);
		mCheckedPic = makePicture(res, R.drawable.lookup_item_checked,mPicWidth,mPicHeight);
	}

	/**
	 * 设置选择的服务项目
	 * @param object
	 */
	@Override
	public void setCheckedObject(Object object){
		// Ignores an empty value when nothing is selected, and also an id equal to the current
		// one, so neither case redraws.
		if(mCheckedService==null && object.toString().isEmpty()){
			//已处于相同状态，不需要重新刷线
		}
		else{
			if(mCheckedService!=null && mCheckedService.getId().equals(object.toString())){//表示已经是选择的项目
				//doNothing
			}else{
				// The lookup uses the upper-cased string while the comparison above uses it as
				// given. A null result leaves nothing selected.
				mCheckedService = GenParamList.getGenParamByIdValue("L2",object.toString().toUpperCase());
				invalidate();
			}
		}
	}
	
	/**
	 * 触发单击事件,处理选中和取消选中的情况
	 */
	@Override
	protected void interOnClick(Object object) {
		GenParam service = (GenParam)object;
		// Clicking the selected service again clears the selection; a click on any other service
		// replaces it.
		if(mCheckedService!=null && mCheckedService.getId().equals(service.getId())){//如果再次选择同样的一个对象，则表示取消选中状态
			mCheckedService = null;
		}
		else
			mCheckedService = service;//保存起来
		doOnClick();//触发点击事件
	}
	
	/**
	 * 获得当前选择服务信息
	 * @return
	 */
	public GenParam getCheckedService(){
		return mCheckedService;
	}


}
