/*
 * Draws rooms as a grid of icons, grouped by room group, and lets the user pick rooms by tapping
 * them. The constructor builds one radio button for all groups plus one per group, wires paging
 * buttons for the two scroll views, and preloads the scaled room bitmaps. Choosing a radio button
 * sets mCheckedGroupNo. onDraw reads it to show either every group, with its name in a left
 * column, or only the rooms of the chosen group. Taps reach interOnClick, which toggles the room
 * ID in mCheckedRoomList and rebuilds the comma-joined mCheckedRoomNo before calling doOnClick.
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
import com.lorbebex.basicinfo.Glm24List;
import com.lorbebex.basicinfo.RoomKeyList;
import com.lorbebex.model.GenParam;
import com.lorbebex.model.Room;
import com.lorbebex.zypadturn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 房间管理视图
 *
 */
public class LookupRoom extends Lookup {

    /**
     * Groups in radio-button order: index i here is radio button id i + 1, and the constructor
     * appends a catch-all entry whose id is INVALID.
     */
    private List<GenParam> mRoomGroupList = null;

    private List<Room> mRoomList = null;

    private int mGridWidth = Math.round(100 * mPadRatio);

    private int mGirdHeight = Math.round(100 * mPadRatio);

    private int mRoomSize = Math.round(50 * mPadRatio);

    /**
     * Group ID chosen in the radio group; empty means every group is drawn, each one starting on
     * its own row.
     */
    private String mCheckedGroupNo = "";

    /**
     * Comma-joined IDs of the picked rooms, e.g. "A1,B2"; interOnClick rebuilds it and the setters
     * parse it back into mCheckedRoomList.
     */
    private String mCheckedRoomNo = "";

    /**
     * ID of the room that was long-pressed last, returned by getLongPressedRoomNo.
     */
    private String mLongPressedRoomNo = "";

    private Paint mPaint = null;

    private Rect mRect = null;

    Canvas mCanvas = null;

    /**
     * Scaled bitmaps keyed by colour and variant name; drawOneRoom builds the key from the room's
     * state and appends the _001 suffix.
     */
    private Map<String, Bitmap> mPicList;

    /**
     * Once refreshLookupRoomByTech sets this, onDraw reads tempMList instead of mRoomList; nothing
     * in this class sets it back to false.
     */
    private boolean isRefresh = false;

    private List<Room> tempMList = null;

    /**
     * In single-select mode a new tap replaces the picked room; in multi-select mode taps
     * accumulate.
     */
    private boolean mMultiSelect = false;

    /**
     * Picked room IDs in tap order; drawOneRoom uses them for the blue highlight.
     */
    private List<String> mCheckedRoomList = null;

