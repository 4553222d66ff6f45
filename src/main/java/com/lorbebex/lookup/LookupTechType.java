/*
 * Draws the technician types as a vertical list of full-width rows, each with a state icon and
 * "id-name", and tracks one selected type. onDraw walks mTypeList, hit-tests the touch point per
 * row and passes each row to drawOneTechType. A tap stores the type in interOnClick, and
 * setCheckedObject selects one by id from the "R2" parameter group. setTypeList and clearTypeList
 * let callers rebuild the shown list from the full type list.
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

import java.util.Iterator;
import java.util.List;

/**
 * 技师类型
 * 
 *
 */
public class LookupTechType extends Lookup {

	// 存放所有技师类型
	private List<GenParam> mTypeList = null;

	// 格子的宽
	int mGridWidth = Math.round(mPadRatio * 200.0F);

	// 按钮图片宽
	int mPicWidth = Math.round(mPadRatio * 200.0F);

	// 选择图片左边x位置和 Y位置
	int mPicLeft = 0;
	/**
	 * mGridWidth and mPicWidth above are equal, so mPicLeft works out to 0; declared here, they
	 * hide the inherited fields of the same name, so code in the base class keeps its own values.
	 */
	int mPicTop = 0;

	// 项目图片
	private Bitmap mPressedPic = null;
	private Bitmap mNormalPic = null;
	private Bitmap mCheckedPic = null;

	private Paint mPaint = null;
	// 选择框矩形对象
	private Rect mRect = new Rect();

	/**
	 * Selected type; null means none, and it becomes null again when setCheckedObject gets an
	 * unknown id.
	 */
	private GenParam mCheckedTechType = null;

	public LookupTechType(Activity context) {
		super(context);
		mTypeList = GenParamList.getTechTypeList();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		// 创建图片
		createItemPic();

		// 获取左、上的位置
		mPicLeft = mGridWidth / 2 - mPicWidth / 2;
		mPicTop = mGridHeight / 2 - mPicHeight / 2;

	}

	/*
	 * 
	 * 画出当前页面
	 * 
	 * @see
	 * com.lorbebex.lookup.Lookup#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		int nTypeListSize = mTypeList.size();
		int nPlaceTopGridCur = 0;
		int width = getWidth();

		for (int i = 0; i < nTypeListSize; i++) {
			GenParam techType = mTypeList.get(i);

			mRect.left = 0;
			// Each row spans the full view width, so only the row index sets its position.
			mRect.right = mRect.left + width; // 占满整行

			mRect.top = nPlaceTopGridCur * mGridHeight;
			mRect.bottom = mRect.top + mGridHeight;
			boolean bPressed = false;
			// 设置选中对象
			if (getPoint().x + getPoint().y > 0 && mRect.left < getPoint().x && mRect.right > getPoint().x && mRect.top < getPoint().y && mRect.bottom > getPoint().y) {
				// 点击区域
				bPressed = true;
				setPressedObject(techType);
			}
			drawOneTechType(canvas, mRect, techType, bPressed);

			nPlaceTopGridCur++;

		}
		// One spare row is added: 3 types give a height of 4 * mGridHeight + 1.
		nPlaceTopGridCur++;

		// 设置本控件的高度
		setHeight(nPlaceTopGridCur * mGridHeight + 1);
	}

	/*
	 * 画一条内容 object结构为GenParam
	 */
	private void drawOneTechType(Canvas canvas, Rect rect, GenParam item, boolean bPressed) {

		if (bPressed) { // 如果按下
			canvas.drawBitmap(mPressedPic, rect.left + mPicLeft, rect.top + mPicTop, mPaint);
		} else { // 没有按下
			// 如果选中
			if (mCheckedTechType != null && item.getId().equals(mCheckedTechType.getId())) {
				canvas.drawBitmap(mCheckedPic, rect.left + mPicLeft, rect.top + mPicTop, mPaint);
			} else {
				canvas.drawBitmap(mNormalPic, rect.left + mPicLeft, rect.top + mPicTop, mPaint);
			}
		}

		String id = item.getId();
		String name = item.getValue();

		// 技师类型
		mPaint.setTextSize(fontSize);
		float fontHeight = LookupUtil.getFontHeight(mPaint);
		// Centres the text band in the row: cell height 120 and font height 20 give 50.
		float offsetTop = (mGridHeight - fontHeight) / 2;

		// 在图片上面显示编号
		canvas.drawText(id + "-" + name, rect.left + 10, rect.top + 15 + offsetTop, mPaint);

	}

	/**
	 * 创建图标
	 */
	private void createItemPic() {

		Resources res = getContext().getResources();
		mNormalPic = makePicture(res, R.drawable.lookup_item_normal, mPicWidth, mPicHeight);
		mPressedPic = makePicture(res, R.drawable.lookup_item_pressed, mPicWidth, mPicHeight);
		mCheckedPic = makePicture(res, R.drawable.lookup_item_checked, mPicWidth, mPicHeight);
	}

	/*
	 * 
	 * 按下项目，处理选中项目
	 * 
	 * @see
	 * com.lorbebex.lookup.Lookup#interOnClick(java.lang.Object)
	 */
	@Override
	protected void interOnClick(Object object) {
		// Stores the tapped type and notifies through doOnClick without calling invalidate here.
		mCheckedTechType = (GenParam) object;
		doOnClick();
	}

	/**
	 * 设置选中对象
	 */
	@Override
	public void setCheckedObject(Object object) {
		// Skips when nothing is selected and the id is empty; otherwise it looks up again only
		// when the id changed, so repeating the current id does not redraw.
		if (mCheckedTechType != null || !object.toString().isEmpty()) {
			if (mCheckedTechType == null || !mCheckedTechType.getId().equals(object.toString())) {
				mCheckedTechType = GenParamList.getGenParamByIdValue("R2", object.toString());
				invalidate();
			}
		}
	}

	public GenParam getCheckedTechType() {
		return mCheckedTechType;
	}

	public void setTypeList(String id) {
		// Appends a type found in the full type list; two calls with one id add it twice, and an
		// unknown id only repaints.
		GenParam gp = this.getTechType(id);
		if (gp != null)
			mTypeList.add(gp);
		invalidate();
	}

	public void clearTypeList() {
		// No invalidate here; the emptied list shows at the next redraw, such as the one from
		// setTypeList.
		mTypeList.clear();
	}

	public GenParam getTechType(String TechTypeID) {

		// Linear search of the full type list; returns the first id match, or null when none
		// matches.
		Iterator<GenParam> iterator = GenParamList.getTechTypeList().iterator();
		while (iterator.hasNext()) {
			GenParam gp = iterator.next();
			if (gp.getId().equals(TechTypeID)) {
				return gp;
			}
		}

		return null;
	}
}
