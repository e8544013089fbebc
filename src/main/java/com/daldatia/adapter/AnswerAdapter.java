/*
 * Feeds an option grid from a list of AnswerBean, drawing each one as a TextView whose selected
 * state mirrors the bean's checked flag. A tap toggles the bean in place, updates its cell at once
 * and notifies the CheckBoxCallBack, so callers read the result from the beans. setCheckable only
 * gates taps and keeps the current marks.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.bean.AnswerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Option grid of the answer tool: one letter a cell, any number of them checked. A tap flips the
 * option only while the grid is checkable. getList returns the very list given to setData, since
 * the popups change the same beans through both.
 */
public class AnswerAdapter extends BaseAdapter {

    private Context mContext;
    private List<AnswerBean> mList = new ArrayList<>();
    private boolean isCheckable = true;
    private CheckBoxCallBack mCallBack;

    public AnswerAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<AnswerBean> list) {
        // The list is held, not copied, so the caller's later changes show after the next
        // notifyDataSetChanged.
        mList = list;
        notifyDataSetChanged();
    }

    public List<AnswerBean> getList() {
        return mList;
    }

    public void setCheckable(boolean checkable) {
        isCheckable = checkable;
    }

    public void setCallBack(CheckBoxCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow the order of the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are recycled, so each call resets the text, the selection and the listener. The
        // row layout's root must be a TextView or the cast fails.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.ys_item_answer_option, parent, false));
        final AnswerBean bean = mList.get(position);
        view.setText(bean.getName());
        view.setSelected(bean.isChecked());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blocked tap leaves the bean and the cell untouched and sends no callback.
                if (!isCheckable) return;
                bean.setChecked(!bean.isChecked());
                // Updating only the tapped view avoids a full notifyDataSetChanged for a single
                // cell.
                v.setSelected(bean.isChecked());
                // The callback carries no data, so the receiver reads the beans, for example
                // through getList.
                if (mCallBack != null) mCallBack.checkedChangeCallBack();
            }
        });
        return view;
    }

    public interface CheckBoxCallBack {
        void checkedChangeCallBack();
    }
}
