/*
 * Keeps one static set of background workers for room-side announcements and starts, swaps or
 * stops them as settings change. init frees the HurryThread and ReceiveAudio threads, then starts
 * a fresh ReceiveAudio, replaces any PlayNoticeThread, and starts or resumes the water bar thread.
 * It starts a HurryThread for the default room only when Util.isNeedHurry() holds. refresh chooses
 * between init and free from the current settings. free stops only the HurryThread and
 * ReceiveAudio, so the notice and water bar threads keep running.
 */
package com.lorbebex.hurry;

import com.lorbebex.interphone.ReceiveAudio;
import com.lorbebex.util.Util;

/**
 * 类名称：HurryManager
 * 类说明：叫钟信息广播管理类
 */
public class HurryManager {
    //应用程序中叫钟广告广播消息
    private static HurryThread mThread = null;
    private static ReceiveAudio ipThread = null;
    private static PlayNoticeThread noticeThread = null;
    private static WaterBarNoticeThread wbnoticeThread = null;

    public static void run() {

    }

    /**
     * @description 启动叫钟信息广播管理模块
     */
    public static void init() {
        free();
        //开启广播电话线程
        ipThread = new ReceiveAudio();
        ipThread.start();
        //开启广播提示音线程(先停掉旧的)
        if (noticeThread != null)
            noticeThread.terminate();
        // The old notice thread is told to terminate before its replacement starts.
        noticeThread = new PlayNoticeThread();
        noticeThread.start();
        startWaterBar();

        if (Util.isNeedHurry()) {
            mThread = new HurryThread();
            // The room number is set before start so the request sent on first connect already
            // carries it.
            mThread.setRoomNo(Util.getDefaultRoomNo());
            mThread.start();
        }
    }

    /**
     * @description 开启水吧广播消息提示音线程: 没有时新开, 暂停时恢复
     */
    private static void startWaterBar() {
        if (!Util.isWaterBar())
            return;
        if (wbnoticeThread == null) {
            wbnoticeThread = new WaterBarNoticeThread();
            wbnoticeThread.start();
        } else {
            wbnoticeThread.doResume();
        }
    }

    /**
     * Creates and starts a notice thread on first use, so callers get one even if init has not run
     * yet.
     */
    public static PlayNoticeThread getPlayNoticeThreadInstance() {
        if (noticeThread == null) {
            noticeThread = new PlayNoticeThread();
            noticeThread.start();
        }
        return noticeThread;
    }

    /**
     * @description 释放叫钟信息广播管理模块
     */
    public static void free() {

        if (mThread != null) {
            mThread.terminate();
            // Resuming after terminate lets a thread held in doSuspend go on to its mTerminated
            // check and end. HurryThread.run enters doSuspend when its room number is empty.
            mThread.doResume();
            mThread = null;
        }
        if (ipThread != null) {
            ipThread.interrupt();
            ipThread = null;
        }
    }

    /**
     * @description 重新加载广告广播模块
     */
    public static void refresh() {
        String strRoomNo = Util.getDefaultRoomNo();
        startWaterBar();
        // Both the hurry setting and a non-empty default room are needed; otherwise the hurry and
        // audio threads are stopped.
        if ((Util.isNeedHurry()) && (!strRoomNo.isEmpty())) {
            init();
        } else {
            free();
        }
    }
}
