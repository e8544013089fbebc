/*
 * Resizes every video view in the list to the width and height set in wbContainer's layout params.
 * Each view is anchored to its parent's bottom, centred horizontally, and scaled with aspect fit.
 */
package com.daldatia.utils;

import android.widget.RelativeLayout;

import com.daldatia.view.yswidget.YSVideoView;
import com.yswebrtc.RendererCommon;

import java.util.ArrayList;

public class VideoTtemLayoutUtils {

    private static final String TAG = VideoTtemLayoutUtils.class.getSimpleName();

    public static void screenLessThree(ArrayList<YSVideoView> videoList, RelativeLayout wbContainer) {

        for (int i = 0; i < videoList.size(); i++) {
            YSVideoView videoView = videoList.get(i);
            // The cast requires each video view to sit directly inside a RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView
                    .getLayoutParams();
            // The container's layout-param values are copied as they stand, so if they hold
            // MATCH_PARENT or WRAP_CONTENT, those flags are applied rather than pixel sizes.
            int width = wbContainer.getLayoutParams().width;
            int height = wbContainer.getLayoutParams().height;
            videoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            // ALIGN_PARENT_TOP is removed because keeping it together with ALIGN_PARENT_BOTTOM
            // would stretch the view between both edges.
            lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.leftMargin = 0;
            lp.rightMargin = 0;
            lp.width = width;
            lp.height = height;
            videoView.setLayoutParams(lp);
        }
    }
}
