package com.belbezo.manage;

import com.quavero.room.YSRoomInterface;

import org.json.JSONObject;

/**
 * The room's configuration switches. They are the characters of the room property
 * "chairmancontrol", one a switch, '1' for on; outside a room every switch is off.
 */
public class RoomControler {

    private static final int RELEASED_BEFORE_CLASS = 0;
    private static final int ONLY_SHOW_TEACHERS_AND_VIDEOS = 1;
    private static final int NOT_LEAVE_AFTER_CLASS = 2;
    private static final int FULL_SCREEN = 3;
    private static final int PRIVATE_CONVERSATION = 4;
    private static final int SHOW_WRITE_UP_THE_NAME = 5;
    private static final int SHOW_VIDEO_WHITE_BOARD = 6;
    private static final int REMIND_EYE = 7;
    private static final int PRE_CLASS_INTERACTION = 8;
    private static final int HAS_COURSEWARE_NOTES = 9;
    private static final int CHAIRMAN_CONFIGURE = 10;

    private static boolean isOn(int position) {
        JSONObject properties = YSRoomInterface.getInstance().getRoomProperties();
        String control = properties == null ? "" : properties.optString("chairmancontrol");
        return control.length() > position && control.charAt(position) == '1';
    }

    /** Students may go on stage before class begins. */
    public static boolean isReleasedBeforeClass() {
        return isOn(RELEASED_BEFORE_CLASS);
    }

    public static boolean isOnlyShowTeachersAndVideos() {
        return isOn(ONLY_SHOW_TEACHERS_AND_VIDEOS);
    }

    /** The room keeps its state when class ends. */
    public static boolean isNotLeaveAfterClass() {
        return isOn(NOT_LEAVE_AFTER_CLASS);
    }

    /** Courseware full screen is followed by everyone. */
    public static boolean isFullScreen() {
        return isOn(FULL_SCREEN);
    }

    public static boolean isPrivateConversation() {
        return isOn(PRIVATE_CONVERSATION);
    }

    /** The writer's name is shown at the end of others' strokes. */
    public static boolean isShowWriteUpTheName() {
        return isOn(SHOW_WRITE_UP_THE_NAME);
    }

    public static boolean isShowVideoWhiteBoard() {
        return isOn(SHOW_VIDEO_WHITE_BOARD);
    }

    public static boolean isRemindEye() {
        return isOn(REMIND_EYE);
    }

    public static boolean isPreClassInteraction() {
        return isOn(PRE_CLASS_INTERACTION);
    }

    public static boolean isHasCoursewareNotes() {
        return isOn(HAS_COURSEWARE_NOTES);
    }

    /** The default courseware is preloaded before it is shown. */
    public static boolean isChairmanConfigure() {
        return isOn(CHAIRMAN_CONFIGURE);
    }
}
