/*
 * Arranges a list of video views into a centred grid sized to fit the screen, through one shared
 * instance. freeVideoDoLayout stores the usable area and aspect ratio, then runs three steps in
 * order. It sorts the list so the teacher-role view comes first and the rest follow
 * PeerIDComparator, picks rows and columns from the count and derives a cell size, then writes
 * each view's layout params. Counts of 3 and 5 get a centred top row, and other counts fill the
 * grid row by row. Grid size, cell size and margins stay in fields between calls.
 */
package com.daldatia.utils;

import android.widget.RelativeLayout;

import com.daldatia.view.yswidget.YSVideoView;
import com.quavero.room.RoomUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OneToManyFreeLayoutUtil {
    private int mScreenValueWidth;
    private int mScreenValueHeight;
    private int mHeightStatusBar;

    /**
     * This is the caller's own list, and the sort reorders it in place.
     */
    private ArrayList<YSVideoView> notMoveVideoItems;
    private static OneToManyFreeLayoutUtil Instance;

    public static OneToManyFreeLayoutUtil getInstance() {
        if (Instance == null) {
            synchronized (OneToManyFreeLayoutUtil.class) {
                if (Instance == null) {
                    Instance = new OneToManyFreeLayoutUtil();
                }
            }
        }
        return Instance;
    }

    //视频间的间隔
    private int videoDivider = 8;
    //宽高比例
    private int wid_ratio;
    private int hid_ratio;
    //视频的宽高
    private int videoWidth;
    private int videoHeight;

    private int layoutTopMargin;
    private int layoutLeftMargin;

    //行列数
    private int rowNumber = 1;
    private int columnNumber = 1;

    //上层一对多刷新当前布局 视频数量 、 屏幕宽高、宽高比例
    public void freeVideoDoLayout(ArrayList<YSVideoView> videoItems, int screenWidth, int screenHeight, int mHeightStatusBar, int wid_ratio, int hid_ratio) {
        this.notMoveVideoItems = videoItems;
        this.mHeightStatusBar = mHeightStatusBar;
        // The usable area leaves a divider on each side, and the width also loses
        // mHeightStatusBar.
        this.mScreenValueWidth = screenWidth - videoDivider * 2 - this.mHeightStatusBar;
        this.mScreenValueHeight = screenHeight - videoDivider * 2;
        this.wid_ratio = wid_ratio;
        this.hid_ratio = hid_ratio;
        sortPlayingList(this.notMoveVideoItems);
        calculationLayout();
        setLayout();
    }

    /**
     * A null or empty list is left as it is. Otherwise the list is rebuilt with the teacher-role
     * view found last at index 0.
     */
    public static void sortPlayingList(ArrayList<YSVideoView> notMoveVideoItems) {
        if (notMoveVideoItems != null && notMoveVideoItems.size() > 0) {
            List<YSVideoView> temp_Plays = Collections.synchronizedList(new ArrayList<YSVideoView>());
            YSVideoView mDefaultPlay = null;
            for (YSVideoView play : notMoveVideoItems) {
                //角色为0的视频排在最前
                if (play.getRole() == RoomUser.ROLE_TYPE_TEACHER) {
                    mDefaultPlay = play;
                } else {
                    temp_Plays.add(play);
                }
            }
            PeerIDComparator comparator = new PeerIDComparator();
            comparator.setisUp(true);
            Collections.sort(temp_Plays, comparator);
            if (mDefaultPlay != null) {
                temp_Plays.add(0, mDefaultPlay);
            }
            if (temp_Plays != null && temp_Plays.size() > 0) {
                notMoveVideoItems.clear();
                notMoveVideoItems.addAll(temp_Plays);
                temp_Plays.clear();
            }
        }
    }

    /**
     * 根据视频数量，计算行列个数
     */
    private void calculationLayout() {
        // The rows times columns always cover the count. Example: 7 to 9 views give 3 by 3, and 10
        // to 12 give 4 rows of 3. A count of 0 or above 28 keeps the previous call's values.
        if (notMoveVideoItems.size() == 1) {
            rowNumber = 1;
            columnNumber = 1;
        } else if (notMoveVideoItems.size() == 2) {
            rowNumber = 1;
            columnNumber = 2;
        } else if (notMoveVideoItems.size() > 2 && notMoveVideoItems.size() < 5) {
            rowNumber = 2;
            columnNumber = 2;
        } else if (notMoveVideoItems.size() > 4 && notMoveVideoItems.size() < 7) {
            rowNumber = 2;
            columnNumber = 3;
        } else if (notMoveVideoItems.size() > 6 && notMoveVideoItems.size() < 10) {
            rowNumber = 3;
            columnNumber = 3;
        } else if (notMoveVideoItems.size() > 9 && notMoveVideoItems.size() < 13) {
            rowNumber = 4;
            columnNumber = 3;
        } else if (notMoveVideoItems.size() > 12 && notMoveVideoItems.size() < 17) {
            rowNumber = 4;
            columnNumber = 4;
        } else if (notMoveVideoItems.size() > 16 && notMoveVideoItems.size() < 21) {
            rowNumber = 4;
            columnNumber = 5;
        } else if (notMoveVideoItems.size() > 20 && notMoveVideoItems.size() < 25) {
            rowNumber = 4;
            columnNumber = 6;
        } else if (notMoveVideoItems.size() > 24 && notMoveVideoItems.size() < 29) {
            rowNumber = 4;
            columnNumber = 7;
        }

        calculationSize();
    }

    /**
     * 设置小布局容器left/top（只针对特殊情况）
     */
    private void setLayout() {
        //这里确定当数为3的时候做特殊处理
        if (notMoveVideoItems.size() == 3) {
            // Three views: the first is centred alone on the top row using the 2 by 2 cell size,
            // and the other two fill the second row from layoutLeftMargin.
            YSVideoView v_role0 = notMoveVideoItems.get(0);
            int topMargin0 = layoutTopMargin;
            int leftMargin0 = (this.mScreenValueWidth + videoDivider * 2 - videoWidth) / 2;
            doLayout(v_role0, topMargin0, leftMargin0);

            YSVideoView v_role1 = notMoveVideoItems.get(1);
            int topMargin1 = layoutTopMargin + videoHeight + videoDivider;
            int leftMargin1 = layoutLeftMargin;
            doLayout(v_role1, topMargin1, leftMargin1);

            YSVideoView v_role2 = notMoveVideoItems.get(2);
            int topMargin2 = layoutTopMargin + videoHeight + videoDivider;
            int leftMargin2 = layoutLeftMargin + videoWidth + videoDivider;
            doLayout(v_role2, topMargin2, leftMargin2);
        } else if (notMoveVideoItems.size() == 5) {
            // Five views use the 2 by 3 grid, with the first two centred as a pair on top.
            // Example: usable width 984, cell 300 gives (984 + 16 - 600 - 8) / 2 = 196. The other
            // three fill the full second row.
            int left1 = (this.mScreenValueWidth + videoDivider * 2 - videoWidth * 2 - videoDivider) / 2;
            YSVideoView v_role0 = notMoveVideoItems.get(0);
            doLayout(v_role0, layoutTopMargin, left1);
            YSVideoView v_role1 = notMoveVideoItems.get(1);
            doLayout(v_role1, layoutTopMargin, left1 + videoWidth + videoDivider);

            for (int i = 2; i < notMoveVideoItems.size(); i++) {
                YSVideoView v_role = notMoveVideoItems.get(i);
                int topMargin = layoutTopMargin + videoHeight + videoDivider;
                int leftMargin = layoutLeftMargin + (videoWidth + videoDivider) * (i - 2);

                doLayout(v_role, topMargin, leftMargin);
            }
        } else {
            doLayout(0, notMoveVideoItems.size());
        }
    }

    /**
     * Places views from i up to end - 1 in row-major order, starting at the top-left cell.
     */
    private void doLayout(int i, int end) {
        while (i < end) {
            // row counts from 0 and column from 1. For example, with 3 columns,
            // i = 4 gives row 1, column 2.
            int row = (i + 1) % columnNumber == 0 ? (i + 1) / columnNumber - 1 : (i + 1) / columnNumber;
            int column = (i + 1) % columnNumber == 0 ? columnNumber : (i + 1) % columnNumber;
            YSVideoView v_role = notMoveVideoItems.get(i);
            int topMargin = layoutTopMargin + (videoHeight + videoDivider) * (row);
            int leftMargin = layoutLeftMargin + (videoWidth + videoDivider) * (column - 1);
            doLayout(v_role, topMargin, leftMargin);
            i++;
        }
    }

    /**
     * 根据行列个数，计算videoView动态宽高
     */
    private void calculationSize() {
        // Height is tried first: the rows and dividers fill the usable height, and the width
        // follows from the ratio. If the columns then overflow, the width is fitted instead and
        // the height is derived from it. Example: usable 1800 by 1000, 2 rows, 3 columns, ratio
        // 4:3. That gives height 496 and width 661, and 3 × 661 + 16 = 1999 > 1800. So the width
        // becomes (1800 - 16) / 3 = 594 and the height 445.
        this.videoHeight = (this.mScreenValueHeight - videoDivider * (rowNumber - 1)) / rowNumber;
        this.videoWidth = (videoHeight * wid_ratio) / hid_ratio;
        if (this.videoWidth * columnNumber + videoDivider * (columnNumber - 1) > this.mScreenValueWidth) {
            this.videoWidth = (this.mScreenValueWidth - videoDivider * (columnNumber - 1)) / columnNumber;
            this.videoHeight = (videoWidth * hid_ratio) / wid_ratio;
        }

        // The leftover space, with the divider trimmed from each side added back, is halved so the
        // grid sits centred.
        this.layoutTopMargin = (this.mScreenValueHeight + videoDivider * 2 - videoHeight * rowNumber - videoDivider * (rowNumber - 1)) / 2;
        this.layoutLeftMargin = (this.mScreenValueWidth + videoDivider * 2 - videoWidth * columnNumber - videoDivider * (columnNumber - 1)) / 2;
    }

    private void doLayout(YSVideoView v, int topMargin, int leftMargin) {
        doLayout(this.videoWidth, this.videoHeight, v, topMargin, leftMargin);
    }

    /**
     * Clearing bottom and centre alignment makes the margins count from the top-left. A negative
     * margin is skipped, so the view keeps its previous one.
     */
    public void doLayout(int videoWidth, int videoHeight, YSVideoView v, int topMargin, int leftMargin) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        layoutParams.width = videoWidth;
        layoutParams.height = videoHeight;
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        if (topMargin >= 0) {
            layoutParams.topMargin = topMargin;
        }
        if (leftMargin >= 0) {
            layoutParams.leftMargin = leftMargin;
        }
        v.setLayoutParams(layoutParams);
        v.setFreeVideo(true);
    }
}
