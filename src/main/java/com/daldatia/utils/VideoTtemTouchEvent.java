package com.daldatia.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.daldatia.manage.RoomSession;
import com.daldatia.manage.SendingSignalling;
import com.daldatia.ui.OneToManyActivity;
import com.daldatia.view.yswidget.YSVideoView;
import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;
import com.belbezo.bean.Msg_ToID_Type;

/**
 * The touches on a one-to-many video tile. A tap is the tile's click and a long press its long
 * click. The teacher, once class has begun and in the strip layout, also moves tiles: after a long
 * press a drag moves the tile (onto the board, or back into the strip), a pinch zooms a tile that
 * is on the board, and a double tap splits the tile over the board or restores it. Each result is
 * sent to the room ("VideoDrag_<id>", "VideoChangeSize_<id>", "doubleClickVideo"); the other
 * screens follow those messages.
 */
public class VideoTtemTouchEvent {

    /** The screen's layout (OneToManyActivity.toSwitch): 0 strip and board, 3 video grid. */
    public static int mLayoutState = 0;

    /**
     * @param relWbContainer  the board's container (a split tile covers it; VideoTtemLayoutUtils)
     * @param printWidth      base tile width; with printHeight, the smallest size a zoom may reach
     * @param yOffset         the strip height when the tile was made; the live height is used instead
     * @param actionBarHeight the height above the tiles' layout in the window
     */
    public static void eventProcess(final YSVideoView v, final RelativeLayout relStudents, final View vStudents,
                                    RelativeLayout relWbContainer, final int printWidth, final int printHeight,
                                    final OneToManyActivity act, int yOffset, final int actionBarHeight) {
        // The tile's click and long click come from here too, so that a double tap opens no popup.
        final GestureDetector gestures = new GestureDetector(act, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return v.performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                v.performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!canControl()) {
                    return false;
                }
                if (v.isSplitScreen()) {
                    YSRoomInterface.getInstance().delMsg("doubleClickVideo", "doubleClickVideo",
                            Msg_ToID_Type.__all.name(), null);
                } else {
                    SendingSignalling.getInstance().sendDoubleClickVideoRecovery(v.getPeerId());
                }
                return true;
            }
        });
        v.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY, startDistance, startScale;
            private int startLeft, startTop;
            private boolean dragging, zooming;

            @Override
            public boolean onTouch(View view, MotionEvent e) {
                gestures.onTouchEvent(e);
                boolean control = canControl() && !v.isSplitScreen();
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = e.getRawX();
                        downY = e.getRawY();
                        startLeft = v.getLeft();
                        startTop = v.getTop();
                        dragging = false;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Only a tile on the board zooms; in the strip the layout would undo it.
                        if (control && v.isMoved() && e.getPointerCount() == 2) {
                            zooming = true;
                            v.setCanMove(false);
                            startDistance = distance(e);
                            startScale = v.getScaleX();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (zooming) {
                            if (e.getPointerCount() > 1 && startDistance > 0) {
                                LayoutZoomOrIn.zoomVideoViewWithScale(v, startScale * distance(e) / startDistance,
                                        stripHeight(vStudents), actionBarHeight, relStudents, printWidth, printHeight);
                            }
                        } else if (control && v.isCanMove()) {
                            dragging = true;
                            int x = startLeft + (int) (e.getRawX() - downX);
                            int y = startTop + (int) (e.getRawY() - downY);
                            LayoutZoomOrIn.layoutVideo(v, Math.max(0, Math.min(x, relStudents.getWidth() - v.getWidth())),
                                    Math.max(0, Math.min(y, relStudents.getHeight() - v.getHeight())));
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        if (zooming) {
                            zooming = false;
                            if (v.getScaleX() != startScale) {
                                SendingSignalling.getInstance().sendScaleVideoItem(v.getPeerId(), v.getScaleX());
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setCanMove(false);
                        zooming = false;
                        if (dragging) {
                            dragging = false;
                            // Dropped below the strip the tile stays on the board; on the strip it goes
                            // back (the same test SendingSignalling makes to publish or delete the drag).
                            SendingSignalling.getInstance().sendStudentMove(v, relStudents, vStudents);
                            v.setMoved(v.getTop() >= vStudents.getHeight());
                            act.do1vsnStudentVideoLayout();
                        }
                        break;
                }
                return true;
            }
        });
    }

    private static boolean canControl() {
        RoomUser me = YSRoomInterface.getInstance().getMySelf();
        return mLayoutState == 0 && RoomSession.isClassBegin && me != null
                && me.role == RoomUser.ROLE_TYPE_TEACHER;
    }

    private static int stripHeight(View vStudents) {
        return vStudents.getVisibility() == View.VISIBLE ? vStudents.getHeight() : 0;
    }

    private static float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }
}
