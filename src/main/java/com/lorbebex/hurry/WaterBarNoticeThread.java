/*
 * Polls the server's BEList every 15 seconds and reads each entry aloud: notify, the room number
 * digit by digit, then buygoods or eegoods. Entries are appended to mPlayList on this worker.
 * mRunable, posted through mHandler, plays one key per call on the handler's thread. The static
 * bPlay flag starts from Util.isWaterBar() in the constructor and, while false, keeps the loop in
 * doSuspend.
 */
package com.lorbebex.hurry;

import android.os.Handler;

import com.lorbebex.basicinfo.BasicInfoUtil;
import com.lorbebex.comm.CommUtil;
import com.lorbebex.thread.WorkThread;
import com.lorbebex.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaterBarNoticeThread extends WorkThread {
    /**
     * Static, so setBPlay and the constructor affect every instance.
     */
    private static boolean bPlay = false;
    private PlaySound mPlayer = null;
    private ArrayList<ArrayList<String>> mPlayList = null;
    private boolean mIsPlaying = false;
    private Handler mHandler = new Handler();

    public WaterBarNoticeThread() {
        super("WaterBarNoticeThread");
        mPlayList = new ArrayList<ArrayList<String>>();
        bPlay = Util.isWaterBar();
    }


    public static void setBPlay(boolean bFlag) {
        bPlay = bFlag;
    }

    public void run() {

        mPlayer = new PlaySound(Util.getContext());
        while (!mTerminated) {

            // The continue re-checks mTerminated and bPlay after resuming, so no download runs
            // while playback is off.
            if (!bPlay) {
                doSuspend();
                continue;
            }

            try {
                // A null array queues nothing this round; every entry of a non-null array is
                // queued on each poll. A missing type or room field throws and goes to the
                // 15-second error wait.
                JSONArray array = BasicInfoUtil.downLoadBasicInfo(CommUtil.PADCMD_DOWNLOAD_QUERY_BELIST, "BEList", "belistbuffer.json", false);
                if (array != null) {
                    JSONObject jsonItem = new JSONObject();
                    int count = array.length();
                    for (int i = 0; i < count; i++) {
                        jsonItem = array.getJSONObject(i);
                        ArrayList<String> list = new ArrayList<String>();
                        // Type B entries end with buygoods and any other type ends with eegoods.
                        // Example: type B, room 305 gives notify, 3, 0, 5, buygoods.
                        if (jsonItem.getString("type").equals("B")) {
                            list.add("notify");
                            transNumToPlay(jsonItem.getString("room"), list);
                            list.add("buygoods");
                        } else {
                            list.add("notify");
                            transNumToPlay(jsonItem.getString("room"), list);
                            list.add("eegoods");
                        }
                        synchronized (mRunable) {
                            mPlayList.add(list);
                        }
                    }
                    startPlayer();
                }

                sleep(15 * 1000);


            } catch (Exception ex) {
                try {
                    sleep(15 * 1000);     // 出错时同样等15秒再取
                } catch (InterruptedException e) {
                }
            }
        }
        super.run();
    }

    private void transNumToPlay(String strNum, List<String> playList) {

        int nCount = strNum.length() + 1;
        int startIdx = 0;
        for (int i = 1; i < nCount; i++) {//这个只能单个单个读取字符串了
            String strFile = strNum.substring(startIdx++, i);
            playList.add(strFile);
        }
    }

    private void startPlayer() {
        synchronized (mRunable) {
            if (!mIsPlaying) {
                mIsPlaying = true;
                mHandler.postDelayed(mRunable, 500);
            }
        }
    }

    // 播放列表由取数线程添加、主线程播放, 两边都锁住mRunable
    private Runnable mRunable = new Runnable() {
        @Override
        public synchronized void run() {
            if (mPlayList.size() <= 0) {
                mIsPlaying = false;
                return;
            }
            ArrayList<String> list = mPlayList.get(0);
            int delay = 500;
            boolean bEring = false;
            if (list.size() > 0) {
                String str = list.get(0);
                if (str.equals("notify"))
                    bEring = true;
                mPlayer.play(str);
                list.remove(0);
            }
            if (bEring) delay = 2000;
            if (list.size() <= 0) {
                mPlayList.remove(0);
                delay = 1500;
            }
            if (mPlayList.size() > 0) {
                mHandler.postDelayed(mRunable, delay);
            } else {
                mIsPlaying = false;
            }
        }
    };
}
