/*
 * Runs the chat panel of the live room: a RecyclerView over message lists held in RoomSession, an
 * input bar whose taps open a ChatinputPopupWindow, a filter popup, a picker for a private chat
 * target and a flower button. init must run first; it builds the views in initView and then
 * applies the mute and chat-disabled state taken from RoomSession and RoomControler. The chosen
 * chat target is kept in the static fields RoomSession.mSelectedID and touserName, which
 * onChatSelect and onChatUserClick both write. setRootView must be called before startChatView,
 * because the picker is added to that FrameLayout. Sending a flower publishes a room message,
 * posts to an HTTP server, then locks the button for ten seconds.
 */
package com.daldatia.fragment;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.adapter.MessagesAdapter;
import com.daldatia.bean.ChatBean;
import com.daldatia.bean.MessageBean;
import com.daldatia.common.BuildVars;
import com.daldatia.manage.RoomInfo;
import com.daldatia.manage.RoomSession;
import com.daldatia.popupwindow.ChatinputPopupWindow;
import com.daldatia.popupwindow.SelectedChatPopupWindow;
import com.daldatia.ui.LiveActivity;
import com.daldatia.ui.PrivateChatListView;
import com.daldatia.view.FlowerAnimation;
import com.daldatia.view.KeyBackObservableEditText;
import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;
import com.belbezo.bean.Msg_ToID_Type;
import com.belbezo.fragment.BaseFragment_YS;
import com.belbezo.http.HttpHelp;
import com.belbezo.http.ResponseCallBack;
import com.belbezo.manage.RoomControler;
import com.belbezo.utils.SoftKeyBoardListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself is registered as the listener of both popups, the adapter and the picker
 * view, so all their callbacks come back into the methods below.
 */
public class MessagePageFragment extends BaseFragment_YS implements View.OnClickListener, SelectedChatPopupWindow.onSelectedChatClickListener, ChatinputPopupWindow.OnChatinputPopupClickListener, MessagesAdapter.OnChatUserClickListener, PrivateChatListView.OnChatSelectListener {

    private static final String TAG = MessagePageFragment.class.getCanonicalName();
    private TextView mTvSelected;
    private KeyBackObservableEditText mEtInput;
    private ImageView mIvFlower, mIvEmoticon, mIvLook;
    private MessagesAdapter mAdapter;
    private SelectedChatPopupWindow mChatPopwindow = null;
    private ChatinputPopupWindow mChatinputPopupWindow = null;

    private FlowerAnimation mFlowerAnimation;
    private Handler mHandler;
    /**
     * Passed to the filter popup each time it opens, and compared in onClickSelected to skip
     * repeated picks.
     */
    private int mMsgType = 1;
    private GridView chart_face_gv;
    private TextView mDisableChat;
    private LinearLayout llMsgInput;
    private View placView;

    private List<MessageBean> list;

    private FrameLayout mFlowerLayout;
    private LinearLayout mRightLayout;
    private LinearLayout mInputLayout;

    private FrameLayout mRootView;
    /**
     * Users picked from message rows, handed to the picker view in startChatView and cleared in
     * onDestroy.
     */
    private List<ChatBean> mChatUserList = new ArrayList<>();
    private PrivateChatListView mChatView;
    private RecyclerView mRecyclerView;
    private View mViewMessage;
    private RelativeLayout mPlaceHolder;
    LinearLayoutManager linearLayoutManager;

    public MessagePageFragment() {
    }

    @Override
    public int setLayoutResourceID() {
        return R.layout.fragment_message_page;
    }

    @Override
    public void init(View view) {
        // initView has to come first: the next two calls touch its views, and without them
        // setChatState returns early and updateViewState does nothing. Mute is true while class
        // has not begun and RoomControler.isPreClassInteraction() is false; chat is disabled while
        // RoomSession._possibleSpeak is false.
        initView();
        updateViewState(!RoomSession.isClassBegin && !RoomControler.isPreClassInteraction());
        setChatState(!RoomSession._possibleSpeak);
    }

