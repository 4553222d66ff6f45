/*
 * Draws every room group as one full-width row, stacked top to bottom, each with a background
 * picture and an "id-name" label, and keeps one picked group. onDraw marks the row under the
 * current touch point as pressed. interOnClick stores the tapped group and calls doOnClick, and
 * setCheckedObject picks a group by its ID through GenParamList. The three backgrounds are built
 * once in the constructor at mPicWidth by mPicHeight.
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

// 房间类型视图，显示房间类型，支持交互。
public class LookupRoomType extends Lookup {

    // 房间分组列表
    private List<GenParam> mRoomGroupList = null;

    // 单行宽度。
    int mGridWidth = Math.round(200 * mPadRatio);

    // 需要显示的图片宽度
    int mPicWidth = Math.round(200 * mPadRatio);

    // 图片位置
    int mPicLeft = 0;

    /**
     * Vertical offset that centres the picture in a row; the constructor sets it after
     * createItemPic.
     */
    int mPicTop = 0;

    // 被点击时图片
    private Bitmap mPressedPic = null;

    // 常态时图片
    private Bitmap mNormalPic = null;

    // 被选中时图片
    private Bitmap mCheckedPic = null;

    // 文本和指定图片使用的Paint
    private Paint mPaint = null;

    /**
     * Reused for every row in onDraw rather than allocating a new Rect on each draw.
     */
    private Rect mRect = new Rect();

    // 当前选定的房间类型
    private GenParam mCheckedRoomType = null;

    public LookupRoomType(Activity parent) {
        super(parent);

        // 读取房间分组数据，保存于mRoomGroupList中。
        mRoomGroupList = GenParamList.getRoomGroupList();

        // 初始化文本和指定图片使用的Paint
        // 新建一个画笔对象，绘制文本和指定图片的画笔对象。
        mPaint = new Paint();

        // 设置Paint对象参数,设置消除锯齿。
        mPaint.setAntiAlias(true);

        // 创建item的图片
        createItemPic();

        // The grid and picture widths are equal, so this works out to 0; e.g. with both at 200 it
        // is 100 - 100.
        mPicLeft = (mGridWidth / 2) - (mPicWidth / 2);

        mPicTop = (mGridHeight / 2) - (mPicHeight / 2);

    }

    // 绘制
    @Override
    protected void onDraw(Canvas canvas) {
        int nTypeListSize = mRoomGroupList.size();

        int nAllRoomPosY = 0;

        int rtWidth = getWidth();

        for (int nIndex = 0; nIndex < nTypeListSize; nIndex++) {

            GenParam roomTypeItem = mRoomGroupList.get(nIndex);

            mRect.left = 0;

            mRect.right = mRect.left + rtWidth;

            // Row n spans n * mGridHeight to (n + 1) * mGridHeight; e.g. with a height of 80 the
            // third row covers 160 to 240.
            mRect.top = nAllRoomPosY * mGridHeight;

            mRect.bottom = mRect.top + mGridHeight;

            // A point whose coordinates sum to zero counts as no touch, and the edges are strict,
            // so a point exactly on a row boundary presses neither row.
            boolean bPressed = false;

            // 是否按下
            if ((getPoint().x + getPoint().y) > 0 && mRect.left < getPoint().x && mRect.right > getPoint().x
                && mRect.top < getPoint().y && mRect.bottom > getPoint().y) {
                bPressed = true;

                setPressedObject(roomTypeItem);
            }

            drawOneRoomType(canvas, mRect, roomTypeItem, bPressed);

            nAllRoomPosY++;
        }

        // 设置控件高度
        setHeight((nAllRoomPosY * mGridHeight) + 1);

    }

    // 画单个房间类型
    private void drawOneRoomType(Canvas canvas, Rect rect, GenParam item, boolean bPressed) {
        // Pressed wins over picked; the picked check compares IDs, so a different GenParam object
        // with the same ID still shows as picked.
        if (bPressed) { // 被按下
            // 画背景图片

            canvas.drawBitmap(mPressedPic, rect.left + mPicLeft, rect.top + mPicTop, mPaint);
        } else if (mCheckedRoomType != null && item.getId().equals(mCheckedRoomType.getId())) {

            canvas.drawBitmap(mCheckedPic, rect.left + mPicLeft, rect.top + mPicTop, mPaint);
        } else {
            // 画图片
            canvas.drawBitmap(mNormalPic, rect.left + mPicLeft, rect.top + mPicTop, mPaint);
        }

        // 显示房间类型, 名称
        String sId = item.getId();

        String sName = item.getValue();

        mPaint.setTextSize(fontSize);

        float fFontHeight = LookupUtil.getFontHeight(mPaint);

        // The baseline is the font height centred in the row plus 15 pixels; e.g. a row of 80 and
        // a font height of 30 put the text 25 + 15 = 40 below the row top.
        float fBaseLine = (mGridHeight - fFontHeight) / 2;

        canvas.drawText(sId + "-" + sName, rect.left + 10, rect.top + 15 + fBaseLine, mPaint);

    }

    // 对列表项点击后处理
    @Override
    protected void interOnClick(Object obj) {
        // 选定项
        mCheckedRoomType = (GenParam) obj;

        super.doOnClick();

    }

    // 创建item的图片
    private void createItemPic() {
        Resources res = getContext().getResources();

        mNormalPic = makePicture(res, R.drawable.lookup_item_normal, mPicWidth, mPicHeight);

        mPressedPic = makePicture(res, R.drawable.lookup_item_pressed, mPicWidth, mPicHeight);

        mCheckedPic = makePicture(res, R.drawable.lookup_item_checked, mPicWidth, mPicHeight);

    }

    // 选中项设定
    @Override
    public void setCheckedObject(Object obj) {
        // Returns early when nothing is picked and the new value is empty, or when the ID matches
        // the current pick, so no redraw happens.
        if ((mCheckedRoomType == null) && (obj.toString().isEmpty() == true)) {
            return;
        }

        if (mCheckedRoomType != null && mCheckedRoomType.getId().equals(obj.toString())) {
            return;
        }

        // Looks up the group under the B4 key with the given ID, then redraws.
        mCheckedRoomType = GenParamList.getGenParamByIdValue("B4", obj.toString()) ;

        invalidate();
    }

    // 选中项读取
    public GenParam getCheckedRoomType() {
        return mCheckedRoomType;
    }
}
