/*
 * Handles phone-state broadcasts by reading the current call state from TelephonyManager and
 * switching audio on the YSRoomInterface singleton. Ringing and off-hook both make the same three
 * calls: sending own voice off, enableOtherAudio true and all streams muted. Idle reverses them
 * and turns on the loudspeaker. The state is taken from getCallState() when the broadcast arrives,
 * not from the intent's extras.
 */
package com.daldatia.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;

/**
 * @Description 接收广播
 */
public class BroadcastReceiverMgr extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the phone-state action is handled; any other action is ignored.
        if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) { // 电话状态变化
            doReceivePhone(context, intent);
        }
    }

    /**
     * @Description 电话相关处理
     */
    public void doReceivePhone(Context context, Intent intent) {
        String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
        // The call state is queried from the system service at the moment of receipt rather than
        // read from the intent, so each broadcast acts on the latest state.
        int state = telephonyManager.getCallState();
        AudioManager mAudioMgr = (AudioManager) context.getSystemService(Service.AUDIO_SERVICE);

        // There is no default branch, so any other state value leaves the room audio unchanged.
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:// 电话拨入状态
                // 关闭声音
                YSRoomInterface.getInstance().enableSendMyVoice(false);
                YSRoomInterface.getInstance().enableOtherAudio(true);
                YSRoomInterface.getInstance().setMuteAllStream(true);
                mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);//获取声音最大值
                mAudioMgr.getStreamVolume(AudioManager.STREAM_VOICE_CALL);//获取声音当前值
                break;
            // Own voice is turned back on only when the local user exists and its publishState is
            // audio-only or both. A user who was not publishing audio before the call therefore
            // stays silent. The other three calls run in every case.
            case TelephonyManager.CALL_STATE_IDLE:// 电话挂断状态

                //打开声音
                if (YSRoomInterface.getInstance().getMySelf() != null && (YSRoomInterface.getInstance().getMySelf().publishState == RoomUser.PUBLISH_STATE_AUDIOONLY
                        || YSRoomInterface.getInstance().getMySelf().publishState == RoomUser.PUBLISH_STATE_BOTH)) {
                    YSRoomInterface.getInstance().enableSendMyVoice(true);
                }
                YSRoomInterface.getInstance().enableOtherAudio(false);
                YSRoomInterface.getInstance().setMuteAllStream(false);
                //打开扬声器
                YSRoomInterface.getInstance().useLoudSpeaker(true);
                mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);//获取声音最大值
                mAudioMgr.getStreamVolume(AudioManager.STREAM_VOICE_CALL);//获取声音当前值
                break;
            // Off-hook repeats the ringing branch, so answering a call mutes the room too. So does
            // an outgoing call, which goes straight to off-hook without ringing.
            case TelephonyManager.CALL_STATE_OFFHOOK:// 电话接听状态
                mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);//获取声音最大值
                mAudioMgr.getStreamVolume(AudioManager.STREAM_VOICE_CALL);//获取声音当前值
                //关闭声音
                YSRoomInterface.getInstance().enableSendMyVoice(false);
                YSRoomInterface.getInstance().enableOtherAudio(true);
                YSRoomInterface.getInstance().setMuteAllStream(true);
                break;
        }
    }
}
