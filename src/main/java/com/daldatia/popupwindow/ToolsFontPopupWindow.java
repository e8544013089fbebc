package com.daldatia.popupwindow;

import android.content.Context;

import com.daldatia.R;
import com.belbezo.common.GlobalToolsType;

/**
 * Text settings: colour and size.
 */
public class ToolsFontPopupWindow extends ToolsPopupWindow {

    private onToolsPenListener listener;

    /**
     * @param isLeft pointer on the left (popup right of the button), else below it
     */
    public ToolsFontPopupWindow(Context context, boolean isLeft) {
        super(context, isLeft, new String[0], -1, R.string.ys_draw_font_size, GlobalToolsType.global_fontsize);
    }

    public void SetOnToolsListener(onToolsPenListener listener) {
        this.listener = listener;
    }

    @Override
    void selectedColor(int color) {
        if (listener != null) listener.SelectedColor(color);
    }

    @Override
    void sizeChanged(int size) {
        if (listener != null) listener.SeekBarProgress(size);
    }

    public interface onToolsPenListener {
        void SelectedColor(int color);

        void SeekBarProgress(int progress);
    }
}
