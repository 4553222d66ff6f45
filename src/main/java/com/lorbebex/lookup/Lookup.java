/*
 * Base view for grids of tappable items. A touch-down records its point and redraws; the
 * subclass's onDraw hit-tests each cell against that point and stores the hit item through
 * setPressedObject. On touch-up that item goes to interOnClick, which subclasses override to
 * update their selection before doOnClick notifies the registered listener, while a long press
 * sends it to interOnLongClick instead. Sizes scale by MainActivity.mPadRatio.
 */
package com.lorbebex.lookup;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.lorbebex.zypadturn.MainActivity;
import com.lorbebex.zypadturn.R;

public class Lookup extends View {

	/**
	 * Stays at (0,0) while no touch is active; subclasses treat x + y of zero as nothing pressed.
	 */
	private PointF mPoint = new PointF();
	private int mLookupId = 0;
	private Activity mActivity = null;
	private Object mPressedObject = null;
	private OnLookupClickListener mOnClick = null;
	private OnLookupClickListener mOnLongClick = null;

	// 放大系数
	protected float mPadRatio = MainActivity.mPadRatio;

	// 方格的宽高
	protected int mGridWidth = Math.round(160 * mPadRatio);
	/**
	 * At a ratio of 1.5 the cell is 240 by 90 pixels.
	 */
	protected int mGridHeight = Math.round(60 * mPadRatio);

	// 贴图的宽高
	protected int mPicWidth = Math.round(150 * mPadRatio);
	protected int mPicHeight = Math.round(50 * mPadRatio);

	// 字体大小
	protected float fontSize = 16 * mPadRatio;

	public Lookup(Activity activity) {
		super(activity);

		// Layout params are set here because setHeight reads and edits them.
		this.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		this.mActivity = activity;

		this.setOnLongClickListener(mOnLongClickListener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			this.mPoint.x = event.getX();
			this.mPoint.y = event.getY();
		} else if (action == MotionEvent.ACTION_UP) {
			this.mPoint.x = 0;
			this.mPoint.y = 0;
			if (this.mPressedObject != null) {
				this.interOnClick(this.mPressedObject);
				this.mPressedObject = null;
			}
		} else if (action == MotionEvent.ACTION_CANCEL) {
			this.mPoint.x = 0;
			this.mPoint.y = 0;
			this.mPressedObject = null;
		}
		this.invalidate();

		// Passing the event on lets View detect the long press that the listener set in the
		// constructor handles.
		return super.onTouchEvent(event);
	}

	// 由子类重写
	public void setCheckedObject(Object object) {
	}

	// 由子类重写
	protected void interOnClick(Object object) {
		this.doOnClick();
	}

	protected void interOnLongClick(Object object) {
		this.doOnLongClick();
	}

	protected void doOnClick() {
		if (this.mOnClick != null) {
			this.mOnClick.OnClick(this);
		}
	}

	protected void doOnLongClick() {
		if (this.mOnLongClick != null) {
			this.mOnLongClick.OnClick(this);
		}
	}

	public void setOnClick(OnLookupClickListener value) {
		this.mOnClick = value;
	}

	public void setOnLongClick(OnLookupClickListener value) {
		this.mOnLongClick = value;
	}

	protected PointF getPoint() {
		return mPoint;
	}

	/**
	 * Only resets the params when the height changes, since setHeight is called from onDraw and
	 * setLayoutParams requests a new layout.
	 */
	protected void setHeight(int value) {
		ViewGroup.LayoutParams param = this.getLayoutParams();
		if (param.height != value) {
			param.height = value;
			this.setLayoutParams(param);
		}
	}

	protected void setPressedObject(Object value) {
		this.mPressedObject = value;
	}

	protected RadioButton addRadioButton(int id, String caption,
			ViewGroup parent) {
		RadioButton radioButton = (RadioButton) this.mActivity.getLayoutInflater().inflate(
				R.layout.radio_button, null).findViewById(
				R.id.radio_button_btnMain);
		radioButton.setText(caption);
		radioButton.setId(id);
		radioButton.setBackgroundResource(R.drawable.btn_type_nav);
		// Width and height here are raw pixels, not scaled by mPadRatio.
		radioButton.setWidth(120);
		radioButton.setHeight(40);
		parent.addView(radioButton);
		return radioButton;
	}

	protected Bitmap makePicture(Resources res, int picResId, int width,
			int height) {
		Bitmap bmp = BitmapFactory.decodeResource(res, picResId);
		int w = bmp.getWidth(), h = bmp.getHeight();
		// Scales only when the size differs; a 300 by 100 source asked for 150 by 50 gets factors
		// of 0.5 and 0.5.
		if (width != w || height != h) {
			// 缩放图片的尺寸
			float scaleWidth = (float) width / w;
			float scaleHeight = (float) height / h;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// 产生缩放后的Bitmap对象
			bmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
		}
		return bmp;
	}

	private OnLongClickListener mOnLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			mPoint.x = 0;
			mPoint.y = 0;
			// Clearing the pressed object here means the ACTION_UP that ends the long press finds
			// nothing and fires no click.
			if (mPressedObject != null) {
				interOnLongClick(mPressedObject);
				mPressedObject = null;
			}
			return true;
		}
	};

	public int getLookupId() {
		return mLookupId;
	}

	public void setLookupId(int value) {
		mLookupId = value;
	}

}
