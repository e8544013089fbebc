// Stand-in for the room SDK (not available here): raw frame observer; this stand-in hands no raw frames out.
package com.quavero.room;

import com.quavero.media.entity.YSAudioFrame;
import com.quavero.media.entity.YSVideoFrame;

public interface YSMediaFrameObserver {
    boolean onRenderVideoFrame(YSVideoFrame frame, String peerId, int videoType);

    boolean onRenderVideoFrame(YSVideoFrame frame, String peerId, int videoType, String mediaId);

    boolean onCaptureVideoFrame(YSVideoFrame frame, String mediaId);

    boolean onRenderAudioFrame(YSAudioFrame frame, String peerId, int type);

    boolean onCaptureAudioFrame(YSAudioFrame frame, String peerId, int type);
}
