/*
 * Sends the shared popup's colour picks, kind taps and size-drag ends on to one listener as shape
 * events. The kind is looked up by its row index in ToolsFormType's order. The popup opens with
 * its pointer on the left, the stored shape type's ordinal selected and the bar at the stored
 * shape size.
 */
package com.daldatia.popupwindow;

import android.content.Context;

import com.daldatia.R;
import com.belbezo.common.GlobalToolsType;
import com.belbezo.entity.ToolsFormType;

/**
 * Shape settings: colour, kind of shape and line width. The pointer is on the left, as for the
 * other tools of the bar.
 */
public class ToolsFormPopupWindow extends ToolsPopupWindow {

    /**
     * Null until SetOnToolsListener is called, and every event is dropped while it is null.
     */
    private onToolsFormListener listener;

    public ToolsFormPopupWindow(Context context) {
        super(context, true, context.getResources().getStringArray(R.array.ys_form_types),
                GlobalToolsType.global_formtype.ordinal(), R.string.ys_draw_pen_size, GlobalToolsType.global_formsize);
    }

    public void SetOnToolsListener(onToolsFormListener listener) {
        this.listener = listener;
    }

    @Override
    void selectedColor(int color) {
        if (listener != null) listener.SelectedColor(color);
    }

    @Override
    void selectedType(int index) {
        // Row i maps to ToolsFormType.values()[i], so R.array.ys_form_types must list the shapes
        // in the enum's order and have no more entries than the enum.
        if (listener != null) listener.SelectedForm(ToolsFormType.values()[index]);
    }

    @Override
    void sizeChanged(int size) {
        if (listener != null) listener.SeekBarProgress(size);
    }

    public interface onToolsFormListener {
        void SelectedColor(int color);

        void SelectedForm(ToolsFormType formType);

        void SeekBarProgress(int progress);
    }
}
