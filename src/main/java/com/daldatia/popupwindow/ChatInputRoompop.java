/*
 * Builds a bottom popup from ys_pop_chat_input_room with an edit field, a row of ten face images
 * loaded from assets, and face, photo and send buttons that all go through one onClick. A face
 * inserts its text token at the cursor. Send puts the time, a message id, the chosen user and a
 * sender JSON into a map, hands the text to the room SDK addressed to everyone, then clears the
 * field and closes. The height given to setKeyBoardHeight is the popup's bottom offset, both when
 * it is shown and while it is showing.
 */
package com.daldatia.popupwindow;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.daldatia.R;
import com.daldatia.interfaces.UploadPhotoListener;
import com.daldatia.manage.RoomSession;
import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;
import com.belbezo.bean.Msg_ToID_Type;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat input bar of the class screens: a text field, the faces (assets face/em_0..9, typed as
 * "[em_N]"), a picture button that hands the album pick to the listener (code 101, the chat) and
 * Send, which sends the text to the whole room.
 */
public class ChatInputRoompop implements View.OnClickListener {

    /**
     * One PNG per index, em_0 to em_9, must exist under assets/face.
     */
    private static final int FACES = 10;
    private UploadPhotoListener mUploadPhotoListener;
    private PopupWindow mPopupWindow;
    private EditText mEtInput;
    private LinearLayout mLlFaces;
    /**
     * Bottom offset in pixels, 0 until setKeyBoardHeight is first called.
     */
    private int mKeyBoardHeight;

    public ChatInputRoompop(Context context, UploadPhotoListener listener) {
        mUploadPhotoListener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.ys_pop_chat_input_room, null, false);
        mEtInput = view.findViewById(R.id.et_chat_room_input);
        mLlFaces = view.findViewById(R.id.ll_chat_room_faces);
        view.findViewById(R.id.tv_chat_room_face).setOnClickListener(this);
        view.findViewById(R.id.tv_chat_room_photo).setOnClickListener(this);
        view.findViewById(R.id.tv_chat_room_send).setOnClickListener(this);
        for (int i = 0; i < FACES; i++) {
            ImageView face = new ImageView(context);
            // The size is a dp resource in pixels, and each margin is a quarter of it; for
            // example, 40 px faces get 10 px on every side.
            int size = (int) context.getResources().getDimension(R.dimen.dp_20);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 4, size / 4, size / 4, size / 4);
            // try-with-resources closes the asset stream; a missing file only logs, and the face
            // stays blank but still clickable.
            try (InputStream is = context.getAssets().open("face/em_" + i + ".png")) {
                face.setImageBitmap(BitmapFactory.decodeStream(is));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Each listener captures its own token, for example i = 3 gives "[em_3]".
            final String token = "[em_" + i + "]";
            face.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inserted at the selection start, so the token lands where the cursor is; a
                    // selected range is kept and the token goes before it.
                    mEtInput.getText().insert(mEtInput.getSelectionStart(), token);
                }
            });
            mLlFaces.addView(face, lp);
        }
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is set so the outside-touch setting also closes the popup on older Android
        // versions; it is transparent, so only the layout shows.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Resize mode lets the popup's window shrink above the soft keyboard rather than being
        // covered by it.
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setOutsideTouchable(true);
        // Focusable so the EditText can take keyboard input.
        mPopupWindow.setFocusable(true);
    }

    public void showPop(View anchor) {
        if (!mPopupWindow.isShowing()) {
            // Shown only once; a later call just focuses the field again.
            mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, mKeyBoardHeight);
        }
        mEtInput.requestFocus();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    /** Keeps the bar above the soft keyboard. */
    public void setKeyBoardHeight(int height) {
        mKeyBoardHeight = height;
        if (mPopupWindow.isShowing()) {
            // Moves the popup to the new bottom offset; -1 for width and height keeps its current
            // size.
            mPopupWindow.update(0, height, -1, -1);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_chat_room_face) {
            mLlFaces.setVisibility(mLlFaces.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.tv_chat_room_photo) {
            // Closed first, so the album picker the listener opens is not covered; 101 sends the
            // picture to the chat.
            dismiss();
            if (mUploadPhotoListener != null) {
                mUploadPhotoListener.photoClickListener(101);
            }
        } else if (id == R.id.tv_chat_room_send) {
            sendMessage();
        }
    }

    private void sendMessage() {
        // Whitespace-only input trims to empty, so nothing is sent and the bar stays open.
        String text = mEtInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        RoomUser mySelf = YSRoomInterface.getInstance().getMySelf();
        Map<String, Object> map = new HashMap<>();
        map.put("type", 0);
        map.put("time", new SimpleDateFormat("HH:mm").format(new Date()));
        map.put("msgtype", "text");
        // Made of "chat_", the sender's peer id and a timestamp; SSSS pads the milliseconds to
        // four digits, so 45 ms becomes "0045".
        map.put("id", "chat_" + mySelf.peerId + "_" + new SimpleDateFormat("yyyyMMddHHmmssSSSS").format(new Date()));
        // With no user chosen, both target fields are empty strings rather than left out.
        map.put("toUserNickname", TextUtils.isEmpty(RoomSession.touserName) ? "" : RoomSession.touserName);
        map.put("toUserID", TextUtils.isEmpty(RoomSession.mSelectedID) ? "" : RoomSession.mSelectedID);
        try {
            JSONObject sender = new JSONObject();
            sender.put("id", mySelf.peerId);
            sender.put("role", mySelf.role);
            sender.put("nickname", mySelf.nickName);
            // If building the JSON throws, the message goes out without a "sender" entry.
            map.put("sender", sender);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The SDK recipient here is always everyone; the target fields travel only in the extra
        // map.
        YSRoomInterface.getInstance().sendMessage(text, Msg_ToID_Type.__all.name(), map);
        // Cleared so the next showPop starts with an empty field.
        mEtInput.setText("");
        dismiss();
    }
}
