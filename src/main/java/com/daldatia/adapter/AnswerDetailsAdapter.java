/*
 * Fills a ListView with one row per student answer, showing the nickname, time and answer from the
 * bean at each position. The adapter owns its list: setData replaces the contents, clear empties
 * them, and both then notify so the list redraws. getCount, getItem and getView all read that same
 * list, so a position handed to them always indexes the current contents.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.bean.AnswerDetailsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the answer tool's details: name, time and answer. setData keeps a copy, because the
 * popup refills its own list on a worker thread.
 */
public class AnswerDetailsAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The reference never changes; only the contents are replaced, so the list stays the adapter's
     * own whatever the caller later does with the list it passed in.
     */
    private final List<AnswerDetailsBean> mList = new ArrayList<>();

    public AnswerDetailsAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<AnswerDetailsBean> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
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
        // The position doubles as the id, so ids are not stable across a setData call that
        // reorders or replaces rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already carries the ys_item_answer_details layout, so only a null
        // one is inflated; passing false leaves attaching the new row to the ListView itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.ys_item_answer_details, parent, false);
        AnswerDetailsBean bean = mList.get(position);
        ((TextView) view.findViewById(R.id.ys_answer_details_name)).setText(bean.getNickname());
        ((TextView) view.findViewById(R.id.ys_answer_details_time)).setText(bean.getTime());
        ((TextView) view.findViewById(R.id.ys_answer_details_answer)).setText(bean.getAnswer());
        return view;
    }
}