    private void initView() {
        mFlowerLayout = rootView.findViewById(R.id.ys_chat_flower);
        mRightLayout = rootView.findViewById(R.id.ys_chat_right);
        mInputLayout = rootView.findViewById(R.id.ys_chat_input);
        mDisableChat = rootView.findViewById(R.id.ys_chat_disable);
        mRecyclerView = rootView.findViewById(R.id.msg_recycler);

        mIvFlower = rootView.findViewById(R.id.msg_flower);
        mIvEmoticon = rootView.findViewById(R.id.msg_emoticon);
        mIvLook = rootView.findViewById(R.id.msg_look);
        mTvSelected = rootView.findViewById(R.id.msg_tv_selected);
        mEtInput = rootView.findViewById(R.id.msg_ed_input);
        mPlaceHolder = rootView.findViewById(R.id.placeholder);
        llMsgInput = rootView.findViewById(R.id.ll_message_input);
        placView = rootView.findViewById(R.id.msg_plac_view);
        chart_face_gv = rootView.findViewById(R.id.chart_face_gv);
        mViewMessage = rootView.findViewById(R.id.view_message);

        mTvSelected.setOnClickListener(this);
        mIvFlower.setOnClickListener(this);
        mIvEmoticon.setOnClickListener(this);
        mIvLook.setOnClickListener(this);
        // The bar field never takes focus itself. A tap opens the input popup, which handles
        // typing and sends its text back through setTextInput.
        mEtInput.setFocusable(false);

        mChatPopwindow = new SelectedChatPopupWindow(getActivity());
        mChatPopwindow.setOnSelectedChatClickListener(this);
        mChatinputPopupWindow = new ChatinputPopupWindow(getActivity());
        mChatinputPopupWindow.setOnChatinputPopupClickListener(this);
        mEtInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mChatinputPopupWindow != null) {
                    // 1: open the input popup with the keyboard
                    mChatinputPopupWindow.showChatPop(mEtInput, 1);

                }
            }
        });

        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts on RoomSession.messages, which matches the initial mMsgType of 1.
        mAdapter = new MessagesAdapter(getActivity(), RoomSession.messages, false);
        mRecyclerView.setAdapter(mAdapter);
        // The cast needs the hosting activity to be a LiveActivity; under any other activity it
        // throws ClassCastException.
        mAdapter.setOnChatListImageClickListener((LiveActivity) getActivity());
        mAdapter.setOnChatUserClickListener(this);
        // Jumps to the last message. The very large negative offset lets the layout clamp to the
        // end of the list, so the bottom of the newest item is shown rather than only its top.
        linearLayoutManager.scrollToPositionWithOffset(mAdapter.getItemCount() - 1, Integer.MIN_VALUE);
        mTvSelected.setText(Html.fromHtml(getString(R.string.ys_msg_to) + "<font color='#306FFF'>" + getString(R.string.ys_msg_all) + ":" + "</font>"));//面向群聊
        SoftKeyBoardListener.setListener(getActivity(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {

            }

            @Override
            public void keyBoardHide(int height) {
                // The list is scrolled to the end again once the keyboard hides, so the newest
                // message stays in view after the layout resizes.
                linearLayoutManager.scrollToPositionWithOffset(mAdapter.getItemCount() - 1, Integer.MIN_VALUE);
            }
        });
    }

    /**
     * Called from outside when the message lists change. It redraws everything and jumps to the
     * end, and it does nothing before initView has built the adapter.
     */
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            linearLayoutManager.scrollToPositionWithOffset(mAdapter.getItemCount() - 1, Integer.MIN_VALUE);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.msg_tv_selected) {
            // The picker opens only while RoomControler.isPrivateConversation() is false.
            if (!RoomControler.isPrivateConversation())
                startChatView();
        } else if (id == R.id.msg_emoticon) {
            if (mChatinputPopupWindow != null) {
                // 2: open the input popup with the emoticon panel
                mChatinputPopupWindow.showChatPop(mEtInput, 2);
                // The popup is shown in mode 2 first, then onEmoticon is called on it.
                mChatinputPopupWindow.onEmoticon();
            }
        } else if (id == R.id.msg_look) {
            ShowChatSelectedPop();
        } else if (id == R.id.msg_flower) {
            sendFlowerOnMessage();
        }
    }

    @Override
    public void onChatSelect(String mSelectedID, String touserName) {
        // Choosing "__all" stores an empty selected id, but touserName becomes the enum name
        // "__all". The label turns blue for everyone and green for a single user, and the popup is
        // told "__all" or "other" to match.
        if (mSelectedID.equals(Msg_ToID_Type.__all.name())) {
            RoomSession.mSelectedID = "";
            RoomSession.touserName = Msg_ToID_Type.__all.name();
            mTvSelected.setText(Html.fromHtml(getString(R.string.ys_msg_to) + "<font color='#306FFF'>" + getString(R.string.ys_msg_all) + ": </font>"));
            if (mChatinputPopupWindow != null)
                mChatinputPopupWindow.saveToUsername(Msg_ToID_Type.__all.name());
        } else {
            RoomSession.mSelectedID = mSelectedID;
            RoomSession.touserName = touserName;
            mTvSelected.setText(Html.fromHtml(getString(R.string.ys_msg_to) + "<font color='#40B76B'>" + RoomSession.touserName + ": </font>"));
            if (mChatinputPopupWindow != null)
                mChatinputPopupWindow.saveToUsername("other");
        }
    }

    @Override
    public void onClickSelected(int msgtype) {
        // mMsgType holds the filter now shown and starts at 1, matching the adapter built on
        // RoomSession.messages. Picking the current filter again changes nothing.
        if (mMsgType == msgtype || mAdapter == null) return;
        mMsgType = msgtype;
        if (list == null) list = new ArrayList<>();
        list.clear();

        // 1: all messages, 2: admin messages, 3: own messages
        if (msgtype == 1) {
            mIvLook.setImageResource(R.mipmap.ys_chat_all);
            // setList switches the adapter to another RoomSession list. Mode 2, for example, shows
            // adminMessages.
            mAdapter.setList(RoomSession.messages);

        } else if (msgtype == 2) {
            mIvLook.setImageResource(R.mipmap.ys_chat_admin);
            mAdapter.setList(RoomSession.adminMessages);

        } else if (msgtype == 3) {
            mIvLook.setImageResource(R.mipmap.ys_chat_self);
            mAdapter.setList(RoomSession.myselfMessages);

        }
        linearLayoutManager.scrollToPositionWithOffset(mAdapter.getItemCount() - 1, Integer.MIN_VALUE);
    }

    public void setChatState(boolean state) {
        if (mChatinputPopupWindow == null) return;
        if (state) {
            // Before init has built the views this does nothing; init applies the state then.
            // Disabled chat hides the flower and right-hand controls and adds 10dp side
            // margins. Enabled chat sets the margins back to 0.
            if (mChatinputPopupWindow.isShow()) {
                mChatinputPopupWindow.dismiss();
            }
            if (mChatPopwindow.isShow()) {
                mChatPopwindow.dismiss();
            }
            mFlowerLayout.setVisibility(View.GONE);
            mRightLayout.setVisibility(View.GONE);
            mDisableChat.setVisibility(View.VISIBLE);
            // getDimension returns pixels as a float, and the cast drops the fraction.
            int margin = (int) getResources().getDimension(R.dimen.dp_10);
            // The cast needs mInputLayout to sit inside a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mInputLayout.getLayoutParams();
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
            mInputLayout.setLayoutParams(layoutParams);
        } else {
            mFlowerLayout.setVisibility(View.VISIBLE);
            mRightLayout.setVisibility(View.VISIBLE);
            mDisableChat.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mInputLayout.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            mInputLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void showSelected() {
        // The popup's own buttons run the same code as the bar buttons.
        ShowChatSelectedPop();
    }

    @Override
    public void sendFlower() {
        sendFlowerOnMessage();
    }

    @Override
    public void setTextInput(Editable s) {
        // The popup's text is copied into the bar field, so the bar shows what was typed.
        if (mEtInput != null)
            mEtInput.setText(s);
    }

    @Override
    public void startChatView() {
        // getActivity is null once the fragment is detached, and then nothing is built.
        if (getActivity() == null) return;
        // One picker instance is reused until removeChatView clears it.
        if (mChatView == null) {
            mChatView = new PrivateChatListView(getActivity());
            mChatView.setOnChatSelectListener(this);
        }
        mChatView.setDatas(mRootView, mChatUserList);
        // The view is removed before it is added, because a second call would otherwise add a view
        // that already has a parent, and addView throws IllegalStateException in that case.
        mRootView.removeView(mChatView);
        mRootView.addView(mChatView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }



    public void ShowChatSelectedPop() {
        // The filter popup toggles: a click while it is shown closes it, and otherwise it is set
        // up for the current mMsgType and opened.
        if (null != mChatPopwindow) {
            if (mChatPopwindow.isShow()) {
                mChatPopwindow.dismiss();
            } else {
                mChatPopwindow.initPopupWindow(mMsgType);
                mChatPopwindow.showChatPop(mIvLook, llMsgInput);
            }
        }
    }

    public void sendFlowerOnMessage() {
        // Nothing happens, not even the animation, unless RoomSession.mTeacherUser is set.
        if (RoomSession.mTeacherUser == null) {
            return;
        }
        if (mHandler == null) {
            // The no-argument Handler binds to the calling thread's Looper, so the delayed
            // re-enable below runs on the thread that sent the flower.
            mHandler = new Handler();
        }
        if (mFlowerAnimation == null) {
            mFlowerAnimation = new FlowerAnimation();
        }
        mFlowerAnimation.startAnimation(mIvFlower);
        // The button is disabled and the popup's flower hidden, which blocks repeat sends until
        // the delayed task below restores them.
        mIvFlower.setEnabled(false);
        if (mChatinputPopupWindow != null) {
            mChatinputPopupWindow.setFlowerVisibility(false);
        }
        JSONObject receiptJSON = new JSONObject();
        try {
            RoomUser mSelfRoomUser = YSRoomInterface.getInstance().getMySelf();
            // The message body is {"num":1,"nickname":...}. It is published to everyone under the
            // id "givigGifts_" followed by the sender's peerId, so peerId "p1" gives
            // "givigGifts_p1".
            receiptJSON.put("num", 1);
            receiptJSON.put("nickname", mSelfRoomUser.nickName);
            HashMap testMap = new HashMap<>();
            YSRoomInterface.getInstance().pubMsg("LiveGivigGifts", "givigGifts_" + mSelfRoomUser.peerId, Msg_ToID_Type.__all.name(),
                    receiptJSON.toString(), false, null, null, testMap);
            // Because this call sits inside the try, a JSONException above skips the HTTP request
            // while the lock timer still runs.
            requestFlower(mSelfRoomUser, RoomSession.mTeacherUser);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after 10 * 1000 = 10000 ms whatever happened above. It also makes the flower
        // visible again.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIvFlower.setEnabled(true);

                if (mChatinputPopupWindow != null) {
                    mChatinputPopupWindow.setFlowerVisibility(true);
                }
                mIvFlower.setVisibility(View.VISIBLE);
            }
        }, 10 * 1000L);
    }

    /**
     * Posts one flower from roomUser to the teacher, tagged with the room serial. Only the
     * "result" field of a 200 reply is logged, and failures are ignored.
     */
    private void requestFlower(RoomUser roomUser, RoomUser mTeacherUser) {
        try {
            JSONObject object = new JSONObject();
            object.put("serial", RoomInfo.getInstance().getSerial());
            object.put("senderid", roomUser.peerId);
            object.put("sendername", roomUser.nickName);
            object.put("flowerid", mTeacherUser.peerId);
            object.put("flowername", mTeacherUser.nickName);
            object.put("number", 1);
            HttpHelp.getInstance().post(getActivity(), BuildVars.getSendflowersServer(), object, new ResponseCallBack() {
                @Override
                public void success(int code, JSONObject jsonObject) {
                    if (code == 200 && jsonObject != null) {
                        int result = jsonObject.optInt("result");
                        Log.e(TAG, "success: " + result);
                    }
                }

                @Override
                public void failure(int code, Throwable throwable, JSONObject jsonObject) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChatUserClick(String mSelectedID, String touserName) {
        // Nothing happens while RoomControler.isPrivateConversation() is true.
        if (RoomControler.isPrivateConversation()) return;
        // The target and label are updated even when the user is already in mChatUserList; only
        // the add below is skipped.
        RoomSession.mSelectedID = mSelectedID;
        RoomSession.touserName = touserName;
        mTvSelected.setText(Html.fromHtml(getString(R.string.ys_msg_to) + "<font color='#40B76B'>" + RoomSession.touserName + ": </font>"));
        if (mChatinputPopupWindow != null)
            mChatinputPopupWindow.saveToUsername("other");
        // Each user id appears only once in mChatUserList.
        for (ChatBean bean : mChatUserList) {
            if (mSelectedID.equals(bean.getId())) {
                return;
            }
        }
        mChatUserList.add(new ChatBean(touserName, false, mSelectedID));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list is created with the field, so it is never null here. Clearing it leaves the
        // picker empty if the fragment is rebuilt.
        if (mChatUserList != null) {
            mChatUserList.clear();
        }
    }


    public void setRootView(FrameLayout frameLayout) {
        mRootView = frameLayout;
    }

    public boolean isChatShow() {
        // False when no picker has been built, or after removeChatView.
        return mChatView != null && mChatView.isShow();
    }

    public void removeChatView() {
        // mChatView is set to null after removal, so the next startChatView builds a fresh picker
        // and registers the listener again.
        if (mRootView != null && mChatView != null && mChatView.isShow()) {
            mRootView.removeView(mChatView);
            mChatView = null;
        }
    }

    public void dismissPopup() {
        if (mChatinputPopupWindow != null && mChatinputPopupWindow.isShow()) {
            // The keyboard is hidden before the input popup closes.
            mChatinputPopupWindow.hideKeyBoard();
            mChatinputPopupWindow.dismiss();
        }
        if (mChatPopwindow != null && mChatPopwindow.isShow()) {
            mChatPopwindow.dismiss();
        }
    }

    /**
     * With isMute true, mViewMessage is shown, and otherwise it is hidden. Only GONE and VISIBLE
     * are switched; an INVISIBLE view keeps its state, and before initView the call does nothing.
     */
    public void updateViewState(boolean isMute) {
        if (mViewMessage != null) {
            if (isMute) {
                if (mViewMessage.getVisibility() == View.GONE) {
                    mViewMessage.setVisibility(View.VISIBLE);
                }
            } else {
                if (mViewMessage.getVisibility() == View.VISIBLE) {
                    mViewMessage.setVisibility(View.GONE);
                }
            }
        }
    }


}
