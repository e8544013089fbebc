/*
 * Provides a full-size overlay listing chat targets, with an "All" entry first, from which the
 * user picks one and confirms. setDatas fills the list from the caller's beans, marks the one
 * matching RoomSession.mSelectedID and records it as the pending choice. Adapter taps arrive
 * through setSelected, which overwrites that choice. Confirming notifies OnChatSelectListener only
 * when the choice differs from the session's target, then finish removes the view from the root
 * given to setDatas.
 */
package com.daldatia.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.daldatia.R;
import com.daldatia.adapter.ChatAdapter;
import com.daldatia.bean.ChatBean;
import com.daldatia.manage.RoomSession;
import com.daldatia.view.TitleBar;
import com.belbezo.bean.Msg_ToID_Type;

import java.util.ArrayList;
import java.util.List;

public class PrivateChatListView extends FrameLayout implements ChatAdapter.OnItemClickListener {

    public TitleBar titleBar;
    private RecyclerView mRecyclerView;
    private Button mButton;

    private Context mContext;
    private FrameLayout mRootView;
    private LinearLayout mChatRootView;

    /**
     * Holds copies of the caller's beans plus the leading "All" entry. The adapter is built on
     * this list, and finish clears it.
     */
    private List<ChatBean> mChatUserList = new ArrayList<>();
    /**
     * The pending choice, sent to the listener only on confirm; name stays empty while "All" is
     * chosen.
     */
    private String selectedID = "";
    private String selectedName = "";
    /**
     * True from setDatas until finish; callers read it through isShow().
     */
    private boolean isShow = false;

    public PrivateChatListView(@NonNull Context context) {
        this(context, null);
    }

    public PrivateChatListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrivateChatListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
        initData();
        initListener();
    }

    /**
     * rootView must be the parent this view is added to, since finish calls removeView on it.
     */
    public void setDatas(FrameLayout rootView, List<ChatBean> datas) {
        mRootView = rootView;
        mChatUserList.clear();
        // The pending choice starts as "All", shown selected where no entry is the session's
        // current target, and becomes the entry that is.
        String selectedID = RoomSession.mSelectedID;
        this.selectedID = Msg_ToID_Type.__all.name();
        boolean anySelected = false;
        for (ChatBean bean : datas) {
            if (bean.getId().equals(selectedID)) {
                mChatUserList.add(new ChatBean(bean.getName(), true, bean.getId()));
                // The caller's own bean is marked selected as well as the copy placed in the list.
                bean.setSelected(true);
                this.selectedID = bean.getId();
                this.selectedName = bean.getName();
                anySelected = true;
            } else {
                mChatUserList.add(new ChatBean(bean.getName(), false, bean.getId()));
            }
        }
        ChatBean allBean = new ChatBean(mContext.getResources().getString(R.string.ys_msg_all),
                !anySelected, Msg_ToID_Type.__all.name());
        // "All" is inserted at index 0 after the loop so it heads the list. For example, datas [A,
        // B] with the session on B gives [All(false), A(false), B(true)] and selectedID B.
        mChatUserList.add(0, allBean);
        ChatAdapter adapter = new ChatAdapter(mContext, mChatUserList);
        adapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(adapter);
        isShow = true;
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ys_chat_view, null, false);
        mChatRootView = view.findViewById(R.id.ys_chat_root);
        titleBar = view.findViewById(R.id.action_bar);
        mRecyclerView = view.findViewById(R.id.chat_recyclerview);
        mButton = view.findViewById(R.id.ys_chat_confirm);
        // Added at match-parent size so the overlay covers the whole root it is placed in.
        addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initData() {
        titleBar.setTitle(mContext.getResources().getString(R.string.ys_chat_private_list));
        titleBar.setImmersive(false);
        titleBar.setBackgroundColor(getResources().getColor(R.color.actionbar_bg));
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setLeftImageResource(R.mipmap.ys_activity_back);
        titleBar.setTitleSize(mContext.getResources().getDimension(R.dimen.sp_12));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    }

    private void initListener() {
        // 拦截点击，避免穿透到下层视图
        mChatRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Back closes the overlay without notifying the listener, so the pending choice is
        // dropped.
        titleBar.setLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener fires only when the pending choice differs from the session's
                // current target; confirming the same user just closes ("All" is passed on again,
                // the session keeping it as an empty id).
                if (!selectedID.equals(RoomSession.mSelectedID)) {
                    if (mOnChatSelectListener != null) {
                        mOnChatSelectListener.onChatSelect(selectedID, selectedName);
                    }
                }
                finish();
            }
        });
    }

    private void finish() {
        isShow = false;
        // Detaches from the root given to setDatas and empties the list the adapter still holds.
        mRootView.removeView(this);
        if (mChatUserList != null) {
            mChatUserList.clear();
        }
    }

    public boolean isShow() {
        return isShow;
    }

    @Override
    public void setSelected(String id, String name) {
        this.selectedID = id;
        this.selectedName = name;
    }

    private OnChatSelectListener mOnChatSelectListener;

    /**
     * Receives the chosen id and name; "All" arrives as Msg_ToID_Type.__all.name().
     */
    public interface OnChatSelectListener {
        void onChatSelect(String id, String name);
    }

    public void setOnChatSelectListener(OnChatSelectListener listener) {
        mOnChatSelectListener = listener;
    }
}
