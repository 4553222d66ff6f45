/*
 * Draws the staff list as a wrapped grid of status icons, filters it by room, gender, technician
 * type and a display flag, and keeps the set of selected staff ids. The constructor loads the
 * staff list and icons, builds the filter radio buttons and wires the page-scroll buttons; a radio
 * change updates mCheckedGender and repaints. onDraw walks mList, skips filtered staff, lays the
 * rest out row by row, hit-tests the touch point against each cell and hands each cell to
 * drawOneItem. Taps go through interOnClick, which toggles ids in mCheckedTechList and rebuilds
 * the comma-joined mCheckedTechs before doOnClick; refreshState reloads the list and switches on
 * the type filter.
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

import com.lorbebex.basicinfo.GenParamList;
import com.lorbebex.basicinfo.StaffList;
import com.lorbebex.basicinfo.SysParamList;
import com.lorbebex.model.GenParam;
import com.lorbebex.model.Staff;
import com.lorbebex.util.Util;
import com.lorbebex.zypadturn.MainActivity;
import com.lorbebex.zypadturn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 技师查询类
 */
public class LookupTech extends Lookup {

	/**
	 * Static, so shared by every instance: once any instance calls refreshState it stays true, and
	 * the type and display filter in onDraw then applies to all of them.
	 */
	private static boolean mIsRefreshed = false;
	// 存放所有员工
	private List<Staff> mList = null;

	// 选择图片左边x位置和 Y位置
	private int mPicLeft = 0;
	private int mPicTop = 0;

	/**
	 * Read once at construction; drawOneItem shows "id-name" when true and only the id otherwise.
	 */
	private boolean isDisplayName = SysParamList.displayTechName();

	// 技师状态图片
	private Bitmap mCheckedPic = null;
	private Bitmap mNormalPic = null;
	private Bitmap mPressedPic = null;
	private Bitmap mBusyStatePic = null;
	private Bitmap mOffStatePic = null;
	private Bitmap mPlanStatePic = null;
	private Bitmap mAppoBookPic = null;// 有预约
	private Bitmap mLeaveAllPic = null;
	private Bitmap mLeaveHalfPic = null;
	private Bitmap mLeaveLongPic = null;
	private Bitmap mLeaveShortPic = null;
	private Bitmap mSepratePic = null;
	private Bitmap mStayPic = null;
	private Bitmap mStopPic = null;
	private Bitmap mStayOverPic = null;

	private Paint mPaint = null;
	// 选择框矩形对象
	private Rect mRect = new Rect();
	private boolean mMultiSelect = false;
	/**
	 * Ids of the selected staff, compared in drawOneItem against the upper-cased staff id.
	 */
	private List<String> mCheckedTechList = null;
	/**
	 * Comma-joined form of mCheckedTechList, rebuilt only in interOnClick or replaced through
	 * setCheckedTechs; setCheckedObject leaves it as it was.
	 */
	private String mCheckedTechs = "";
	private String mLongPressedTechNo = "";
	/**
	 * Type id from the "R2" parameter group; empty means no type filter in onDraw.
	 */
	private String mCheckedTechType = "";

	private final boolean mLockRoom = true;
	/**
	 * Its "LockRoom" flag, read with default true in onDraw, decides which branch of the room
	 * filter applies.
	 */
	private SharedPreferences mConfig = MainActivity.Instance.getSharedPreferences("Config", Context.MODE_PRIVATE);
	/**
	 * Room used by the current-room filter; replaced by refreshLookupTechByRoom.
	 */
	private String mDefaultRoom = Util.getDefaultRoomNo();

