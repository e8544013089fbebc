package com.belbezo.common;

import android.content.Context;

/**
 * A drawing layer over a shared video. Its strokes are those of the board "VideoWhiteboard"; it
 * draws with the tool chosen on the tool bar (GlobalToolsType) while it has the focus.
 */
public class VideoPaint extends PaintPad {

    public VideoPaint(Context context) {
        super(context);
    }

    /**
     * The board is width x height; mode 3, the one the screens use, is a board of exactly that
     * size.
     */
    public void setPadSizeAndMode(int width, int height, int boardSizeMode) {
        setDrawSize(width, height);
    }

    public void requestParentFocus(boolean focus) {
        if (focus) {
            setToolsType(GlobalToolsType.global_type);
            setmToolsPenColor(GlobalToolsType.global_pencolor);
            setmToolsPenType(GlobalToolsType.global_pentype);
            setmToolsPenProgress(GlobalToolsType.global_pensize);
            setmToolsFontColor(GlobalToolsType.global_fontcolor);
            setmToolsFontSize(GlobalToolsType.global_fontsize);
            setmToolsFormColor(GlobalToolsType.global_formcolor);
            setmToolsFormType(GlobalToolsType.global_formtype);
            setmToolsFormWidth(GlobalToolsType.global_formsize);
            setmToolsEraserWidth(GlobalToolsType.global_erasersize);
        }
        setHideDraw(!focus);
    }

    /** Forgets the video board's strokes here. */
    public void clearPab() {
        padMgr.forgetPage(pageKey());
    }

    @Override
    protected String pageKey() {
        return "VideoWhiteboard";
    }
}
