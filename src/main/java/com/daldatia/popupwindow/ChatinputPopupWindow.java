/*
 * A bottom popup whose recipient label, face, flower, filter and send buttons all go through one
 * onClick. Sending and the faces are handled here; the other buttons call the
 * OnChatinputPopupClickListener the screen sets. The recipient comes from RoomSession's chosen id
 * and name: saveToUsername updates the label, and sendMessage addresses everyone when no id is
 * chosen. Every edit of the text is passed to the listener. showChatPop with type 1 raises the
 * keyboard and hides the faces, while onEmoticon swaps the keyboard for the faces and back.
 */
package com.daldatia.popupwindow;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.manage.RoomSession;
import com.daldatia.view.KeyBackObservableEditText;
import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;
import com.belbezo.bean.Msg_ToID_Type;
import com.belbezo.utils.KeyboardUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat input bar of the live class: who the text goes to (everyone or the chosen user, RoomSession.mSelectedID), the
 * text, the faces (assets face/em_0..9, typed as "[em_N]"), flowers, the chat filter and Send.
 */
public class ChatinputPopupWindow implements View.OnClickListener {
    private static final int FACES = 10;
    /**
     * Kept for the string resources saveToUsername reads.
     */
    private final Context mContext;
    private final PopupWindow mPopupWindow;
    private final KeyBackObservableEditText mEtInput;
    private final TextView mTvTo;
    private final ImageView mIvFlower;
    private final LinearLayout mLlFaces;
    /**
     * Null until setOnChatinputPopupClickListener is called. The text watcher checks it, but the
     * recipient, flower and filter branches of onClick call it directly, so it must be set before
     * the bar is used.
     */
    private OnChatinputPopupClickListener mListener;

