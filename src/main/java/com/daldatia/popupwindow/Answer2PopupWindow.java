/*
 * Runs a single shared answer-card popup for a live room, for both teacher and student roles. A
 * teacher's show() publishes an "occupyed" Answer message, and pressing the action button walks
 * the round through release, end and restart. Release publishes the options, starts the
 * chronometer, and starts a five-second AnswerGetResult loop on a background HandlerThread. End
 * stops the loop and can arm a final result round: the next updateStatis call fetches per-user
 * details over HTTP and publishes AnswerPublicResult. Students receive acceptAnswer and commit
 * choices with AnswerCommit. init must run, with an Activity context, before any show or accept
 * call, because it builds the views, adapters and handler.
 */
package com.daldatia.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.adapter.AnswerAdapter;
import com.daldatia.adapter.AnswerDetailsAdapter;
import com.daldatia.bean.AnswerBean;
import com.daldatia.bean.AnswerDetailsBean;
import com.daldatia.common.RoomVariable;
import com.daldatia.manage.RoomInfo;
import com.daldatia.utils.Tools;
import com.daldatia.utils.ViewUtils;
import com.daldatia.view.yswidget.YSPopupWindow;
import com.loopj.android.http.RequestParams;
import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;
import com.belbezo.bean.Msg_ToID_Type;
import com.belbezo.http.HttpHelp;
import com.belbezo.http.ResponseCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答题器的弹窗
 */

