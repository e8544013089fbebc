package com.daldatia.popupwindow;

import android.content.Context;

import com.daldatia.R;
import com.belbezo.common.GlobalToolsType;
import com.belbezo.entity.ToolsPenType;

/**
 * Pen settings: colour, kind of pen and line width.
 */
public class ToolsPenPopupWindow extends ToolsPopupWindow {

    private onToolsPenListener listener;

    /**
     * @param isLeft        pointer on the left (popup right of the button), else below it
     * @param isShowPenType whether the kinds of pen are offered
     * @param penType       the kind shown as chosen, counted from 1 in ToolsPenType's order
     */
    public ToolsPenPopupWindow(Context context, boolean isLeft, boolean isShowPenType, int penType) {
        super(context, isLeft, isShowPenType ? context.getResources().getStringArray(R.array.ys_pen_types) : new String[0],
                penType - 1, R.string.ys_draw_pen_size, GlobalToolsType.global_pensize);
    }

    public void SetOnToolsListener(onToolsPenListener listener) {
        this.listener = listener;
    }

    @Override
    void selectedColor(int color) {
        if (listener != null) listener.SelectedColor(color);
    }

    @Override
    void selectedType(int index) {
        if (listener != null) listener.SelectedPen(ToolsPenType.values()[index]);
    }

    @Override
    void sizeChanged(int size) {
        if (listener != null) listener.SeekBarProgress(size);
    }

    public interface onToolsPenListener {
        void SelectedColor(int color);

        void SelectedPen(ToolsPenType toolpenType);

        void SeekBarProgress(int progress);
    }
}
