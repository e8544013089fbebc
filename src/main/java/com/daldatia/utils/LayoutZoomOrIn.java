/*
 * Sizes and places a YSVideoView inside a RelativeLayout parent, either by rewriting its layout
 * params or by setting its scale properties. The zoom methods take the target size as the ratio
 * arguments times a scale, cap that scale so the height fits below TopMargin, and mark the view as
 * large above scale 3. All methods read the current view and parent geometry, so they need a
 * completed layout pass.
 */
package com.daldatia.utils;

import android.widget.RelativeLayout;

import com.daldatia.view.yswidget.YSVideoView;
import com.yswebrtc.RendererCommon;

public class LayoutZoomOrIn {

    /**
     * @param scale          缩放程度
     * @param TopMargin      距顶部的范围
     * @param relativeLayout 父布局
     * @param wid_ratio      宽度比例
     * @param hid_ratio      高度比例
     */
    public static void zoomMsgMouldVideoItem(YSVideoView v, double scale, int TopMargin, RelativeLayout relativeLayout,
                                             int wid_ratio, int hid_ratio) {
        int v_left = v.getLeft();
        int v_top = v.getTop();

        int view_width = v.getWidth();
        int view_height = v.getHeight();

        int view_rightMargin = relativeLayout.getWidth() - v.getRight();
        int view_buttomMargin = relativeLayout.getHeight() - v.getBottom();


        // The large flag follows the requested scale, before the clamp below.
        if (scale > 3.0) {
            v.setVideoScaleToLarge(true);
        } else {
            v.setVideoScaleToLarge(false);
        }


        // Clamp so the height fits under TopMargin. Example: parent height 1000, TopMargin 100,
        // hid_ratio 3, scale 400 gives 1200 >= 900, so scale becomes 300 and height 900.
        if (hid_ratio * scale >= (relativeLayout.getHeight() - TopMargin)) {
            scale = ((double) (relativeLayout.getHeight() - TopMargin)) / hid_ratio;
        }

        double width = wid_ratio * scale;
        double height = hid_ratio * scale;

        double v_width_delta = width - view_width;
        double v_height_delta = height - view_height;

        // Growing: shift left and up by half the growth to keep the centre, pinning at the left
        // edge or at TopMargin when room runs out.
        if (v_width_delta > 0 || v_height_delta > 0) {

            if (v_left > (v_width_delta / 2)) {
                v_left = (int) (v_left - v_width_delta / 2);
            } else {
                v_left = 0;
            }

            // If the right margin cannot take half the growth, shift left by another half, so a
            // view at the right edge moves by the full width change.
            if (view_rightMargin > (v_width_delta / 2)) {

            } else {
                v_left = (int) (v_left - v_width_delta / 2);
            }


            // This compares against the whole height delta plus TopMargin. Example: delta 100,
            // TopMargin 50, v_top 120: 120 > 150 fails, so v_top becomes 50.
            if (v_top > v_height_delta + TopMargin) {
                v_top = (int) (v_top - v_height_delta / 2);
            } else {
                v_top = TopMargin;
            }

            if (view_buttomMargin > (v_height_delta / 2)) {

            } else {
                if (v_top != TopMargin) {
                    v_top = (int) (v_top - v_height_delta / 2);
                }
            }


        } else {

            // Shrinking: the deltas are negative, so subtracting half moves the view right and
            // down to keep its centre. A view flush with the right or bottom edge moves a further
            // half.
            if (v_left != 0) {
                v_left = (int) (v_left - v_width_delta / 2);
            }

            if (view_rightMargin == 0) {
                v_left = (int) (v_left - v_width_delta / 2);
            }

            if (v_top != (TopMargin + Math.abs(v_height_delta))) {
                v_top = (int) (v_top - v_height_delta / 2);
            }

            if (view_buttomMargin == 0) {
                v_top = (int) (v_top - v_height_delta / 2);
            }
        }


        RelativeLayout.LayoutParams layoutParamsModule = (RelativeLayout.LayoutParams) v.getLayoutParams();

        layoutParamsModule.leftMargin = v_left;
        layoutParamsModule.topMargin = v_top;

        layoutParamsModule.width = (int) width;
        layoutParamsModule.height = (int) height;

        v.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        v.setLayoutParams(layoutParamsModule);
    }

    public static void zoomVideoViewWithScale(YSVideoView v, float scale, int TopMargin, int bttomMargin,
                                              RelativeLayout relativeLayout, int wid_ratio, int hid_ratio) {
        if (v.getWidth() * scale < wid_ratio) {
            return;
        }

        if (v.getHeight() * scale < hid_ratio) {
            return;
        }

        // The view's current scale, not the new one, estimates its size for the edge checks.
        int view_width_new = (int) (v.getScaleX() * wid_ratio);
        int view_height_new = (int) (v.getScaleY() * hid_ratio);

        if (scale > 3.0F) {
            v.setVideoScaleToLarge(true);
        } else {
            v.setVideoScaleToLarge(false);
        }

        if (hid_ratio * scale >= (relativeLayout.getHeight() - TopMargin)) {
            scale = ((float) (relativeLayout.getHeight() - TopMargin)) / hid_ratio;
        }

        int[] location = new int[2];
        v.getLocationInWindow(location);

        int v_left = location[0];
        int v_top = location[1] - bttomMargin - TopMargin;

        int view_rightMargin = relativeLayout.getWidth() - v_left - view_width_new;
        int view_buttomMargin = relativeLayout.getHeight() - v_top - view_height_new;


        // The new scale is applied only if the view stays strictly inside the parent on all four
        // sides.
        if (v_left > 0
                && v_top > 0
                && view_rightMargin > 0
                && view_buttomMargin > 0
                ) {
            v.setScaleX(scale);
            v.setScaleY(scale);
        }

    }


    public static void layoutVideo(YSVideoView v, int X, int Y) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        layoutParams.topMargin = Y;
        layoutParams.leftMargin = X;
        layoutParams.bottomMargin = 0;
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        v.setLayoutParams(layoutParams);
    }

    /**
     * scaleX and scaleY are fractions of the free space. Example: parent 1000 wide, params width
     * 200, scaleX 0.5 gives leftMargin 400. The params width and height are taken as the view's
     * size.
     */
    public static void layoutMouldVideo(YSVideoView v, float scaleX, float scaleY,
                                        int TopMargin, RelativeLayout relativeLayout) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();

        layoutParams.topMargin = TopMargin + (int) ((relativeLayout.getHeight()
                - TopMargin - layoutParams.height) * scaleY);
        layoutParams.leftMargin = (int) ((relativeLayout.getWidth()
                - layoutParams.width) * scaleX);

        v.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        v.setLayoutParams(layoutParams);
    }
}
