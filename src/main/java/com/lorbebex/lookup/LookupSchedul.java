/*
 * Draws a scrollable grid of staff cells, filtered by a tech-type group chosen from a radio group,
 * and lets the user select staff by clicking. The constructor loads the staff list, builds one
 * radio button per tech type, scales the cell pictures and wires the scroll buttons. onDraw then
 * takes one of two paths chosen by the extBtn flag. The schedule path lays out every staff member
 * of the group in list order with state icons and badges. The off-time path sorts them into eight
 * rows by how soon they become free, each row headed by cumulative male and female counts. Clicks
 * toggle ids in mCheckedTechList and rebuild the comma-joined mCheckedTechs string, and both
 * layouts find the pressed cell from the base class's last touch point.
 */
package com.lorbebex.lookup;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import com.lorbebex.zypadturn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LookupSchedul extends Lookup {
    /**
     * Row labels for the off-time layout, in order: free now, within 5, 10, 20, 30, 40 and 50
     * minutes, and over 50 minutes; each is drawn in the header cell of its row.
     */
    private static final String PERIOD1 = "当前空闲 ->>";
    private static final String PERIOD2 = "5分钟内 ->>";
    private static final String PERIOD3 = "10分钟内 ->>";
    private static final String PERIOD4 = "20分钟内 ->>";
    private static final String PERIOD5 = "30分钟内 ->>";
    private static final String PERIOD6 = "40分钟内 ->>";
    private static final String PERIOD7 = "50分钟内 ->>";
    private static final String PERIOD8 = "大于50分钟 ->>";
    /**
     * Tech-type groups, loaded once when the class is initialised and shared by every instance;
     * index i in this list becomes radio button i and key i of groupMap.
     */
    private static List<GenParam> gps = GenParamList.getTechTypeList();
    /**
     * Staff shown by both layouts; replaced by refreshState and filtered by the selected group at
     * draw time rather than stored filtered.
     */
    private List<Staff> mList = null;
    /**
     * Offsets that centre a cell picture inside its grid cell, computed in the constructor.
     */
    private int mPicLeft = 0;
    private int mPicTop = 0;
    /**
     * Read once when the instance is built; when true each cell shows "id-name" instead of only
     * the id.
     */
    private boolean isDisplayName = SysParamList.displayTechName();

    /**
     * Cell background pictures, scaled to mPicWidth by mPicHeight in createTechPic; drawOneItem
     * picks one per cell from the pressed, checked and state rules.
     */
    private Bitmap mCheckedPic = null;
    private Bitmap mNormalPic = null;
    private Bitmap mPressedPic = null;
    private Bitmap mBusyStatePic = null;
    private Bitmap mOffStatePic = null;
    private Bitmap mPlanStatePic = null;
    private Bitmap mAppoBookPic = null;
    private Bitmap mWhitePic = null;

    /**
     * Badge pictures scaled to 25 by 25, drawn over a cell for leave type and stay state.
     */
    private Bitmap mLeaveAllPic = null;
    private Bitmap mLeaveHalfPic = null;
    private Bitmap mLeaveLongPic = null;
    private Bitmap mLeaveShortPic = null;
    private Bitmap mSepratePic = null;
    private Bitmap mStayPic = null;
    private Bitmap mStopPic = null;    
    private Bitmap mStayOverPic = null;

    /**
     * Shared by every draw call; its colour is switched to white and red for the score badge and
     * set back to black afterwards, so later text is drawn black.
     */
    private Paint mPaint = null;

    /**
     * Reused for each cell during a draw pass, so no rectangle is allocated per cell; its values
     * only mean something inside the current pass.
     */
    private Rect mRect = new Rect();

    /**
     * When false, a click replaces the current selection instead of adding to it.
     */
    private boolean mMultiSelect = false; // 是否允许多选
    /**
     * Ids of the selected staff in click order; drawOneItem checks membership here to draw the
     * checked picture.
     */
    private List<String> mCheckedTechList = null;
    /**
     * Comma-joined copy of the selected ids, rebuilt in interOnClick and replaced by
     * setCheckedTechs.
     */
    private String mCheckedTechs = "";

    /**
     * Id of the last long-pressed staff member, set in interOnLongClick.
     */
    private String mLongPressedTechNo = "";
    private String mCheckedTechType = "";
    private Staff mCheckedStaff = null;
    /**
     * Index into groupMap; starts at 0, matching rgpGroup.check(0) in the constructor.
     */
    private int mCheckedGroupNo = 0; // 当前选中的分组
    /**
     * Maps radio button index to the tech-type id that each Staff's tech type list is matched
     * against.
     */
    private Map<Integer, String> groupMap = new HashMap<Integer, String>();

    /**
     * Fixed at construction: true draws the off-time rows, false the plain schedule grid.
     */
    private boolean bExtBtn = false;

    // 记录该时间段内，可以安排的技师信息
    private List<Staff> p1List = new ArrayList<Staff>();
    /**
     * p1List to p8List hold the staff of each off-time row, matching PERIOD1 to PERIOD8; clearlist
     * empties them and getPeriodDate refills them on each off-time draw.
     */
    private List<Staff> p2List = new ArrayList<Staff>();
    private List<Staff> p3List = new ArrayList<Staff>();
    private List<Staff> p4List = new ArrayList<Staff>();
    private List<Staff> p5List = new ArrayList<Staff>();
    private List<Staff> p6List = new ArrayList<Staff>();
    private List<Staff> p7List = new ArrayList<Staff>();
    private List<Staff> p8List = new ArrayList<Staff>();
    /**
     * Male and female counter pair for one off-time row; gender 1 counts as man and any other
     * value as woman.
     */
    private class Gender {
        public int man = 0;
        public int woman = 0;
    }

    /**
     * Current row in the off-time layout, shared across the eight disPlayPeriodItemData calls so
     * each period starts below the previous one; clearlist resets it to 0 before each pass.
     */
    private int y = 0;
    /**
     * Per-row gender counts, rebuilt by getPeriodDate; after it runs, gpN holds totals for rows 1
     * to N, not only row N.
     */
    private Gender gp1 = null;
    private Gender gp2 = null;
    private Gender gp3 = null;
    private Gender gp4 = null;
    private Gender gp5 = null;
    private Gender gp6 = null;
    private Gender gp7 = null;
    private Gender gp8 = null;

    /**
     * Loads the staff state, fills the given layout's radio group with one button per tech type
     * and hooks up its scroll buttons; the view must contain the lookup_tech ids used below.
     */
    public LookupSchedul(Activity activity, View view, boolean extBtn) {
        super(activity);
        // Refreshes staff state before reading the list so the first draw shows the current state.
        StaffList.refreshState();
        mList = StaffList.GetStaffList();
        bExtBtn = extBtn;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mCheckedTechList = new ArrayList<String>();

        // Cleared first so the buttons added below are the only ones in the group.
        RadioGroup rgpGroup = (RadioGroup) view.findViewById(R.id.lookup_tech_rgpGender);
        rgpGroup.removeAllViews();

        // 创建技师图片
        createTechPic();

        // Example: a 120 by 100 cell and an 80 by 60 picture give offsets of 20 and 20.
        mPicLeft = mGridWidth / 2 - mPicWidth / 2;
        mPicTop = mGridHeight / 2 - mPicHeight / 2;

        // Button i shows the type's value text and groupMap key i holds its id, so both lookups
        // share the same index.
        int mCount = gps.size();
        for (int i = 0; i < mCount; i++) {
            addRadioButton(i, gps.get(i).getValue(), rgpGroup);
            groupMap.put(i, gps.get(i).getId());
        }

        // Checks the first group so the initial draw uses group index 0.
        rgpGroup.check(0);

        final HorizontalScrollView sv = (HorizontalScrollView) view.findViewById(R.id.lookup_tech_scrViewGroup);
        final ScrollView roomScrollView = (ScrollView) view.findViewById(R.id.lookup_tech_scrViewtech);

        ImageButton btnRight = (ImageButton) view.findViewById(R.id.lookup_tech_btnRight);
        ImageButton btnLeft = (ImageButton) view.findViewById(R.id.lookup_tech_btnLeft);
        ImageButton btnUp = (ImageButton) view.findViewById(R.id.lookup_tech_btnUp);
        ImageButton btnDown = (ImageButton) view.findViewById(R.id.lookup_tech_btnDown);

		/* hide left & right button */
        btnRight.setVisibility(View.INVISIBLE);
        // Both buttons are hidden, but their listeners below still page the group strip by one
        // visible width.
        btnLeft.setVisibility(View.INVISIBLE);

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int scrollPos = sv.getScrollX();
                sv.smoothScrollTo(scrollPos + sv.getWidth(), 0);
            }
        });

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                int scrollPos = sv.getScrollX();
                sv.smoothScrollTo(scrollPos - sv.getWidth(), 0);
            }
        });

        // Up and down page the staff grid by one visible height of its ScrollView.
        btnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int scrollPos = roomScrollView.getScrollY();
                roomScrollView.smoothScrollTo(0, scrollPos - roomScrollView.getHeight());
            }
        });

        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int scrollPos = roomScrollView.getScrollY();
                roomScrollView.smoothScrollTo(0, scrollPos + roomScrollView.getHeight());
            }
        });

        // Redraws on a group change so the cells are filtered again by the new group.
        rgpGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's view id is stored as the group index, so groupMap lookups
                // expect button i to carry id i from addRadioButton.
                LookupSchedul.this.setCheckedGroupNo(checkedId);
                LookupSchedul.this.invalidate(); // 重新绘制控件
            }
        });
    }

    // 设置选择的技师
    @Override
    public void setCheckedObject(Object object) {
        // With multi-select the list is replaced by the non-empty comma-separated ids, e.g.
        // "A1,,B2" gives [A1, B2]; with single select the first entry is swapped for the whole
        // string. An empty string with nothing selected returns early, so no empty id is added.
        if (mCheckedTechList.size() == 0 && object.toString().isEmpty()) {
            return;
        }

        if (this.isMultiSelect()) {
            // 多选
            mCheckedTechList.clear();
            for (String t : object.toString().split(",")) {
                if (!t.isEmpty()) {
                    mCheckedTechList.add(t);
                }
            }
        } else {
            // 单选
            if (mCheckedTechList.size() > 0) {
                mCheckedTechList.remove(0);
            }

            mCheckedTechList.add(object.toString());
        }
        this.invalidate();
    }

    /**
     * Both paths recompute cell positions and the pressed cell on every pass and set the view
     * height from the rows they used.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (bExtBtn) {
            onDrawOffTime(canvas);
        } else {
            onDrawSchdule(canvas);
        }
    }

    /**
     * Draws one staff cell as a background picture, then badges, then text, so later items paint
     * over earlier ones. Pressed wins over checked, which wins over the state picture; a state
     * outside 0 to 8 gets no background picture.
     */
    private void drawOneItem(Canvas canvas, Rect rect, Staff tech, boolean pressed) {
        if (pressed) {
            // 点中技师，高亮显示
            canvas.drawBitmap(mPressedPic, rect.left + mPicLeft, rect.top + mPicTop,
                    mPaint);
        } else {
            // 选中为安排钟技师显示图标
            int iPos = mCheckedTechList.indexOf(tech.getId());
            // indexOf compares strings with equals, so the staff id must match a stored id
            // exactly.
            if (iPos > -1) {
                canvas.drawBitmap(mCheckedPic, rect.left + mPicLeft, rect.top + mPicTop,
                        mPaint);

            } else {
                // 未选中时按状态显示图标

                if (tech.getState() == 4) {
                    // 正钟
                    canvas.drawBitmap(mNormalPic, rect.left + mPicLeft, rect.top + mPicTop,
                            mPaint);
                } else if (tech.getState() == 0 || tech.getState() == 6 || tech.getState() == 7) {
                    // 休息、离岗、次日
                    canvas.drawBitmap(mOffStatePic, rect.left + mPicLeft, rect.top
                            + mPicTop, mPaint);
                } else if (tech.getState() == 1 || tech.getState() == 5) {
                    // 下钟
                    canvas.drawBitmap(mBusyStatePic, rect.left + mPicLeft, rect.top + mPicTop,
                            mPaint);
                } else if (tech.getState() == 2)
                {
                    // 准备走
                    canvas.drawBitmap(mBusyStatePic, rect.left + mPicLeft, rect.top + mPicTop,
                            mPaint);
                }
                else if (tech.getState() == 3) {
                    // 计划
                    canvas.drawBitmap(mPlanStatePic, rect.left + mPicLeft, rect.top + mPicTop,
                            mPaint);
                } else if (tech.getState() == 8) {
                    // 指定上钟
                    canvas.drawBitmap(mNormalPic, rect.left + mPicLeft, rect.top + mPicTop, mPaint);
                }
            }
        }

        // 判断是否拥有预约

        if (tech.getOtherState() == 1) {

            // Appointment badge for otherState 1, placed right of centre; e.g. with a 60 by 50
            // picture it lands at left + 50, top + 20.
            canvas.drawBitmap(mAppoBookPic, rect.left + mPicWidth / 1.2f, rect.top
                    + mPicHeight / 2.5f, mPaint);
        }

        // Stay badges share one position at picWidth / 1.5; the two tests check different values,
        // so at most one is drawn.
        if (tech.getIsStay() == 1) {

            canvas.drawBitmap(mStayPic, rect.left + mPicWidth / 1.5f, rect.top
                    + mPicHeight / 2.5f, mPaint);
        }

        if (tech.getIsStay() == 2) {

            canvas.drawBitmap(mStayOverPic, rect.left + mPicWidth / 1.5f, rect.top
                    + mPicHeight / 2.5f, mPaint);
        }

        // 请假 1 临时，2 半天，3 全天，4 长假，7 离职
        if (tech.getCosumerType() == 4) {
            // Leave badges by type code (4, 3, 1, 2, 7, as listed above); the else-if chain draws
            // at most one, at picWidth / 2.
            canvas.drawBitmap(mLeaveLongPic, rect.left + mPicWidth / 2f, rect.top
                    + mPicHeight / 2.5f, mPaint);
        } else if (tech.getCosumerType() == 3) {
            canvas.drawBitmap(mLeaveAllPic, rect.left + mPicWidth / 2f, rect.top
                    + mPicHeight / 2.5f, mPaint);
        } else if (tech.getCosumerType() == 1) {
            canvas.drawBitmap(mLeaveShortPic, rect.left + mPicWidth / 2f, rect.top
                    + mPicHeight / 2.5f, mPaint);
        } else if (tech.getCosumerType() == 2) {
            canvas.drawBitmap(mLeaveHalfPic, rect.left + mPicWidth / 2f, rect.top
                    + mPicHeight / 2.5f, mPaint);
        } else if (tech.getCosumerType() == 7) {
            canvas.drawBitmap(mStopPic, rect.left + mPicWidth / 2f, rect.top
                    + mPicHeight / 2.5f, mPaint);
        }

        // 显示技师ID和姓名
        String displayName;
        if (isDisplayName) {
            displayName = tech.getId() + "-" + tech.getName();
        } else {
            displayName = tech.getId();
        }

        // Sets the shared paint's size before measuring, so the font height below matches the text
        // drawn.
        mPaint.setTextSize(fontSize);
        float fontHeight = LookupUtil.getFontHeight(mPaint);
        // Offset that would centre one text line; e.g. a grid height of 100 and a font height of
        // 20 give 40, so the baseline lands at rect.top + 55 after the 15-pixel pad.
        float top = (mGridHeight - fontHeight) / 2;
        canvas.drawText(displayName, rect.left + 10, rect.top + 15 + top, mPaint);

        // Remaining minutes are shown only for states 1, 5, 2 and 3, the same states getPeriodDate
        // buckets by remaining time; drawn 35 pixels in from the right edge.
        if (tech.getState() == 1 || tech.getState() == 5 || tech.getState() == 2 || tech.getState() == 3) {
            canvas.drawText(String.valueOf(tech.getRemainTime()), rect.right - 35, rect.bottom - 10, mPaint);
        }

        // The score badge is drawn only when system parameter SP158 reads 0.0, and then only for
        // staff with none of the five leave types.
        if(SysParamList.getSysParamD("SP158")== 0.0)
        {
            if (tech.getCosumerType() != 4 && tech.getCosumerType() != 3
                    && tech.getCosumerType() != 1 && tech.getCosumerType() != 2
                    && tech.getCosumerType() != 7) {
                // White disc of radius 11 behind the score so the number stands out over the
                // picture.
                mPaint.setColor(Color.WHITE);

                canvas.drawCircle(rect.left + mPicWidth / 2f - 14, rect.top + mPicHeight / 2.5f + 13,
                        11, mPaint);

                mPaint.setColor(Color.RED);
                // The score is taken for the tech type of the currently selected group.
                canvas.drawText(String.valueOf(tech.getScore(groupMap.get(mCheckedGroupNo))),
                        rect.left + mPicWidth / 2f - 23, rect.top + mPicHeight / 2.5f + 18, mPaint);
                // Restores black so the next cell's id and time text is not drawn red.
                mPaint.setColor(Color.BLACK);
            }
        }
    }

    /**
     * Draws a header or placeholder cell for the off-time layout: the white picture, the label,
     * and, when gender is given, a "(男:m 女:w)" count line at the bottom.
     */
    private void drawOneBlank(Canvas canvas, Rect rect, String period,
                              boolean pressed, Gender gender ) {
        canvas.drawBitmap(mWhitePic, rect.left + mPicLeft, rect.top + mPicTop, mPaint);

        mPaint.setTextSize(fontSize);
        float fontHeight = LookupUtil.getFontHeight(mPaint);
        float top = (mGridHeight - fontHeight) / 2;

        canvas.drawText(period, rect.left + 10, rect.top
                + 15 + top, mPaint);

        // The empty-row cells pass null, so they show only their label.
        if( null != gender){
            canvas.drawText("(男:"+ gender.man +" 女:" + gender.woman+")", rect.left + 10, rect.bottom - 10, mPaint);
        }
    }

    /**
     * Rebuilds the off-time rows from scratch on each draw. clearlist must come first, because
     * getPeriodDate only appends to the lists and would otherwise repeat staff on every redraw.
     */
    private void onDrawOffTime(Canvas canvas) {
        clearlist();

        // 得到可安排技师信息
        boolean pressed = false;
        getPeriodDate();

        disPlayPeriodData( canvas, pressed);
    }

    /**
     * Each call advances the shared y, so the call order here is the row order on screen.
     */
    private void disPlayPeriodData(Canvas canvas, boolean pressed){
        disPlayPeriodItemData(canvas, pressed, p1List, PERIOD1, gp1);
        disPlayPeriodItemData(canvas, pressed, p2List, PERIOD2, gp2);
        disPlayPeriodItemData(canvas, pressed, p3List, PERIOD3, gp3);
        disPlayPeriodItemData(canvas, pressed, p4List, PERIOD4, gp4);
        disPlayPeriodItemData(canvas, pressed, p5List, PERIOD5, gp5);
        disPlayPeriodItemData(canvas, pressed, p6List, PERIOD6, gp6);
        disPlayPeriodItemData(canvas, pressed, p7List, PERIOD7, gp7);
        disPlayPeriodItemData(canvas, pressed, p8List, PERIOD8, gp8);
    }

    /**
     * Draws one period row from column 0 of row y: a header cell, then staff cells from column 1,
     * wrapping to further rows that also start at column 1, so column 0 under the header stays
     * blank. Leaves y on the next free row and sets the view height to include it.
     */
    private void disPlayPeriodItemData(Canvas canvas, boolean pressed, List<Staff> pl, String period, Gender gender) {
        // Column counter local to this period; the row counter y is the shared field.
        int x = 0;

        // Empty bucket: draws the label and a "无" (none) cell in columns 0 and 1, then moves to
        // the next row.
        if(pl == null || pl.size() == 0){
            // 如果没有数据,显示“无”
            if (mGridWidth * x + mGridWidth > getWidth()) {
                x = 0;
                y++;
            }

            mRect.left = 0;
            mRect.right = mRect.left + mGridWidth;
            mRect.top = y * mGridHeight;
            mRect.bottom = mRect.top + mGridHeight;

            drawOneBlank(canvas, mRect, period, pressed , null);

            x++;

            // x 整齐
            if (mGridWidth * 1 + mGridWidth > getWidth()) {
                x = 0;
                y++;
            }

            // The second cell stays at column 1; the test above only moves it down a row when the
            // view is narrower than two cells.
            mRect.left = mGridWidth ;
            mRect.right = mRect.left + mGridWidth;
            mRect.top = y * mGridHeight;
            mRect.bottom = mRect.top + mGridHeight;
            drawOneBlank(canvas, mRect, "无", pressed , null);
            x++;
            // Ends the row and updates the height so the scroll view can reach it.
            y++;
            setHeight(y * mGridHeight);
            return;
        }

        // With x at 0 this wraps only when the view is narrower than one cell.
        if (mGridWidth * x + mGridWidth > getWidth()) {
            x = 0;
            y++;
        }

        // 添加第一个抬头项目
        mRect.left = 0;
        // The header cell at column 0 carries the cumulative gender counts for this period.
        mRect.right = mRect.left + mGridWidth;
        mRect.top = y * mGridHeight;
        mRect.bottom = mRect.top + mGridHeight;
        drawOneBlank(canvas, mRect, period, pressed , gender);
        x++;

        // mRect.left carries over from the previous cell, so each staff cell sits one cell right
        // of the last.
        for (Staff tech : pl) {
            // Example: a width of 500 and a cell of 100 fit columns 0 to 4, so four staff per row;
            // the fifth sets x to 1, moves down and resets left to 0, so the next line places it
            // at column 1.
            if (mGridWidth * x + mGridWidth > getWidth()) {
                x = 1;
                y++;
                mRect.left = 0;
            }

            mRect.left = mRect.left + mGridWidth;
            mRect.right = mRect.left + mGridWidth;
            mRect.top = y * mGridHeight;
            mRect.bottom = mRect.top + mGridHeight;
            pressed = false;

            // A touch point inside the cell's bounds marks it pressed and reports the staff member
            // to the base class; a point whose x + y is not positive counts as no touch.
            if (getPoint().x + getPoint().y > 0 && mRect.left < getPoint().x
                    && mRect.right > getPoint().x && mRect.top < getPoint().y
                    && mRect.bottom > getPoint().y) {
                pressed = true;
                this.setPressedObject(tech);
            }

            drawOneItem(canvas, mRect, tech, pressed);
            x++;
        }

        // Moves past the last staff row, so the next period begins on a fresh row.
        y++;
        this.setHeight(y * mGridHeight);
    }


    /**
     * Buckets the staff of the selected group: state 4 goes to row 1, states 1, 5, 2 and 3 go to
     * rows 2 to 8 by remaining minutes, and any other state is left out. The counts are then made
     * cumulative.
     */
    private void getPeriodDate(){
        int mCount = mList.size();

        // 增加对性别的统计
        gp1 = new Gender();
        // Fresh counters each pass, so counts never carry over between draws.
        gp2 = new Gender();
        gp3 = new Gender();
        gp4 = new Gender();
        gp5 = new Gender();
        gp6 = new Gender();
        gp7 = new Gender();
        gp8 = new Gender();

        for (int i = 0; i < mCount; i++) {
            Staff tech = mList.get(i);

            ArrayList<String> tys = tech.getTechTypeList();
            // Looked up for each staff member, but it depends only on the selected group.
            String key = groupMap.get(mCheckedGroupNo);
            // 有技师属性数据
            if (tys.size() != 0 && tys.contains(key)) {
                if (tech.getState() == 4) {
                    p1List.add(tech);
                    if (tech.getGender() == 1 ) {
                        gp1.man++;
                    }
                    else{
                        gp1.woman++;
                    }
                }
                else if(tech.getState() == 1 || tech.getState() == 5 ||
                        tech.getState() == 2 || tech.getState() == 3)
                {  // 下钟、准备走、计划
                    // Thresholds are inclusive upper bounds: 5 minutes goes to row 2, 6 to row 3,
                    // 50 to row 7 and 51 to row 8; zero or negative values also land in row 2.
                    if(tech.getRemainTime() <= 5){
                        p2List.add(tech);
                        if (tech.getGender() == 1 ) {
                            gp2.man++;
                        }
                        else{
                            gp2.woman++;
                        }
                    }
                    else if(tech.getRemainTime() <= 10){
                        p3List.add(tech);
                        if (tech.getGender() == 1 ) {
                            gp3.man++;
                        }
                        else{
                            gp3.woman++;
                        }
                    }
                    else if(tech.getRemainTime() <= 20){
                        p4List.add(tech);
                        if (tech.getGender() == 1 ) {
                            gp4.man++;
                        }
                        else{
                            gp4.woman++;
                        }
                    }
                    else if(tech.getRemainTime() <= 30){
                        p5List.add(tech);
                        if (tech.getGender() == 1 ) {
                            gp5.man++;
                        }
                        else{
                            gp5.woman++;
                        }
                    }
                    else if(tech.getRemainTime() <= 40){
                        p6List.add(tech);
                        if (tech.getGender() == 1 ) {
                            gp6.man++;
                        }
                        else{
                            gp6.woman++;
                        }
                    }
                    else if(tech.getRemainTime() <= 50){
                        p7List.add(tech);
                        if (tech.getGender() == 1 ) {
                            gp7.man++;
                        }
                        else{
                            gp7.woman++;
                        }
                    }
                    else if(tech.getRemainTime() > 50){
                        p8List.add(tech);
                        if (tech.getGender() == 1 ) {
                            gp8.man++;
                        }
                        else{
                            gp8.woman++;
                        }
                    }
                }
            }
        }

        // 累计男女总数
        gp2.man = gp1.man + gp2.man;
        // Running totals: 2 men free now and 1 woman within 5 minutes make row 2 show 男:2 女:1.
        // Only the counts are cumulative; the staff lists stay separate.
        gp2.woman = gp1.woman + gp2.woman;

        // Each step adds the previous row's already summed counts, so gp8 ends as the total over
        // all eight rows.
        gp3.man = gp2.man + gp3.man;
        gp3.woman = gp2.woman + gp3.woman;

        gp4.man = gp3.man + gp4.man;
        gp4.woman = gp3.woman + gp4.woman;

        gp5.man = gp4.man + gp5.man;
        gp5.woman = gp4.woman + gp5.woman;

        gp6.man = gp5.man + gp6.man;
        gp6.woman = gp5.woman + gp6.woman;

        gp7.man = gp6.man + gp7.man;
        gp7.woman = gp6.woman + gp7.woman;

        gp8.man = gp7.man + gp8.man;
        gp8.woman = gp7.woman + gp8.woman;
    }

    /**
     * Empties all eight rows and resets the shared row counter that getPeriodDate and
     * disPlayPeriodItemData depend on.
     */
    private void clearlist(){
        p1List.clear();
        p2List.clear();
        p3List.clear();
        p4List.clear();
        p5List.clear();
        p6List.clear();
        p7List.clear();
        p8List.clear();

        y = 0;
    }

    /**
     * Plain schedule layout: staff of the selected group, placed left to right in list order and
     * wrapping at the view width; unlike the off-time rows, every column is used.
     */
    private void onDrawSchdule(Canvas canvas) {
        int x = 0;
        // This local y shadows the field used by the off-time layout, so this pass leaves that
        // field alone.
        int y = 0;
        int mCount = mList.size();
        // The group is read once, so the whole pass filters by one key.
        int groupNo = this.mCheckedGroupNo;

        for (int i = 0; i < mCount; i++) {
            Staff tech = mList.get(i);

            ArrayList<String> tys = tech.getTechTypeList();
            String key = groupMap.get(groupNo);
            // 有技师属性数据
            if (tys.size() != 0 && tys.contains(key)) {
                // Wraps before placing: with a width of 500 and a cell of 100, columns 0 to 4 fit
                // and the sixth matching staff member starts row 1.
                if (mGridWidth * x + mGridWidth > getWidth()) {
                    x = 0;
                    y++;
                }

                mRect.left = mGridWidth * x;
                mRect.right = mRect.left + mGridWidth;
                mRect.top = mGridHeight * y;
                mRect.bottom = mRect.top + mGridHeight;

                boolean pressed = false;
                // Same press test as the off-time rows.
                if (getPoint().x + getPoint().y > 0 && mRect.left < getPoint().x
                        && mRect.right > getPoint().x && mRect.top < getPoint().y
                        && mRect.bottom > getPoint().y) {
                    pressed = true;
                    this.setPressedObject(tech);
                }

                drawOneItem(canvas, mRect, tech, pressed);
                x++;
            }
        }

        // y is the last used row index, so adding one turns it into a row count; e.g. 7 staff at 3
        // per row end on row 2 and give 3 rows, and with no matching staff the height is still one
        // row.
        y++; // avoid empty grid

        this.setHeight(y * mGridHeight);
    }

    // 获得被选中的分组
    public int getCheckedGroupNo() {
        return mCheckedGroupNo;
    }

    // 设置被选中的分组
    public void setCheckedGroupNo(int value) {
        mCheckedGroupNo = value;
    }

    // 获得是否可多选
    public boolean isMultiSelect() {
        return mMultiSelect;
    }

    // 设置是否可多选
    public void setMultiSelect(boolean value) {
        this.mMultiSelect = value;
        // Turning multi-select off drops every selected id, so single select starts with none.
        if (!value) {
            mCheckedTechList.clear();
        }
    }

    /**
     * Toggles the clicked staff member's id: an unselected id is added, after clearing the others
     * in single select, and a selected one is removed. Then rebuilds mCheckedTechs, e.g. [A1, B2]
     * gives "A1,B2", and calls doOnClick.
     */
    @Override
    protected void interOnClick(Object object) {
        String techNo = ((Staff) object).getId();

        int iPos = mCheckedTechList.indexOf(techNo);

        if (iPos < 0) {
            if (!isMultiSelect() && mCheckedTechList.size() > 0) {
                mCheckedTechList.clear();
            }
            mCheckedTechList.add(techNo);
        } else {
            mCheckedTechList.remove(techNo);
        }

        mCheckedTechs = "";
        int count = mCheckedTechList.size();

        for (int i = 0; i < count; i++) {
            mCheckedTechs += mCheckedTechList.get(i);
            // The comma goes only between items, never after the last one.
            if (!mCheckedTechs.isEmpty() && (i + 1) < count) {
                mCheckedTechs += ",";
            }
        }
        this.doOnClick();
    }

    // 创建技师图片
    private void createTechPic() {
        // Main pictures match the cell picture size used for mPicLeft and mPicTop, while badges
        // are fixed at 25 by 25 whatever the cell size; this must run before any draw, since
        // drawOneItem and drawOneBlank draw these bitmaps.
        Resources res = getContext().getResources();
        mNormalPic = makePicture(res, R.drawable.lookup_tech_normal, mPicWidth,
                mPicHeight);
        mCheckedPic = makePicture(res, R.drawable.lookup_tech_checked, mPicWidth,
                mPicHeight);
        mPressedPic = makePicture(res, R.drawable.lookup_tech_pressed, mPicWidth,
                mPicHeight);
        mBusyStatePic = makePicture(res, R.drawable.lookup_tech_busy, mPicWidth,
                mPicHeight);
        mOffStatePic = makePicture(res, R.drawable.lookup_tech_off_line,
                mPicWidth, mPicHeight);
        mPlanStatePic = makePicture(res, R.drawable.lookup_tech_plan, mPicWidth,
                mPicHeight);
        mWhitePic = makePicture(res, R.drawable.lookup_tech_white, mPicWidth,
                mPicHeight);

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
     * Reloads staff state and the list, then redraws; the selected ids are kept, so they still
     * show as checked for staff who remain in the list.
     */
    public void refreshState() { // 技师状态重新得到
        StaffList.refreshState();
        mList = StaffList.GetStaffList();
        this.invalidate(); // 重新绘制控件
    }

    public String getCheckedTechs() { // 获得被选中的技师ID串，多个技师id之间用逗号分隔

        return mCheckedTechs;
    }

    /**
     * Sets only the string; mCheckedTechList and the checked pictures are unchanged.
     */
    public void setCheckedTechs(String value) {
        mCheckedTechs = value;
    }

    public String getLongPressedTechNo() {
        return mLongPressedTechNo;
    }

    /**
     * Records the id, then passes the id string rather than the Staff to the base handler.
     */
    @Override
    protected void interOnLongClick(Object object) {
        mLongPressedTechNo = ((Staff) object).getId();
        super.interOnLongClick(mLongPressedTechNo);
    }

    public String getCheckedTechType() {
        return mCheckedTechType;
    }

    /**
     * Takes a tech-type value and stores the id of the matching entry in general parameter
     * category "R2"; a value with no match stores the empty string.
     */
    public void setCheckedTechType(String value) {
        GenParam techType = GenParamList.getGenParamByIdValue("R2", value);
        if (techType == null) {
            mCheckedTechType = "";
        } else {
            mCheckedTechType = techType.getId();
        }
    }
}
