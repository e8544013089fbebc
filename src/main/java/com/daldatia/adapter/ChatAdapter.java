/*
 * Binds each private chat target to a CheckedTextView row whose check mark mirrors the bean's
 * selected flag. The list is kept by reference, not copied, so selection changes made here are
 * seen by whoever owns the list. A tap marks the tapped bean selected and every other bean
 * unselected, redraws all rows, then reports the bean's id and name to the listener when one is
 * set.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.daldatia.R;
import com.daldatia.bean.ChatBean;

import java.util.List;

/** The private chat targets, one of them chosen: a tap moves the check mark to a row and tells the listener. */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * Shared with the caller: the click handler flips the beans' selected flags in place.
     */
    private final List<ChatBean> mList;
    private OnItemClickListener mListener;

    public ChatAdapter(Context context, List<ChatBean> list) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ChatBean bean = mList.get(position);
        holder.mName.setText(bean.getName());
        holder.mName.setChecked(bean.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is by identity, so only the tapped bean object becomes selected
                // and every other one is cleared in the same pass.
                for (ChatBean b : mList) {
                    b.setSelected(b == bean);
                }
                // The whole list is refreshed because the row that held the check mark before may
                // be anywhere in the list, not just at this position.
                notifyDataSetChanged();
                // The listener is optional; without one the tap still moves the check mark.
                if (mListener != null) {
                    mListener.setSelected(bean.getId(), bean.getName());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final CheckedTextView mName;

        ViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.chat_user_name);
        }
    }

    public interface OnItemClickListener {
        void setSelected(String id, String name);
    }
}
