/*
 * Draws the notice list from GenParamList as one column of full-width rows, each a bitmap chosen
 * by pressed, checked or normal state, with its id and value as text. Touch handling comes from
 * Lookup: onDraw marks the row under the touch point as pressed, and a click makes that row the
 * checked item. setCheckedObject picks the checked item by id from outside, and each draw resizes
 * the view to fit all rows.
 */
package com.lorbebex.lookup;

import android.annotation.SuppressLint;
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

public class LookupContent extends Lookup {

	private List<GenParam> mContentList = null;

	// 方格的宽
	int mGridWidth = Math.round(200 * mPadRatio);

	// 贴图的宽
	int mPicWidth = Math.round(200 * mPadRatio);

	// 贴图左上角坐标
	int mPicLeft = 0;
	/**
	 * The width fields above hide Lookup's fields of the same names, so this class uses the
	 * 200-based widths while heights come from Lookup.
	 */
	int mPicTop = 0;

	private Bitmap mPressedPic = null;
	private Bitmap mNormalPic = null;
	private Bitmap mCheckedPic = null;
	private Paint mPaint = null;
	private Rect mRect = new Rect();

	/**
	 * Matched by id when drawing, so any item with an equal id counts as checked.
	 */
	private GenParam mCheckedContent = null;

	public LookupContent(Activity context) {
		super(context);

		this.mContentList = GenParamList.getNoticeList();
		this.mPaint = new Paint();
		this.mPaint.setAntiAlias(true);

		this.createItemPic();

		// At a ratio of 1 this gives 100 - 100 = 0 and 30 - 25 = 5.
		this.mPicLeft = mGridWidth / 2 - mPicWidth / 2;
		this.mPicTop = mGridHeight / 2 - mPicHeight / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int x = 0;
		int y = 0;
		int nContentListSize = this.mContentList.size();
		int width = this.getWidth();

		for (int j = 0; j < nContentListSize; j++) {
			GenParam content = this.mContentList.get(j);
			// x never changes, so every row starts at the left edge, and the right edge uses the
			// full view width rather than mGridWidth.
			mRect.left = x * mGridWidth;
			mRect.right = mRect.left + width;
			mRect.top = y * mGridHeight;
			mRect.bottom = mRect.top + mGridHeight;

			// 检查是否有选中
			boolean pressed = false;
			// Strict comparisons mean a touch exactly on a row border matches no row.
			if ((this.getPoint().x + this.getPoint().y) > 0
					&& mRect.left < this.getPoint().x
					&& mRect.right > this.getPoint().x
					&& mRect.top < this.getPoint().y
					&& mRect.bottom > this.getPoint().y) {
				pressed = true;
				this.setPressedObject(content);
			}

			this.drawOneContent(canvas, mRect, content, pressed);
			y += 1;
		}
		// Five rows at a height of 60 give 301 pixels; an empty list gives 1.
		this.setHeight(y * mGridHeight + 1);
	}

	private void drawOneContent(Canvas canvas, Rect rect, GenParam item,
			boolean pressed) {
		// 贴图
		if (pressed) {
			canvas.drawBitmap(mPressedPic, rect.left + mPicLeft, rect.top
					+ mPicTop, mPaint);
		} else if (mCheckedContent != null
				&& item.getId().equals(mCheckedContent.getId())) {
			canvas.drawBitmap(mCheckedPic, rect.left + mPicLeft, rect.top
					+ mPicTop, mPaint);
		} else {
			canvas.drawBitmap(mNormalPic, rect.left + mPicLeft, rect.top
					+ mPicTop, mPaint);
		}

		String strCode = item.getId();
		String strName = item.getValue();
		this.mPaint.setTextSize(fontSize);
		float fontHeight = LookupUtil.getFontHeight(this.mPaint);
		float textY = (mGridHeight - fontHeight) / 2;
		// 显示文字
		canvas.drawText(strCode + "-" + strName, rect.left + 10, rect.top + 15
				+ textY, this.mPaint);
	}

	@Override
	protected void interOnClick(Object object) {
		// Every click checks the pressed row; clicking the checked row again keeps it checked.
		this.mCheckedContent = ((GenParam) object);
		this.doOnClick();

	}

	// 加载按钮贴图
	private void createItemPic() {
		Resources res = this.getContext().getResources();

		this.mNormalPic = makePicture(res, R.drawable.lookup_item_normal,
				this.mPicWidth, this.mPicHeight);
		this.mPressedPic = makePicture(res, R.drawable.lookup_item_pressed,
				this.mPicWidth, this.mPicHeight);
		this.mCheckedPic = makePicture(res, R.drawable.lookup_item_checked,
				this.mPicWidth, this.mPicHeight);
	}

	public GenParam getCheckedContent() {
		return mCheckedContent;
	}

	@SuppressLint("NewApi")
	public void setCheckedObject(Object object) {
		// Returns early if nothing would change; otherwise the last item whose id equals the
		// string is checked, or none if no id matches.
		if ((this.mCheckedContent == null && object.toString().isEmpty())
				|| (this.mCheckedContent != null && this.mCheckedContent.getId().equals(object.toString()))) {
			return;
		}
		this.mCheckedContent = null;
		for (GenParam content : this.mContentList)
			if (content.getId().equals(object.toString()))
				this.mCheckedContent = content;
		this.invalidate();
	}
}
