/*
 * A popup tool box that holds a triangle pointer and a nested container of YSWidget items. layout
 * picks the orientation and builds the pointer and container; the show methods then fill the
 * container with single-icon or switch-icon widgets made from fixed type codes, each given the
 * current click listener and peer id. Added widgets are remembered so that layoutView(3) can
 * rebuild the container with the same items and a bottom pointer. The listener must be set before
 * the show methods, because widgets copy it when they are built.
 */
package com.daldatia.view.yswidget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldatia.R;
import com.daldatia.listener.OnYSWidgetClickListener;
import com.daldatia.manage.RoomInfo;
import com.daldatia.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具盒子的View  单个显示与 视图显示
 */
public class YSPopToolsView extends LinearLayout {

    private Context mContext;
    private LinearLayout mToolsLayout;
    private ImageView mTriangleView;
    private OnYSWidgetClickListener mOnYSWidgetClickListener;
    private String mPeerId;
    private boolean isVertical;
    /**
     * Widgets added so far, without duplicates; layoutView(3) re-adds them and then clears the
     * list, and release clears it too.
     */
    private List<View> mTmpToolsView = new ArrayList();


    public YSPopToolsView(Context context) {
        this(context, null);
    }

    public YSPopToolsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YSPopToolsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    public void setOnYSWidgetClickListener(OnYSWidgetClickListener onYSWidgetClickListener) {
        this.mOnYSWidgetClickListener = onYSWidgetClickListener;
    }