	// 员工性别筛选：0女，1男，3当前房间，-1全部
	private int mCheckedGender = 3;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            应用上下文
	 * @param parenView
	 *            父视图
	 */
	public LookupTech(Activity context, View parenView) {
		super(context);

		mList = StaffList.GetStaffList();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mCheckedTechList = new ArrayList<String>();
		final RadioGroup rgpGroup = (RadioGroup) parenView.findViewById(R.id.lookup_tech_rgpGender);
		rgpGroup.removeAllViews();

		// Icons must exist before the first onDraw; the state icons use the inherited mPicWidth
		// and mPicHeight.
		createTechPic();

		// 获取左、上的位置
		mPicLeft = mGridWidth / 2 - mPicWidth / 2;
		// Centres the icon in a cell, e.g. a cell 120 wide with an icon 100 wide gives mPicLeft =
		// 60 - 50 = 10.
		mPicTop = mGridHeight / 2 - mPicHeight / 2;
		// 添加选择项
		addRadioButton(3, "当前房间", rgpGroup);
		addRadioButton(2, "全部", rgpGroup);
		addRadioButton(0, "女", rgpGroup);
		addRadioButton(1, "男", rgpGroup);
		// Starts on the current-room filter, matching the field's initial value 3.
		rgpGroup.check(3);
		final HorizontalScrollView sv = (HorizontalScrollView) parenView.findViewById(R.id.lookup_tech_scrViewGroup);

		final ScrollView roomScrollView = (ScrollView) parenView.findViewById(R.id.lookup_tech_scrViewtech);
		// 获取左、右、上下的按钮
		ImageButton btnRight = (ImageButton) parenView.findViewById(R.id.lookup_tech_btnRight);
		ImageButton btnLeft = (ImageButton) parenView.findViewById(R.id.lookup_tech_btnLeft);
		ImageButton btnUp = (ImageButton) parenView.findViewById(R.id.lookup_tech_btnUp);
		ImageButton btnDown = (ImageButton) parenView.findViewById(R.id.lookup_tech_btnDown);
		// 默认左右滚动按钮不显示
		btnRight.setVisibility(android.view.View.INVISIBLE);
		btnLeft.setVisibility(android.view.View.INVISIBLE);
		// 右移按钮事件
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int scrollX = sv.getScrollX();
				// Scrolls by one visible width; smoothScrollTo clamps to the content bounds, so
				// repeated taps stop at the end.
				sv.smoothScrollTo(scrollX + sv.getWidth(), 0);
			}
		});
		// 左移按钮事件
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int scrollX = sv.getScrollX();
				sv.smoothScrollTo(scrollX - sv.getWidth(), 0);
			}
		});
		// 顶部上移按钮事件
		btnUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int scrollY = roomScrollView.getScrollY();
				// Same one-page step vertically on the ScrollView that holds the staff grid.
				roomScrollView.smoothScrollTo(0, scrollY - roomScrollView.getHeight());
			}
		});
		// 底部下移按钮事件
		btnDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int scrollY = roomScrollView.getScrollY();
				roomScrollView.smoothScrollTo(0, scrollY + roomScrollView.getHeight());
			}
		});
		// 单选按钮事件绑定
		rgpGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// setCheckedGender keeps 0, 1 and 3 and maps any other id, such as 2 here, to -1,
				// meaning all genders.
				setCheckedGender(checkedId);
				// Repaint needed because onDraw reads mCheckedGender on every pass.
				invalidate();
			}
		});

	}

	@Override
	public void setCheckedObject(Object object) {
		// Nothing to do when nothing is selected and the incoming value is empty.
		if (mCheckedTechList.size() == 0 && object.toString().isEmpty()) {
			return;
		}
		if (isMultiSelect()) {
			mCheckedTechList.clear();
			// Multi-select replaces the whole selection with the comma-separated codes, dropping
			// empty pieces: "A1,,B2" yields [A1, B2].
			String[] codes = object.toString().split(",");
			for (String code : codes) {
				if (!code.isEmpty()) {
					mCheckedTechList.add(code);
				}
			}
		} else {
			if (mCheckedTechList.size() > 0) {
				// Single-select removes only the first entry before adding the new value, and the
				// value is stored as given, even when empty.
				mCheckedTechList.remove(0);
			}
			mCheckedTechList.add(object.toString());
		}

		invalidate();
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
		int x = 0;
		int y = 0;
		int n = mList.size();

		// Copied once so the whole pass uses one filter value.
		int gender = mCheckedGender;
		for (int i = 0; i < n; i++) {
			Staff tech = mList.get(i);

			if (tech.getId().equals("016")) {
				System.out.println("1");
			}
			// Room filter. With a locked or default room, technicians in that room are shown
			// except state 4, and those of other rooms in states 1, 2, 3, 5 and 8; the else branch
			// keeps only states 1, 2, 3, 5 and 8.
			if (gender == 3) {
				if (mConfig.getBoolean("LockRoom", true) || !mDefaultRoom.isEmpty()) {// 如果锁定房间或默认房间存在，则显示默认房间的人员
					if (!tech.getRoomNo().equals(mDefaultRoom)) {
						if (!(tech.getState() == 2 || tech.getState() == 1 || tech.getState() == 3
								|| tech.getState() == 5 || tech.getState() == 8)) {
							continue;
						}
					} else if (tech.getState() == 4) {
						continue;
					}
				} else {// 如果不锁定房间且默认房间不存在，则只显示状态为1、2、3、5、8的人员
					if (!((tech.getState() == 2 || tech.getState() == 1 || tech.getState() == 3
							|| tech.getState() == 5 || tech.getState() == 8))) {
						continue;
					}
				}
			}

			// Values 3 (current room) and -1 (all) skip this check; 0 or 1 must equal the staff's
			// gender.
			if (tech.getGender() != gender && gender != -1 && gender != 3) {// 如果性别不匹配，则移入下一个
																			// -1为全部
				continue;
			}

			if (mIsRefreshed) {// 刷新后按技师类别和显示标志过滤
				// An empty type lets every staff pass the type test; isDisplay false hides the
				// staff either way.
				if (!(mCheckedTechType.isEmpty() || tech.typeIs(mCheckedTechType)) || !tech.isDisplay()) {
					continue;
				}
			}

			// 第一个如果超过边界，则换一行画
			if ((x * mGridWidth + mGridWidth) > getWidth()) {
				x = 0;
				y++;
			}

			// Cell bounds in pixels; after the loop the view height becomes (y + 1) rows of
			// mGridHeight.
			mRect.left = x * mGridWidth;
			mRect.right = mRect.left + mGridWidth;
			mRect.top = y * mGridHeight;
			mRect.bottom = mRect.top + mGridHeight;
			// A touch point of (0,0) counts as no touch, and the bounds test is strict, so a point
			// exactly on a cell border presses neither cell.
			boolean pressed = false;
			// 设置选中对象
			if (getPoint().x + getPoint().y > 0 && mRect.left < getPoint().x && mRect.right > getPoint().x
					&& mRect.top < getPoint().y && mRect.bottom > getPoint().y) {
				// 点击区域
				pressed = true;
				// The last matching cell in the pass becomes the pressed object handed to the base
				// class.
				setPressedObject(tech);
			}
			drawOneItem(canvas, mRect, tech, pressed);
			x++;
		}
		// 设置本控件的高度
		setHeight((y + 1) * mGridHeight);
	}

	/*
	 * 画一条内容 object结构为Staff
	 */
	private void drawOneItem(Canvas canvas, Rect rect, Staff tech, boolean pressed) {

		// Base icon chosen by priority: pressed, then selected, then state; a state outside 0 to 8
		// draws no base icon.
		if (pressed) { // 如果按下
			canvas.drawBitmap(mPressedPic, rect.left + mPicLeft, rect.top + mPicTop, mPaint);
		} else if (mCheckedTechList.indexOf(tech.getId().toUpperCase()) > -1) {// 如果选中
			canvas.drawBitmap(mCheckedPic, rect.left + mPicLeft, rect.top + mPicTop, mPaint);
		} else if (tech.getState() == 4) {
			canvas.drawBitmap(mNormalPic, rect.left + mPicLeft, rect.top + mPicTop, mPaint);
		} else if (tech.getState() == 0 || tech.getState() == 6 || tech.getState() == 7) {// 离线
			canvas.drawBitmap(mOffStatePic, rect.left + mPicLeft, rect.top + mPicTop, mPaint);
		} else if (tech.getState() == 1 || tech.getState() == 5 || tech.getState() == 2) {// 忙碌
			canvas.drawBitmap(mBusyStatePic, rect.left + mPicLeft, rect.top + mPicTop, mPaint);
		} else if (tech.getState() == 3) { // 计划
			canvas.drawBitmap(mPlanStatePic, rect.left + mPicLeft, rect.top + mPicTop, mPaint);
		} else if (tech.getState() == 8) {
			canvas.drawBitmap(mNormalPic, rect.left + mPicLeft, rect.top + mPicTop, mPaint);
		}

		if (tech.getOtherState() == 1) {// 有预约
			// Badges are drawn at fixed fractions of the icon size; with mPicHeight 100 the badge
			// top is rect.top + 40.
			canvas.drawBitmap(mAppoBookPic, rect.left + mPicWidth / 1.2f, rect.top + mPicHeight / 2.5f, mPaint);
		}

		if (tech.getIsStay() == 1) {// 留钟
			canvas.drawBitmap(mStayPic, rect.left + mPicWidth / 1.5f, rect.top + mPicHeight / 2.5f, mPaint);
		}
		if (tech.getIsStay() == 2) {// 续钟
			canvas.drawBitmap(mStayOverPic, rect.left + mPicWidth / 1.5f, rect.top + mPicHeight / 2.5f, mPaint);
		}

		// At most one leave badge is drawn, chosen by consumer type 4, 3, 1, 2 or 7 in that order.
		if (tech.getCosumerType() == 4) {// 长假
			canvas.drawBitmap(mLeaveLongPic, rect.left + mPicWidth / 2.0f, rect.top + mPicHeight / 2.5f, mPaint);
		} else if (tech.getCosumerType() == 3) {// 全假
			canvas.drawBitmap(mLeaveAllPic, rect.left + mPicWidth / 2.0f, rect.top + mPicHeight / 2.5f, mPaint);
		} else if (tech.getCosumerType() == 1) {// 短假
			canvas.drawBitmap(mLeaveShortPic, rect.left + mPicWidth / 2.0f, rect.top + mPicHeight / 2.5f, mPaint);
		} else if (tech.getCosumerType() == 2) {// 半假
			canvas.drawBitmap(mLeaveHalfPic, rect.left + mPicWidth / 2.0f, rect.top + mPicHeight / 2.5f, mPaint);
		} else if (tech.getCosumerType() == 7) {// 停
			canvas.drawBitmap(mStopPic, rect.left + mPicWidth / 2.0f, rect.top + mPicHeight / 2.5f, mPaint);
		}

		String displayName;
		if (this.isDisplayName) {
			displayName = tech.getId() + "-" + tech.getName();
		} else {
			displayName = tech.getId();
		}
		// 在图片上面显示文字的位置
		mPaint.setTextSize(fontSize);
		float fontHeight = LookupUtil.getFontHeight(mPaint);
		// Centres the text band vertically: with cell height 120 and font height 20, offsetTop is
		// 50 and the baseline sits at rect.top + 65.
		float offsetTop = (mGridHeight - fontHeight) / 2;

		// 在图片上面显示编号
		canvas.drawText(displayName, rect.left + 10, rect.top + 15 + offsetTop, mPaint);

		// Remaining time only for states 1, 2, 3 and 5, anchored 35 px in from the right edge and
		// 10 px above the bottom.
		if (tech.getState() == 1 || tech.getState() == 5 || tech.getState() == 2 || tech.getState() == 3) {
			// 显示剩余时间
			canvas.drawText(String.valueOf(tech.getRemainTime()), rect.right - 35, rect.bottom - 10, mPaint);
		}
	}

	/**
	 * 
	 * 获取当前选择的值
	 * 
	 */
	public int getCheckedGender() {
		return mCheckedGender;
	}

	public void setCheckedGender(int value) {

		// Only 0, 1 and 3 are stored as given; any other value becomes -1, which onDraw treats as
		// all genders.
		if (value == 0 || value == 1 || value == 3) {
			mCheckedGender = value;
		} else {
			mCheckedGender = -1;
		}
	}

	/**
	 * 
	 * 获取是否多选
	 * 
	 */
	public boolean isMultiSelect() {
		return mMultiSelect;
	}

	/**
	 * 设置多选
	 */
	public void setMultiSelect(boolean value) {
		mMultiSelect = value;
		// Leaving multi-select drops the whole selection.
		if (!value) {
			mCheckedTechList.clear();
		}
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
		String techNo = ((Staff) object).getId();
		// Toggles: an unselected id is added, after clearing the list in single-select mode, and a
		// selected one is removed.
		if (mCheckedTechList.indexOf(techNo) < 0) {
			if (!isMultiSelect() && mCheckedTechList.size() > 0) {
				mCheckedTechList.clear();
			}
			mCheckedTechList.add(techNo);
		} else {
			mCheckedTechList.remove(techNo);
		}
		mCheckedTechs = "";
		int size = mCheckedTechList.size();
		// Joins ids with commas: [01, 05] gives "01,05"; an empty list gives "".
		for (int i = 0; i < size; i++) {
			mCheckedTechs += mCheckedTechList.get(i);

			if (!mCheckedTechs.isEmpty() && i + 1 < size) {
				mCheckedTechs += ",";
			}
		}
		// Runs after mCheckedTechs is current, so click handling can read getCheckedTechs.
		doOnClick();
	}

	/**
	 * 创建图标
	 */
	private void createTechPic() {

		Resources res = getContext().getResources();
		mNormalPic = makePicture(res, R.drawable.lookup_tech_normal, mPicWidth, mPicHeight);
		mCheckedPic = makePicture(res, R.drawable.lookup_tech_checked, mPicWidth, mPicHeight);
		mPressedPic = makePicture(res, R.drawable.lookup_tech_pressed, mPicWidth, mPicHeight);
		mBusyStatePic = makePicture(res, R.drawable.lookup_tech_busy, mPicWidth, mPicHeight);
		mOffStatePic = makePicture(res, R.drawable.lookup_tech_off_line, mPicWidth, mPicHeight);
		mPlanStatePic = makePicture(res, R.drawable.lookup_tech_plan, mPicWidth, mPicHeight);
		// 每个图片25X25大小
		mAppoBookPic = makePicture(res, R.drawable.appo, 25, 25);
		mLeaveAllPic = makePicture(res, R.drawable.leave_all, 25, 25);
		mLeaveHalfPic = makePicture(res, R.drawable.leave_half, 25, 25);
		mLeaveLongPic = makePicture(res, R.drawable.leave_long, 25, 25);
		mLeaveShortPic = makePicture(res, R.drawable.leave_short, 25, 25);
		mSepratePic = makePicture(res, R.drawable.separate, 25, 25);
		mStayPic = makePicture(res, R.drawable.stay, 25, 25);
		mStopPic = makePicture(res, R.drawable.stop, 25, 25);
		mStayOverPic = makePicture(res, R.drawable.stay_over, 25, 25);
	}

	/**
	 * 
	 * 刷新技师状态
	 * 
	 */
	public void refreshState() {
		// Reload, then repaint; invalidate only schedules the draw, so the next onDraw already
		// sees mIsRefreshed true and applies the type filter.
		StaffList.refreshState();
		mList = StaffList.GetStaffList();
		invalidate();
		mIsRefreshed = true;
	}

	public String getCheckedTechs() {
		return mCheckedTechs;
	}

	public void setCheckedTechs(String mCheckedTechs) {
		this.mCheckedTechs = mCheckedTechs;
	}

	public String getLongPressedTechNo() {
		return mLongPressedTechNo;
	}

	@Override
	protected void interOnLongClick(Object object) {
		// Stored before the base handling runs, so the id is already available through
		// getLongPressedTechNo.
		mLongPressedTechNo = ((Staff) object).getId();
		super.interOnLongClick(object);
	}

	/**
	 * 技师类别
	 */
	public String getCheckedTechType() {
		return mCheckedTechType;
	}

	public void setCheckedTechType(String code) {
		// An unknown code yields an empty type, which turns the type filter off.
		GenParam techType = GenParamList.getGenParamByIdValue("R2", code);
		if (techType == null) {
			mCheckedTechType = "";
		} else {
			mCheckedTechType = techType.getId();
		}
	}

	/**
	 * 房间改变时
	 * 
	 * @param defaultRoomNo
	 */
	public void refreshLookupTechByRoom(String defaultRoomNo) {
		this.mDefaultRoom = defaultRoomNo;
		// Reloads staff and redraws with the new room in the current-room filter.
		refreshState();
	}
}
