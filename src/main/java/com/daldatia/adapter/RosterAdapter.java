/*
 * Lists room users in a RecyclerView, one row per RoomUser, each with a device icon, a nickname
 * and three controls for publishing, chat and removal. onBindViewHolder sets each control's icon
 * and enabled state from the user's role, the user's properties and RoomSession.isClassBegin. The
 * listeners it attaches send each change through YSRoomInterface rather than editing the row. The
 * list can be swapped with setRoomUserList. It is held by reference, and a null list counts as
 * empty.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldatia.R;
import com.daldatia.dialog.YSDialog;
import com.daldatia.dialog.YSNoticeDialog;
import com.daldatia.manage.RoomInfo;
import com.daldatia.manage.RoomSession;
import com.daldatia.utils.Tools;
import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;
import com.belbezo.bean.Msg_ToID_Type;

import java.util.ArrayList;

/**
 * 成员
 */
public class RosterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    /**
     * May be null, which getItemCount treats as an empty list.
     */
    private ArrayList<RoomUser> mRoomUsers;


    public RosterAdapter(Context context, ArrayList<RoomUser> roomUsers) {
        mContext = context;
        mRoomUsers = roomUsers;
    }

    /**
     * Replaces the list without notifying, so the rows change only once the caller triggers a
     * notify call.
     */
    public void setRoomUserList(ArrayList<RoomUser> roomUserList) {
        mRoomUsers = roomUserList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses ys_item_roster, because getItemViewType is not overridden.
        View view = LayoutInflater.from(mContext).inflate(R.layout.ys_item_roster,parent,false);
        return new RosterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RosterViewHolder h =(RosterViewHolder) holder;
        final RoomUser roomUser = mRoomUsers.get(position);

        // A null entry skips all binding, so a recycled row keeps the icons, text and listeners it
        // had before.
        if(roomUser !=null){
            setRosterType(roomUser, h.mType);
            h.mName.setText(roomUser.nickName);
            // chatDisabled is true when the user's "disablechat" property is true, so it marks chat as
            // disabled and the icon shows that.
            final boolean chatDisabled = Tools.isTrue(roomUser.properties.get("disablechat"));
            if (chatDisabled) {
                h.mChat.setImageResource(R.mipmap.ys_no_speak);
            } else {
                h.mChat.setImageResource(R.mipmap.ys_speak);
            }
            // A ROLE_TYPE_ASSISTANT user gets all three controls disabled with greyed icons, which
            // also replaces the chat icon chosen just above.
            if (roomUser.role == RoomUser.ROLE_TYPE_ASSISTANT) {
                h.mPublish.setImageResource(R.mipmap.ys_dispublish);
                h.mChat.setImageResource(R.mipmap.ys_dis_speak);
                h.mKick.setImageResource(R.mipmap.ys_dis_kict);
                h.mPublish.setEnabled(false);
                h.mChat.setEnabled(false);
                h.mKick.setEnabled(false);
                h.mFLKick.setEnabled(false);
                h.mFLChat.setEnabled(false);
                h.mFLPublish.setEnabled(false);
            }else {
                // A reused row may have been a role 1 row: its controls come back on.
                h.mKick.setImageResource(R.mipmap.ys_kick);
                h.mPublish.setEnabled(true);
                h.mChat.setEnabled(true);
                h.mKick.setEnabled(true);
                h.mFLKick.setEnabled(true);
                h.mFLChat.setEnabled(true);
                h.mFLPublish.setEnabled(true);
                // Before class begins, every other user shows the disabled publish icon while its
                // frame stays enabled, and the publish listener then returns at once.
                if (RoomSession.isClassBegin) {
                    if(roomUser.getPublishState()> 0){
                        h.mPublish.setImageResource(R.mipmap.ys_publish);
                    }else{
                        h.mPublish.setImageResource(R.mipmap.ys_unpublish);
                    }
                } else {
                    h.mPublish.setImageResource(R.mipmap.ys_dispublish);
                }
            }
            // The listener reads the publish state when tapped, not when bound, so it acts on the
            // user's current state.
            h.mFLPublish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!RoomSession.isClassBegin){
                        return;
                    }
                    // When the video list has reached getMaxVideo, a user with publish state 0
                    // cannot be raised. For example, with a maximum of 6 and 6 in the list,
                    // state 0 gets only the toast. Higher states still fall through and are set to
                    // 0.
                    if(RoomSession.videoList.size()>= RoomInfo.getInstance().getMaxVideo()&&roomUser.getPublishState()<1){
                        Toast.makeText(mContext,R.string.ys_publish_tip,Toast.LENGTH_SHORT ).show();
                        return;
                    }
                    // A state above 0 is set to PUBLISH_STATE_NONE and anything else to
                    // PUBLISH_STATE_BOTH; the change is addressed to __all.
                    if(roomUser.getPublishState()> 0){
                        YSRoomInterface.getInstance().changeUserProperty(roomUser.peerId, Msg_ToID_Type.__all.name(),"publishstate", RoomUser.PUBLISH_STATE_NONE);
                    }else{
                        YSRoomInterface.getInstance().changeUserProperty(roomUser.peerId, Msg_ToID_Type.__all.name(),"publishstate", RoomUser.PUBLISH_STATE_BOTH);
                    }

                }
            });
            h.mFLChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This uses the chatDisabled value captured at bind time and sends the opposite
                    // value.
                    if(chatDisabled){
                        YSRoomInterface.getInstance().changeUserProperty(roomUser.peerId, Msg_ToID_Type.__all.name(),"disablechat", false);
                    }else{
                        YSRoomInterface.getInstance().changeUserProperty(roomUser.peerId, Msg_ToID_Type.__all.name(),"disablechat", true);
                    }
                }
            });
            // Removal asks for confirmation first: the dialog is built anew on each tap, and
            // evictUser is called only from its onSureClick.
            h.mFLKick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YSNoticeDialog dialog =new YSNoticeDialog(mContext);
                    dialog.setTitle(mContext.getString(R.string.ys_notice));
                    dialog.setMessage(mContext.getString(R.string.ys_notice_kick));
                    dialog.canceledOnTouchOutside(false);
                    dialog.setListener(new YSDialog.OnYSDialogListener() {
                        @Override
                        public void onSureClick(String content) {
                            YSRoomInterface.getInstance().evictUser(roomUser.peerId,1);
                        }
                    });
                    if(!dialog.isShowing()){
                        dialog.show();
                    }
                }
            });
        }
    }

    /**
     * Maps the devicetype property to an icon. AndroidPad and AndroidPhone share the Android phone
     * icon, and an unlisted value or a missing key gets ys_device_nuknow.
     */
    private void setRosterType(RoomUser item, final ImageView view) {
        if (item.properties.containsKey("devicetype")) {
            // The property value is cast to String, so the switch compares the exact text, with
            // case counting.
            String type = (String) item.properties.get("devicetype");
            switch (type) {
                case "AndroidPad":
                    view.setImageResource(R.mipmap.ys_androidphone);
                    break;
                case "iPad":
                    view.setImageResource(R.mipmap.ys_ipad);
                    break;
                case "AndroidPhone":
                    view.setImageResource(R.mipmap.ys_androidphone);
                    break;
                case "iPhone":
                    view.setImageResource(R.mipmap.ys_iphone);
                    break;
                case "WindowClient":
                    view.setImageResource(R.mipmap.ys_windowclient);
                    break;
                case "WindowPC":
                    view.setImageResource(R.mipmap.ys_windowpc);
                    break;
                case "MacClient":
                    view.setImageResource(R.mipmap.ys_macclient);
                    break;
                case "MacPC":
                    view.setImageResource(R.mipmap.ys_macpc);
                    break;
                default:
                    view.setImageResource(R.mipmap.ys_device_nuknow);
                    break;
            }

        } else {
            view.setImageResource(R.mipmap.ys_device_nuknow);
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows for a null list, whether it came from the constructor or from setRoomUserList.
        if(mRoomUsers!=null){
            return mRoomUsers.size();
        }
        return 0;
    }

    /**
     * The FrameLayouts take the clicks while the icons inside them only show state; bind enables
     * or disables the frames and icons together.
     */
    class RosterViewHolder extends RecyclerView.ViewHolder {

        private TextView mName;

        private ImageView mType,mPublish,mChat,mKick;

        private FrameLayout    mFLKick, mFLChat,mFLPublish;

        public RosterViewHolder(@NonNull View itemView) {
            super(itemView);
            mName =itemView.findViewById(R.id.tv_name);
            mType =itemView.findViewById(R.id.iv_type);
            mPublish =itemView.findViewById(R.id.iv_publish);
            mChat =itemView.findViewById(R.id.iv_chat);
            mKick =itemView.findViewById(R.id.iv_kick);
            mFLKick = itemView.findViewById(R.id.fl_kick);
            mFLChat = itemView.findViewById(R.id.fl_chat);
            mFLPublish =itemView.findViewById(R.id.fl_publish);
        }
    }
}