    public void layout(boolean isVertical, String peerId) {
        this.mPeerId = peerId;
        this.isVertical = isVertical;
        // A vertical tool list uses a horizontal outer layout, which puts the column beside a
        // right-pointing triangle; a horizontal tool list stacks a top triangle above the row.
        // Either branch must run before the show methods, which need the container.
        if (isVertical) {
            setOrientation(LinearLayout.HORIZONTAL);
            layoutView(2);
        } else {
            setOrientation(LinearLayout.VERTICAL);
            layoutView(1);
        }
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 布局展示
     */
    public void layoutView(int direction) {
        //清空数据
        if (mTriangleView != null) {
            // The old pointer and container are removed first so repeated layout calls do not
            // stack views. Emptying the container also detaches the widgets so they can be added
            // again.
            removeView(mTriangleView);
        }
        if (mToolsLayout != null) {
            mToolsLayout.removeAllViews();
            removeView(mToolsLayout);
        }
        if (direction == 1) {//水平
            addTriangleView(1);
            addToolsView();
        } else if (direction == 2) {//竖直
            addToolsView();
            addTriangleView(2);
        } else if (direction == 3) {
            addToolsView();
            mToolsLayout.removeAllViews();
            if (mTmpToolsView.size() != 0 && mToolsLayout != null) {
                for (int i = 0; i < mTmpToolsView.size(); i++) {
                    addItemView((YSWidget) mTmpToolsView.get(i));
                }
                mTmpToolsView.clear();
            }
            addTriangleView(3);
        }
    }

    private void addToolsView() {
        // The larger dp_5 padding runs along the tool axis and the smaller dp_3 across it; a
        // vertical list gets 3 left and right and 5 top and bottom.
        int x = (int) mContext.getResources().getDimension(R.dimen.dp_3);
        int y = (int) mContext.getResources().getDimension(R.dimen.dp_5);
        mToolsLayout = new LinearLayout(mContext);
        mToolsLayout.setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        mToolsLayout.setBackgroundResource(R.drawable.ys_shape_pop_tools_bg);
        addView(mToolsLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (isVertical) {
            mToolsLayout.setPadding(x, y, x, y);
        } else {
            mToolsLayout.setPadding(y, x, y, x);
        }
    }


    public void addTriangleView(int type) {
        mTriangleView = new ImageView(mContext);
        if (type == 1) {
            mTriangleView.setImageResource(R.mipmap.ys_shape_triangle_top);
        } else if (type == 2) {
            mTriangleView.setImageResource(R.mipmap.ys_shape_triangle_right);
        } else if (type == 3) {
            mTriangleView.setImageResource(R.mipmap.ys_shape_triangle_bottom);
        }
        addView(mTriangleView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public void setTriangleViewOffset(int offset) {
        // Centres the pointer on the offset along the tool axis: offset 100 with a 20-pixel-wide
        // triangle gives leftMargin 90. addTriangleView must have run first.
        LayoutParams params = (LayoutParams) mTriangleView.getLayoutParams();
        if (isVertical) {
            params.topMargin = offset - ViewUtils.getViewSize(mTriangleView)[1] / 2;
        } else {
            params.leftMargin = offset - ViewUtils.getViewSize(mTriangleView)[0] / 2;
        }
        mTriangleView.setLayoutParams(params);
    }

    private void addItemView(YSWidget ysWidget) {
        // Padding goes along the axis so that items are spaced apart. The widget is built and
        // appended, which needs the container created by layout.
        ysWidget.setPeerId(mPeerId);
        int mPadding = (int) mContext.getResources().getDimension(R.dimen.dp_5);
        if (isVertical) {
            ysWidget.setPadding(0, mPadding, 0, mPadding);
        } else {
            ysWidget.setPadding(mPadding, 0, mPadding, 0);
        }
        ysWidget.build();
        mToolsLayout.addView(ysWidget);
        if (!mTmpToolsView.contains(ysWidget)) {
            mTmpToolsView.add(ysWidget);
        }

    }

    public void showTeacherControlStuView(boolean onlyShowStuCameraOrMic) {
        // The numeric codes go unchanged to setType; 2xxx codes build switch icons and 1xxx codes
        // build single icons. Room type 6 leaves out 1004, and 1006 is added only when the flag is
        // true.
        addItemView(buildSwitchIconWidget(2001));
        addItemView(buildSwitchIconWidget(2005));
        addItemView(buildSwitchIconWidget(2007));
        addItemView(buildSwitchIconWidget(2006));
        if (RoomInfo.getInstance().getRoomType() != 6) {
            addItemView(buildSingleIconWidget(1004));
        }
        if (onlyShowStuCameraOrMic) {
            addItemView(buildSingleIconWidget(1006));
        }
    }

    public void showTeacherControlSelfView(boolean onlyShowCamera) {
        addItemView(buildSwitchIconWidget(2001));
        addItemView(buildSwitchIconWidget(2005));
        if (onlyShowCamera) {
            addItemView(buildSingleIconWidget(1006));
        }
    }

    public void showStuCanControlSelfView() {
        addItemView(buildSwitchIconWidget(2001));
        addItemView(buildSwitchIconWidget(2005));
    }

    public void showClassControllerView() {
        addItemView(buildSwitchIconWidget(2002));
        addItemView(buildSwitchIconWidget(2004));
        if (RoomInfo.getInstance().getRoomType() != 6) {
            addItemView(buildSingleIconWidget(1005));
        }
        addItemView(buildSingleIconWidget(1007));
    }

    public void showToolsBoxControllerView() {
        if (RoomInfo.getInstance().getRoomType() != 6) {
            addItemView(buildSingleIconWidget(1001));
        }
        addItemView(buildSingleIconWidget(1002));
        addItemView(buildSingleIconWidget(1003));
    }


    private YSWidgetSingleIcon buildSingleIconWidget(int type) {
        YSWidgetSingleIcon singleIcon = new YSWidgetSingleIcon(mContext);
        singleIcon.setOnYSWidgetClickListener(mOnYSWidgetClickListener);
        singleIcon.setType(type);
        return singleIcon;
    }

    private YSWidgetSwitchIcon buildSwitchIconWidget(int type) {
        YSWidgetSwitchIcon ysWidgetSwitchIcon = new YSWidgetSwitchIcon(mContext);
        ysWidgetSwitchIcon.setOnYSWidgetClickListener(mOnYSWidgetClickListener);
        ysWidgetSwitchIcon.setType(type);
        return ysWidgetSwitchIcon;
    }

    public void release() {
        // Only the remembered list is cleared; the widgets already in the container stay attached.
        mTmpToolsView.clear();
    }
}
