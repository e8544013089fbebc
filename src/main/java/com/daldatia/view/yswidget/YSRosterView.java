/*
 * Shows the room's member list in a vertical RecyclerView under a title that gives the member
 * count. On construction it inflates its layout, reads the member list from the RoomSession
 * singleton and builds one RosterAdapter. refreshList later re-reads that list, hands it to the
 * same adapter and redraws, so the title count and the rows follow the session.
 */
package com.daldatia.view.yswidget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.adapter.RosterAdapter;
import com.daldatia.manage.RoomSession;

import java.util.ArrayList;

/**
 * 名    称：花名册
 */
public class YSRosterView extends LinearLayout {

    private Context mContext;
    private RecyclerView mRecyclerViewRoster;
    private LinearLayoutManager linearLayoutManager;
    private TextView mTvRoster;
    private RosterAdapter mAdapter;

    public YSRosterView(Context context) {
        this(context,null);
    }

    /**
     * The one-argument constructor also passes through here, so both of these paths set vertical
     * orientation after the three-argument constructor has already inflated the layout.
     */
    public YSRosterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
        setOrientation(LinearLayout.VERTICAL);
    }

    public YSRosterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView(){
        LayoutInflater.from(mContext).inflate(R.layout.ys_layout_roster, this, true);
        mRecyclerViewRoster = this.findViewById(R.id.lv_roster);
        mTvRoster = this.findViewById(R.id.tv_roster);
        linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerViewRoster.setLayoutManager(linearLayoutManager);

        // The list is read before the adapter exists, and the title shows its size: with 5 members
        // it reads as the name-list string followed by "  (5)".
        ArrayList userList = RoomSession.getInstance().getMemberList();
        mTvRoster.setText(getResources().getString(R.string.ys_name_list)+"  ("+userList.size()+")");
        // The adapter is created once and kept; refreshList swaps its data rather than building a
        // new adapter.
        if (null == mAdapter) {
            mAdapter = new RosterAdapter(mContext, userList);
        }
        mRecyclerViewRoster.setAdapter(mAdapter);
    }

    public void refreshList(){
        ArrayList userList = RoomSession.getInstance().getMemberList();
        if (null != userList) {
            mAdapter.setRoomUserList(userList);
            mTvRoster.setText(getResources().getString(R.string.ys_name_list)+"  ("+userList.size()+")");
        }

        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }


}
