/*
 * Speaks a short notice for one pending JSON message. Another thread hands the message in through
 * setJosnStr, and run polls it about once a second. run turns TechNo and Cmd into sound keys and
 * queues them, and mRunable plays the queue on mHandler's thread one key per call. The static
 * bPlay switch is shared by every instance and, when false, sends the loop into doSuspend.
 */
package com.lorbebex.hurry;

import android.os.Handler;

import com.lorbebex.thread.WorkThread;
import com.lorbebex.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PlayNoticeThread extends WorkThread {
    private static boolean bPlay = true;
    /**
     * Holds at most one unread message; a second setJosnStr before the next poll replaces the
     * first. Volatile because other threads write it and run reads it.
     */
    private volatile String mjsonStr = "";
    private PlaySound mPlayer = null;
    private boolean mIsPlaying = false;
    private Handler mHandler = new Handler();
    private ArrayList<ArrayList<String>> mPlayList = new ArrayList<ArrayList<String>>();

    public PlayNoticeThread() {
        super("PlayNoticeThreda");
    }

    public void setJosnStr(String jsonstr) {
        mjsonStr = jsonstr;
    }

    public static void setBPlay(boolean b) {
        bPlay = b;
    }

    public void run() {

        mPlayer = new PlaySound(Util.getContext());
        while (!mTerminated) {

            if (!bPlay) {
                doSuspend();
            }
            try {
                if (!mjsonStr.isEmpty()) {

                    JSONObject json = new JSONObject(mjsonStr);

                    String techno = json.getString("TechNo");
                    ArrayList<String> list = new ArrayList<String>();
                    list.add("ninhao");
                    // For TechNo 12 and Cmd value c the entry is ninhao, 1, 2, hao,
                    // String.valueOf(c), matching the command keys PlaySound registers.
                    transNumToPlay(techno, list);
                    list.add("hao");
                    list.add(String.valueOf(json.getInt("Cmd")));
                    synchronized (mRunable) {
                        mPlayList.add(list);
                    }

                    startPlayer();
                    // Cleared only after queueing so the same message is not played again on the
                    // next poll.
                    setJosnStr("");
                }

                sleep(1000);


            } catch (Exception ex) {
                setJosnStr("");     // 无技师号或命令号的通知不播报, 也不再重复解析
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

    // 播放列表由工作线程添加、主线程播放, 两边都锁住mRunable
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
                if (str.equals("ninhao"))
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

    private void startPlayer() {
        synchronized (mRunable) {
            if (!mIsPlaying) {
                mIsPlaying = true;
                mHandler.postDelayed(mRunable, 500);
            }
        }
    }
}
