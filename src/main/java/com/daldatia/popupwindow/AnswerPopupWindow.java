/*
 * Runs a classroom answer-card popup. A question message passed to acceptAnswer fills the option
 * grid and shows the window. The student checks options and commits them through the room
 * interface. A result message passed to acceptAnswerResult opens a statistics page with a bar per
 * option and a per-student detail list. One shared instance holds the views, the option list and
 * the commit/modify state, so init must run first with an Activity context, and clear returns the
 * views to the option page. Showing the popup dims the host window and notifies the
 * PopShowInterface listener, and dismissing it undoes both.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.adapter.AnswerAdapter;
import com.daldatia.adapter.AnswerDetailsAdapter;
import com.daldatia.bean.AnswerBean;
import com.daldatia.bean.AnswerDetailsBean;
import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;
import com.belbezo.bean.Msg_ToID_Type;
import com.belbezo.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to the commit and detail buttons, to checkbox changes from the option adapter, and to
 * touches on the eight seek bars, which it swallows.
 */
public class AnswerPopupWindow implements View.OnClickListener, AnswerAdapter.CheckBoxCallBack, View.OnTouchListener {

    private PopupWindow popupWindow;
    private Context mContext;
    private PopShowInterface onShowListener;

    private View contentView;
    private TextView answer_stu_btn, answer_my, answer_right,answer_count, answer_detail;
    private GridView answer_gv;
    private AnswerAdapter answerAdapter;
    private AnswerDetailsAdapter answerDetailsAdapter;
    private List<AnswerDetailsBean> detailsBeanList;

    private LinearLayout answer_one, answer_two, answer_ll_content,  answer_ll_details;
    private LinearLayout answer_rl_a, answer_rl_b, answer_rl_c, answer_rl_d;
    private LinearLayout answer_rl_e, answer_rl_f, answer_rl_g, answer_rl_h;
    private LinearLayout ll_answer_c, ll_answer_d;
    private SeekBar answer_sbar_a, answer_sbar_b, answer_sbar_c, answer_sbar_d;
    private SeekBar answer_sbar_e, answer_sbar_f, answer_sbar_g, answer_sbar_h;
    private TextView answer_tv_a_number, answer_tv_b_number, answer_tv_c_number, answer_tv_d_number;
    private TextView answer_tv_e_number, answer_tv_f_number, answer_tv_g_number, answer_tv_h_number;
    private ListView listView;
    private TextView amswer_nodata;
    private Chronometer answer_time;

    private boolean isChangeAnswer = false; //是否修改答案, 修改答案后提交字段带上1
    private boolean isDetail = true; //用于显示答题详情内容界面

    /**
     * The single shared instance handed out by getInstance. resetInstance only drops this
     * reference, so the next getInstance builds an object with no views that needs init again.
     */
    private static AnswerPopupWindow instance;
    /**
     * Holds the option beans of the current question. acceptAnswer refills this same list in
     * place, and initPopupWindow and clear pass it to the adapter, so a re-inflated view still
     * shows the options already published.
     */
    private List<AnswerBean> list = new ArrayList<>();

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls share one
     * object.
     */
    public static synchronized AnswerPopupWindow getInstance() {
        if (instance == null) {
            instance = new AnswerPopupWindow();
        }
        return instance;
    }

    public void resetInstance() {
        instance = null;
    }