    public ChatinputPopupWindow(Context context) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.ys_pop_chat_input_live, null, false);
        mTvTo = view.findViewById(R.id.chat_input_to);
        mEtInput = view.findViewById(R.id.chat_input_edit);
        mIvFlower = view.findViewById(R.id.chat_input_flower);
        mLlFaces = view.findViewById(R.id.chat_input_faces);
        mTvTo.setOnClickListener(this);
        mIvFlower.setOnClickListener(this);
        view.findViewById(R.id.chat_input_face).setOnClickListener(this);
        view.findViewById(R.id.chat_input_look).setOnClickListener(this);
        view.findViewById(R.id.chat_input_send).setOnClickListener(this);
        // Worked out once for all faces; each margin is a quarter of it, for example 40 px gives
        // 10 px.
        int size = (int) context.getResources().getDimension(R.dimen.dp_20);
        for (int i = 0; i < FACES; i++) {
            ImageView face = new ImageView(context);
            // The stream is closed by try-with-resources; a missing asset only logs and leaves
            // that face blank.
            try (InputStream is = context.getAssets().open("face/em_" + i + ".png")) {
                face.setImageBitmap(BitmapFactory.decodeStream(is));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Each listener keeps its own index's token, for example "[em_7]".
            final String token = "[em_" + i + "]";
            face.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes in at the cursor, not at the end of the text.
                    mEtInput.getText().insert(mEtInput.getSelectionStart(), token);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 4, size / 4, size / 4, size / 4);
            mLlFaces.addView(face, lp);
        }
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Called for every edit, including the clear after sending, with the whole current
                // text.
                if (mListener != null) {
                    mListener.setTextInput(s);
                }
            }
        });
        // Back with the keyboard up closes the bar too, not just the keyboard.
        mEtInput.setOnKeyBackListener(new KeyBackObservableEditText.OnKeyBackListener() {
            @Override
            public void onKeyBack() {
                dismiss();
            }
        });
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background lets the outside-touch setting close the popup on older Android
        // versions.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The window resizes above the keyboard, so the bar is shown with no bottom offset.
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setOutsideTouchable(true);
        // Focusable so the edit field can take keyboard input.
        mPopupWindow.setFocusable(true);
        // The label starts as "to everyone" until a screen passes a user's id here.
        saveToUsername(Msg_ToID_Type.__all.name());
    }

    public void setOnChatinputPopupClickListener(OnChatinputPopupClickListener listener) {
        mListener = listener;
    }

    /** Shows the bar over anchor's window: type 1 with the keyboard, 2 for the faces (onEmoticon). */
    public void showChatPop(View anchor, int type) {
        // Shown once; later calls only apply the type.
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
        // Any other type leaves the faces as they are; onEmoticon then opens them.
        if (type == 1) {
            mLlFaces.setVisibility(View.GONE);
            KeyboardUtils.showKeyboard(mEtInput);
        }
    }

    /** Shows the faces in place of the keyboard, or hides them again. */
    public void onEmoticon() {
        if (mLlFaces.getVisibility() == View.VISIBLE) {
            mLlFaces.setVisibility(View.GONE);
        } else {
            // The keyboard is hidden first, so the faces take its place rather than both showing.
            hideKeyBoard();
            mLlFaces.setVisibility(View.VISIBLE);
        }
    }

    /** "__all": the text goes to everyone; anything else: to the chosen user, RoomSession.touserName. */
    public void saveToUsername(String toId) {
        if (Msg_ToID_Type.__all.name().equals(toId)) {
            // Html.fromHtml turns the font tag into a coloured span: the "to" text, then the "all"
            // text and a colon in blue.
            mTvTo.setText(Html.fromHtml(mContext.getString(R.string.ys_msg_to) + "<font color='#306FFF'>" + mContext.getString(R.string.ys_msg_all) + ":</font>"));
        } else {
            // Any id other than "__all" shows RoomSession.touserName as read now, so the name must
            // be set before this call; the id itself is not shown.
            mTvTo.setText(Html.fromHtml(mContext.getString(R.string.ys_msg_to) + "<font color='#40B76B'>" + RoomSession.touserName + ":</font>"));
        }
    }

    public boolean isShow() {
        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public void hideKeyBoard() {
        KeyboardUtils.hideKeyboard(mEtInput);
    }

    public void setFlowerVisibility(boolean visible) {
        // Also disabled, so a hidden flower can't be pressed; INVISIBLE keeps its space, so the
        // bar's layout does not shift.
        mIvFlower.setEnabled(visible);
        mIvFlower.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chat_input_send) {
            sendMessage();
        } else if (id == R.id.chat_input_face) {
            onEmoticon();
        } else if (id == R.id.chat_input_to) {
            // The bar closes before the listener opens the user chooser.
            dismiss();
            mListener.startChatView();
        } else if (id == R.id.chat_input_flower) {
            mListener.sendFlower();
        } else if (id == R.id.chat_input_look) {
            mListener.showSelected();
        }
    }

    /** Sends the text to everyone or to the chosen user; nothing while the chat is banned. */
    private void sendMessage() {
        String text = mEtInput.getText().toString().trim();
        // While the chat is banned the text is dropped with no notice, and the bar stays open with
        // the text in it.
        if (TextUtils.isEmpty(text) || !RoomSession._possibleSpeak) {
            return;
        }
        // An empty chosen id means everyone; both the extra fields and the SDK recipient follow
        // this one flag.
        boolean toAll = TextUtils.isEmpty(RoomSession.mSelectedID);
        RoomUser mySelf = YSRoomInterface.getInstance().getMySelf();
        Map<String, Object> map = new HashMap<>();
        map.put("type", 0);
        map.put("time", new SimpleDateFormat("HH:mm").format(new Date()));
        map.put("msgtype", "text");
        // Made of "chat_", the peer id and a timestamp whose four S letters pad the milliseconds,
        // so 45 ms becomes "0045".
        map.put("id", "chat_" + mySelf.peerId + "_" + new SimpleDateFormat("yyyyMMddHHmmssSSSS").format(new Date()));
        map.put("toUserNickname", toAll ? "" : RoomSession.touserName);
        map.put("toUserID", toAll ? "" : RoomSession.mSelectedID);
        try {
            JSONObject sender = new JSONObject();
            sender.put("id", mySelf.peerId);
            sender.put("role", mySelf.role);
            sender.put("nickname", mySelf.nickName);
            map.put("sender", sender);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The recipient is "__all" or the chosen peer id.
        YSRoomInterface.getInstance().sendMessage(text, toAll ? Msg_ToID_Type.__all.name() : RoomSession.mSelectedID, map);
        // Clearing also fires the text watcher, so the listener sees an empty text.
        mEtInput.setText("");
        // The keyboard is hidden before dismiss, so it does not stay up after the bar closes.
        hideKeyBoard();
        dismiss();
    }

    /**
     * Set by the screen: showSelected serves the filter (look) button, sendFlower the flower,
     * setTextInput every edit, and startChatView the recipient label.
     */
    public interface OnChatinputPopupClickListener {
        void showSelected();

        void sendFlower();

        void setTextInput(Editable s);

        void startChatView();
    }
}
