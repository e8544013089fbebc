/*
 * A draggable page-control bar for the shared document: it shows the page counter and turns the
 * previous/next, zoom, full-screen and remark buttons on or off. setPageViewState parses a
 * page-state JSON message and updates the arrows, the counter and the stored page data, then calls
 * resetLargeOrSmallView and classBegin, so a non-teacher's arrows stay disabled once class has
 * begun. onClick sends each button to paging, zoom, full-screen or remark handling. Dragging and
 * parent resizing share the edge distances and mPageParentViewSize: onTouchEvent writes them as
 * margins inside a RelativeLayout parent, and setPageParentViewSize rescales them when the parent
 * size changes.
 */
package com.daldatia.view.yswidget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.manage.RoomSession;
import com.daldatia.view.LongToucherLinearLayout;
import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;
import com.belbezo.bean.ShareDoc;
import com.belbezo.bean.ShowPageBean;
import com.belbezo.entity.PageType;
import com.belbezo.manage.RoomControler;
import com.belbezo.manage.SharePadMgr;
import com.belbezo.manage.WhiteBoradConfig;
import com.belbezo.manage.WhiteBoradManager;
import com.belbezo.tools.DocumentUtil;
import com.belbezo.utils.PPTRemarkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YSPagesView extends LongToucherLinearLayout implements PPTRemarkUtil.ChangePPtRemarkIF, View.OnClickListener {


    private ImageView iv_left;
    private TextView tv_nums;
    private ImageView iv_right;
    private ImageView iv_large;
    private ImageView iv_small;
    private ImageView iv_full;
    private ImageView iv_remark;

    /**
     * The state the remark button switches to on the next click; starting at true means the first
     * click shows the pressed icon.
     */
    private boolean isOpenRemark = true;
    private boolean isFullScreen = false;
    private Context mContext;
    /**
     * Parent size that the edge distances below were measured against; while either entry is zero,
     * setPageParentViewSize has no base and does not rescale.
     */
    private int[] mPageParentViewSize = {0, 0}; //文档view的宽高，所对应的父布局的宽高
    /**
     * All four distances start at -1, and setPageParentViewSize rescales only once a drag has set
     * every one of them.
     */
    private int mLeft = -1;//距离文档View 左边的距离
    private int mTop = -1;//距离文档View 顶部的距离
    private int mRight = -1;//距离文档View 右边的距离
    private int mBottom = -1;//距离文档View 底部的距离
    /**
     * Width and height are copied from the last non-zero measurement and are used when a parent
     * resize recomputes the margins.
     */
    private int mHeight;//View的高度
    private int mWidth;//View的宽度

    public YSPagesView(Context context) {
        this(context, null);
    }

    public YSPagesView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YSPagesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // initView must run before initListener, because initListener attaches listeners to the
        // image views that initView finds.
        initView();
        initListener();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.ys_item_pages_view, this, true);
        iv_left = findViewById(R.id.page_iv_left);
        tv_nums = findViewById(R.id.page_tv_nums);
        iv_right = findViewById(R.id.page_iv_right);
        iv_large = findViewById(R.id.page_iv_large);
        iv_small = findViewById(R.id.page_iv_small);
        iv_full = findViewById(R.id.page_iv_full_screen);
        iv_remark = findViewById(R.id.page_iv_remark);
        // The format expands to "%s  /  %s" and shows "1  /  1", the same spacing setPageViewState
        // uses, until the first page-state message arrives.
        tv_nums.setText(String.format("%s " + " / " + " %s", 1, 1));
        this.setBackgroundResource(R.drawable.ys_whiteboard_page_back);
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setRemarkVisibility(boolean isShow) {
        if (iv_remark == null) {
            return;
        }
        if (isShow) {
            iv_remark.setVisibility(View.VISIBLE);
        } else {
            iv_remark.setVisibility(View.GONE);
        }
    }

    public void setFullScreen(boolean isFullScreen) {
        // Stores the state that onClick inverts when it requests full screen; this method only
        // swaps the icon and does not change the screen itself.
        this.isFullScreen = isFullScreen;
        if (isFullScreen) {
            iv_full.setImageResource(R.drawable.ys_selector_exit_fullscreen);
        } else {
            iv_full.setImageResource(R.drawable.ys_selector_fullscreen);
        }

    }

    //重置 大小
    public void resetLargeOrSmallView() {

        // Runs only when the scale is not exactly 1.0. Each setLargeAndSmall call overwrites every
        // zoom icon, so the second call's scale alone sets the final state.
        if (WhiteBoradConfig.getsInstance().getCurrentScale() != 1.0) {
            setLargeAndSmall(WhiteBoradConfig.getsInstance().getresetLargeOrSmallscale(false));
            setLargeAndSmall(WhiteBoradConfig.getsInstance().getresetLargeOrSmallscale(true));
        }

    }

    /**
     * 设置图标状态
     */
    public void setLargeAndSmall(float scale) {
        // Exact float comparisons: 1.0 disables zoom-out and 3.0 disables zoom-in; any other
        // value, for example 2.0 or 1.5, enables both buttons.
        if (scale == 1.0) {
            //  缩小
            iv_large.setEnabled(true);
            iv_small.setEnabled(false);
            iv_large.setImageResource(R.drawable.ys_selector_large);
            iv_small.setImageResource(R.mipmap.ys_page_icon_small_disable);
        } else if (scale == 3.0) {
            // 放大
            iv_large.setEnabled(false);
            iv_small.setEnabled(true);
            iv_large.setImageResource(R.mipmap.ys_page_icon_large_disable);
            iv_small.setImageResource(R.drawable.ys_selector_small);
        } else {
            iv_large.setEnabled(true);
            iv_small.setEnabled(true);
            iv_large.setImageResource(R.drawable.ys_selector_large);
            iv_small.setImageResource(R.drawable.ys_selector_small);
        }
    }

    //设置 页面变化后  左右箭头的状态显示
    public void setPageViewState(String message) {
        // Only the outer parse can throw. The opt getters return false or 0 for missing keys, and
        // a message without a "page" object leaves the bar unchanged.
        try {
            JSONObject json = new JSONObject(message);
            JSONObject jsonPage = json.optJSONObject("page");
            if (jsonPage != null) {
                boolean nextPage = jsonPage.optBoolean("nextPage");
                boolean prevPage = jsonPage.optBoolean("prevPage");
                boolean nextStep = jsonPage.optBoolean("nextStep");
                boolean prevStep = jsonPage.optBoolean("prevStep");
                int currpage = jsonPage.optInt("currentPage");
                int stepCurr = jsonPage.optInt("pptstep");
                int totalPage = jsonPage.optInt("totalPage");
                int stepTotal = jsonPage.optInt("steptotal");

                // Either a previous page or a previous step enables the left arrow, so inside a
                // stepped slide the user can go back even on the first page; the right arrow
                // follows the same rule.
                if (prevPage || prevStep) {
                    iv_left.setImageResource(R.drawable.ys_selector_left);
                    iv_left.setEnabled(true);

                } else {
                    iv_left.setImageResource(R.mipmap.ys_page_icon_left_disable);
                    iv_left.setEnabled(false);
                }
                if (nextPage || nextStep) {
                    iv_right.setImageResource(R.drawable.ys_selector_right);
                    iv_right.setEnabled(true);
                } else {
                    iv_right.setImageResource(R.mipmap.ys_page_icon_right_disable);
                    iv_right.setEnabled(false);
                }
                // The counter shows pages only, not steps; currentPage 3 with totalPage 10 shows
                // "3  /  10".
                tv_nums.setText(currpage + "  /  " + totalPage);
                // In JS display mode the page and step numbers are copied into both the current
                // ShareDoc and the ShowPageBean file data, and the zoom buttons are hidden;
                // otherwise the zoom buttons are shown.
                if (DocumentUtil.isDisplayJS()) {
                    ShareDoc shareDoc = WhiteBoradConfig.getsInstance().getCurrentFileDoc();
                    if (shareDoc != null) {
                        shareDoc.setCurrentPage(currpage);
                        shareDoc.setPagenum(totalPage);
                        shareDoc.setPptstep(stepCurr);
                        shareDoc.setSteptotal(stepTotal);
                    }
                    ShowPageBean showPageBean = DocumentUtil.getShowPageBean();
                    if (showPageBean != null) {
                        if (showPageBean.getFiledata() != null) {
                            showPageBean.getFiledata().setCurrpage(currpage);
                            showPageBean.getFiledata().setPagenum(totalPage);
                            showPageBean.getFiledata().setPptstep(stepCurr);
                            showPageBean.getFiledata().setSteptotal(stepTotal);
                        }
                    }
                    iv_large.setVisibility(GONE);
                    iv_small.setVisibility(GONE);
                } else {
                    iv_large.setVisibility(VISIBLE);
                    iv_small.setVisibility(VISIBLE);
                }
                // These calls come after the arrow update so that classBegin can override the
                // arrows just enabled, and so the zoom icons match the current scale.
                resetLargeOrSmallView();
                classBegin();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void changePPtRemark(final String remark, String json, int n) {
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The remark button shows only when the remark is non-empty, the room has
                // courseware notes and the local user is a teacher; if any check fails it is
                // hidden.
                if (TextUtils.isEmpty(remark) || !RoomControler.isHasCoursewareNotes() || YSRoomInterface.getInstance().getMySelf().role != RoomUser.ROLE_TYPE_TEACHER) {
                    iv_remark.setVisibility(View.GONE);
                } else {
                    iv_remark.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void initListener() {
        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        iv_large.setOnClickListener(this);
        iv_small.setOnClickListener(this);
        iv_full.setOnClickListener(this);
        iv_remark.setOnClickListener(this);
        //PPT备注
        PPTRemarkUtil.getInstance().setChangePPtRemarkIF(this);
        PPTRemarkUtil.getInstance().setContext(mContext);
    }

    public void classBegin() {
        // Only disables, and never re-enables: once class has begun, a non-teacher gets disabled
        // arrows whatever setPageViewState just set.
        if (RoomSession.isClassBegin && iv_left != null && iv_right != null) {
            RoomUser self = YSRoomInterface.getInstance().getMySelf();
            if (self.role != RoomUser.ROLE_TYPE_TEACHER) {
                iv_left.setImageResource(R.mipmap.ys_page_icon_left_disable);
                iv_right.setImageResource(R.mipmap.ys_page_icon_right_disable);
                iv_left.setEnabled(false);
                iv_right.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.page_iv_left) {
            leftAndRightTrades(false);
        } else if (id == R.id.page_iv_right) {
            leftAndRightTrades(true);
        } else if (id == R.id.page_iv_large) {
            documentZoomInAndOut(true);
        } else if (id == R.id.page_iv_small) {
            documentZoomInAndOut(false);
        } else if (id == R.id.page_iv_full_screen) {
            //全屏操作
            WhiteBoradManager.getInstance().fullScreenToLc(!isFullScreen);
        } else if (id == R.id.page_iv_remark) {
            // Passes the current flag; setRemarkState sets the icon for it and then inverts the
            // flag, so clicks alternate between the two icons.
            setRemarkState(isOpenRemark);
        }

    }

    /**
     * 文档的放大缩小
     */
    private void documentZoomInAndOut(boolean isAdd) {

        // As in resetLargeOrSmallView, the second scale fetched decides the icons. The whiteboard
        // is always zoomed, but the document size changes only in JS display mode.
        setLargeAndSmall(WhiteBoradConfig.getsInstance().getScale(isAdd, false));
        setLargeAndSmall(WhiteBoradConfig.getsInstance().getScale(isAdd, true));

        //白板的放大与缩小
        WhiteBoradConfig.getsInstance().enlargeOrNarrowWhiteboard(isAdd);
        if (DocumentUtil.isDisplayJS()) {
            if (isAdd) {
                WhiteBoradConfig.getsInstance().changeDocumentSize(PageType.enlarge);
            } else {
                WhiteBoradConfig.getsInstance().changeDocumentSize(PageType.narrow);
            }
        }

    }

    private void leftAndRightTrades(boolean isAdd) {
        // In JS display mode paging is handed to WhiteBoradConfig. Otherwise currpage on the
        // ShowPageBean moves by one, and the code then decides whether to publish the change or
        // apply it only locally.
        if (DocumentUtil.isDisplayJS()) {
            WhiteBoradConfig.getsInstance().nextOrPrePage(isAdd);
        } else {
            resetLargeOrSmallView();
            ShowPageBean bean = DocumentUtil.getShowPageBean();
            if (bean != null) {
                if (isAdd) {
                    bean.getFiledata().setCurrpage(bean.getFiledata().getCurrpage() + 1);
                } else {
                    bean.getFiledata().setCurrpage(bean.getFiledata().getCurrpage() - 1);
                }

                RoomUser self = YSRoomInterface.getInstance().getMySelf();
                // The page change goes to the room only after class has begun and the user is a
                // teacher, or a student whose "candraw" property is true; everyone else gets a
                // local change.
                if (RoomSession.isClassBegin && self != null
                        && (self.role == RoomUser.ROLE_TYPE_TEACHER
                        || (self.role == RoomUser.ROLE_TYPE_STUDENT && self.properties.containsKey("candraw")
                        && (boolean) self.properties.get("candraw")))) {
                    if (isAdd) {
                        // When a teacher moves forward on fileid "0", the new current page is sent
                        // as the total page count to everyone except the sender.
                        int newMaxPage = bean.getFiledata().getCurrpage();
                        if (bean.getFiledata().getFileid().equals("0") && self.role == RoomUser.ROLE_TYPE_TEACHER) {
                            Map<String, Object> msgBody = new HashMap<>();
                            msgBody.put("totalPage", newMaxPage);
                            msgBody.put("fileid", 0);
                            msgBody.put("sourceInstanceId", "default");
                            YSRoomInterface.getInstance().pubMsg("WBPageCount", "WBPageCount", "__allExceptSender", new JSONObject(msgBody).toString(), true, null, null);
                        }
                        // The page count grows to follow the current page: currpage 5 with pagenum
                        // 4 sets pagenum 5, and the else branch keeps the count unchanged.
                        if (bean.getFiledata().getCurrpage() >= bean.getFiledata().getPagenum()) {
                            bean.getFiledata().setPagenum(bean.getFiledata().getCurrpage());
                        } else {
                            bean.getFiledata().setPagenum(bean.getFiledata().getPagenum());
                        }
                    }
                    // Sends the whole bean, with its updated page, to every room member, including
                    // the sender.
                    YSRoomInterface.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", "__all", bean.toString(), true, null, null);
                } else {
                    // Local path: the current ShareDoc records the new page and SharePadMgr shows
                    // it, and nothing is published to the room.
                    ShareDoc shareDoc = WhiteBoradManager.getInstance().getCurrentFileDoc();
                    shareDoc.setCurrentPage(bean.getFiledata().getCurrpage());
                    WhiteBoradManager.getInstance().setCurrentFileDoc(shareDoc);
                    SharePadMgr.getInstance().showCourseSelectPage(bean);
                }
            }
        }

    }


    private void setRemarkState(boolean isOPen) {
        if (isOPen) {
            iv_remark.setImageResource(R.mipmap.ys_page_icon_remark_press);
        } else {
            iv_remark.setImageResource(R.mipmap.ys_page_icon_remark_default);
        }
        isOpenRemark = !isOPen;
    }

    public void setPageParentViewSize(int[] parentSize) {
        // Rescales only after a drag has set every edge distance, a previous parent size is known
        // and the size has changed. Example: parent 1000x600 becomes 2000x600, mLeft 100, mTop 50,
        // bar 300x40: px 2, py 1, so l 200, t 50, r 1500, b 510.
        if (mLeft != -1 && mTop != -1 && mRight != -1 && mBottom != -1) {
            if (mPageParentViewSize[0] != 0 && mPageParentViewSize[1] != 0) {
                if (parentSize[0] != mPageParentViewSize[0] || parentSize[1] != mPageParentViewSize[1]) {
                    int l, t, r, b;

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
                    // Centering and bottom alignment would override the margins, so both rules are
                    // removed before margin placement.
                    params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    // Dividing as double keeps fractional ratios, such as 1.5, that integer
                    // division would truncate.
                    double px = parentSize[0] / (double)mPageParentViewSize[0];
                    double py = parentSize[1] / (double)mPageParentViewSize[1];
                    l = (int) (mLeft * px);
                    t = (int) (mTop * py);
                    r = parentSize[0] - l - mWidth;
                    b = parentSize[1] - t - mHeight;
                    // Clamps keep the bar inside the new parent. Later checks win, so a bar wider
                    // than the parent ends with l = parentSize[0] - mWidth, which is negative.
                    if (l < 0) {
                        l = 0;
                        r = parentSize[0] - mWidth;
                    }
                    if (t < 0) {
                        t = 0;
                        b = parentSize[1] - mHeight;
                    }
                    if (r < 0) {
                        l = parentSize[0] - mWidth;
                        r = 0;
                    }
                    if (b < 0) {
                        t = parentSize[1] - mHeight;
                        b = 0;
                    }
                    // Only the left and top margins are applied here; the right and bottom values
                    // are kept in the fields only.
                    params.leftMargin = l;
                    params.topMargin = t;
                    this.setLayoutParams(params);
                    // The distances now belong to the new size, against which the next resize is
                    // scaled.
                    mLeft = l;
                    mTop = t;
                    mRight = r;
                    mBottom = b;

                }
            }
        }
        // Stored on every call, including the first call and calls before any drag, so the next
        // call has a base size to compare against.
        mPageParentViewSize = parentSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Zero measurements are ignored, so the last real size stays available for rescaling.
        if (this.getMeasuredWidth() != 0 && this.getMeasuredHeight() != 0) {
            mWidth = this.getMeasuredWidth();
            mHeight = this.getMeasuredHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, since the method returns true; only ACTION_UP turns the gesture
        // into a click.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_MOVE: {
                // The tag must already hold the last raw screen position as "x&&y" before the
                // first move, because ACTION_DOWN here does not set it.
                String tag = this.getTag().toString();
                String[] arr = tag.split("&&");
                int lastX = Integer.parseInt(arr[0]);
                int lastY = Integer.parseInt(arr[1]);

                // 获取滑动的距离
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                int mActionX = (int) rawX;
                int mActionY = (int) rawY;
                // Saves the current position so the next move event measures its delta from here.
                this.setTag(mActionX + "&&" + mActionY);

                int offX = mActionX - lastX;
                int offY = mActionY - lastY;
                // The new distances are the current layout position plus the finger's delta, and
                // the right and bottom distances are derived from the parent size.
                mLeft = getLeft() + offX;
                mTop = getTop() + offY;
                mRight = mPageParentViewSize[0] - getRight() - offX;
                mBottom = mPageParentViewSize[1] - getBottom() - offY;

                //清除水平居中与底部对齐规则，改用边距定位
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
                params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // A distance of zero or less pins the bar to that edge. Example: parent width
                // 1000, bar width 300, a drag to left -20 gives mLeft 0 and mRight 700.
                if (mLeft <= 0) {
                    mLeft = 0;
                    mRight = mPageParentViewSize[0] - getWidth();
                }
                if (mTop <= 0) {
                    mTop = 0;
                    mBottom = mPageParentViewSize[1] - getHeight();
                }
                if (mRight <= 0) {
                    mRight = 0;
                    mLeft = mPageParentViewSize[0] - getWidth();
                }
                if (mBottom <= 0) {
                    mBottom = 0;
                    mTop = mPageParentViewSize[1] - getHeight();
                }

                params.leftMargin = mLeft;
                params.topMargin = mTop;
                params.rightMargin = mRight;
                params.bottomMargin = mBottom;
                this.setLayoutParams(params);
            }
            break;
            case MotionEvent.ACTION_UP:
                this.performClick();
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        // Keeps the standard click path, so the performClick call in onTouchEvent reaches any
        // click listener set on the bar.
        return super.performClick();
    }
}
