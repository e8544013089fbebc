/*
 * Builds the whole popup once, in the constructor, and hands user actions to three hooks: a
 * palette pick goes to selectedColor, a tap on a kind goes to selectedType, and the end of a size
 * drag goes to sizeChanged. The content is measured as soon as it is built, so showPopPen can use
 * its height before the window has ever been laid out. dismisspop closes the window only while it
 * is showing, so calling it twice does no harm.
 */
package com.daldatia.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.view.yswidget.ColorSelectorView;

/**
 * What the pen, text and shape popups of the whiteboard tool bar share: a palette, an optional
 * row of kinds and a size bar (0-100, reported when the drag ends), shown beside the tool button.
 */
abstract class ToolsPopupWindow {

    public ColorSelectorView colorSelectorView;

    private PopupWindow popupWindow;
    private LinearLayout mTypes;

    ToolsPopupWindow(Context context, boolean isLeft, String[] typeNames, int selectedType, int sizeLabel, int size) {
        View view = LayoutInflater.from(context).inflate(R.layout.ys_tools_popup, null, false);
        // Only the pointer that isLeft chooses is made visible.
        view.findViewById(isLeft ? R.id.ys_tools_pointer_left : R.id.ys_tools_pointer_bottom).setVisibility(View.VISIBLE);
        colorSelectorView = view.findViewById(R.id.ys_tools_colors);
        colorSelectorView.setOnColorSelectedListener(new ColorSelectorView.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                selectedColor(color);
            }
        });
        mTypes = view.findViewById(R.id.ys_tools_types);
        // With an empty typeNames the row stays empty. If selectedType is -1 or past the end, no
        // kind starts selected; the pen popup passes -1 when its penType is 0.
        for (int i = 0; i < typeNames.length; i++) {
            // Copied into a final local so each click listener keeps its own row position.
            final int index = i;
            TextView type = (TextView) LayoutInflater.from(context).inflate(R.layout.ys_item_tools_type, mTypes, false);
            type.setText(typeNames[i]);
            type.setSelected(i == selectedType);
            type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every other row first, so exactly one kind shows as selected before
                    // it is reported.
                    for (int j = 0; j < mTypes.getChildCount(); j++) {
                        mTypes.getChildAt(j).setSelected(j == index);
                    }
                    selectedType(index);
                }
            });
            mTypes.addView(type);
        }
        ((TextView) view.findViewById(R.id.ys_tools_size_label)).setText(sizeLabel);
        SeekBar seekBar = view.findViewById(R.id.ys_tools_size);
        // The progress is set before the listener is attached, so this starting value is never
        // reported back.
        seekBar.setProgress(size);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the value at the end of a drag is passed on; positions reached during the
                // drag cause no calls.
                sizeChanged(seekBar.getProgress());
            }
        });
        // An unspecified measure gives getMeasuredHeight a value for showPopPen to use before the
        // popup is shown.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        // The transparent background, together with the outside-touchable and focusable flags,
        // lets a tap outside the popup or the back key close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
    }

    abstract void selectedColor(int color);

    /**
     * An empty default, so a popup without kinds does not need to override it.
     */
    void selectedType(int index) {
    }

    abstract void sizeChanged(int size);

    /** Opens at the button's right edge, centred on it vertically. */
    public void showPopPen(View view) {
        int height = popupWindow.getContentView().getMeasuredHeight();
        // showAsDropDown anchors at the button's bottom-left corner. Example: for a 40 px button
        // and a 200 px popup, yoff = -100 - 20 = -120, so the popup's top sits 80 px above the
        // button's top and its centre lines up with the button's centre.
        popupWindow.showAsDropDown(view, view.getWidth(), -height / 2 - view.getHeight() / 2);
    }

    public void dismisspop() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
