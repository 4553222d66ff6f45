/*
 * Shows one shared full-screen popup that holds either a message with an icon chosen by level or a
 * progress spinner, with all state kept in static fields. popupWindow inflates the layout and
 * caches the window and its child views only when the context changes, then shows it centred.
 * showMessage and waitFor call it first, then switch between icon and spinner and decide whether a
 * tap closes it. setText and setOnCancelListener act on whichever popup was shown last.
 */
package com.lorbebex.zypadturn;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Popup {
    private static PopupWindow mWaitWindow = null;
    private static View mView = null;
    private static Context mContext = null;
    /**
     * Set by dismiss() and cleared on every show, so a tap arriving after a programmatic dismiss
     * does not run the cancel callback.
     */
    private static boolean mDismiss = false;
    private static TextView mTextView;

    private static ImageView imageView = null;
    private static ProgressBar progressBar = null;
    private static RelativeLayout mLayout = null;

    public final static int ICON_INFOMATION = 1;
    public final static int ICON_WARNING = 2;//警告
    public final static int ICON_ERROR = 3;//错误

    private static View.OnClickListener mCancelListener = null;//点击关闭时回调

    /**
     * 显示文字提示
     *
     * @param context  上下文(当前页面)
     * @param message  提示信息...
     * @param icon_int 图标类型：ICON_INFOMATION、ICON_WARNING 或 ICON_ERROR
     */
    public static void showMessage(Context context, final String message, int icon_int) {
        popupWindow(context, true);
        mWaitWindow.setBackgroundDrawable(new BitmapDrawable());
        imageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        // Unknown values fall back to the information icon; for example, 0 or 4 becomes 1.
        if (icon_int != ICON_INFOMATION && icon_int != ICON_ERROR && icon_int != ICON_WARNING)
            icon_int = ICON_INFOMATION;
        // The icon is picked by setting the drawable's level to 1, 2 or 3 instead of swapping the
        // image.
        imageView.getDrawable().setLevel(icon_int);
        imageView.invalidate();
        // Both the inner layout and the root view get the listener, so a tap anywhere closes the
        // message.
        mLayout.setOnClickListener(OnDismissListener);
        mView.setOnClickListener(OnDismissListener);

        if (mTextView != null) {
            mTextView.setText(message);
            mTextView.invalidate();
        }
    }


    public static void waitFor(Context context, boolean cancelable) {
        popupWindow(context, cancelable);
        imageView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        //支持点击退出
        if (cancelable) {
            mLayout.setOnClickListener(OnDismissListener);
            mView.setOnClickListener(OnDismissListener);
        } else {
            // Clearing the handlers matters because a popup shown earlier on the same context may
            // still have them attached.
            mLayout.setOnClickListener(null);
            mView.setOnClickListener(null);
        }
    }

    public static void waitFor(Context context) {
        waitFor(context, false);
    }

    private static void popupWindow(Context context, boolean cancelable) {
        // Any exception from inflating or showing is caught and dropped here.
        try {
            mDismiss = false;
            // This is a reference comparison, so the same context reuses the cached window, while
            // a new context rebuilds every cached view.
            if (mContext != context) {
                mContext = context;
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mView = inflater.inflate(R.layout.layout_popup, null, true);
                mWaitWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mWaitWindow.setBackgroundDrawable(new BitmapDrawable());
                mWaitWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                mWaitWindow.setTouchable(true);
                mWaitWindow.setOutsideTouchable(false);
                mTextView = (TextView) mView.findViewById(R.id.waiting_edtText);

                imageView = (ImageView) mView.findViewById(R.id.waiting_imgMessage);
                progressBar = (ProgressBar) mView.findViewById(R.id.waiting_pbrRuning);
                mLayout = (RelativeLayout) mView.findViewById(R.id.waiting_layWaiting);
            }
            mWaitWindow.setTouchable(true);
            mWaitWindow.setOutsideTouchable(false);
            // The window takes focus only when it can be cancelled.
            mWaitWindow.setFocusable(cancelable);
            mWaitWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
            mWaitWindow.update();
            // Clears any callback from an earlier show, so setOnCancelListener has to be called
            // after showMessage or waitFor.
            mCancelListener = null;
        } catch (Exception e) {
        }
    }

    public static void setText(String text) {
        if (mTextView != null) {
            mTextView.setText(text);
            mTextView.invalidate();
        }
        // Besides changing the text, this always switches the popup to the spinner, even if a
        // message icon was showing.
        imageView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public static void dismiss() {
        mDismiss = true;
        // With no window showing, only the flag changes.
        if (mWaitWindow != null && mWaitWindow.isShowing())
            mWaitWindow.dismiss();
    }

    /**
     * The callback runs at most once, on the first tap that closes the popup.
     */
    public static void setOnCancelListener(View.OnClickListener listener) {
        mCancelListener = listener;
    }

    /**
     * Shared by every show. After any tap it removes itself from both views, so later taps do
     * nothing until the next show attaches it again.
     */
    private static View.OnClickListener OnDismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!mDismiss && mWaitWindow != null && mWaitWindow.isShowing()) {
                mWaitWindow.dismiss();
                if (mCancelListener != null) mCancelListener.onClick(view);
            }
            mLayout.setOnClickListener(null);
            mView.setOnClickListener(null);
        }
    };
}
