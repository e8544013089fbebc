/*
 * Plays short sound effects from raw resources through one shared SoundPool: a trophy tone, plus
 * camera, microphone, speaker, success and failure check prompts chosen by system language.
 * initTroPhySound and initCheckPermissionSound preload the resources and record each sound id
 * under a name in mPositionData. The play methods look that name up and keep the resulting stream
 * id in mPlayPositionData, so unPlayAllPermissionCheckAudio can stop earlier prompts before a new
 * one starts. Until an init method has set a resource id, its play method does nothing.
 * resetInstance releases the pool and drops the singleton.
 */
package com.daldatia.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.daldatia.R;
import com.belbezo.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class SoundPlayUtils {

    private static SoundPlayUtils instance = null;
    /**
     * The pool is static, so every instance shares it. resetInstance releases it, and play or the
     * init methods rebuild it on demand.
     */
    private static SoundPool mSoundPlayer = null;
    /**
     * Maps a sound name to the sound id returned by SoundPool.load.
     */
    private Map<String,Integer> mPositionData = new HashMap<>();
    /**
     * Maps a sound name to the stream id from its latest play call, overwritten on each play. It
     * is used only to stop streams.
     */
    private Map<String,Integer> mPlayPositionData = new HashMap<>();

    //音效
    //麦克风资源
    private int mMicResId = -1;
    //摄像头资源
    private int mCameraResId = -1;
    //扬声器资源
    private int mSpeakerRedId = -1;
    //测试成功
    private int mSuccessResId = -1;
    //测试失败
    private int mFailedRedId = -1;
    //奖杯SFX
    private int mTrophyTonesResId = -1;

    /**
     * Lazily creates the singleton, and synchronized ensures that concurrent first calls build
     * only one instance. The constructor is public, so other instances can still be made, and they
     * share the static pool.
     */
    public static synchronized SoundPlayUtils getInstance() {
        if(instance == null) {
            instance = new SoundPlayUtils();
        }
        return instance;
    }

    public SoundPlayUtils() {
        init();
    }

    /**
     * Releases the shared pool and clears the singleton, so the next getInstance builds a new
     * object. All resource ids return to -1, so sounds stay silent until an init method runs
     * again.
     */
    public void resetInstance() {
        if(mSoundPlayer != null) {
            mSoundPlayer.release();
            mSoundPlayer = null;
        }

        if(instance != null) {
            instance = null;
        }

        mPositionData.clear();
        mPlayPositionData.clear();

        mMicResId = -1;
        mCameraResId = -1;
        mSpeakerRedId = -1;
        mSuccessResId = -1;
        mFailedRedId = -1;
        mTrophyTonesResId = -1;
    }

    public void init() {
        // On API 21 and later the pool is built through SoundPool.Builder with music-stream
        // attributes; older versions use the constructor. Either way, up to 10 streams can play at
        // once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            SoundPool.Builder builder=new SoundPool.Builder();
            //传入音频数量
            builder.setMaxStreams(10);
            //AudioAttributes对象封装音频各种属性
            AudioAttributes.Builder attrBuilder=new AudioAttributes.Builder();
            //设置音频流的合适属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            mSoundPlayer=builder.build();
        }else {
            /**
             * 第一个参数：int maxStreams：SoundPool对象的最大并发流数
             * 第二个参数：int streamType：AudioManager中描述的音频流类型
             *第三个参数：int srcQuality：采样率转换器的质量。 目前没有效果。 使用0作为默认值。
             */
            mSoundPlayer = new SoundPool(10, AudioManager.STREAM_MUSIC,0);
        }

    }

    /**
     * Plays the preloaded sound stored under fileName, or has loadAndPlay load resId when none was
     * stored. The play arguments mean full left and right volume, priority 0, no looping and
     * normal rate.
     */
    private void play(Context context,String fileName,int resId) {
        if (resId == -1) {
            return;
        }
        if (mSoundPlayer == null) {
            init();
        }
        if (mPositionData.size() > 0 && mPositionData.containsKey(fileName)) {
            Integer position = mPositionData.get(fileName);
            if (position != null) {
                int playId = mSoundPlayer.play(position,1,1,0,0,1);
                mPlayPositionData.put(fileName,playId);
            } else {
                loadAndPlay(context,fileName,resId);
            }
        } else {
            loadAndPlay(context,fileName,resId);
        }
    }

    /**
     * Stops the last stream recorded for fileName. Names that were never played are ignored.
     */
    private void unplay(String fileName) {
        if (mSoundPlayer == null) {
            return;
        }
        if (mPlayPositionData.size() > 0 && mPlayPositionData.containsKey(fileName)) {
            Integer streamID = mPlayPositionData.get(fileName);
            if (streamID != null) {
                mSoundPlayer.stop(streamID);
            }
        }
    }

    /**
     * Loads resId and plays the returned sound id right away. The new sound id is not kept in
     * mPositionData; only the stream id is recorded, for stopping.
     */
    private void loadAndPlay(Context context,String fileName,int resId) {
        if (resId == -1) {
            return;
        }
        int loadId = mSoundPlayer.load(context,resId,1);
        int playId = mSoundPlayer.play(loadId,1,1, 0, 0, 1);
        mPlayPositionData.put(fileName, playId);
    }

    public void playTrophyAudio(Context context) {
        play(context,"ys_trophy_tones",mTrophyTonesResId);
    }

    /**
     * Each check prompt first stops any check prompt still playing, so prompts don't overlap. The
     * trophy tone is left alone.
     */
    public void playCameraCheckAudio(Context context) {
        unPlayAllPermissionCheckAudio();
        play(context,"ys_camera_check",mCameraResId);
    }

    public void playMicCheckAudio(Context context) {
        unPlayAllPermissionCheckAudio();
        play(context,"ys_mic_check",mMicResId);
    }

    public void playSpeakerCheckAudio(Context context) {
        unPlayAllPermissionCheckAudio();
        play(context,"ys_speaker_check",mSpeakerRedId);
    }

    public void playSuccessAudio(Context context) {
        unPlayAllPermissionCheckAudio();
        play(context,"ys_success_check",mSuccessResId);
    }

    public void playFailedAudio(Context context) {
        unPlayAllPermissionCheckAudio();
        play(context,"ys_failed_check",mFailedRedId);
    }

    /**
     * Matches names ending in _check, which covers the five check prompts but not ys_trophy_tones.
     * Stream ids stay in the map after they are stopped.
     */
    public void unPlayAllPermissionCheckAudio() {
        for (String key : mPlayPositionData.keySet()) {
            if (key.endsWith("_check")) {
                unplay(key);
            }
        }
    }

    /**
     * Setting the resource id is what enables playTrophyAudio. Preloading under the same name lets
     * play reuse the loaded sound instead of loading it again.
     */
    public void initTroPhySound(Context context) {
        if (mSoundPlayer == null) {
            init();
        }
        mTrophyTonesResId = R.raw.ys_trophy_tones;
        int loadId = mSoundPlayer.load(context,mTrophyTonesResId,1);
        mPositionData.put("ys_trophy_tones",loadId);
    }

    public void initCheckPermissionSound(Context context) {
        if(mSoundPlayer == null) {
            init();
        }
        String language = Tools.getSystemLanguage();
        // Language codes "tw" and "ch" pick the _cn resources; every other value picks the _en
        // ones.
        boolean useChinese = (language.equals("tw") || language.equals("ch"));
        mCameraResId = useChinese ? R.raw.ys_camera_check_cn : R.raw.ys_camera_check_en;
        mMicResId = useChinese ? R.raw.ys_mic_check_cn : R.raw.ys_mic_check_en;
        mSpeakerRedId = useChinese ? R.raw.ys_speaker_check_cn : R.raw.ys_speaker_check_en;
        mSuccessResId = useChinese ? R.raw.ys_success_check_cn : R.raw.ys_success_check_en;
        mFailedRedId = useChinese ? R.raw.ys_failed_check_cn : R.raw.ys_failed_check_en;

        //音效
        int loadId = mSoundPlayer.load(context,mCameraResId,1);
        // Each prompt is loaded once and stored under the fixed name that its play method looks
        // up, so these keys must match the names passed to play.
        mPositionData.put("ys_camera_check",loadId);
        int loadId1 = mSoundPlayer.load(context,mMicResId,1);
        mPositionData.put("ys_mic_check",loadId1);
        int loadId2 = mSoundPlayer.load(context,mSpeakerRedId,1);
        mPositionData.put("ys_speaker_check",loadId2);
        int loadId3 = mSoundPlayer.load(context,mSuccessResId,1);
        mPositionData.put("ys_success_check",loadId3);
        int loadId4 = mSoundPlayer.load(context,mFailedRedId,1);
        mPositionData.put("ys_failed_check",loadId4);
    }

}
