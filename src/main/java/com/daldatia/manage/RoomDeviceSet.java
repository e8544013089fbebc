package com.daldatia.manage;

import android.content.Context;
import android.media.AudioManager;

/**
 * Audio routing of the class screens.
 */
public class RoomDeviceSet {

    /**
     * Turns the loudspeaker off, so the room's sound goes to the earpiece or a headset.
     */
    public static void closeSpeaker(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(false);
        }
    }
}
