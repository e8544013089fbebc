/*
 * Displays the room's shared documents as rows in a RecyclerView and turns taps on a row into room
 * actions. Each row shows an icon chosen from the file extension, a name, a play/pause or eye
 * action icon and a delete button. The action and state icons are read from the shared RoomSession
 * flags and from the current file and media documents held by WhiteBoradConfig. Media rows start,
 * stop or pause a media share. Other rows switch the whiteboard's current document. Deleting asks
 * for confirmation first.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.dialog.YSDialog;
import com.daldatia.dialog.YSNoticeDialog;
import com.daldatia.manage.RoomInfo;
import com.daldatia.manage.RoomSession;
import com.daldatia.popupwindow.FilePopupWindow;
import com.daldatia.utils.Tools;
import com.quavero.room.YSRoomInterface;
import com.belbezo.bean.Msg_ToID_Type;
import com.belbezo.bean.ShareDoc;
import com.belbezo.manage.WhiteBoradConfig;
import com.belbezo.tools.Packager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<ShareDoc> mList;

    public FileAdapter(Context context, List<ShareDoc> list){
        mContext = context;
        mList = list;
    }

    /**
     * Only swaps the reference and does not refresh the list, so the caller must notify the
     * adapter before new rows appear.
     */
    public void setShareDocList(List<ShareDoc> list){
        mList = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ys_item_file,parent,false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FileViewHolder viewHolder = (FileViewHolder) holder;

        // Row click listeners are created on each bind and capture this shareDoc and holder, so a
        // recycled row always acts on the document it was last bound to.
        ShareDoc shareDoc = mList.get(position);
        if(shareDoc != null){
            setFileIcom(shareDoc.getFiletype(),viewHolder.mType);
            setFileActionIcon(shareDoc,viewHolder.mActiontType);
            // A file id of 0 marks the plain whiteboard row, which gets the localized whiteboard
            // name and an invisible delete icon. INVISIBLE rather than GONE keeps the row layout
            // aligned with the other rows.
            if(shareDoc.getFileid() == 0){
                viewHolder.mName.setText(mContext.getString(R.string.ys_white_name));
                viewHolder.mDelete.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.mName.setText(shareDoc.getFilename());
                viewHolder.mDelete.setVisibility(View.VISIBLE);
            }
            viewHolder.mFLActionType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(shareDoc.isMedia()){
                        // When an mp3 is already published and this row's id matches the current
                        // media document, the pause flag is handed to playMedia and the popup
                        // closes without restarting the share.
                        if(RoomSession.isPublishMp3 && shareDoc.getFileid() == WhiteBoradConfig.getsInstance().getCurrentMediaDoc().getFileid()){
                            YSRoomInterface.getInstance().playMedia(RoomSession.isPause);
                            FilePopupWindow.getInstance().dismiss();
                            return;
                        }

                        // The tapped document becomes the current media document before the old
                        // share is stopped. This happens even when no URL can be built below.
                        WhiteBoradConfig.getsInstance().setCurrentMediaDoc(shareDoc);

                        YSRoomInterface.getInstance().stopShareMedia();
                        String url = shareDoc.getSwfpath();

                        // With a null or empty path, or a path without a dot, nothing new is
                        // shared. The previous share is still stopped and the popup still closes.
                        if(url != null && !url.isEmpty()) {
                            int pos = url.lastIndexOf('.');
                            if (pos != -1) {
                                // Inserts "-1" before the last dot. For example,
                                // "/upload/song.mp3" becomes "/upload/song-1.mp3", which is then
                                // prefixed with http, the file server host and the port.
                                String format = String.format("%s-%d%s", url.substring(0, pos), 1, url.substring(pos));
                                url = "http://" + WhiteBoradConfig.getsInstance().getFileServierUrl() + ":" + WhiteBoradConfig.getsInstance().getFileServierPort() + format;

                                HashMap<String, Object> properties = new HashMap<>();
                                properties.put("filename", shareDoc.getFilename());
                                properties.put("fileid",shareDoc.getFileid());
                                // Once class has begun, the media goes to every peer; before that,
                                // it is addressed only to this user's own peerId.
                                if(RoomSession.isClassBegin){
                                    YSRoomInterface.getInstance().startShareMedia(url, Tools.isMp4(shareDoc.getFiletype()), Msg_ToID_Type.__all.name(), properties);

                                }else{
                                    YSRoomInterface.getInstance().startShareMedia(url, Tools.isMp4(shareDoc.getFiletype()), YSRoomInterface.getInstance().getMySelf().peerId, properties);
                                }
                                // The pause icon is set straight away, without waiting for a
                                // rebind.
                                viewHolder.mActiontType.setImageResource(R.mipmap.ys_pause_file);
                            }
                        }
                        FilePopupWindow.getInstance().dismiss();
                    }else{
                        // Tapping the document that is already current does nothing, so no
                        // duplicate ShowPage message is sent.
                        if(shareDoc.getFileid() == WhiteBoradConfig.getsInstance().getCurrentFileDoc().getFileid()){
                            return;
                        }

                        if (RoomSession.isClassBegin) {//课堂开始之后，才发送文档白板同步消息
                            JSONObject jsonObject = Packager.pageSendData(shareDoc);
                            YSRoomInterface.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", Msg_ToID_Type.__all.name(), jsonObject.toString(), true, null, null);
                        }
                        // The local whiteboard switches documents whether or not class has begun;
                        // only the broadcast depends on it.
                        WhiteBoradConfig.getsInstance().localChangeDoc(shareDoc);
                    }
                }
            });
            viewHolder.mFLDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YSNoticeDialog dialog = new YSNoticeDialog(mContext);
                    dialog.setTitle(mContext.getString(R.string.ys_notice));
                    dialog.setMessage(mContext.getString(R.string.ys_notice_filedelete));
                    dialog.canceledOnTouchOutside(false);
                    dialog.setListener(new YSDialog.OnYSDialogListener() {
                        @Override
                        public void onSureClick(String apply) {
                            // The deletion is sent only when the user confirms. It passes the room
                            // serial, the file id and whether the file is media.
                            WhiteBoradConfig.getsInstance().delRoomFile(RoomInfo.getInstance().getSerial(),shareDoc.getFileid(),shareDoc.isMedia());
                        }
                    });
                    // Shows the dialog only if it is not already showing.
                    if(!dialog.isShowing()){
                        dialog.show();
                    }

                }
            });
        }
    }

    /**
     * For a media row, the play icon appears only when it is the current media document and an mp4
     * or mp3 is being published; every other media row shows the pause icon. For a document row,
     * the eye is open only for the current document.
     */
    private void setFileActionIcon(ShareDoc shareDoc, ImageView mActiontType) {
        if(shareDoc.isMedia()){
            if(isCurrentFile(shareDoc)){
                if(RoomSession.isPublishMp4 || RoomSession.isPublishMp3){
                    mActiontType.setImageResource(R.mipmap.ys_play_file);
                }else{
                    mActiontType.setImageResource(R.mipmap.ys_pause_file);
                }
            }else{
                mActiontType.setImageResource(R.mipmap.ys_pause_file);
            }
        }else{
            if(isCurrentFile(shareDoc)){
                mActiontType.setImageResource(R.mipmap.ys_eye_open);
            }else{
                mActiontType.setImageResource(R.mipmap.ys_eye_close);
            }
        }
    }

    /**
     * Media rows are compared against the current media document and other rows against the
     * current file document, so a media file and a document with the same id are not confused.
     */
    private boolean isCurrentFile(ShareDoc shareDoc) {
        if(shareDoc.isMedia()){
            return shareDoc.getFileid() == WhiteBoradConfig.getsInstance().getCurrentMediaDoc().getFileid();
        }else{
            return shareDoc.getFileid() == WhiteBoradConfig.getsInstance().getCurrentFileDoc().getFileid();
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        if(mList != null){
            return mList.size();
        }
        return 0;
    }

    /**
     * Matching is case-insensitive, so "PDF" and "pdf" both get the pdf icon. A null or empty
     * type, like "whiteboard", gets the whiteboard icon, "zip" maps to the h5 icon, and any
     * unlisted extension falls through to the generic icon.
     */
    private void setFileIcom(String filetype,ImageView type) {
        if (TextUtils.isEmpty(filetype)) {
            type.setImageResource(R.mipmap.ys_white_file);
        } else if (filetype.toLowerCase().equals("pptx") || filetype.toLowerCase().equals("ppt") || filetype.toLowerCase().equals("pps")) {
            type.setImageResource(R.mipmap.ys_ppt_file);
        } else if (filetype.toLowerCase().equals("docx") || filetype.toLowerCase().equals("doc")) {
            type.setImageResource(R.mipmap.ys_word_file);
        } else if (filetype.toLowerCase().equals("jpg") || filetype.toLowerCase().equals("jpeg") ||
                filetype.toLowerCase().equals("png") || filetype.toLowerCase().equals("gif") ||
                filetype.toLowerCase().equals("bmp")) {
            type.setImageResource(R.mipmap.ys_image_file);
        } else if (filetype.toLowerCase().equals("xls") || filetype.toLowerCase().equals("xlsx") ||
                filetype.toLowerCase().equals("xlt") || filetype.toLowerCase().equals("xlsm")) {
            type.setImageResource(R.mipmap.ys_excel_file);
        } else if (filetype.toLowerCase().equals("pdf")) {
            type.setImageResource(R.mipmap.ys_pdf_file);
        } else if (filetype.toLowerCase().equals("whiteboard")) {
            type.setImageResource(R.mipmap.ys_white_file);
        } else if (filetype.toLowerCase().equals("txt")) {
            type.setImageResource(R.mipmap.ys_text_file);
        } else if (filetype.toLowerCase().equals("zip")) {
            type.setImageResource(R.mipmap.ys_h5_file);
        } else if (filetype.toLowerCase().equals("mp4") || filetype.toLowerCase().equals("webm")) {
            type.setImageResource(R.mipmap.ys_mp4_file);
        } else if (filetype.toLowerCase().equals("mp3") || filetype.toLowerCase().equals("wav") || filetype.toLowerCase().equals("ogg")) {
            type.setImageResource(R.mipmap.ys_mp3_file);
        } else {
            type.setImageResource(R.mipmap.ys_other_file);
        }
    }


    /**
     * Looks up the row's views once so binding does not repeat findViewById. The two FrameLayouts
     * are the tap targets that wrap the action and delete icons.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {
        
        private ImageView mType;
        private TextView mName;
        private ImageView mActiontType;
        private ImageView mDelete;
        private FrameLayout mFLDelete;
        private FrameLayout mFLActionType;


        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            
            mType = itemView.findViewById(R.id.iv_type);
            mName = itemView.findViewById(R.id.tv_name);
            mActiontType = itemView.findViewById(R.id.iv_action_type);
            mDelete = itemView.findViewById(R.id.iv_delete);
            mFLDelete = itemView.findViewById(R.id.fl_delete);
            mFLActionType = itemView.findViewById(R.id.fl_action_type);
        }
    }
}
