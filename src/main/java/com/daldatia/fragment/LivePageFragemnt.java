/*
 * Shows the room's serial number and name as header text and lists room notices in a reversed
 * RecyclerView. Its adapter is backed directly by the shared LiveRoomManage.mRoomNotice list.
 */
package com.daldatia.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.adapter.ListRoomAdapter;
import com.daldatia.manage.LiveRoomManage;
import com.daldatia.manage.RoomInfo;
import com.belbezo.fragment.BaseFragment_YS;

public class LivePageFragemnt extends BaseFragment_YS {
    private RecyclerView mRecyclerView;
    private ListRoomAdapter mAdapter;
    private TextView mTvTitle;
    private TextView mTvRoomID;
    private LinearLayoutManager mLinearLayoutManager;


    @Override
    public int setLayoutResourceID() {
        return R.layout.fragment_class_room_page;
    }

    @Override
    public void init(View rootView) {
        mRecyclerView = this.rootView.findViewById(R.id.recyclerview);
        mTvTitle = this.rootView.findViewById(R.id.course_title);
        mTvRoomID = this.rootView.findViewById(R.id.room_id);
        // Each label is a localized prefix followed by the value held in the RoomInfo singleton;
        // this needs the fragment to be attached, because getActivity is used.
        mTvRoomID.setText(getActivity().getString(R.string.wifi_roomid) + RoomInfo.getInstance().getSerial());
        mTvTitle.setText(getActivity().getString(R.string.room_name) + RoomInfo.getInstance().getRoomName());
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end while reversing the layout changes where items are drawn; adapter
        // order stays the same.
        mLinearLayoutManager.setStackFromEnd(true);
        mLinearLayoutManager.setReverseLayout(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The adapter wraps the shared list itself, so code that adds notices to it must then call
        // notifyDataSetChanged here to show them.
        mAdapter = new ListRoomAdapter(getActivity(), LiveRoomManage.mRoomNotice);
        mRecyclerView.setAdapter(mAdapter);
    }


    /**
     * Refreshes the list and scrolls to the last adapter position; it does nothing before init has
     * created the adapter.
     */
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mLinearLayoutManager.scrollToPositionWithOffset(mAdapter.getItemCount() - 1, Integer.MIN_VALUE);
        }
    }


}
