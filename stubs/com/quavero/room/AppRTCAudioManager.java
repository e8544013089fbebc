// Stand-in for the room SDK (not available here): audio device manager; this host has no audio devices.
package com.quavero.room;

import java.util.Collections;
import java.util.Set;

public class AppRTCAudioManager {
    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE }

    public Set<AudioDevice> getAudioDevices() {
        return Collections.emptySet();
    }
}
