/*
 * Shows the chosen text of a list and, on a tap, lists every item in a modal popup anchored below
 * it. Picking a row shows its text, closes the popup and reports the position to the listener.
 * setData must run before the first pick, since a pick reads the stored list.
 */
package com.zenlanex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.List;

/** Shows the chosen item; a tap lists the items to choose from. */
public class MySpinner extends TextView {
    private final ListPopupWindow mPopup;
    private List<String> mData;
    private OnItemSelectedListener mListener;

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPopup = new ListPopupWindow(context);
        mPopup.setAnchorView(this);
        mPopup.setModal(true);
        mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup's adapter was built from this same list, so the position indexes the
                // row that was tapped.
                setText(mData.get(position));
                mPopup.dismiss();
                if (mListener != null) {
                    mListener.onItemSelected(position);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopup.show();
            }
        });
    }

    /** The items; the first one is shown. */
    public void setData(List<String> data) {
        mData = data;
        mPopup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, data));
        // An empty list clears the shown text instead of reading a first item.
        setText(data.isEmpty() ? "" : data.get(0));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
