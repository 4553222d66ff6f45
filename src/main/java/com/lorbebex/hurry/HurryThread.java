/*
 * Keeps a long-lived connection to the server for one room, receives hurry messages and turns each
 * entry into a queue of sound keys read out through PlaySound. run loops through checkConnect,
 * which connects or reconnects and resends the room request each time a link is made. It then
 * waits in recvHurryInfo for the next message, or sleeps 10 seconds when connecting fails.
 * mRunable, posted on mHandler, plays one queued key per call. mPlayList and mIsPlaying are shared
 * by the receiving thread and the handler's thread and are guarded by the mRunable monitor.
 */
package com.lorbebex.hurry;

import android.os.Handler;

import com.lorbebex.comm.CommConnection;
import com.lorbebex.comm.CommUtil;
import com.lorbebex.comm.ConnectionPool;
import com.lorbebex.thread.WorkThread;
import com.lorbebex.util.Util;
import com.lorbebex.util.ZYException;
import com.lorbebex.util.ZYIOException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HurryThread extends WorkThread {
    private CommConnection mConnection = null;    // 客户端套接字通信连接
    private int mInterval = 20000;	    // 与服务器保持通信连接的时间间隔
    private String mRoomNo = "";		// 房间号

    /**
     * Each inner list is the ordered sound keys of one announcement; mRunable consumes them from
     * the front of the oldest list.
     */
    private ArrayList<ArrayList<String>> mPlayList = null;
    private String mHurryRequest = "";	// 和服务器进行通信的请求消息
    private PlaySound mPlayer = null;
    private boolean mIsPlaying = false;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds this
     * object, and mRunable runs there rather than on this worker.
     */
    private Handler mHandler = new Handler();

    public HurryThread() {
        super("HurryThread");
        mPlayList = new ArrayList<ArrayList<String>>();
    }

    public String getRoomNo() {
        return mRoomNo;
    }

    public void setRoomNo(String value) {
        mRoomNo = value;
        // mHurryRequest is sent only when checkConnect creates or reconnects the link, so a room
        // change reaches the server on the next connect.
        createRequest();
    }

    private void createRequest() {
        JSONObject json = new JSONObject();
        try {
            json.put("Cmd", CommUtil.PADCMD_SET_HURRY_ROOM_NO);
            json.put("RoomNo", this.mRoomNo);
            mHurryRequest = json.toString();
        } catch (JSONException e) {
        }
    }

    @Override
    public void run() {
        // mPlayer is set before the loop, and startPlayer is only reached from inside it, so
        // mRunable never finds it null.
        mPlayer = new PlaySound(Util.getContext());
        while (!mTerminated) {
            if (mRoomNo.isEmpty()) {
                doSuspend();
            }
            if (checkConnect()) {
                recvHurryInfo();
            } else {
                try {
                    sleep(10000);
                } catch (InterruptedException e) {
                }
            }
        }
        mConnection = null;
        super.run();
    }

    /**
     * Returns false on any exception, and run then sleeps 10 seconds before trying again. The
     * first call creates the connection and sends the room request. Later calls reconnect only
     * when isConnected is false, and resend the request only if connect succeeds.
     */
    private boolean checkConnect() {
        boolean ret = true;
        try {
            if (mConnection == null) {
                mConnection = ConnectionPool.createConnection();
                mConnection.setTimeOut(this.mInterval);
                mConnection.setKeepAlive(true);
                mConnection.sendRequest(mHurryRequest, null);
            }
            if (!mConnection.isConnected()) {
                if (mConnection.connect()) {
                    mConnection.sendRequest(mHurryRequest, null);
                }
            }
        } catch (ZYIOException e) {
            ret = false;
        } catch (ZYException e) {
            ret = false;
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    /**
     * Reads one message and drops anything other than a PADCMD_HURRY_INFO reply. IO and JSON
     * errors are swallowed so run simply tries again on its next pass.
     */
    private void recvHurryInfo() {
        try {
            try {
                String result = mConnection.recvData();
                JSONObject responseJson = new JSONObject(result);
                int cmd = Util.jsonGetInt(responseJson, "Cmd", 0);
                if (cmd != CommUtil.PADCMD_HURRY_INFO) return;
                JSONArray array = responseJson.getJSONArray("HurryList");
                int count = array.length();
                for (int i = 0; i < count; i++) {
                    JSONObject jsonItem = array.getJSONObject(i);
                    // Entries without a TechNo are skipped; a missing RemainTime counts as 0 and
                    // takes the HaveEnd path.
                    String techNo = Util.jsonGetString(jsonItem, "TechNo", "");
                    int remainTime = Util.jsonGetInt(jsonItem, "RemainTime", 0);
                    if (techNo.isEmpty())
                        continue;

                    ArrayList<String> list = new ArrayList<String>();
                    // Values of 5000 and up get the sequence ending in ring. Smaller values start
                    // with notify, notify, ninhao. Example: TechNo 8 with RemainTime 15 gives
                    // notify, notify, ninhao, 8, hao, shi2, 5, AfterMinutesTo. RemainTime 0 or
                    // less ends with HaveEnd instead.
                    if (remainTime > 4999) {
                        addTechNoToPlay(techNo, list);
                        list.add("fangjian");
                        list.add("Alarm");
                        list.add("qingkuang");
                        list.add("ring");
                    } else {
                        list.add("notify");
                        list.add("notify");
                        list.add("ninhao");
                        addTechNoToPlay(techNo, list);
                        if (remainTime > 0) {
                            transNumToPlay(remainTime, list);
                            list.add("AfterMinutesTo");
                        } else {
                            list.add("HaveEnd");
                        }
                    }
                    // Appended under the mRunable monitor because mRunable removes from the same
                    // list on the handler's thread.
                    synchronized (mRunable) {
                        mPlayList.add(list);
                    }
                }
                startPlayer();
            } catch (IOException e) {
            } catch (JSONException e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds each character of the number as its own sound key, then hao; "12" gives 1, 2, hao.
     */
    private void addTechNoToPlay(String strNum, List<String> playList) {
        int nCount = strNum.length() + 1;
        int startIdx = 0;
        for (int i = 1; i < nCount; i++) {//这个只能单个单个读取字符串了
            String strFile = strNum.substring(startIdx++, i);
            playList.add(strFile);
        }
        playList.add("hao");
    }

    /**
     * Spells an integer as digit and place-unit keys, with nPos as the current digit's place
     * counted from the right. A leading 1 in a two- or six-digit number is dropped before shi2. A
     * zero is spoken at most once per run of zeros, and only when isAllZero finds a non-zero digit
     * after it. A lone 0 is spoken. Examples: 105 gives 1, bai3, 0, 5; 100 gives 1, bai3; 20 gives
     * 2, shi2.
     */
    private void transNumToPlay(int nTime, List<String> playList) {
        String strNum = String.valueOf(nTime);
        int nZeroCnt = 0;
        int nPos = strNum.length();
        int nCount = strNum.length() + 1;
        int startIdx = 0;
        for (int i = 1; i < nCount; i++) {//这个只能单个单个读取字符串了
            String strFile = strNum.substring(startIdx++, i);

            if (nPos == 1) { //个位
                if (strFile.equals("0")) {//个位为0时且只有个位，它一定要读
                    if (strNum.length() == 1)
                        playList.add(strFile);
                } else {
                    playList.add(strFile);
                }
            } else if ((nPos == 2) || (nPos == 6)) { //2,六位 十位或十万位
                if (strFile.equals("0")) {
                    if ((nZeroCnt < 1) && (!isAllZero(strNum, i + 1)))
                        playList.add(strFile);
                    nZeroCnt++;
                } else {
                    //十位且只是两位，不读1,十万位只有六位，不读1
                    if (!strFile.equals("1") || ((strNum.length() != 2) && (strNum.length() != 6))) {
                        playList.add(strFile);
                    }
                    playList.add("shi2");
                    nZeroCnt = 0;
                }
            } else {
                if (strFile.equals("0")) {
                    if ((nZeroCnt < 1) && (!isAllZero(strNum, i + 1)))
                        playList.add(strFile);
                    nZeroCnt++;
                    // With five or more digits a zero in the wan place still emits wan4. It also
                    // resets the zero count so the lower four digits may speak their own zero.
                    if ((nPos == 5) && (nCount > 5)) {
                        nZeroCnt = 0;
                        playList.add("wan4");
                    }
                } else {
                    playList.add(strFile);
                    nZeroCnt = 0;
                    if ((nPos == 3) || (nPos == 7)) {
                        playList.add("bai3");
                    } else if ((nPos == 4) || (nPos == 8)) {
                        playList.add("qian1");
                    } else if (nPos == 5) {
                        playList.add("wan4");
                    } else if (nPos == 6) {
                        playList.add("shi2");
                    } else if (nPos == 9) {
                        playList.add("yi4");
                    }
                }
            }
            nPos--;
        }
    }


    /**
     * Returns true when every digit from 1-based position nIdx onward is 0. For five or more
     * digits, a position above the last four is checked only up to the digit before them. For
     * 100005 with nIdx 2, only position 2 is checked, which gives true.
     */
    boolean isAllZero(String str, int nIdx) {
        boolean bRet = false;
        int nLen = str.length() + 1;
        if (nLen > 5) {//大于万位的数字
            if (nIdx < (nLen - 4)) { //确定后面的字符是否全0,只要不是0,就读0:例如10,010,080等。
                nLen = nLen - 4;
            }
        }
        for (int i = nIdx; i < nLen; i++) {
            if (!str.subSequence(i - 1, i).equals("0"))
                return bRet;
        }

        return true;
    }

    /**
     * Posts mRunable 500 ms later only when no playback chain is active; mRunable clears
     * mIsPlaying when the queue empties.
     */
    private void startPlayer() {
        synchronized (mRunable) {
            if (!mIsPlaying) {
                mIsPlaying = true;
                mHandler.postDelayed(mRunable, 500);
            }
        }
    }

    // 播放列表由接收线程添加、主线程播放, 两边都锁住mRunable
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
                if (str.equals("ring") || str.equals("notify"))
                    bEring = true;
                if (str.equals("ninhao")) {
                    delay = 2000;
                }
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

    @Override
    public void terminate() {
        if (mConnection != null)
            mConnection.disconnect();
        super.terminate();
    }
}