    /**
     * 
     * @param parent
     *            所属Activity
     */
    public LookupRoom(Activity parent, View parentView) {
        super(parent);

        RadioGroup rgpGroup = (RadioGroup) parentView.findViewById(R.id.lookup_room_rgpRoomGroup);

		rgpGroup.removeAllViews(); //清除所有radiobutton

		// Radio button id 0 stands for all groups; the change listener maps it to an empty group
		// ID.
		addRadioButton(0, "全部 ", rgpGroup);

		// Checked before the change listener is attached, so this default does not fire
		// onCheckedChanged and mCheckedGroupNo stays empty.
		rgpGroup.check(0); //设置默认点击

		mRoomGroupList = GenParamList.getRoomGroupList();

        // Appended so that rooms whose group ID is INVALID still get a radio button and a labelled
        // block in onDraw.
        GenParam param = new GenParam();
        param.setId("INVALID");
        param.setValue("其他");
        mRoomGroupList.add(param);

        mRoomList = RoomKeyList.getRoomList();

        mCheckedRoomList = new ArrayList<String>();

        //填入数据
		for(int i=0; i<mRoomGroupList.size(); i++){
			// Button id i + 1 pairs with mRoomGroupList index i; onCheckedChanged undoes this
			// offset.
			addRadioButton(i + 1, "   " + mRoomGroupList.get(i).getValue() + "   ", rgpGroup);
		}

        final HorizontalScrollView sv = (HorizontalScrollView) parentView.findViewById(R.id.lookup_room_scrViewGroup);

        final ScrollView roomScrollView = (ScrollView) parentView.findViewById(R.id.lookup_room_scrViewRoom);

		//寻找右箭头
		ImageButton btnRight = (ImageButton) parentView.findViewById(R.id.lookup_room_btnRight);

		ImageButton btnLeft = (ImageButton) parentView.findViewById(R.id.lookup_room_btnLeft);

		ImageButton btnUp = (ImageButton) parentView.findViewById(R.id.lookup_room_btnUp);

		ImageButton btnDown = (ImageButton) parentView.findViewById(R.id.lookup_room_btnDown);

		// The arrow buttons page the scroll views by one visible width or one visible height at a
		// time.
		btnRight.setOnClickListener(new View.OnClickListener() {            //事件侦听

			@Override
			public void onClick(View v) {
				int nSVPos = sv.getScrollX();
				sv.smoothScrollTo(nSVPos + sv.getWidth(),0);

			}
		});

		btnLeft.setOnClickListener(new View.OnClickListener() {            //事件侦听

			@Override
			public void onClick(View v) {
				int nSVPos = sv.getScrollX();
				sv.smoothScrollTo(nSVPos - sv.getWidth(),0);

			}
		});

		btnUp.setOnClickListener(new View.OnClickListener() {            //事件侦听

			@Override
			public void onClick(View v) {
				int nSVPos = roomScrollView.getScrollY();
				roomScrollView.smoothScrollTo(0, nSVPos - roomScrollView.getHeight());

			}
		});

		btnDown.setOnClickListener(new View.OnClickListener() {            //事件侦听

			@Override
			public void onClick(View v) {
				int nSVPos = roomScrollView.getScrollY();
				roomScrollView.smoothScrollTo(0, nSVPos +roomScrollView.getHeight());

			}
		});

		//设置选择事件
		rgpGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String groupId = "";     //设置groupid

				// checkedId 0 leaves groupId empty, which onDraw reads as all groups; e.g.
				// checkedId 3 picks mRoomGroupList index 2.
				if(checkedId > 0){
					GenParam paramIns = mRoomGroupList.get(checkedId - 1);

					groupId = paramIns.getId();
				}

				setCheckedGroupNo(groupId);

				// A redraw is needed because both the layout and the computed height depend on the
				// chosen group.
				invalidate();
			}
		});

        mPicList = new HashMap<String, Bitmap>();

        mPaint = new Paint();

        mRect = new Rect();

        mPaint.setAntiAlias(true);

        Resources res = getContext().getResources();

        // 画房间
        mPicList.put("room_red_001", makeOneRoomPic(res, R.drawable.room_red_001));
        mPicList.put("room_green_001", makeOneRoomPic(res, R.drawable.room_green_001));
        mPicList.put("room_blue_001", makeOneRoomPic(res, R.drawable.room_blue_001));
        mPicList.put("room_brown_001", makeOneRoomPic(res, R.drawable.room_brown_001));
        mPicList.put("room_purple_001", makeOneRoomPic(res, R.drawable.room_purple_001));
        mPicList.put("room_yellow_001", makeOneRoomPic(res, R.drawable.room_yellow_001));
        mPicList.put("room_black_001", makeOneRoomPic(res, R.drawable.room_black_001));

        mPicList.put("room_red_002", makeOneRoomPic(res, R.drawable.room_red_002));
        mPicList.put("room_green_002", makeOneRoomPic(res, R.drawable.room_green_002));
        mPicList.put("room_blue_002", makeOneRoomPic(res, R.drawable.room_blue_002));
        mPicList.put("room_brown_002", makeOneRoomPic(res, R.drawable.room_brown_002));
        mPicList.put("room_purple_002", makeOneRoomPic(res, R.drawable.room_purple_002));
        mPicList.put("room_yellow_002", makeOneRoomPic(res, R.drawable.room_yellow_002));
        mPicList.put("room_black_002", makeOneRoomPic(res, R.drawable.room_black_002));

    }

    // 绘制
    @Override
    protected void onDraw(Canvas canvas) {
        // Either list can be replaced with null through the setters; then nothing is drawn and the
        // height is left as it was.
        if (mRoomList == null || mRoomGroupList == null) {
            return;
        }

        mCanvas = canvas;

        int nPosX = 0;

        int nPosY = 0;

        int groupIndex, nRoomIndex;

        // With a group chosen the loop runs once for that group ID; otherwise it runs once per
        // group, in list order.
        int nGrpCount = mCheckedGroupNo.isEmpty() ? mRoomGroupList.size() : 1;

        // The room count and the list read below must agree, so both follow isRefresh.
        int nRoomCount = isRefresh ? tempMList.size() : mRoomList.size();

        GenParam genParam = null;

        String checkGroupId = mCheckedGroupNo;

        int nPrevRowY = 0;

        for (groupIndex = 0; groupIndex < nGrpCount; groupIndex++) {

            // Each group starts at the left of a fresh row, and nPrevRowY keeps that row so the
            // group name can be drawn beside it once its rooms are placed.
            if (mCheckedGroupNo.isEmpty()) {
                genParam = mRoomGroupList.get(groupIndex);

                checkGroupId = genParam.getId();

                nPosX = 0;

                nPrevRowY = nPosY;

            }

            int nRowNum = 0;

            for (nRoomIndex = 0; nRoomIndex < nRoomCount; nRoomIndex++) {

                Room roomInfo;

                if(isRefresh){
                    roomInfo = tempMList.get(nRoomIndex);
                }else{
                    roomInfo = mRoomList.get(nRoomIndex);
                }



                // The whole room list is scanned for every group, so a group's rooms keep their
                // list order even when they are interleaved with other groups.
                if (roomInfo.getGroupId().equals(checkGroupId) == true) {
                    nRowNum++;
                } else {
                    continue;
                }

                // 超出宽度则换行，未选分组时左侧留出分组名称的位置
                if (((nPosX * mGridWidth) + mGridWidth + (mCheckedGroupNo.isEmpty() ? mGridWidth : 0)) > getWidth()) {
                    // Example with grid 100 and view width 550 in all-groups mode: nPosX 3 gives
                    // 300 + 100 + 100 = 500 and fits, while nPosX 4 gives 600 and wraps, so a row
                    // holds four rooms; with one group chosen the left offset is 0 and five fit.
                    nPosX = 0;
                    nPosY++;
                }

                // Rect矩形
                mRect.left = (nPosX * mGridWidth) + (mCheckedGroupNo.isEmpty() ? mGridWidth : 0);

                mRect.right = mRect.left + mGridWidth;

                mRect.top = nPosY * mGirdHeight;

                mRect.bottom = mRect.top + mGirdHeight;

                // A point whose coordinates sum to zero counts as no touch, and the bounds are
                // strict, so a point on a cell edge presses nothing; the last room that matches
                // becomes the pressed object.
                boolean bPressed = false;

                // 是否按下
                if ((getPoint().x + getPoint().y) > 0 && mRect.left < getPoint().x && mRect.right > getPoint().x
                    && mRect.top < getPoint().y && mRect.bottom > getPoint().y) {
                    bPressed = true;

                    setPressedObject(roomInfo);

                }

                drawOneRoom(canvas, mRect, roomInfo, bPressed);

                nPosX++;

            }

            // The name is drawn after the rooms, and only when the group had rooms, on the group's
            // first row at the fixed pixel offsets 22 and 33.
            if (nRowNum > 0) {
                // 绘制分组名称
                nPosX = 0;

                if (mCheckedGroupNo.isEmpty()) {
                    canvas.drawText(genParam.getValue(), nPosX * mGridWidth + 22, nPrevRowY * mGirdHeight + 33, mPaint);
                }

            }

            // Moves past the last partial row so the next group starts on a new row; a group with
            // no rooms still advances one row.
            nPosY++;
        }

        // The extra pixel keeps the height at 1 when there are no rows; e.g. three rows of 100
        // give 301.
        setHeight((nPosY * mGirdHeight) + 1);

    }

    // 画房间
    private void drawOneRoom(Canvas canvas, Rect rect, Room roomInfo, boolean bPressed) {

        // Pressed wins over every state; states 2 to 5 each get their own colour and any other
        // value is green.
        int nRoomState = roomInfo.getState();

        String sPicName;

        if (bPressed) {
            sPicName = "room_black";
        } else if (nRoomState == 2) {
            sPicName = "room_red";
        } else if (nRoomState == 3) {
            sPicName = "room_purple";
        } else if (nRoomState == 4) {
            sPicName = "room_yellow";
        } else if (nRoomState == 5) {
            sPicName = "room_brown";
        } else {
            sPicName = "room_green";
        }

        // 选中
        if (!bPressed && mCheckedRoomList.contains(roomInfo.getId())) {
            // A picked room shows blue over its state colour, but a pressed room stays black.
            sPicName = "room_blue";
        }

        // Only the _001 variant is drawn here; e.g. an unpicked room in state 3 gives
        // room_purple_001.
        sPicName = sPicName + "_001";

        Bitmap bmp = mPicList.get(sPicName);

        // The icon is inset 10 pixels from the cell's top-left corner, and the label sits 10
        // pixels above the cell's bottom.
        canvas.drawBitmap(bmp, rect.left + 10, rect.top + 10, mPaint);

        mPaint.setTextSize(fontSize);

        // 显示房间名称及床位使用情况
        String sRoomName = roomInfo.getName();

        String sUseBed = String.valueOf(roomInfo.getUseBed());

        String sBedCount = String.valueOf(roomInfo.getBedCount());

        // e.g. name A101 with 2 of 4 beds used reads "A101 (2/4)".
        String sCombine = sRoomName + " (" + sUseBed + "/" + sBedCount + ")";

        canvas.drawText(sCombine, rect.left + 10, rect.bottom - 10, mPaint);

    }

    /**
     * Falls back to the view's own resources when given null; every room icon is square, mRoomSize
     * on each side.
     */
    private Bitmap makeOneRoomPic(Resources res, int nImgId) {

        if (res == null) {
            res = getContext().getResources();
        }

        return makePicture(res, nImgId, mRoomSize, mRoomSize);

    }

    public String getCheckedGroupNo() {
        return mCheckedGroupNo;
    }

    public void setCheckedGroupNo(String checkedGroupNo) {
        mCheckedGroupNo = checkedGroupNo;
    }

    public void setRoomGroupList(List<GenParam> roomGroupList) {
        mRoomGroupList = roomGroupList;
    }

    public void setRoomList(List<Room> roomList) {
        mRoomList = roomList;
    }

    public String getCheckedRoomNo() {
        return mCheckedRoomNo;
    }

    public void setCheckedRoomNo(String room) {
        // Stores the text as given and re-parses it into the picked list, without the upper-casing
        // that setCheckedObject applies.
        mCheckedRoomNo = room;
        setCheckedRoomList(room);
    }

    /** The picked list as taps would leave it for a comma list of rooms, so a next tap adds or removes. */
    private void setCheckedRoomList(String rooms) {
        // e.g. "A1,,B2" yields [A1, B2]; an empty string yields an empty list, because split
        // returns one empty piece and that piece is skipped.
        mCheckedRoomList.clear();
        for (String room : rooms.split(",")) {
            if (!room.isEmpty())
                mCheckedRoomList.add(room);
        }
    }

    @Override
    public void setCheckedObject(Object obj) {
        // Skips only when nothing is picked and the new value is empty too; any other value is
        // applied, including an empty one that clears a pick.
        if ((mCheckedRoomNo.isEmpty() == true) && (obj.toString().isEmpty() == true)) {
            return;
        }

        // Upper-cased before parsing, so IDs set through this path are held in upper case.
        mCheckedRoomNo = obj.toString().toUpperCase();
        setCheckedRoomList(mCheckedRoomNo);

        invalidate();
    }

    @Override
    protected void interOnClick(Object obj) {
        String selectRoomId = ((Room) obj).getId();

        // Toggles the room: an ID that is already picked is removed, and a new one is added.
        int nIndex = mCheckedRoomList.indexOf(selectRoomId);

        if (nIndex < 0) {

            // In single-select mode the earlier pick is dropped first, so at most one ID remains.
            if (!isMultiSelect() && mCheckedRoomList.size() > 0) {
                mCheckedRoomList.clear();
            }

            mCheckedRoomList.add(selectRoomId);
        } else {
            mCheckedRoomList.remove(selectRoomId);
        }

        // Rebuilds the comma list from scratch; e.g. in multi-select mode, [A1] followed by a tap
        // on B2 gives "A1,B2", and tapping A1 again leaves "B2".
        mCheckedRoomNo = "";

        int nSize = mCheckedRoomList.size();

        for(int nIndex1 = 0;nIndex1 < nSize;nIndex1++){
            mCheckedRoomNo += mCheckedRoomList.get(nIndex1);

            if(!mCheckedRoomNo.isEmpty() && (nIndex1 + 1) < nSize){
                mCheckedRoomNo += ",";
            }
        }

        // Runs after mCheckedRoomNo is rebuilt, so anything doOnClick triggers that calls
        // getCheckedRoomNo sees the new value.
        doOnClick();

    }

    public String getLongPressedRoomNo() {
        return mLongPressedRoomNo;
    }

    @Override
    protected void interOnLongClick(Object obj) {
        // Recorded before the base handler runs, so getLongPressedRoomNo already returns it during
        // that call.
        mLongPressedRoomNo = ((Room) obj).getId();

        super.interOnLongClick(obj);

    }

    public boolean isMultiSelect() {
        return mMultiSelect;
    }

    public void setMultiSelect(boolean mMultiSelect) {
        this.mMultiSelect = mMultiSelect;

        // Turning multi-select off clears the picked list but leaves the text of mCheckedRoomNo
        // unchanged.
        if(!this.mMultiSelect){
            mCheckedRoomList.clear();
        }

    }

    public void refreshState(){
        // Reloads mRoomList from RoomKeyList; while isRefresh is set, onDraw still draws
        // tempMList.
        RoomKeyList.refreshState();

        mRoomList = RoomKeyList.getRoomList();

        invalidate();

    }

    public void refreshLookupRoomByTech(String techId){
        if(mRoomList != null) {
            // From here on, onDraw draws only the rooms gathered into tempMList.
            isRefresh = true;

            tempMList = new ArrayList<Room>();

            List<String> roomsList = Glm24List.getRoomsByTech(techId);


            // Keeps the order of mRoomList; a room is added once for each ID that matches it, so a
            // repeated ID in roomsList repeats the room.
            for (Room roomInfo : mRoomList) {

                for (String roomId : roomsList) {
                    if (roomInfo.getId().equals(roomId)) {
                        tempMList.add(roomInfo);
                    }
                }

            }

            invalidate();
        }
    }

}
