/*
 * Presents a full-width input bar at the bottom for typing questions and sends each non-empty
 * question as a room message to all super users. The constructor builds the popup once;
 * showChatPop then shows it and, for type 1, focuses the text field, which raises the keyboard
 * through the focus listener. Both the button and the keyboard's send action go through SendData,
 * which publishes the message, appends it to LiveRoomManage.mQuestion, notifies the listener and
 * clears the field. Every text edit is also forwarded to that listener through the watcher.
 */
package com.daldatia.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.bean.QuestionBean;
import com.daldatia.manage.LiveRoomManage;
import com.quavero.room.YSRoomInterface;
import com.belbezo.bean.Msg_ToID_Type;
import com.belbezo.utils.KeyboardUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own focus and editor-action listener for the input field.
 */
public class QuestioninputPopupWindow implements View.OnFocusChangeListener, TextView.OnEditorActionListener {
    private static final String TAG = QuestioninputPopupWindow.class.getSimpleName();
    private PopupWindow mQuestionPopWindow;
    private View rootView;
    private EditText mEtInput;
    private Button but_send_commit;
    private Context mContext;
    /**
     * Optional; each callback checks it for null before use.
     */
    public QuestioninputOnClickListener onClickListener;


    // 键盘收起
    public void hideKeyBoard() {
        if (mEtInput != null) {
            KeyboardUtils.hideKeyboard(mEtInput);
        }
    }

    public void setChatinputOnClickListener(QuestioninputOnClickListener listener) {
        this.onClickListener = listener;
    }

    public QuestioninputPopupWindow(Context context) {
        mContext = context;
        initPopupWindow();
    }

    /**
     * Called by the constructor. A second call inflates a new root view but reuses the existing
     * PopupWindow, which is only created when null.
     */
    public void initPopupWindow() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.item_question_input, null, false);
        // Measuring with unspecified constraints gives the view measured sizes before it is
        // attached to a window.
        rootView.measure(0, 0);
        mEtInput = rootView.findViewById(R.id.ed_question_input);
        but_send_commit = rootView.findViewById(R.id.but_send_commit);
        mEtInput.setOnFocusChangeListener(this);
        mEtInput.setOnEditorActionListener(this);
        mEtInput.addTextChangedListener(watcher);
        but_send_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendData();
            }
        });
        if (mQuestionPopWindow == null) {
            mQuestionPopWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mQuestionPopWindow.setContentView(rootView);
        // This int has no alpha bits, so the background is fully transparent; it is set so outside
        // taps can close the popup.
        mQuestionPopWindow.setBackgroundDrawable(new ColorDrawable(0xCCCCCC));
        // Resizing with the keyboard keeps the bar visible above it.
        mQuestionPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mQuestionPopWindow.setOutsideTouchable(true);
        // Focusable so the EditText inside the popup can receive keyboard input.
        mQuestionPopWindow.setFocusable(true);
        mQuestionPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing focus runs onFocusChange with false, which hides the keyboard.
                mEtInput.clearFocus();

            }
        });

    }

    /**
     * type 1 also focuses the field and so opens the keyboard; any other value only shows the bar.
     */
    public void showChatPop(View view, int type) {
        if (mQuestionPopWindow != null) {
            mQuestionPopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            if (type == 1) {
                mEtInput.requestFocus();
            }
        }
    }

    public boolean isShow() {
        if (mQuestionPopWindow != null) {
            return mQuestionPopWindow.isShowing();
        }
        return false;
    }

    public void dismiss() {
        if (mQuestionPopWindow != null) {
            mQuestionPopWindow.dismiss();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Posted to the view's queue so the keyboard call runs after the current focus change
            // finishes.
            mEtInput.post(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(mEtInput);
                }
            });
        } else {
            mEtInput.post(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.hideKeyboard(mEtInput);
                }
            });
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns false even after sending, so the action is not reported as handled.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            SendData();
        }
        return false;
    }

    /**
     * 发送数据
     */
    private void SendData() {
        // Whitespace is trimmed; an empty or blank entry returns here, sending nothing and leaving
        // the field untouched.
        String strContent = mEtInput.getText().toString().trim();
        //处理消息的数据
        if (TextUtils.isEmpty(strContent)) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        // Hours and minutes, zero-padded: 9:05 becomes "09:05".
        String strTime = String.format("%02d:%02d", hour, min);
        // The four S letters pad milliseconds to four digits, so 7 ms prints as 0007.
        String timeMillis = new SimpleDateFormat("yyyyMMddHHmmssSSSS").format(new Date());
        // The id joins the local peer id with that timestamp; the same id goes into the local
        // question list so both copies match.
        String msgID = "chat_" + YSRoomInterface.getInstance().getMySelf().peerId + "_" + timeMillis;
        Map<String, Object> publishMixMap = new HashMap<>();
        // Extra fields sent with the text; the recipient name and id are left empty.
        publishMixMap.put("type", 1);
        publishMixMap.put("time", strTime);//时间
        publishMixMap.put("id", msgID);
        publishMixMap.put("toUserNickname", "");
        publishMixMap.put("toUserID", "");
        publishMixMap.put("msgtype", "text");

        try {
            //自己的消息
            JSONObject senderObject = new JSONObject();
            senderObject.put("id", YSRoomInterface.getInstance().getMySelf().peerId);
            senderObject.put("role", YSRoomInterface.getInstance().getMySelf().role);
            senderObject.put("nickname", YSRoomInterface.getInstance().getMySelf().nickName);
            publishMixMap.put("sender", senderObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Addressed to all super users, named by the enum constant's name.
        YSRoomInterface.getInstance().sendMessage(strContent, Msg_ToID_Type.__allSuperUsers.name(), publishMixMap);
        // Added locally with a false flag right after sending; the listener is then asked to
        // refresh whatever shows the list.
        LiveRoomManage.mQuestion.add(new QuestionBean.QuestionItem(msgID, strContent, YSRoomInterface.getInstance().getMySelf().nickName, strTime, false));
        if (null != onClickListener) {
            onClickListener.notifyDataSetChanged();
        }

        // Clearing the text fires the watcher with an empty value, and clearing focus hides the
        // keyboard.
        mEtInput.setText("");
        mEtInput.clearFocus();
    }

    /**
     * Forwards the text to the listener after every change, including the programmatic clear in
     * SendData.
     */
    TextWatcher watcher = new TextWatcher() {
        private int mCursor;
        private String mBefore;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            mBefore = s.toString();
            mCursor = start;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (null != onClickListener)
                onClickListener.setTextInput(s);
        }
    };


    /**
     * Callbacks for the host: setTextInput receives the text after each edit, and
     * notifyDataSetChanged follows each successful send.
     */
    public interface QuestioninputOnClickListener {

        void setTextInput(Editable s);

        void notifyDataSetChanged();
    }

}
