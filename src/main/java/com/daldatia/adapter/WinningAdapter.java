/*
 * Lists lucky-draw winners, building each row in code rather than from a layout. A row is a
 * LinearLayout with a weighted name TextView first and an end-aligned time TextView second.
 * getView reuses a recycled row as it is and relies on that child order to find the two texts.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldatia.R;

import java.util.List;

/** The winners of a lucky draw, one name a row; the first row also shows when the draw ended. */
public class WinningAdapter extends BaseAdapter {
    private final List<String> mNames;
    private final String mEndTime;
    private final Context mContext;

    public WinningAdapter(List<String> names, String endTime, Context context) {
        mNames = names;
        mEndTime = endTime;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mNames.size();
    }

    @Override
    public Object getItem(int position) {
        return mNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because every row this adapter hands out is the LinearLayout built below.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(mContext);
            int padding = mContext.getResources().getDimensionPixelSize(R.dimen.dp_6);
            row.setPadding(padding, padding, padding, padding);
            TextView name = new TextView(mContext);
            name.setTextColor(0xFF333333);
            // Width 0 with weight 1 lets the name take all the width the time text leaves free.
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView time = new TextView(mContext);
            time.setTextColor(0xFF888888);
            time.setGravity(Gravity.END);
            row.addView(time);
        }
        ((TextView) row.getChildAt(0)).setText(mNames.get(position));
        ((TextView) row.getChildAt(1)).setText(position == 0 ? mEndTime : "");
        return row;
    }
}
