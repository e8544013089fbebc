package com.daldatia.utils;

import android.widget.RelativeLayout;

import com.daldatia.view.yswidget.YSVideoView;
import com.yswebrtc.RendererCommon;

import java.util.ArrayList;

/**
 * Lays out the one-to-many tiles that are neither moved nor split in the strip at the top: seven
 * slots of (screenWidth - 64) / 7 at the video ratio, 8 px apart and 8 px from the top, the teacher
 * first and the others by peer id (the strip itself is printHeight + 16 high). It also undoes what
 * the split (VideoTtemLayoutUtils), the grid (OneToManyFreeLayoutUtil) and zooming left on a tile.
 */
public class OnetoManyLayoutUtil {

    private static final int DIVIDER = 8;

    private static OnetoManyLayoutUtil Instance;

    public static synchronized OnetoManyLayoutUtil getInstance() {
        if (Instance == null) {
            Instance = new OnetoManyLayoutUtil();
        }
        return Instance;
    }

    public void routineDoLayout(ArrayList<YSVideoView> videoItems, int screenWidth, int wid_ratio, int hid_ratio) {
        int width = (screenWidth - DIVIDER * 8) / 7;
        int height = width * hid_ratio / wid_ratio;
        OneToManyFreeLayoutUtil.sortPlayingList(videoItems);
        for (int i = 0; i < videoItems.size(); i++) {
            YSVideoView v = videoItems.get(i);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
            lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.removeRule(RelativeLayout.CENTER_IN_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.width = width;
            lp.height = height;
            lp.topMargin = DIVIDER;
            lp.leftMargin = DIVIDER + (width + DIVIDER) * i;
            v.setLayoutParams(lp);
            v.setScaleX(1);
            v.setScaleY(1);
            v.setFreeVideo(false);
            v.setVideoScaleToLarge(false);
            v.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        }
    }
}
