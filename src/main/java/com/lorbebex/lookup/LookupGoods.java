/*
 * Goods picker that draws goods from GoodsList in a grid wrapping to the view width, filtered by a
 * type chosen in a radio group built from GenParamList's goods types, with the first button
 * showing all. The constructor also wires controls found in the passed layout: buttons that scroll
 * the type strip and the goods list by one page, and ten digit buttons that set a quantity.
 * Tapping a cell toggles it as the checked goods and tapping a digit sets the quantity; both
 * notify the listener set through setOnClick.
 */
package com.lorbebex.lookup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.lorbebex.basicinfo.GenParamList;
import com.lorbebex.basicinfo.GoodsList;
import com.lorbebex.model.GenParam;
import com.lorbebex.model.Goods;
import com.lorbebex.zypadturn.R;

import java.util.ArrayList;
import java.util.List;

public class LookupGoods extends Lookup {

	List<Goods> mList = null;
	List<GenParam> mTypeList = null;
	int mPicLeft = 0;
	int mPicTop = 0;

	private Paint mPaint = null;
	private Rect rect = new Rect();
	private Goods mCheckedGoods = null;
	/**
	 * An empty string means no type filter; set from the radio group.
	 */
	private String mCheckedType = "";
	/**
	 * Digit buttons leave this between 1 and 9, since 0 resets it to 1; setCheckedQuan also
	 * accepts 0.
	 */
	private int mCheckedQuan = 1;
	private Button btnCurrNumber;

	private Bitmap mPressedPic = null;
	private Bitmap mNormalPic = null;
	private Bitmap mCheckedPic = null;
	private List<Button> mButtonList = null;