    /**
     * 初始化PopupWindow
     */
    public void initPopupWindow() {
        // Each call inflates a new content view and looks up every child again. The PopupWindow
        // and the option adapter are created only once and reused, so running this again swaps in
        // fresh views without losing the option list.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.ys_layout_tools_answer, null);
        answer_stu_btn = contentView.findViewById(R.id.answer_btn);
        answer_my = contentView.findViewById(R.id.answer_my);
        answer_right = contentView.findViewById(R.id.answer_right);
        answer_stu_btn.setOnClickListener(this);

        answer_one = contentView.findViewById(R.id.answer_one);
        answer_gv = answer_one.findViewById(R.id.answer_gv);
        if (answerAdapter == null) answerAdapter = new AnswerAdapter(mContext);
        //如果用户不是第一次打开该弹窗，那么之前显示的答题item会在这赋值上
        answerAdapter.setData(list);
        answer_gv.setAdapter(answerAdapter);
        answerAdapter.setCallBack(this);

        answer_two = contentView.findViewById(R.id.answer_two);
        answer_count = answer_two.findViewById(R.id.answer_count);
        answer_time = answer_two.findViewById(R.id.answer_time);
        answer_detail = answer_two.findViewById(R.id.answer_detail);
        answer_detail.setOnClickListener(this);
        answer_ll_content = answer_two.findViewById(R.id.answer_ll_content);

        ll_answer_c = answer_two.findViewById(R.id.ll_answer_c);
        ll_answer_d = answer_two.findViewById(R.id.ll_answer_d);

        answer_rl_a = answer_two.findViewById(R.id.answer_rl_a);
        answer_rl_b = answer_two.findViewById(R.id.answer_rl_b);
        answer_rl_c = answer_two.findViewById(R.id.answer_rl_c);
        answer_rl_d = answer_two.findViewById(R.id.answer_rl_d);
        answer_rl_e = answer_two.findViewById(R.id.answer_rl_e);
        answer_rl_f = answer_two.findViewById(R.id.answer_rl_f);
        answer_rl_g = answer_two.findViewById(R.id.answer_rl_g);
        answer_rl_h = answer_two.findViewById(R.id.answer_rl_h);

        answer_sbar_a = answer_two.findViewById(R.id.answer_sbar_a);
        answer_sbar_b = answer_two.findViewById(R.id.answer_sbar_b);
        answer_sbar_c = answer_two.findViewById(R.id.answer_sbar_c);
        answer_sbar_d = answer_two.findViewById(R.id.answer_sbar_d);
        answer_sbar_e = answer_two.findViewById(R.id.answer_sbar_e);
        answer_sbar_f = answer_two.findViewById(R.id.answer_sbar_f);
        answer_sbar_g = answer_two.findViewById(R.id.answer_sbar_g);
        answer_sbar_h = answer_two.findViewById(R.id.answer_sbar_h);
        // All eight bars get this class as their touch listener. onTouch consumes the events, so
        // the bars only display counts.
        answer_sbar_a.setOnTouchListener(this);
        answer_sbar_b.setOnTouchListener(this);
        answer_sbar_c.setOnTouchListener(this);
        answer_sbar_d.setOnTouchListener(this);
        answer_sbar_e.setOnTouchListener(this);
        answer_sbar_f.setOnTouchListener(this);
        answer_sbar_g.setOnTouchListener(this);
        answer_sbar_h.setOnTouchListener(this);

        answer_tv_a_number = answer_two.findViewById(R.id.answer_tv_a_number);
        answer_tv_b_number = answer_two.findViewById(R.id.answer_tv_b_number);
        answer_tv_c_number = answer_two.findViewById(R.id.answer_tv_c_number);
        answer_tv_d_number = answer_two.findViewById(R.id.answer_tv_d_number);
        answer_tv_e_number = answer_two.findViewById(R.id.answer_tv_e_number);
        answer_tv_f_number = answer_two.findViewById(R.id.answer_tv_f_number);
        answer_tv_g_number = answer_two.findViewById(R.id.answer_tv_g_number);
        answer_tv_h_number = answer_two.findViewById(R.id.answer_tv_h_number);

        answer_ll_details = answer_two.findViewById(R.id.answer_ll_details);
        listView = answer_two.findViewById(R.id.answer_details_lv);
        amswer_nodata = answer_two.findViewById(R.id.amswer_nodata);

        // The popup is sized to wrap content here, but showPopupWindow sets width and height from
        // the screen before each show.
        if (popupWindow == null) popupWindow = new PopupWindow(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        // A transparent background, outside touches disabled and no focus: a tap outside does not
        // close the popup, and key input stays with the activity.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Unlocks the options for the next question and sets isDetail so the detail button
                // opens details again. It then restores the window alpha and reports the popup as
                // hidden.
                answerAdapter.setCheckable(true);  //重置选项框状态
                isDetail = true;
                setAlpha(1.0F);
                if (onShowListener != null) {
                    onShowListener.isShow(false);
                }
            }
        });
    }

    /**
     * Must run before the other methods. It stores the context, which later code casts to
     * Activity, and the show listener, then builds the views.
     */
    public void init(Context context, PopShowInterface onShowListener) {
        mContext = context;
        this.onShowListener = onShowListener;
        initPopupWindow();
    }

    //发布答题
    private String quesID;
    /**
     * quesID is the question id sent with each commit. optionalAnswers keeps the raw options array
     * of the last question. hasRightAnswer records whether the right-answer text already holds a
     * name, so later names are comma-joined.
     */
    private JSONArray optionalAnswers;
    private boolean hasRightAnswer = false;
    /**
     * Input without an options key is ignored. Otherwise the popup is shown and reset, the option
     * beans are rebuilt, and the right-answer label becomes the prefix followed by every option
     * whose isRight is true. For example, options B and C marked right give prefix + "B,C"; with
     * none marked right only the prefix remains. A missing content or isRight field throws a
     * JSONException, which is printed and leaves the list with only the options read so far,
     * without updating the labels.
     */
    public void acceptAnswer(String id, String optionAnswers) {
        try {
            JSONObject jsonObject = new JSONObject(optionAnswers);
            if (jsonObject.has("options")) {    //options下面是选项对象
                showPopupWindow();
                // clear runs before the list is rebuilt, so the option page, button text and bars
                // start from their initial state for the new question.
                clear();
                if (answerAdapter != null) {
                    answerAdapter.setCheckable(true);  //可选择格式初始化
                }

                optionalAnswers = new JSONArray();
                quesID = id;
                String rightAnswer = mContext.getString(R.string.answer_right); //正确答案前缀
                hasRightAnswer = false;
                optionalAnswers = jsonObject.getJSONArray("options");

                if (optionalAnswers != null && optionalAnswers.length() > 0) {
                    list.clear();
                    for (int i = 0; i < optionalAnswers.length(); i++) {
                        JSONObject clidrenJsonObject = (JSONObject) optionalAnswers.get(i);
                        String content = clidrenJsonObject.getString("content");
                        boolean isRight = clidrenJsonObject.getBoolean("isRight");
                        if (isRight) {
                            if (!hasRightAnswer) {
                                hasRightAnswer = true;
                                rightAnswer += content;
                            } else {
                                rightAnswer = rightAnswer + "," + content;
                            }
                        }
                        // Each option starts unchecked with a count of 0. studentCommitAnswer
                        // later uses the count to mark retracted choices.
                        list.add(new AnswerBean(content, false, isRight, 0));
                    }
                    answerAdapter.setData(list);
                }
                answer_right.setText(rightAnswer);
                // Until a result arrives, the count label shows only the two label strings, with
                // no number between them.
                answer_count.setText(mContext.getString(R.string.answer_number) +" "+ mContext.getString(R.string.answer_peoples));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //收到答題結果
    public void acceptAnswerResult(String result) {  //result为服务器返回值
        // A null result is ignored. The result carries selecteds (per-letter pick counts), a
        // duration text and detailData, whose entries each hold studentname, timestr and
        // selectOpts.
        if (result != null) {
            try {
                showPopupWindow();
                JSONObject jsonObject = new JSONObject(result);  //String转jsonObject
                JSONObject selectedsjson = jsonObject.getJSONObject("selecteds");
                String duration = jsonObject.getString("duration");
                JSONArray jsonArray = jsonObject.getJSONArray("detailData");

                //学生端切换到统计界面并隐藏提交按钮
                if (YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_STUDENT) {
                    // Only a student is switched to the statistics page here, and the commit
                    // button is hidden so no more changes can be sent. setTWO resets the
                    // per-option labels, so it has to run before setSeeBarProgress below writes
                    // the counts.
                    setTWO();
                    isDetail = true;
                    answer_detail.setText(mContext.getString(R.string.answer_details));
                    answer_ll_content.setVisibility(View.VISIBLE);
                    answer_ll_details.setVisibility(View.GONE);
                    answer_my.setVisibility(View.VISIBLE);
                    // The student's own picks are read back from the checked beans in the adapter.
                    answer_my.setText(getAnswer(answerAdapter.getList()));
                    answer_stu_btn.setVisibility(View.GONE);
                }

                int number = jsonArray.length();
                answer_time.setText(duration);
                answer_count.setText(mContext.getString(R.string.answer_number) +" "+  number +" "+ mContext.getString(R.string.answer_people));
                // Every bar's max is the number of detailData entries, so a bar's fill is picks
                // out of entries. With 5 entries and selecteds {"A":3,"C":2}, bar a shows 3 of 5
                // and bar c 2 of 5, while the other bars keep their earlier progress.
                setSeeBarMax(number);
                if (selectedsjson != null) {
                    setSeeBarProgress(selectedsjson);
                }
                setDetailsData(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //设置答题详情数据
    private void setDetailsData(JSONArray jsonArray) {
        try {
            // One bean list and one adapter are reused across results. optString turns a missing
            // field into an empty string, and the empty view shows the no-data text when
            // detailData has no entries.
            if (detailsBeanList == null) detailsBeanList = new ArrayList<>();
            detailsBeanList.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemJson = jsonArray.getJSONObject(i);
                String nickname = itemJson.optString("studentname");
                String time = itemJson.optString("timestr");
                String answer = itemJson.optString("selectOpts");

                AnswerDetailsBean answerDetailsBean = new AnswerDetailsBean();
                answerDetailsBean.setTime(time);
                answerDetailsBean.setNickname(nickname);
                answerDetailsBean.setAnswer(answer);
                detailsBeanList.add(answerDetailsBean);
            }

            if (answerDetailsAdapter == null) answerDetailsAdapter = new AnswerDetailsAdapter(mContext);
            answerDetailsAdapter.setData(detailsBeanList);
            listView.setAdapter(answerDetailsAdapter);
            listView.setEmptyView(amswer_nodata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if the popup is already showing. Otherwise the width is the decor view's
     * measured width scaled by 375/667, the height keeps a 375:222 ratio, and halving the leftover
     * screen space centres the window. For example, a measured width of 1334 gives width 750 and
     * height 444; on a 1334x750 screen, left is (1334-750)/2 = 292 and top is (750-444)/2 = 153.
     */
    public void showPopupWindow() {
        if (contentView == null) {
            initPopupWindow();
        }
        if (popupWindow.isShowing()) return;  //答题器界面已经打开不进行下面的操作
        // The grid adapter is set again before each show, so the grid rebuilds from the current
        // beans.
        if (answer_gv != null) answer_gv.setAdapter(answerAdapter);
        View rootView = ((Activity) mContext).getWindow().getDecorView();  //用于初始化popupwindow显示的位置。
        int width = rootView.getMeasuredWidth() * 375 / 667;
        popupWindow.setWidth(width);
        int height = width * 222 / 375;
        popupWindow.setHeight(height);

        int left = ScreenUtils.getInstance().getScreenSize()[0] - popupWindow.getWidth();
        int top = ScreenUtils.getInstance().getScreenSize()[1] - popupWindow.getHeight();

        // The popup is shown, the window dimmed and the listener told only while the activity is
        // not finishing.
        if (mContext != null && !((Activity) mContext).isFinishing()) {
            popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, left / 2, top / 2);
            setAlpha(0.4F);
            if (onShowListener != null) {
                onShowListener.isShow(true);
            }
        }
    }

    /**
     * clear runs before dismissing, so the next show starts on the option page. The dismiss
     * listener then restores alpha and reports false.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            clear();  //重置答题器
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.answer_detail) {
            if (isDetail) {
                answer_detail.setText(mContext.getString(R.string.answer_statistics));  //变更按钮显示
                answer_ll_content.setVisibility(View.GONE);
                answer_ll_details.setVisibility(View.VISIBLE);
            } else {
                answer_detail.setText(mContext.getString(R.string.answer_details));  //变更按钮显示
                answer_ll_content.setVisibility(View.VISIBLE);
                answer_ll_details.setVisibility(View.GONE);
            }
            // isDetail flips after each click; true means the next click opens the details list
            // and false means it goes back to the bars.
            isDetail = !isDetail;
        } else if (id == R.id.answer_btn) {
            studentCommitAnswer();   //学生答案提交
        }
    }

    /**
     * 学生提交答案以及修改答案操作
     * 先判断按钮文字，“提交”点击则发送答案，按钮文字变成“修改”，选项不可选择;
     * 如果按钮文字“修改”，点击则可变选择的框，然后将选择置为未选择，按钮文字变成“提交”。
     */
    private void studentCommitAnswer() {
        // The button's text is the mode: when it equals the commit string the click submits,
        // otherwise it reopens the choices for modification.
        if (mContext.getString(R.string.answer_commit).equals(answer_stu_btn.getText().toString())) {   //提交答案
            boolean hasChecked = false;
            JSONObject object = new JSONObject();
            StringBuilder chosen = new StringBuilder();
            try {
                int number = 0;
                // actions maps every option name to its count, plus 1 if checked, and data joins
                // the checked names with commas. With options A, B and C, a first commit with B
                // checked sends {A:0,B:1,C:0} and "B". After a modify, B holds -1, so checking C
                // and committing sends {A:0,B:-1,C:1} and "C"; re-checking B instead would send
                // B:0, a net of no change.
                for (int i = 0; i < answerAdapter.getList().size(); i++) {
                    AnswerBean answerBean = answerAdapter.getList().get(i);
                    if (answerBean.isChecked()) {
                        object.put(answerBean.getName(), answerBean.getCount() + 1);
                        if (number == 0) {
                            chosen.append(answerBean.getName());
                        } else {
                            chosen.append("," + answerBean.getName());
                        }
                        number++;
                        hasChecked = true;
                    } else {
                        object.put(answerBean.getName(), answerBean.getCount());
                    }
                }

                // With nothing checked, nothing is published and the button stays on commit. The
                // -1 marks of a modify are kept until a submit publishes them.
                if (!hasChecked) return;

                HashMap<String, Object> extData = new HashMap<>();
                if (isChangeAnswer) {
                    extData.put("modify", 1);   //修改后设置为1，否则为0
                } else {
                    extData.put("modify", 0);   //第一次提交为0
                }
                extData.put("write2DB", true);
                extData.put("type",  "count");
                extData.put("actions", object);
                extData.put("data", chosen.toString());

                // Published as AnswerCommit under the question id. extData carries the modify
                // flag, the per-option actions counts and the chosen names.
                YSRoomInterface.getInstance().pubMsg("AnswerCommit", quesID, Msg_ToID_Type.__none.name(), new JSONObject().toString(), false, quesID, null, extData);
                // The published retractions are done: unchecked options go back to 0.
                for (AnswerBean answerBean : answerAdapter.getList()) {
                    if (!answerBean.isChecked()) answerBean.setCount(0);
                }

                // After a submit the button shows the modify text and the grid stays locked until
                // the next modify click.
                answer_stu_btn.setText(mContext.getString(R.string.answer_modify));
                isChangeAnswer = false;
                answerAdapter.setCheckable(false);  //不可选择格式
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {   //修改答案
            // Modify puts the commit text back on the button and marks each previously checked
            // option with -1 so the next submit can retract it. It then clears every box and makes
            // the options checkable again.
            answer_stu_btn.setText(mContext.getString(R.string.answer_commit));
            isChangeAnswer = true;
            for (int i = 0; i < answerAdapter.getList().size(); i++) {
                AnswerBean answerBean = answerAdapter.getList().get(i);
                if (answerBean.isChecked()) {
                    answerBean.setCount(-1);
                }
                answerBean.setChecked(false);
            }
            answerAdapter.setCheckable(true);  //为选择状态
        }
    }

    //切换到答题统计界面
    public void setTWO() {
        // Shows the statistics page and the right-answer label. answerCount hides the bars of
        // unused options, and initAnswerNumber resets their labels.
        answer_one.setVisibility(View.GONE);
        answer_two.setVisibility(View.VISIBLE);
        answer_right.setVisibility(View.VISIBLE);
        answerCount();
        initAnswerNumber();
    }

    //判断选项个数是否显示某一项的数量条
    public void answerCount() {
        // Only counts 2 to 7 hide anything; a count of 8 or any other value leaves every row as
        // initAnswerCount set it. Counts 2 to 4 use GONE so the hidden rows take no space, while 5
        // to 7 use INVISIBLE so the rows keep their place. Nothing here makes a row visible again;
        // initAnswerCount in clear does that.
        int count = answerAdapter.getCount();
        if (count == 2) {
            answer_rl_e.setVisibility(View.GONE);
            answer_rl_f.setVisibility(View.GONE);
            ll_answer_c.setVisibility(View.GONE);
            ll_answer_d.setVisibility(View.GONE);
        } else if (count == 3) {
            answer_rl_e.setVisibility(View.GONE);
            answer_rl_f.setVisibility(View.GONE);
            answer_rl_g.setVisibility(View.GONE);
            ll_answer_d.setVisibility(View.GONE);
        } else if (count == 4) {
            answer_rl_e.setVisibility(View.GONE);
            answer_rl_f.setVisibility(View.GONE);
            answer_rl_g.setVisibility(View.GONE);
            answer_rl_h.setVisibility(View.GONE);
        } else if (count == 5) {
            answer_rl_f.setVisibility(View.INVISIBLE);
            answer_rl_g.setVisibility(View.INVISIBLE);
            answer_rl_h.setVisibility(View.INVISIBLE);
        } else if (count == 6) {
            answer_rl_g.setVisibility(View.INVISIBLE);
            answer_rl_h.setVisibility(View.INVISIBLE);
        } else if (count == 7) {
            answer_rl_h.setVisibility(View.INVISIBLE);
        }
    }

    //获取学生我的答案值
    public String getAnswer(List<AnswerBean> list) {
        // Returns the my-answer prefix followed by the checked names joined with commas, such as
        // prefix + "A,C". A null list or no checked option gives an empty string, not the bare
        // prefix.
        if (list != null) {
            boolean hasChecked = false;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(mContext.getString(R.string.answer_my));
            int number = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isChecked()) {
                    if (number == 0) {
                        stringBuilder.append("");
                        stringBuilder.append(list.get(i).getName());
                    } else {
                        stringBuilder.append(",");
                        stringBuilder.append(list.get(i).getName());
                    }
                    number++;
                    hasChecked = true;
                }
            }
            if (hasChecked) {
                return stringBuilder.toString();
            }
        }
        return "";
    }

    /**
     * Resets the popup to the option page for a fresh question. The commit button is visible with
     * its commit text, the my and right labels are hidden, all bar rows are visible at max 0 and
     * progress 0, the labels show the placeholder text, the details list is emptied and the modify
     * flag is off. It touches the views directly, so initPopupWindow must have run.
     */
    public void clear() {
        answerAdapter.setData(list);
        answer_one.setVisibility(View.VISIBLE);
        answer_two.setVisibility(View.GONE);
        answer_detail.setText(mContext.getString(R.string.answer_details));
        answer_ll_content.setVisibility(View.VISIBLE);
        answer_ll_details.setVisibility(View.GONE);
        answer_stu_btn.setText(mContext.getString(R.string.answer_commit));
        answer_my.setVisibility(View.GONE);
        answer_right.setVisibility(View.GONE);
        answer_stu_btn.setVisibility(View.VISIBLE);
        initAnswerCount();
        initAnswerNumber();
        initAnswerSeeBar();
        if (answerDetailsAdapter != null) answerDetailsAdapter.clear();
        isChangeAnswer = false;
    }

    public void initAnswerCount() {
        answer_rl_a.setVisibility(View.VISIBLE);
        answer_rl_b.setVisibility(View.VISIBLE);
        answer_rl_c.setVisibility(View.VISIBLE);
        answer_rl_d.setVisibility(View.VISIBLE);
        answer_rl_e.setVisibility(View.VISIBLE);
        answer_rl_f.setVisibility(View.VISIBLE);
        answer_rl_g.setVisibility(View.VISIBLE);
        answer_rl_h.setVisibility(View.VISIBLE);
        ll_answer_c.setVisibility(View.VISIBLE);
        ll_answer_d.setVisibility(View.VISIBLE);

        // With max 0 no bar can show progress until a result sets a real max.
        setSeeBarMax(0);
    }

    /**
     * All eight bars share one max.
     */
    public void setSeeBarMax(int max) {
        answer_sbar_a.setMax(max);
        answer_sbar_b.setMax(max);
        answer_sbar_c.setMax(max);
        answer_sbar_d.setMax(max);
        answer_sbar_e.setMax(max);
        answer_sbar_f.setMax(max);
        answer_sbar_g.setMax(max);
        answer_sbar_h.setMax(max);
    }

    public void initAnswerNumber() {
        // answer_peoples is the placeholder count text shown until a result sets real numbers.
        answer_tv_a_number.setText(mContext.getString(R.string.answer_peoples));
        answer_tv_b_number.setText(mContext.getString(R.string.answer_peoples));
        answer_tv_c_number.setText(mContext.getString(R.string.answer_peoples));
        answer_tv_d_number.setText(mContext.getString(R.string.answer_peoples));
        answer_tv_e_number.setText(mContext.getString(R.string.answer_peoples));
        answer_tv_f_number.setText(mContext.getString(R.string.answer_peoples));
        answer_tv_g_number.setText(mContext.getString(R.string.answer_peoples));
        answer_tv_h_number.setText(mContext.getString(R.string.answer_peoples));
    }

    public void initAnswerSeeBar() {
        answer_sbar_a.setProgress(0);
        answer_sbar_b.setProgress(0);
        answer_sbar_c.setProgress(0);
        answer_sbar_d.setProgress(0);
        answer_sbar_e.setProgress(0);
        answer_sbar_f.setProgress(0);
        answer_sbar_g.setProgress(0);
        answer_sbar_h.setProgress(0);
    }

    /**
     * Keys A to H map in order to bars a to h, and a missing key leaves that bar and its label
     * untouched. Each label is the number followed by the people string, so 3 gives "3" +
     * answer_people. A non-integer value throws at that key, and the letters after it are not
     * applied.
     */
    public void setSeeBarProgress(JSONObject jsonObject) {
        try {
            if (jsonObject.has("A")) {
                int numberA = jsonObject.getInt("A");
                answer_sbar_a.setProgress(numberA);
                answer_tv_a_number.setText(numberA + mContext.getString(R.string.answer_people));
            }
            if (jsonObject.has("B")) {
                int numberB = jsonObject.getInt("B");
                answer_sbar_b.setProgress(numberB);
                answer_tv_b_number.setText(numberB + mContext.getString(R.string.answer_people));
            }
            if (jsonObject.has("C")) {
                int numberC = jsonObject.getInt("C");
                answer_sbar_c.setProgress(numberC);
                answer_tv_c_number.setText(numberC + mContext.getString(R.string.answer_people));
            }
            if (jsonObject.has("D")) {
                int numberD = jsonObject.getInt("D");
                answer_sbar_d.setProgress(numberD);
                answer_tv_d_number.setText(numberD + mContext.getString(R.string.answer_people));
            }
            if (jsonObject.has("E")) {
                int numberE = jsonObject.getInt("E");
                answer_sbar_e.setProgress(numberE);
                answer_tv_e_number.setText(numberE + mContext.getString(R.string.answer_people));
            }
            if (jsonObject.has("F")) {
                int numberF = jsonObject.getInt("F");
                answer_sbar_f.setProgress(numberF);
                answer_tv_f_number.setText(numberF + mContext.getString(R.string.answer_people));
            }
            if (jsonObject.has("G")) {
                int numberG = jsonObject.getInt("G");
                answer_sbar_g.setProgress(numberG);
                answer_tv_g_number.setText(numberG + mContext.getString(R.string.answer_people));
            }
            if (jsonObject.has("H")) {
                int numberH = jsonObject.getInt("H");
                answer_sbar_h.setProgress(numberH);
                answer_tv_h_number.setText(numberH + mContext.getString(R.string.answer_people));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //adapter点击回调
    @Override
    public void checkedChangeCallBack() {
        // Runs on each checkbox change reported by the adapter, so the my-answer label follows the
        // current picks and becomes empty when nothing is checked.
        answer_my.setText(getAnswer(answerAdapter.getList()));
    }

    /**
     * Receives true after the popup is shown and the window dimmed, and false from the dismiss
     * listener.
     */
    public interface PopShowInterface {
        void isShow(boolean isShow);
    }

    /**
     * Changes the alpha of the whole activity window: 0.4 while the popup shows and 1.0 after
     * dismiss. mContext must be an Activity.
     */
    private void setAlpha(Float backgroundAlpha) {
        WindowManager.LayoutParams lp = ((Activity)mContext).getWindow().getAttributes();
        lp.alpha = backgroundAlpha;
        ((Activity)mContext).getWindow().setAttributes(lp);
    }

    //拦截数量条的触摸，禁止拖动
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Because the SeekBar never receives the event, its progress changes only through
        // setSeeBarProgress and initAnswerSeeBar.
        return true;
    }
}