public class Answer2PopupWindow implements PopupWindow.OnDismissListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Must be an Activity: showPopupWindow and updateDetails cast it to reach the decor view and
     * runOnUiThread.
     */
    private Context mContext;

    /**
     * Cleared by resetInstance, so the next getInstance builds a fresh object that needs init
     * again.
     */
    private static Answer2PopupWindow instance;
    /**
     * Page number from the last details HTTP reply, echoed as detailPageInfo.current in
     * AnswerPublicResult.
     */
    private int current;
    /**
     * Record count from the last details HTTP reply, echoed as detailPageInfo.total.
     */
    private int total;
    /**
     * True once a published result has been applied by acceptAnswerResult; it hides the publish
     * checkbox and makes the teacher button read restart. dismiss and restart clear it.
     */
    private boolean isResult;
    /**
     * Student side: after each button press it is set to whether the button now reads modify.
     * sendAnswerCommitMsg reads it before that update and sends it as the "modify" attribute.
     */
    private boolean isChangeAnswer;
    /*
     * 控件
     * */
    private YSPopupWindow mYSPopupWindow;
    // 内容区域
    private ImageView mIvClose;
    /**
     * Option picker section, visible only in the select view.
     */
    private LinearLayout mLlOption;

    // 答题器的可选项
    private GridView mGvOption;
    /**
     * Add and delete option buttons; showSelectView shows them to teachers only.
     */
    private TextView mTvAddOption;
    private TextView mTvDelOption;
    private TextView mTvExplain;

    // 答题动态区域
    private LinearLayout mLlStatis;
    /**
     * Shows the answer-number label followed by the total count.
     */
    private TextView mTvCount;
    /**
     * Elapsed round time: startTime sets its base, and pubSendAnswerPublicResult reads its seconds
     * as the duration.
     */
    private Chronometer mTvTimer;
    /**
     * Tapping it toggles between the statistics panel and the details panel.
     */
    private TextView mTvDetails;
    /**
     * Which panel is up; while true, updateStatis updates counts without switching back to
     * statistics.
     */
    private boolean isDetails;

    // 答题器的统计分析
    private LinearLayout mLlStatisContainer;

    // 答题器的答案详情
    private LinearLayout mLlDetailsContainer;
    /**
     * Per-user answer list, fed by mAnswerDetailsAdapter.
     */
    private ListView mLvDetails;
    private TextView mTvNoData;

    // 答题器的答题区域
    private TextView mTvRightAnwser;
    private TextView mTvMyAnwser;
    private TextView mTvAnswerBtn;

    /**
     * Publish-result checkbox; onCheckedChanged copies its state into isPublishAnswer.
     */
    private CheckBox mCbPublish;

    /*
     * Adapter
     * */
    private AnswerAdapter mAnswerAdapter;
    private AnswerDetailsAdapter mAnswerDetailsAdapter;


    /*
     * handler
     * */
    private final int EVENT_BASE = 0x1000;
    /**
     * Each handled message re-posts itself after 5000 ms, so a single send starts a loop that runs
     * until removeMessages.
     */
    private final int EVENT_ANSWER_GET_RESULT = EVENT_BASE + 1;
    private final int EVENT_ANSWER_GET_DETAILS = EVENT_BASE + 2;
    private AnswerHandler mHandler = null;

    /**
     * Read at End: when true, a final count request and a public result follow.
     */
    private boolean isPublishAnswer;   // 是否发布结果(老师端)
    /**
     * One-shot flag set at End when publishing; the next teacher-side updateStatis consumes it and
     * takes the details-and-publish path instead of redrawing.
     */
    private boolean isFinishAnswer;
    /**
     * Total answering users, published as totalUsers.
     */
    private int mTotalCount;
    /**
     * Label text built by getAnswer(1), shown in mTvRightAnwser.
     */
    private String mRightAnswer;

    /**
     * Option list handed to mAnswerAdapter; every change is followed by another setData call.
     */
    private List<AnswerBean> mOptionsList = new ArrayList<>();
    /**
     * Per-user answers, filled either from a received result in acceptAnswerResult or from the
     * HTTP reply in getAnswerDetails.
     */
    private List<AnswerDetailsBean> mDetailsList = new ArrayList<>();

    private PopShowInterface onShowListener;

    /**
     * Round id, used as the message id for every pubMsg and delMsg about this round. show and
     * restart build it as "answer_" + room serial + a random UUID; received rounds replace it.
     */
    private String mAnwserId = "";
    /**
     * Start of the round in epoch seconds; used as the HTTP starttime and to derive each user's
     * answer time.
     */
    private long mAnwserStartTime;
    /**
     * Per-option counts keyed by option name, for example {"A":3}.
     */
    private JSONObject mAnswerData = new JSONObject();

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private Answer2PopupWindow() {}


    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized Answer2PopupWindow getInstance() {
        if (instance == null) {
            instance = new Answer2PopupWindow();
        }
        return instance;
    }

    /**
     * Stops both polling loops and quits the background looper, which ends its thread, then drops
     * the shared instance.
     */
    public void resetInstance() {
        if (mHandler != null) {
            mHandler.removeMessages(EVENT_ANSWER_GET_RESULT);
            mHandler.removeMessages(EVENT_ANSWER_GET_DETAILS);
            mHandler.getLooper().quit();
            mHandler = null;
        }
        instance = null;
    }

    /**
     * Order matters: initData attaches adapters to views that initView creates, and initListener
     * binds those same views.
     */
    public void init(Context context, PopShowInterface callBack) {
        mContext = context;
        onShowListener = callBack;
        initView();
        initData();
        initListener();
    }

    /**
     * Clears the round flags; the popup's onDismiss callback then stops polling and restores the
     * window alpha.
     */
    public void dismiss() {
        isResult = false;
        isChangeAnswer = false;
        if (mYSPopupWindow != null) mYSPopupWindow.dismiss();
    }

    // 初始化控件
    @SuppressLint("InflateParams")
    private void initView() {
        // Inflated without a parent because the view becomes the popup's content.
        View view = LayoutInflater.from(mContext).inflate(R.layout.ys_layout_pop_answer, null);

        mIvClose = view.findViewById(R.id.ys_anwser_close);
        mLlOption = view.findViewById(R.id.ys_answer_option_layout);
        mGvOption = view.findViewById(R.id.ys_answer_option);
        mTvAddOption = view.findViewById(R.id.ys_answer_add);
        mTvDelOption = view.findViewById(R.id.ys_answer_del);
        mTvExplain = view.findViewById(R.id.ys_answer_option_explain);

        mLlStatis = view.findViewById(R.id.ys_answer_statistics_layout);
        mTvCount = view.findViewById(R.id.ys_answer_count);
        mTvTimer = view.findViewById(R.id.ys_answer_time);
        mTvDetails = view.findViewById(R.id.ys_answer_detail);

        mLlStatisContainer = view.findViewById(R.id.ys_answer_statistics_container);

        mLlDetailsContainer = view.findViewById(R.id.ys_answer_detail_container);
        mLvDetails = view.findViewById(R.id.ys_answer_details_lv);
        mTvNoData = view.findViewById(R.id.ys_answer_nodata);

        mTvRightAnwser = view.findViewById(R.id.ys_answer_right);
        mTvMyAnwser = view.findViewById(R.id.ys_answer_my);
        mCbPublish = view.findViewById(R.id.ys_anwser_cb);
        mTvAnswerBtn = view.findViewById(R.id.ys_answer_btn);

        // The popup takes no focus and ignores outside touches, so closing goes through the close
        // icon or dismiss().
        mYSPopupWindow = new YSPopupWindow(mContext);
        mYSPopupWindow.setOnDismissListener(this);
        mYSPopupWindow.initPop(view);
        mYSPopupWindow.setOutsideTouchable(false);
        mYSPopupWindow.setFocusable(false);
        mYSPopupWindow.setTouchable(true);
    }

    // 初始化数据
    private void initData() {
        // Polling runs on this thread's looper, off the main thread; resetInstance quits it.
        HandlerThread mThreadLooper = new HandlerThread("thread_answer");
        mThreadLooper.start();
        mHandler = new AnswerHandler(mThreadLooper.getLooper());

        // Default options exist before the adapter first receives the list.
        initOptions();
        mAnswerAdapter = new AnswerAdapter(mContext);
        mAnswerAdapter.setData(mOptionsList);
        mGvOption.setAdapter(mAnswerAdapter);

        mAnswerDetailsAdapter = new AnswerDetailsAdapter(mContext);
        mLvDetails.setAdapter(mAnswerDetailsAdapter);
        // mTvNoData is shown whenever the details adapter is empty.
        mLvDetails.setEmptyView(mTvNoData);
    }

    // 初始化监听
    private void initListener() {
        mIvClose.setOnClickListener(this);
        mTvAddOption.setOnClickListener(this);
        mTvDelOption.setOnClickListener(this);
        mTvAnswerBtn.setOnClickListener(this);
        mCbPublish.setOnCheckedChangeListener(this);
        mTvDetails.setOnClickListener(this);
    }

    // 初始化答案
    private void initOptions() {
        // Resets to four options with count 1: 'A' is incremented to give B, C and D.
        mOptionsList.clear();
        char base = 'A';
        for (int i = 0; i < 4; i++) {
            mOptionsList.add(new AnswerBean(String.valueOf(base), false, false, 1));
            base++;
        }
    }

    // 初始化统计区域的选项
    @SuppressLint("InflateParams")
    private void initStatisContainer() {
        // Rebuilds one row per current option. Each row is tagged with its option name, so
        // updateStatis and pubSendAnswerPublicResult can match rows to count keys.
        mLlStatisContainer.removeAllViews();
        for (int i = 0; i < mOptionsList.size(); i++) {
            View optionView = LayoutInflater.from(mContext).inflate(R.layout.ys_layout_pop_answer_statistics_item, null);
            String name = mOptionsList.get(i).getName();
            // The label starts at zero people until counts arrive.
            String numStr = 0 + mContext.getString(R.string.answer_people);

            ((TextView) optionView.findViewById(R.id.ys_answer_si_option)).setText(name);
            ((TextView) optionView.findViewById(R.id.ys_answer_si_num)).setText(numStr);
            optionView.setTag(name);
            mLlStatisContainer.addView(optionView);
        }
    }

    // 答题区域可选择
    public void showSelectView() {
        // Does nothing if the popup is already showing, so switching panels reuses the same
        // window.
        showPopupWindow();

        mLlOption.setVisibility(View.VISIBLE);
        mLlStatis.setVisibility(View.GONE);
        mCbPublish.setVisibility(View.GONE);
        mTvRightAnwser.setVisibility(View.GONE);
        mTvMyAnwser.setVisibility(View.GONE);
        mTvAnswerBtn.setVisibility(View.VISIBLE);
        // Roles other than teacher and student get only the shared visibility changes above.
        int userRole = YSRoomInterface.getInstance().getMySelf().role;
        if (userRole == RoomUser.ROLE_TYPE_TEACHER) {
            mTvAddOption.setVisibility(View.VISIBLE);
            mTvDelOption.setVisibility(View.VISIBLE);
            mTvAnswerBtn.setText(mContext.getString(R.string.answer_release));
            mTvExplain.setText(mContext.getString(R.string.answer_correct));
        } else if (userRole == RoomUser.ROLE_TYPE_STUDENT) {
            mTvAddOption.setVisibility(View.GONE);
            mTvDelOption.setVisibility(View.GONE);
            mTvAnswerBtn.setText(mContext.getString(R.string.answer_commit));
            mTvExplain.setText(mContext.getString(R.string.selected_answer_text));
        }
    }

    // 接收到开始作答通知
    public void acceptAnswer(String answerId, long startTime, JSONArray items) {
        // Starts a received round: the publish box is unchecked, choices are enabled, and the
        // options are replaced by the received items.
        mCbPublish.setChecked(false);
        mAnswerAdapter.setCheckable(true);
        mAnwserId = answerId;
        mOptionsList.clear();

        showSelectView();
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject jsonAnswer = items.optJSONObject(i);
                // Each item carries its option text and whether it is correct; the count starts at
                // 0.
                String content = jsonAnswer.optString("content");
                boolean isRight = jsonAnswer.optBoolean("isRight");
                mOptionsList.add(new AnswerBean(content, false, isRight, 0));
            }
        }
        mAnswerAdapter.setData(mOptionsList);
        // Runs after setData because getAnswer reads the adapter's list.
        mRightAnswer = getAnswer(1);
        // Non-students (for example a teacher re-entering a running round) go straight to
        // statistics, resume the timer from the given start, and start polling counts.
        if (YSRoomInterface.getInstance().getMySelf().role != RoomUser.ROLE_TYPE_STUDENT) {
            showStatisView();

            //开始作答时间
            mAnwserStartTime = startTime;
            // startTime is in epoch seconds; a value of 0 would make the timer start from now.
            startTime(mAnwserStartTime);
            initStatisContainer();

            // 开始请求数据
            mHandler.sendEmptyMessage(EVENT_ANSWER_GET_RESULT);
        }
    }

    // 答题区域和统计分析区域
    private void showStatisView() {
        // Statistics view: option counts, the right answer and role-specific controls.
        showPopupWindow();

        mLlOption.setVisibility(View.GONE);
        mLlStatis.setVisibility(View.VISIBLE);
        mLlStatisContainer.setVisibility(View.VISIBLE);
        mLlDetailsContainer.setVisibility(View.GONE);
        mTvRightAnwser.setVisibility(View.VISIBLE);
        mTvRightAnwser.setText(mRightAnswer);

        int userRole = YSRoomInterface.getInstance().getMySelf().role;
        if (userRole == RoomUser.ROLE_TYPE_TEACHER) {
            mTvMyAnwser.setVisibility(View.GONE);
            mTvAnswerBtn.setVisibility(View.VISIBLE);
            // Teachers see the publish checkbox only before a result has been received.
            mCbPublish.setVisibility(isResult ? View.GONE : View.VISIBLE);
            if (isResult) {
                mTvAnswerBtn.setText(mContext.getString(R.string.answer_restart));
            }
        } else if (userRole == RoomUser.ROLE_TYPE_STUDENT) {
            mTvMyAnwser.setVisibility(View.VISIBLE);
            mTvAnswerBtn.setVisibility(View.GONE);
            mCbPublish.setVisibility(View.GONE);
            // Students see their own checked options.
            mTvMyAnwser.setText(getAnswer(2));
        }
        // Rows are built lazily when none exist yet.
        if (mLlStatisContainer.getChildCount() == 0) {
            initStatisContainer();
        }
        mTvDetails.setText(mContext.getString(R.string.answer_statistics));
    }

    // 答案详情
    private void showDetailsView() {
        // Details view: the per-user list replaces the statistics rows.
        showPopupWindow();

        mLlOption.setVisibility(View.GONE);
        mLlStatis.setVisibility(View.VISIBLE);
        mLlStatisContainer.setVisibility(View.GONE);
        mLlDetailsContainer.setVisibility(View.VISIBLE);
        mCbPublish.setVisibility(View.GONE);
        mTvRightAnwser.setVisibility(View.VISIBLE);

        int userRole = YSRoomInterface.getInstance().getMySelf().role;
        if (userRole == RoomUser.ROLE_TYPE_TEACHER) {
            mTvMyAnwser.setVisibility(View.GONE);
            mTvAnswerBtn.setVisibility(View.VISIBLE);
            if (isResult) {
                mTvAnswerBtn.setText(mContext.getString(R.string.answer_restart));
            }
        } else if (userRole == RoomUser.ROLE_TYPE_STUDENT) {
            mTvMyAnwser.setVisibility(View.VISIBLE);
            mTvAnswerBtn.setVisibility(View.GONE);
            mTvMyAnwser.setText(getAnswer(2));
        }
        mTvDetails.setText(mContext.getString(R.string.answer_details));
    }

    /**
     * Opens a new teacher round by publishing the occupied status under a fresh id.
     */
    public void show() {
        mAnwserId = "answer_" + RoomInfo.getInstance().getSerial() + UUID.randomUUID().toString();
        pubSendOpenAnswerMsg();
    }

    /**
     * Example: count 10 and action {"A":6,"B":4} set every bar's max to 10, fill A to 6 and B to
     * 4, and show 0 people for rows with no key, such as C and D.
     */
    public void updateStatis(int count, JSONObject action) {
        // After End with publishing on, this consumes the flag, stores the totals and fetches
        // details, whose reply publishes the public result rather than redrawing.
        if (YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER
                && isFinishAnswer) {
            isFinishAnswer = false;
            mTotalCount = count;
            mAnswerData = action;
            getAnswerDetails(true);
            return;
        }
        if (!isDetails) showStatisView();
        mTotalCount = count;
        mAnswerData = action;
        mTvCount.setText(mContext.getString(R.string.answer_number) + count);
        // The button reads restart after a received result and end during a live round.
        mTvAnswerBtn.setText(mContext.getString(isResult ? R.string.answer_restart : R.string.answer_end));
        for (int i = 0; i < mLlStatisContainer.getChildCount(); i++) {
            View itemView = mLlStatisContainer.getChildAt(i);
            // The row tag holds the option name set in initStatisContainer.
            String itemName = (String) itemView.getTag();
            ((ProgressBar) itemView.findViewById(R.id.ys_answer_si_seek)).setMax(count);
            if (action.has(itemName)) {
                int chosen = action.optInt(itemName);
                String numSt = chosen + mContext.getString(R.string.answer_people);
                ((ProgressBar) itemView.findViewById(R.id.ys_answer_si_seek)).setProgress(chosen);
                ((TextView) itemView.findViewById(R.id.ys_answer_si_num)).setText(numSt);
            } else {
                String numSt = 0 + mContext.getString(R.string.answer_people);
                ((ProgressBar) itemView.findViewById(R.id.ys_answer_si_seek)).setProgress(0);
                ((TextView) itemView.findViewById(R.id.ys_answer_si_num)).setText(numSt);
            }
        }
    }

    // 发布答题结果时统计
    public void acceptAnswerResult(String dataString) {
        // Set before showStatisView so that view shows restart and hides the checkbox.
        isResult = true;
        showStatisView();
        try {
            JSONObject jsonData = new JSONObject(dataString);
            // The result carries answerId, totalUsers, selecteds (counts by option), duration and
            // detailData rows, the same keys pubSendAnswerPublicResult writes.
            mAnwserId = jsonData.optString("answerId");
            mTotalCount = jsonData.optInt("totalUsers");
            mAnswerData = jsonData.optJSONObject("selecteds");
            String duration = jsonData.optString("duration");

            JSONArray detailData = jsonData.optJSONArray("detailData");
            // Replaces any earlier details with the published rows.
            mDetailsList.clear();
            for (int i = 0; i < detailData.length(); i++) {
                JSONObject jsonDetails = detailData.optJSONObject(i);
                String userId = jsonDetails.optString("userId");
                String selectOpts = jsonDetails.optString("selectOpts");
                String studentName = jsonDetails.optString("studentname");
                String timeStr = jsonDetails.optString("timestr");
                mDetailsList.add(new AnswerDetailsBean(userId, studentName, timeStr, selectOpts));
            }
            // The published duration string is shown as the chronometer text.
            mTvTimer.setText(duration);
            updateStatis(mTotalCount, mAnswerData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread so it can be called from the HTTP callback or the handler thread.
     */
    private void updateDetails() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAnswerDetailsAdapter.setData(mDetailsList);
            }
        });
    }

    /**
     * Opens centred over the decor view; if already showing, nothing changes and the listener is
     * not notified again.
     */
    private void showPopupWindow() {
        if (mYSPopupWindow.isShowing()) return;

        if (onShowListener != null) onShowListener.isShow(true);

        View rootview = ((Activity) mContext).getWindow().getDecorView(); // 这里的view是根布局
        int width = rootview.getMeasuredWidth();
        // Keeps a 375:667 ratio of the measured root width, truncated by integer division: a 1334
        // px root gives 1334 * 375 / 667 = 750 px.
        width = width * 375 / 667;  // 设置宽度比例
        mYSPopupWindow.setWidth(width);
        mYSPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        // Dims the activity while shown; onDismiss restores full alpha.
        ViewUtils.setPopAlpha(mContext, 0.4f);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Branches by clicked view id.
        if (id == R.id.ys_anwser_close) {
            // 关闭答题器
            if (YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER) {
                delAnswerResultMsg();
                initOptions();
                isPublishAnswer = false;
                mRightAnswer = "";
            }
            dismiss();
        } else if (id == R.id.ys_answer_add) {
            // 添加选项
            int addNum = mOptionsList.size();
            // Adding is allowed at 2 to 7 options, so there are never more than 8. The new name is
            // the letter after the last one, so D gives E.
            if (addNum >= 2 && addNum < 8) {
                char lastName = mOptionsList.get(addNum - 1).getName().charAt(0);
                lastName += 1;
                mOptionsList.add(new AnswerBean(String.valueOf(lastName), false, false, 1));
                mAnswerAdapter.setData(mOptionsList);
            }
        } else if (id == R.id.ys_answer_del) {
            //删除选项
            int delNum = mOptionsList.size();
            // Deleting needs more than 2 options, so at least 2 remain.
            if (delNum > 2 && delNum <= 8) {
                mOptionsList.remove(delNum - 1);
                mAnswerAdapter.setData(mOptionsList);
            }
        } else if (id == R.id.ys_answer_btn) {
            int userRole = YSRoomInterface.getInstance().getMySelf().role;
            if (userRole == RoomUser.ROLE_TYPE_TEACHER) {
                // The button's displayed text is the teacher's state: release leads to end, end to
                // restart, and restart back to release.
                if (mTvAnswerBtn.getText().equals(mContext.getString(R.string.answer_release))) {
                    mAnswerAdapter.setCheckable(true);
                    // Checked options become the correct ones before getAnswer(1) reads them.
                    updateRightAnswer();
                    mRightAnswer = getAnswer(1);
                    // 0 starts the chronometer from now.
                    startTime(0);
                    initStatisContainer();
                    pubSendAnswerMsg();
                    mHandler.sendEmptyMessage(EVENT_ANSWER_GET_RESULT);
                    mTvAnswerBtn.setText(mContext.getString(R.string.answer_end));
                } else if (mTvAnswerBtn.getText().equals(mContext.getString(R.string.answer_end))) {
                    // End: stops the timer and both loops and resets options; the statistics rows
                    // keep this round's names.
                    mTvTimer.stop();
                    mTvAnswerBtn.setText(mContext.getString(R.string.answer_restart));
                    mCbPublish.setVisibility(View.GONE);
                    mHandler.removeMessages(EVENT_ANSWER_GET_RESULT);
                    mHandler.removeMessages(EVENT_ANSWER_GET_DETAILS);
                    initOptions();   // 结束作答，清空所有选项
                    if (isPublishAnswer) {  // 公布答案
                        // Arms the one-shot flag before requesting counts so the next updateStatis
                        // takes the publish path.
                        isFinishAnswer = true;
                        pubAnswerGetResultMsg();
                    }
                    // Also removes the pending loop messages again.
                    delAnswerMsg();  // 删除接口请求的数据
                } else if (mTvAnswerBtn.getText().equals(mContext.getString(R.string.answer_restart))) {
                    // Restart clears the result state, removes old messages and opens a new round
                    // under a fresh id.
                    isPublishAnswer = false;
                    isResult = false;
                    mRightAnswer = "";
                    delAnswerResultMsg();
                    initOptions();
                    mAnswerAdapter.setData(mOptionsList);
                    mCbPublish.setChecked(false);
                    mAnwserId = "answer_" + RoomInfo.getInstance().getSerial() + UUID.randomUUID().toString();
                    mTvAnswerBtn.setText(mContext.getString(R.string.answer_release));
                    pubSendOpenAnswerMsg();
                }
            } else if (userRole == RoomUser.ROLE_TYPE_STUDENT) {
                // Student commit locks the choices and sends them; pressing modify unlocks them
                // without sending.
                if (mTvAnswerBtn.getText().equals(mContext.getString(R.string.answer_commit))) {
                    mTvAnswerBtn.setText(mContext.getString(R.string.answer_modify));
                    mAnswerAdapter.setCheckable(false);
                    sendAnswerCommitMsg();
                } else {
                    mTvAnswerBtn.setText(mContext.getString(R.string.answer_commit));
                    mAnswerAdapter.setCheckable(true);
                }
                isChangeAnswer = mTvAnswerBtn.getText().equals(mContext.getString(R.string.answer_modify));
            }
        } else if (id == R.id.ys_answer_detail) {
            // Each tap flips between the details and statistics panels.
            isDetails = !isDetails;
            if (isDetails) {
                showDetailsView();
                updateDetails();
                if (YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER) {
                    // Only teachers poll details, every five seconds while the panel is open.
                    mHandler.sendEmptyMessage(EVENT_ANSWER_GET_DETAILS);
                }
            } else {
                showStatisView();
            }
        }
    }

    /**
     * Builds the student's submission from the adapter's options. Example: A and C checked with
     * count 0 give actions {"A":1,"C":1} and data "A,C"; unchecked options have their count set to
     * 0.
     */
    private void sendAnswerCommitMsg() {
        JSONObject objOptions = new JSONObject();
        boolean hasChecked = false;
        StringBuilder options = new StringBuilder();
        try {
            int appended = 0;
            for (int i = 0; i < mAnswerAdapter.getList().size(); i++) {
                AnswerBean bean = mAnswerAdapter.getList().get(i);
                if (bean.isChecked()) {
                    objOptions.put(bean.getName(), bean.getCount() + 1);
                    hasChecked = true;
                    if (appended == 0)
                        options.append(bean.getName());
                    else {
                        options.append(",").append(bean.getName());
                    }
                    appended++;
                } else {
                    bean.setCount(0);
                }
            }
            // Nothing is published when no option is checked.
            if (!hasChecked) return;

            Map<String, Object> attrs = new HashMap<>();
            if (isChangeAnswer) {
                attrs.put("modify", 1);
            } else {
                attrs.put("modify", 0);
            }
            attrs.put("write2DB", true);
            attrs.put("type", "count");
            attrs.put("actions", objOptions);
            attrs.put("data", options.toString());
            // Sends an AnswerCommit message keyed by the round id, with the counts and choices
            // carried in the attributes.
            YSRoomInterface.getInstance().pubMsg("AnswerCommit", mAnwserId, Msg_ToID_Type.__none.name(), new JSONObject().toString(),
                    false, mAnwserId, null, attrs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes the round's options to everyone with each option's isRight taken from its checked
     * state, and records now as the start time in seconds.
     */
    private void pubSendAnswerMsg() {
        mAnwserStartTime = System.currentTimeMillis() / 1000;
        try {
            JSONObject optionsObj = new JSONObject();
            JSONArray optionsArray = new JSONArray();
            List<AnswerBean> optionsList = mAnswerAdapter.getList();
            for (int i = 0; i < optionsList.size(); i++) {
                AnswerBean answerBean = optionsList.get(i);
                JSONObject obj = new JSONObject();
                obj.put("content", answerBean.getName());
                obj.put("isRight", answerBean.isChecked());
                optionsArray.put(obj);
            }

            optionsObj.put("answerId", mAnwserId);
            optionsObj.put("options", optionsArray);
            Map<String, Object> attrs = new HashMap<>();
            attrs.put("write2DB", true);
            attrs.put("type", "useCount");
            // Options travel as a JSON string under "data".
            attrs.put("data", optionsObj.toString());
            YSRoomInterface.getInstance().pubMsg("Answer", mAnwserId, Msg_ToID_Type.__all.name(), "", true, "",
                    "", attrs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Announces to all that the round id is occupied; here data is the JSONObject itself rather
     * than a string.
     */
    private void pubSendOpenAnswerMsg() {
        try {
            JSONObject optionsObj = new JSONObject();
            optionsObj.put("answerId", mAnwserId);
            optionsObj.put("status", "occupyed");
            Map<String, Object> attrs = new HashMap<>();
            attrs.put("write2DB", true);
            attrs.put("type", "useCount");
            attrs.put("data", optionsObj);
            YSRoomInterface.getInstance().pubMsg("Answer", mAnwserId, Msg_ToID_Type.__all.name(), "", true, "",
                    "", attrs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks for current counts, addressed to this user's own peer id.
     */
    private void pubAnswerGetResultMsg() {
        String peerId = YSRoomInterface.getInstance().getMySelf().peerId;
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("type", "getCount");
        YSRoomInterface.getInstance().pubMsg("AnswerGetResult", mAnwserId, peerId, new JSONObject(), false, mAnwserId, "", attrs);
    }

    /**
     * Posts to the room server's simplifyAnswer endpoint for the first page of up to 200 answers
     * between the round start and now. Each reply row becomes a details entry whose time is the
     * seconds since the round start formatted by Tools.getCurrentmmss.
     */
    private void getAnswerDetails(final boolean isFinish) {
        String url = RoomVariable.protocol + RoomVariable.host + ":" + RoomVariable.port + "/ClientAPI/simplifyAnswer";
        RequestParams params = new RequestParams();
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("id", mAnwserId);
        params.put("ts", System.currentTimeMillis() / 1000);
        params.put("starttime", mAnwserStartTime);
        params.put("endtime", System.currentTimeMillis() / 1000);
        params.put("page", 0);
        params.put("pageNum", 200);
        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int logno, JSONObject obj) {
                JSONArray data = obj.optJSONArray("data");
                // Without a data array the details are untouched and nothing is published or
                // redrawn.
                if (data == null) return;
                mDetailsList.clear();
                current = obj.optInt("page");
                total = obj.optInt("count");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject dataObj = data.optJSONObject(i);
                    String userId = dataObj.optString("userid");
                    String optionStr = dataObj.optString("data");
                    long ts = dataObj.optLong("ts");
                    String nickname = YSRoomInterface.getInstance().getUser(userId).nickName;
                    String time = Tools.getCurrentmmss(ts - mAnwserStartTime);
                    mDetailsList.add(new AnswerDetailsBean(userId, nickname, time, optionStr));
                }
                // With isFinish set, the fresh details go into the public result; otherwise they
                // only refresh the list.
                if (isFinish) {
                    pubSendAnswerPublicResult();
                } else {
                    updateDetails();
                }
            }

            @Override
            public void failure(int logno, Throwable t, JSONObject obj) {
            }
        });
    }


    /**
     * Assembles the AnswerPublicResult payload: counts per row name, one entry per details row,
     * page info, total users, the publish flag and the chronometer's elapsed time as mm:ss.
     */
    private void pubSendAnswerPublicResult() {
        try {
            JSONObject optionsObj = new JSONObject();
            // The round's options are those of its statistic rows: End has already reset the option list.
            for (int i = 0; i < mLlStatisContainer.getChildCount(); i++) {
                String name = (String) mLlStatisContainer.getChildAt(i).getTag();
                optionsObj.put(name, mAnswerData.optInt(name));
            }

            JSONArray dataArray = new JSONArray();
            for (int i = 0; i < mDetailsList.size(); i++) {
                AnswerDetailsBean bean = mDetailsList.get(i);
                JSONObject dataObj = new JSONObject();
                dataObj.put("selectOpts", bean.getAnswer());
                dataObj.put("userId", bean.getUserId());
                dataObj.put("studentname", bean.getNickname());
                dataObj.put("timestr", bean.getTime());
                dataArray.put(dataObj);
            }

            JSONObject detailPageInfo = new JSONObject();
            detailPageInfo.put("current", current);
            detailPageInfo.put("total", total);

            String duration = Tools.getCurrentmmss(ViewUtils.getChronometerSeconds(mTvTimer));

            JSONObject optionsResultObj = new JSONObject();
            optionsResultObj.put("answerId", mAnwserId);
            optionsResultObj.put("isPublicResult", isPublishAnswer);
            optionsResultObj.put("totalUsers", mTotalCount);
            optionsResultObj.put("detailPageInfo", detailPageInfo);
            optionsResultObj.put("detailData", dataArray);
            optionsResultObj.put("selecteds", optionsObj);
            optionsResultObj.put("duration", duration);

            Map<String, Object> attrs = new HashMap<>();
            attrs.put("data", optionsResultObj.toString());
            // Sent to all under the fixed id AnswerPublicResult, so delAnswerResultMsg can remove
            // it without knowing the round id.
            YSRoomInterface.getInstance().pubMsg("AnswerPublicResult", "AnswerPublicResult", Msg_ToID_Type.__all.name(), "", true,
                    mAnwserId, "", attrs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops both loops and removes this round's Answer message.
     */
    private void delAnswerMsg() {
        mHandler.removeMessages(EVENT_ANSWER_GET_RESULT);
        mHandler.removeMessages(EVENT_ANSWER_GET_DETAILS);
        YSRoomInterface.getInstance().delMsg("Answer", mAnwserId, Msg_ToID_Type.__all.name(), "");
    }

    /**
     * Removes the fixed-id result message and this round's Answer message.
     */
    private void delAnswerResultMsg() {
        YSRoomInterface.getInstance().delMsg("AnswerPublicResult", "AnswerPublicResult", Msg_ToID_Type.__all.name(), "");
        YSRoomInterface.getInstance().delMsg("Answer", mAnwserId, Msg_ToID_Type.__all.name(), "");
    }

    /**
     * Sets the chronometer so it shows time elapsed since startTime (epoch seconds), or since now
     * when given 0.
     */
    private void startTime(long startTime) {
        if (startTime == 0) {
            mTvTimer.setBase(SystemClock.elapsedRealtime());
            int hour = (int) ((SystemClock.elapsedRealtime() - mTvTimer
                    .getBase()) / 1000 / 60);
            mTvTimer.setFormat("0" + hour + ":%s");
            mTvTimer.start();
        } else {
            // Example: startTime 1000 s with the clock at 1,090,000 ms gives 90,000 ms, so the
            // base moves back 90 s. The hour term is 90000/1000/60/60 = 0, so the format becomes
            // "00:%s" and the display reads 00:01:30.
            long count = System.currentTimeMillis() - startTime * 1000;
            String time = Tools.secToTime(count);
            mTvTimer.setBase(SystemClock.elapsedRealtime() - count);
            int hour = (int) ((SystemClock.elapsedRealtime() - mTvTimer
                    .getBase()) / 1000 / 60 / 60);
            mTvTimer.setFormat("0" + hour + ":%s");
            // Sets the text right away so the elapsed time shows before the first tick.
            mTvTimer.setText(time);
            mTvTimer.start();
        }
    }


    /**
     * Marks every checked option as right; options that are not checked keep their current flag.
     */
    private void updateRightAnswer() {
        List<AnswerBean> data = mAnswerAdapter.getList();
        for (int i = 0; i < data.size(); i++) {
            AnswerBean bean = data.get(i);
            if (bean.isChecked()) {
                bean.setRight(true);
            }
        }
    }

    /**
     * Type 1 lists the options flagged right; any other type lists the checked ones. Example: B
     * and D flagged right give the right-answer label followed by "B,D".
     */
    private String getAnswer(int type) {  //type = 1正确答案   2我的答案
        List<AnswerBean> data = mAnswerAdapter.getList();
        StringBuilder builder = new StringBuilder();
        builder.append(type == 1 ? mContext.getString(R.string.answer_right) : mContext.getString(R.string.answer_my));
        int appended = 0;
        for (int i = 0; i < data.size(); i++) {
            if (type == 1 ? data.get(i).isRight() : data.get(i).isChecked()) {
                if (appended == 0)
                    builder.append("").append(data.get(i).getName());
                else
                    builder.append(",").append(data.get(i).getName());
                appended++;
            }
        }
        return builder.toString();
    }

    /**
     * Stops both polling loops, restores the window alpha and tells the listener the popup is
     * hidden.
     */
    @Override
    public void onDismiss() {
        mHandler.removeMessages(EVENT_ANSWER_GET_RESULT);
        mHandler.removeMessages(EVENT_ANSWER_GET_DETAILS);
        ViewUtils.setPopAlpha(mContext, 1.f);
        if (onShowListener != null) onShowListener.isShow(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        isPublishAnswer = isChecked;
    }

    /**
     * Told true when showPopupWindow opens the popup and false on dismiss.
     */
    public interface PopShowInterface {
        void isShow(boolean isShow);

    }


    /**
     * Runs on the background HandlerThread. Each case does one request and re-posts its own code
     * five seconds later, so the loops stop only through removeMessages or when the looper quits.
     */
    private class AnswerHandler extends Handler {
        private AnswerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_ANSWER_GET_RESULT:
                    pubAnswerGetResultMsg();
                    mHandler.sendEmptyMessageDelayed(EVENT_ANSWER_GET_RESULT, 5000);
                    break;
                case EVENT_ANSWER_GET_DETAILS:
                    getAnswerDetails(false);
                    mHandler.sendEmptyMessageDelayed(EVENT_ANSWER_GET_DETAILS, 5000);
                    break;

            }
            super.handleMessage(msg);
        }
    }

}