	public LookupGoods(final Activity activity, View view) {
		super(activity);
		RadioGroup rgpGroup = (RadioGroup) view.findViewById(R.id.lookup_goods_rgpGoodsType);
		// Cleared first so the group holds only the buttons added below.
		rgpGroup.removeAllViews();
		this.createItemPic();
		// At a ratio of 1 the picture sits 80 - 75 = 5 pixels from the left and 30 - 25 = 5 from
		// the top of its cell.
		mPicLeft = mGridWidth / 2 - mPicWidth / 2;
		mPicTop = mGridHeight / 2 - mPicHeight / 2;

		this.addRadioButton(0, "全部", rgpGroup);
		// Checked before the change listener is attached below, so this does not run the filter
		// callback.
		rgpGroup.check(0);

		this.mTypeList = GenParamList.getGoodsTypeList();
		this.mList = GoodsList.getGoodsList();
		int size =  mTypeList.size();
		for (int i = 0; i < size; i++) {
			// Type buttons take id i + 1 so that the listener can map a checked id back to
			// mTypeList index id - 1.
			this.addRadioButton(i + 1, "   " + mTypeList.get(i).getValue() + "   ", rgpGroup);
		}
		final HorizontalScrollView sv = (HorizontalScrollView) view.findViewById(R.id.lookup_goods_scrViewGroup);
		final ScrollView roomScrollView = (ScrollView) view.findViewById(R.id.lookup_goods_scrViewGoods);
		// 右侧控制Button
		ImageButton btnRight = (ImageButton) view.findViewById(R.id.lookup_goods_btnRight);
		ImageButton btnLeft = (ImageButton) view.findViewById(R.id.lookup_goods_btnLeft);

		ImageButton btnUp = (ImageButton) view.findViewById(R.id.lookup_goods_btnUp);
		ImageButton btnDown = (ImageButton) view.findViewById(R.id.lookup_goods_btnDown);


		btnRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// x为负还左移，为正则右移.
				int scrollXNum = sv.getScrollX();
				// Moves the type strip right by one visible width; the left button moves it back
				// by the same amount.
				sv.smoothScrollTo(scrollXNum + sv.getWidth(), 0);
			}
		});

		btnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// x为负还左移，为正则右移.
				int scrollXNum = sv.getScrollX();
				sv.smoothScrollTo(scrollXNum - sv.getWidth(), 0);
			}
		});

		btnUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 向上滚动一屏
				int y = roomScrollView.getScrollY();
				roomScrollView.smoothScrollTo(0, y - roomScrollView.getHeight());
			}
		});

		btnDown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 向下滚动一屏
				int y = roomScrollView.getScrollY();
				roomScrollView.smoothScrollTo(0, y + roomScrollView.getHeight());
			}
		});

		rgpGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 当全部按钮被选中时，默认的GoodsType为空
				String type = "";
				// The third type button has id 3 and selects mTypeList.get(2); id 0, or -1 when
				// the group is cleared, leaves the filter empty.
				if (checkedId > 0) {
					type = mTypeList.get(checkedId - 1).getId();
				}
				setCheckedGoodsType(type);
				invalidate();
			}
		});

		// 加载十个数字按钮
		mButtonList = new ArrayList<Button>();
		Button btn = (Button) view.findViewById(R.id.lookup_number_btn0);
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

		this.mPaint = new Paint();
		this.mPaint.setAntiAlias(true);
		this.mPaint.setFilterBitmap(true);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onDraw(Canvas canvas) {
		int x = 0;
		int y = 0;
		int itemListSize = this.mList.size();

		String itemType = this.mCheckedType;
		for (int i = 0; i < itemListSize; i++) {
			Goods goods = this.mList.get(i);
			// Goods of another type are skipped only when a filter is set.
			if (!goods.getType().equals(itemType) && !itemType.isEmpty()) {
				continue;
			}
			// Wraps when the next cell would cross the right edge: with a width of 500 and cells
			// of 160, x values 0 to 2 fit and the fourth goods moves to the next row.
			if ((mGridWidth * x + mGridWidth) > this.getWidth()) {
				x = 0;
				y += 1;
			}
			if ((mGridWidth * x + mGridWidth) > this.getWidth()) {
				x = 0;
				y += 1;
			}
			rect.left = mGridWidth * x;
			rect.right = rect.left + mGridWidth;
			rect.top = mGridHeight * y;
			rect.bottom = rect.top + mGridHeight;
			// 检查是否有选中
			boolean pressed = false;
			// Skipped when no touch is active; the hit goods is recorded for Lookup's ACTION_UP
			// handler.
			if ((this.getPoint().x + this.getPoint().y) > 0 && rect.left < this.getPoint().x && rect.right > this.getPoint().x && rect.top < this.getPoint().y && rect.bottom > this.getPoint().y) {
				pressed = true;
				this.setPressedObject(goods);
			}
			this.drawOneGoods(canvas, rect, goods, pressed);
			x += 1;
		}
		// y is the zero-based index of the last row, so 1 is added; seven goods at three per row
		// leave y at 2, giving 3 rows and a height of 181 at a grid height of 60.
		y += 1;
		this.setHeight(y * mGridHeight + 1);
	}

	// 记录按钮的点击事件
	private OnClickListener mNumberButtonClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			btnCurrNumber = (Button) v;
			mCheckedQuan = Integer.parseInt(((Button) v).getText().toString());

			// 0 acts as a clear key rather than a quantity.
			if (mCheckedQuan == 0) {
				mCheckedGoods = null;
				mCheckedQuan = 1;
			}
			// Notifies the listener directly, without interOnClick, so a digit never toggles the
			// checked goods.
			doOnClick();
		}
	};

	private void drawOneGoods(Canvas canvas, Rect rect, Goods item, boolean pressed) {
		// 贴图
		if (pressed) {
			canvas.drawBitmap(mPressedPic, rect.left + mPicLeft, rect.top + mPicTop, mPaint);
		} else if (mCheckedGoods != null && item.getDevGoodsId().equals(mCheckedGoods.getDevGoodsId())) {
			canvas.drawBitmap(mCheckedPic, rect.left + mPicLeft, rect.top + mPicTop, mPaint);
		} else {
			canvas.drawBitmap(mNormalPic, rect.left + mPicLeft, rect.top + mPicTop, mPaint);
		}

		String strCode = item.getDevGoodsId();
		String strName = item.getName();
		this.mPaint.setTextSize(fontSize);
		float fontHeight = LookupUtil.getFontHeight(this.mPaint);
		float textY = (mGridHeight - fontHeight) / 2;
		// 显示文字
		canvas.drawText(strCode + "-" + strName, rect.left + 10, rect.top + 15 + textY, this.mPaint);
	}

	@Override
	protected void interOnClick(Object object) {
		Goods goods = (Goods) object;
		// Tapping the checked goods again unchecks it; tapping another goods replaces it, and
		// Lookup.interOnClick then notifies the listener.
		if (this.mCheckedGoods != null) {
			if (this.mCheckedGoods.getDevGoodsId().equals(goods.getDevGoodsId())) {
				this.mCheckedGoods = null;
			} else {
				this.mCheckedGoods = goods;
			}
		} else {
			this.mCheckedGoods = goods;
		}
		super.interOnClick(object);
	}

	// 加载按钮贴图
	private void createItemPic() {
		Resources res = getContext().getResources();
		mPressedPic = makePicture(res, R.drawable.lookup_item_pressed, mPicWidth, mPicHeight);
		mNormalPic = makePicture(res, R.drawable.lookup_item_normal, mPicWidth, mPicHeight);
		mCheckedPic = makePicture(res, R.drawable.lookup_tech_checked, mPicWidth, mPicHeight);
	}

	private void setCheckedGoodsType(String value) {
		this.mCheckedType = value;
	}

	public int getCheckedQuan() {
		return mCheckedQuan;
	}

	public void setCheckedQuan(int value) {
		// Values outside 0 to 9 are ignored, which keeps the index below inside the ten digit
		// buttons.
		if (value < 0 || value > 9) {
			return;
		}
		this.mCheckedQuan = value;

		Button btn = this.mButtonList.get(value);
		if (btn != null) {
			this.btnCurrNumber = btn;
		}
	}

	@SuppressLint("NewApi")
	public void setCheckedObject(Object object) {
		// Returns early when nothing would change; otherwise the string is upper-cased before the
		// GoodsList lookup, while the early-return comparison uses it as given.
		if ((this.mCheckedGoods == null && object.toString().isEmpty()) || (this.mCheckedGoods != null && this.mCheckedGoods.getDevGoodsId().equals(object.toString()))) {
			return;
		}
		this.mCheckedGoods = GoodsList.getItemByDevItemIdNameString(object.toString().toUpperCase());
		this.invalidate();
	}

	public Goods getCheckedGoods() {
		return mCheckedGoods;
	}

	public void refreshState() {
		// Reloads the goods data through GoodsList before redrawing.
		GoodsList.load(false);
		this.invalidate();
	}
}
