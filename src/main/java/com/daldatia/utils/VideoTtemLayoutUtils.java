package com.daldatia.utils;

import android.widget.RelativeLayout;

import com.daldatia.view.yswidget.YSVideoView;
import com.yswebrtc.RendererCommon;

import java.util.ArrayList;

public class VideoTtemLayoutUtils {

    private static final String TAG = VideoTtemLayoutUtils.class.getSimpleName();

    public static void screenLessThree(ArrayList<YSVideoView> videoList, RelativeLayout fealRootView) {

        for (int i = 0; i < videoList.size(); i++) {
            YSVideoView visableViews = videoList.get(i);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) visableViews
                    .getLayoutParams();
            int width = fealRootView.getLayoutParams().width;
            int height = fealRootView.getLayoutParams().height;
            visableViews.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.leftMargin = 0;
            lp.rightMargin = 0;
            lp.width = width;
            lp.height = height;
            visableViews.setLayoutParams(lp);
        }
    }
}
