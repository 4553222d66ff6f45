/*
 * Preloads every announcement clip into a SoundPool and plays one by key, so callers describe
 * speech as lists of string keys. The keys are the digits 0-9, place units, phrase and tone names,
 * and the decimal string of several command codes. Those codes let a Cmd number from a message be
 * played directly.
 */
package com.lorbebex.hurry;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.lorbebex.comm.CommUtil;
import com.lorbebex.zypadturn.R;

import java.util.HashMap;

/**
 * 类名称：PlaySound
 * 类说明：播放声音
 */
public class PlaySound {
    /**
     * Maps each key to the sample ID returned by SoundPool.load; a key missing here is not played.
     */
    private HashMap<String, Integer> mSoundMap = null;
    private SoundPool mSoundPool = null;

    /**
     * @description 构造函数
     *
     * @param context
     */
    public PlaySound(Context context) {
        // Samples play on the music stream.
        mSoundPool = new SoundPool(0, AudioManager.STREAM_MUSIC, 0);
        mSoundMap = new HashMap<String, Integer>();
        // SoundPool.load is asynchronous, so a clip requested right after construction may not be
        // ready yet. Single-digit keys let callers speak any number by splitting it into
        // characters.
        mSoundMap.put("0", mSoundPool.load(context, R.raw.number0, 1));
        mSoundMap.put("1", mSoundPool.load(context, R.raw.number1, 1));
        mSoundMap.put("2", mSoundPool.load(context, R.raw.number2, 1));
        mSoundMap.put("3", mSoundPool.load(context, R.raw.number3, 1));
        mSoundMap.put("4", mSoundPool.load(context, R.raw.number4, 1));
        mSoundMap.put("5", mSoundPool.load(context, R.raw.number5, 1));
        mSoundMap.put("6", mSoundPool.load(context, R.raw.number6, 1));
        mSoundMap.put("7", mSoundPool.load(context, R.raw.number7, 1));
        mSoundMap.put("8", mSoundPool.load(context, R.raw.number8, 1));
        mSoundMap.put("9", mSoundPool.load(context, R.raw.number9, 1));

        // Place-unit keys that HurryThread.transNumToPlay puts after digits.
        mSoundMap.put("hao", mSoundPool.load(context, R.raw.hao, 1));
        mSoundMap.put("shi2", mSoundPool.load(context, R.raw.shi2, 1));
        mSoundMap.put("bai3", mSoundPool.load(context, R.raw.bai3, 1));
        mSoundMap.put("qian1", mSoundPool.load(context, R.raw.qian1, 1));
        mSoundMap.put("wan4", mSoundPool.load(context, R.raw.wan4, 1));

        mSoundMap.put("AfterMinutesTo", mSoundPool.load(context, R.raw.after_minutes_to, 1));
        mSoundMap.put("HaveEnd", mSoundPool.load(context, R.raw.have_end, 1));
        mSoundMap.put("Alarm", mSoundPool.load(context, R.raw.alarm, 1));

        mSoundMap.put("buygoods", mSoundPool.load(context, R.raw.buygoods, 1));
        mSoundMap.put("eegoods", mSoundPool.load(context, R.raw.eegoods, 1));

        mSoundMap.put("fangjian", mSoundPool.load(context, R.raw.fangjian, 1));
        mSoundMap.put("ring", mSoundPool.load(context, R.raw.ring, 1));
        mSoundMap.put("qingkuang", mSoundPool.load(context, R.raw.qingkuang, 1));
        mSoundMap.put("ring2", mSoundPool.load(context, R.raw.ring2, 1));
        mSoundMap.put("notify", mSoundPool.load(context, R.raw.notify, 1));
        mSoundMap.put("ninhao", mSoundPool.load(context, R.raw.ninhao, 1));

        // Command codes are stored as decimal strings so PlayNoticeThread can append
        // String.valueOf of a received Cmd and have it found here.
        mSoundMap.put(String.valueOf(CommUtil.PADCMD_ON_CLOCK), mSoundPool.load(context, R.raw.padcmd_on_clock, 1));
        mSoundMap.put(String.valueOf(CommUtil.PADCMD_OFF_CLOCK), mSoundPool.load(context, R.raw.padcmd_off_clock, 1));
        mSoundMap.put(String.valueOf(CommUtil.PADCMD_ADD_CLOCK), mSoundPool.load(context, R.raw.padcmd_add_clock, 1));
        mSoundMap.put(String.valueOf(CommUtil.PADCMD_BUY_GOODS), mSoundPool.load(context, R.raw.padcmd_buy_goods, 1));
        mSoundMap.put(String.valueOf(CommUtil.PADCMD_CHANGE_TECH), mSoundPool.load(context, R.raw.padcmd_change_tech, 1));
        mSoundMap.put(String.valueOf(CommUtil.PADCMD_EXIT_EXCHANGE_GOODS), mSoundPool.load(context, R.raw.padcmd_ee_goods, 1));
        mSoundMap.put(String.valueOf(CommUtil.PADCMD_CHANGE_ROOM), mSoundPool.load(context, R.raw.padcmd_change_room, 1));
        mSoundMap.put(String.valueOf(CommUtil.PADCMD_EIXT_CLOCK), mSoundPool.load(context, R.raw.padcmd_exit_clock, 1));

    }

    /**
     * @description 播放声音
     *
     * @param name
     *            声音代号
     */
    public void play(String name) {
        // Plays once at full left and right volume, priority 0, no loop, normal rate; names with
        // no loaded sample do nothing.
        if (mSoundMap.get(name) != null)
            mSoundPool.play(mSoundMap.get(name), 1f, 1f, 0, 0, 1);
    }

}
