/*
 * Shows the room chat as a list backed by the shared RoomSession.messages list, with a tap target
 * that opens an input popup for writing messages. setChatData turns an incoming JSON chat message
 * into a MessageBean and appends it to that shared list. NotifyMessages must then be called to
 * refresh the list and scroll to the newest entry. Image taps from the adapter and photo requests
 * from the input popup are passed on to the OnChatListener, when one is set.
 */
package com.daldatia.view.yswidget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.adapter.MessagesAdapter;
import com.daldatia.bean.MessageBean;
import com.daldatia.common.RoomVariable;
import com.daldatia.interfaces.UploadPhotoListener;
import com.daldatia.manage.RoomSession;
import com.daldatia.popupwindow.ChatInputRoompop;
import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;
import com.belbezo.manage.WhiteBoradConfig;

import org.json.JSONObject;

public class YSChatView extends LinearLayout implements View.OnClickListener, MessagesAdapter.OnChatListImageClickListener, UploadPhotoListener {

    private TextView mChatInput;
    private int mNotchSize = 0;
    private Context mContext;
    private RecyclerView mRecyclerviewChat;
    private MessagesAdapter mAdapter;
    private LinearLayoutManager linearLayoutManager;
    private OnChatListener mChatListener;
    private ChatInputRoompop mChatInputRoompop;

    public YSChatView(Context context) {
        this(context,null);
    }

    public YSChatView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
        // The one-argument constructor reaches here too, so only a direct call to the
        // three-argument constructor skips setting vertical orientation.
        setOrientation(LinearLayout.VERTICAL);
    }

    public YSChatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.ys_layout_chat_control, this, true);
        mRecyclerviewChat = findViewById(R.id.lv_chat);
        mChatInput = findViewById(R.id.et_chat_input);
        linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerviewChat.setLayoutManager(linearLayoutManager);
        // The adapter works on the shared RoomSession.messages list itself, so anything appended
        // to that list is shown after the next notify.
        mAdapter = new MessagesAdapter(mContext, RoomSession.messages, true);
        mRecyclerviewChat.setAdapter(mAdapter);
        mAdapter.setOnChatListImageClickListener(this);

        mChatInput.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.et_chat_input) {
            // The input popup is created on the first tap and reused after that. Until then,
            // setKeyBoardHeight and disableChat have no popup to act on.
            if (mChatInputRoompop == null) {
                mChatInputRoompop = new ChatInputRoompop(mContext, this);
            }
            mChatInputRoompop.showPop(mChatInput);

        }
    }

    @Override
    public void cameraClickListener(int chatBoardId) {

    }

    public void setLiuHai(int notchSize){
        mNotchSize = notchSize;
    }

    public void NotifyMessages(){
        if(mAdapter == null) return;
        mAdapter.notifyDataSetChanged();
        // Scrolls so the last message is in view after the refresh.
        linearLayoutManager.scrollToPositionWithOffset(mAdapter.getItemCount() - 1, Integer.MIN_VALUE);
    }

    public void setChatData(RoomUser peer, JSONObject object){
        String time = object.optString("time");
        String msg = object.optString("msg");
        String msgType = object.optString("msgtype");

        RoomUser mySelf = YSRoomInterface.getInstance().getMySelf();
        MessageBean messageBean;
        String msgContent = "";
        if("onlyimg".equals(msgType)){

            // 图片消息：文件名加 "-1" 后缀，并拼接文件服务器地址
            String[] msgArray = msg.split("\\.");
            // Only names with exactly one dot are rewritten. For example, "pic.png" becomes
            // "pic-1.png", prefixed with the protocol and the file server URL. Names with no dot
            // or several dots leave msgContent empty, so the message is built as text.
            if(msgArray.length==2){
                String newMsg = msgArray[0]+"-1"+"."+msgArray[1];
                msgContent = RoomVariable.protocol + WhiteBoradConfig.getsInstance().getFileServierUrl()+newMsg;

            }
        }
        // Messages are sorted by sender: one whose peer id matches the local user gets a self
        // bean. Within each group, a non-empty image URL chooses the image bean and an empty one
        // chooses the text bean.
        if(mySelf.peerId.equals(peer.peerId)) {
            if(!TextUtils.isEmpty(msgContent)){
                messageBean = new MessageBean.MessageItemForImagesSelf(peer.peerId,peer.nickName, time,msgType, false,msgContent);
             }else{
                messageBean = new MessageBean.MessageItemForSelf(peer.peerId,peer.nickName, time,msgType, msg, false,"");
            }
        }else {
            if(!TextUtils.isEmpty(msgContent)){
                messageBean = new MessageBean.MessageItemForImages(peer.peerId,peer.nickName, time,msgType, false,msgContent);
            }else{
                messageBean = new MessageBean.MessageItemForOthers(peer.peerId,peer.nickName, time,msgType, msg, false);
            }
        }
        // Only appends to the list. Nothing on screen changes until NotifyMessages runs.
        RoomSession.messages.add(messageBean);
    }

    /**
     * Combines the photo callback with the chat image tap, so one listener receives both kinds of
     * event forwarded by this view.
     */
    public interface OnChatListener extends UploadPhotoListener{
        public void onChatListImageClick(String url);
    }
    public void disableChat(boolean disableChat) {
        // Disabling also swaps the hint to ys_disable_chat_hint and closes an open input popup, so
        // no message can be typed while chat is off.
        mChatInput.setEnabled(!disableChat);
        mChatInput.setHint(mContext.getString(disableChat ? R.string.ys_disable_chat_hint : R.string.ys_chat_Tips));
        if (mChatInputRoompop != null) {
            mChatInputRoompop.dismiss();
        }
    }
    @Override
    public void photoClickListener(int type) {
        if(mChatListener != null){
            mChatListener.photoClickListener(type);
        }
    }

    @Override
    public void onChatListImageClick(String url) {
        if(mChatListener != null){
            mChatListener.onChatListImageClick(url);
        }
    }

    public void setOnChatListener(OnChatListener listener){
        this.mChatListener = listener;
    }


    public void setKeyBoardHeight(int viewMarginBottomHeight) {
        if(mChatInputRoompop != null) {
            mChatInputRoompop.setKeyBoardHeight(viewMarginBottomHeight);
        }
    }
}
