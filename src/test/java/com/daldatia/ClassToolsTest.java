/*
 * Robolectric tests of the class screen's tools, each on a new Classroom that tearDown closes.
 * Tests act through clicks, tapped coordinates and touch gestures on the screen, then check the
 * static state of the room and tool classes, what the scripts receive, and the server's own room
 * record read under its lock. tearDown also puts the static pen settings back, because the pen
 * test changes them and static values outlive a test. The helpers are atServer and room for
 * reading the server, tap for one down-and-up touch (also used by ClassPanelsTest), and commit for
 * sending a student's answer.
 */
package com.daldatia;

import static com.daldatia.ui.Classroom.popup;
import static com.daldatia.ui.Classroom.waitFor;
import static com.daldatia.ui.Classroom.waitForDialog;
import static com.daldatia.ui.Classroom.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belbezo.Config;
import com.belbezo.common.GlobalToolsType;
import com.belbezo.entity.ToolsPenType;
import com.belbezo.entity.ToolsType;
import com.belbezo.manage.SharePadMgr;
import com.belbezo.manage.WhiteBoradConfig;
import com.belbezo.tools.DocumentUtil;
import com.daldatia.dialog.YSNoticeDialog;
import com.daldatia.manage.RoomOperation;
import com.daldatia.manage.RoomSession;
import com.daldatia.ui.Classroom;
import com.daldatia.ui.Classroom.Script;
import com.daldatia.view.yswidget.ColorSelectorView;
import com.daldatia.view.yswidget.YSVideoView;
import com.quavero.room.YSRoomInterface;
import com.yswebrtc.SurfaceViewRenderer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * The class tools (action bar, pen, pages bar, answer card, video tile menu, media bar) on the class screen entered
 * from the login screen, against the stand-in servers; scripts on the room channel play the students.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w732dp-h412dp-land")
public class ClassToolsTest {
    /**
     * Built anew in setUp for every test; its server field is read directly by atServer and room.
     */
    private Classroom room;

    @Before
    public void setUp() throws Exception {
        room = new Classroom();
    }

    @After
    public void tearDown() throws Exception {
        room.close();
        // These are static and stay set between tests in one JVM, so the tool, pen colour and pen
        // kind go back to these values here.
        GlobalToolsType.global_type = ToolsType.defaule;
        GlobalToolsType.global_pencolor = Color.RED;
        GlobalToolsType.global_pentype = ToolsPenType.fountainPen;
    }

    /** A look at the room at the server, under the server's lock. */
    private <T> T atServer(Callable<T> look) throws Exception {
        // The lock is held for the whole callable, so one poll inside waitFor sees the room's data
        // and messages together.
        synchronized (room.server) {
            return look.call();
        }
    }

    private StandInServer.Room room(String serial) {
        // Looks up the server's room record by its serial.
        return room.server.rooms.get(serial);
    }

    /**
     * Coordinates are local to the view; both events share one down time, so they make one gesture
     * 50 ms long, e.g. a tap at (1, 1) hits the view's top-left corner.
     */
    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A one-to-many class: the action bar begins it, its clock runs, and ending it is told to the web API. */
    @Test
    public void theClassIsBegunAndEndedFromTheActionBarItsClockRunsAndTheWebApiIsTold() throws Exception {
        // Room 1002 with the teacher's password is the one-to-many class.
        Activity a = room.enter("1002", "Tea", "0", "t1002");
        TextView classButton = a.findViewById(R.id.bt_class);
        assertEquals(View.VISIBLE, classButton.getVisibility());
        classButton.performClick();
        // Also waits for the server time to reach the class start time, so the clock counts up
        // from zero or more.
        waitFor(() -> RoomSession.isClassBegin && atServer(() -> room("1002").data.has("classstart"))
                && RoomOperation.serviceTime >= RoomOperation.classStartTime);
        assertEquals(a.getString(R.string.ys_class_end), classButton.getText().toString());
        // Advances the looper's clock by 65 seconds without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        long shown = RoomOperation.localTime;
        assertTrue(shown >= 65);
        // Traced: 65 seconds gives "01:05", minutes and seconds read from two separate text views
        // joined with a colon.
        assertEquals(String.format("%02d:%02d", shown / 60, shown % 60),
                ((TextView) a.findViewById(R.id.ys_timer_min)).getText() + ":" + ((TextView) a.findViewById(R.id.ys_timer_second)).getText());

        classButton.performClick();
        // Ending the class must be confirmed in a notice dialog.
        waitForDialog(YSNoticeDialog.class).findViewById(R.id.ys_dialog_sure).performClick();
        // The class ends for the room and the teacher leaves it, as the room isn't set to stay after class.
        waitFor(() -> !RoomSession.isClassBegin && !RoomSession.isInRoom
                && atServer(() -> room("1002").data.has("classover") && !room("1002").msgs.containsKey("ClassBegin")));
    }

    @Test
    public void thePenIsChosenWithItsColourAndKindAndTheRoomIsTold() throws Exception {
        Activity a = room.enter("1001", "Tea", "0", null);
        Script stu = room.join("1001", "Stu", 2, "");
        // The pen tool is only shown once the class has begun.
        a.findViewById(R.id.bt_class).performClick();
        View draw = a.findViewById(R.id.ys_draw_view);
        waitFor(() -> RoomSession.isClassBegin && draw.getVisibility() == View.VISIBLE);
        draw.findViewById(R.id.cb_draw_pen).performClick();
        assertEquals(ToolsType.pen, GlobalToolsType.global_type);
        assertTrue(draw.findViewById(R.id.cb_draw_pen).isSelected());
        // Choosing the pen publishes a mark tool change with mouse selection off.
        JSONObject mark = new JSONObject(stu.msg("pub", "whiteboardMarkTool").getString("data"));
        assertFalse(mark.getBoolean("selectMouse"));

        ColorSelectorView colors = popup().findViewById(R.id.ys_tools_colors);
        // The palette is treated as six cells across the measured width.
        float cell = colors.getMeasuredWidth() / 6f;
        // Traced: a width of 300 gives 50-pixel cells, so the tap at (125, 25) falls in the middle
        // of the third cell, index 2.
        tap(colors, cell * 2.5f, cell / 2);
        assertEquals(Color.parseColor(Config.mColor[2]), GlobalToolsType.global_pencolor);
        // The second entry of the pen type names is expected to choose the highlighter.
        withText(popup(), a.getResources().getStringArray(R.array.ys_pen_types)[1]).performClick();
        assertEquals(ToolsPenType.highlighter, GlobalToolsType.global_pentype);
    }

    @Test
    public void aPageIsTurnedForEveryoneFromThePagesBar() throws Exception {
        Activity a = room.enter("1001", "Tea", "0", null);
        Script stu = room.join("1001", "Stu", 2, "");
        a.findViewById(R.id.bt_class).performClick();
        waitFor(() -> RoomSession.isClassBegin);
        // The student publishes page 1 of the three-page PDF, with file id 1, for everyone.
        stu.send("{'op':'pub','name':'ShowPage','id':'DocumentFilePage_ShowPage','toID':'__all','save':true,'data':{'filedata':"
                + "{'fileid':1,'currpage':1,'pagenum':3,'filename':'Lesson 1.pdf','filetype':'pdf','cospdfpath':'/upload/lesson1.pdf'}}}");
        final View pages = a.findViewById(R.id.ys_pages_view);
        waitFor(() -> DocumentUtil.getShowPageBean() != null);
        // The screen loads the PDF once pdfium has measured it, which it can't here: load it as the screen does,
        // and report a page as the PDF view does once loaded.
        waitFor(() -> "1_1".equals(SharePadMgr.getInstance().mapKey));
        WhiteBoradConfig.getsInstance().loadPDF();
        SharePadMgr.getInstance().sendReceiveActionCommand(2, 0.75);
        // The counter is "current  /  total" with two spaces on each side of the slash.
        waitFor(() -> "1  /  3".equals(((TextView) pages.findViewById(R.id.page_tv_nums)).getText().toString()));
        // The left arrow is disabled on the first page.
        assertFalse(pages.findViewById(R.id.page_iv_left).isEnabled());

        View right = pages.findViewById(R.id.page_iv_right);
        right.performClick();
        JSONObject shown;
        // Earlier ShowPage messages still at page 1 are read and passed over until the turned page
        // arrives.
        do {
            shown = new JSONObject(stu.msg("pub", "ShowPage").getString("data")).getJSONObject("filedata");
        } while (shown.getInt("currpage") == 1);
        assertEquals(2, shown.getInt("currpage"));

        // The bar is dragged by one of its buttons, inside the board's area.
        int left = pages.getLeft();
        // Five pixels inside the right button's top-left corner, in the bar's own coordinates.
        float x = right.getLeft() + 5, y = right.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        // Down, moves of 40 and then 60 pixels to the left, and up: the bar moves 60 pixels in
        // all.
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - 40, y, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 60, y, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x - 60, y, 0));
        // Traced: a bar whose left edge was at 300 ends with a left margin of 240.
        assertEquals(left - 60, ((RelativeLayout.LayoutParams) pages.getLayoutParams()).leftMargin);

        // The board goes full screen and back: the bar is where it was dragged to.
        int top = ((RelativeLayout.LayoutParams) pages.getLayoutParams()).topMargin;
        pages.findViewById(R.id.page_iv_full_screen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // In full screen the bar is placed lower, so its top margin grows.
        assertTrue(((RelativeLayout.LayoutParams) pages.getLayoutParams()).topMargin > top);
        pages.findViewById(R.id.page_iv_full_screen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back from full screen, the top and left margins match those before it, give or take one
        // pixel.
        assertEquals(top, ((RelativeLayout.LayoutParams) pages.getLayoutParams()).topMargin, 1);
        assertEquals(left - 60, ((RelativeLayout.LayoutParams) pages.getLayoutParams()).leftMargin, 1);
    }

    @Test
    public void anAnswerRoundIsCountedAndItsResultPublished() throws Exception {
        // Both students join before the teacher enters.
        Script first = room.join("1001", "Ann", 2, ""), second = room.join("1001", "Bob", 2, "");
        Activity a = room.enter("1001", "Tea", "0", null);
        a.findViewById(R.id.bt_class).performClick();
        // The tool button is waited for as well, since it is not shown until the class has begun.
        waitFor(() -> RoomSession.isClassBegin && a.findViewById(R.id.ab_tool).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.ab_tool).performClick();
        withText(popup(), a.getString(R.string.ys_widget_answer)).performClick();

        // The round opens when the room echoes it; the teacher adds option E and marks A and C right.
        waitFor(() -> popup().findViewById(R.id.ys_answer_option) != null && popup().isShown());
        final View sheet = popup();
        sheet.findViewById(R.id.ys_answer_add).performClick();
        final GridView options = sheet.findViewById(R.id.ys_answer_option);
        // Adding an option gives five, so the grid starts with four.
        waitFor(() -> options.getChildCount() == 5);
        options.getChildAt(0).performClick();
        // Cells 0 and 2 are options A and C, the right ones.
        options.getChildAt(2).performClick();
        final TextView button = sheet.findViewById(R.id.ys_answer_btn);
        button.performClick();

        first.msg("pub", "Answer");
        // The first Answer publication the script receives is passed over, and the second gives
        // the question's id and options.
        JSONObject question = first.msg("pub", "Answer");
        String answerId = question.getString("id");
        JSONArray offered = new JSONObject(question.getString("data")).getJSONArray("options");
        assertEquals(5, offered.length());
        // Option C, at index 2, carries isRight true.
        assertTrue(offered.getJSONObject(2).getBoolean("isRight"));
        commit(first, answerId, "A,E", 0);
        commit(second, answerId, "B", 0);
        // Modify 1 changes the second student's answer from B to E.
        commit(second, answerId, "E", 1);
        // The server keeps one answer per student, two in all, and the second entry's data shows
        // the change to E.
        waitFor(() -> atServer(() -> room("1001").answers.get(answerId) != null && room("1001").answers.get(answerId).size() == 2
                && room("1001").answers.get(answerId).values().toArray(new JSONObject[0])[1].getString("data").equals("E")));

        // The teacher ends the round with its result published to everyone.
        waitFor(() -> button.getText().toString().equals(a.getString(R.string.answer_end)));
        ((CheckBox) sheet.findViewById(R.id.ys_anwser_cb)).setChecked(true);
        // With the box checked, ending the round publishes the result to everyone.
        button.performClick();
        JSONObject result = new JSONObject(second.msg("pub", "AnswerPublicResult").getString("data"));
        // Traced: A is counted once (first student), B none (its answer was changed), C and D
        // none, E twice (first student and the changed answer).
        assertEquals("{\"A\":1,\"B\":0,\"C\":0,\"D\":0,\"E\":2}", result.getJSONObject("selecteds").toString());
        assertEquals(2, result.getInt("totalUsers"));
        assertEquals(2, result.getJSONArray("detailData").length());
        LinearLayout rows = sheet.findViewById(R.id.ys_answer_statistics_container);
        // Row index 4 is option E, which shows a count that starts with 2.
        waitFor(() -> ((TextView) rows.getChildAt(4).findViewById(R.id.ys_answer_si_num)).getText().toString().startsWith("2"));
        // The answer count label is followed by the number of students who answered, 2.
        assertEquals(a.getString(R.string.answer_number) + 2, ((TextView) sheet.findViewById(R.id.ys_answer_count)).getText().toString());
    }

    /** A student's answer, as the answer tool sends it. */
    private static void commit(Script student, String answerId, String chosen, int modify) throws Exception {
        // Each chosen option maps to 1, e.g. "A,E" gives {"A":1,"E":1}, while the data field keeps
        // the chosen string as it is.
        JSONObject actions = new JSONObject();
        for (String option : chosen.split(",")) {
            actions.put(option, 1);
        }
        // The line is built with JSONObject, so it already uses double quotes; send still turns
        // any ' into ", so the chosen options must contain none.
        student.send(new JSONObject().put("op", "pub").put("name", "AnswerCommit").put("id", answerId).put("toID", "__none")
                .put("data", "{}").put("save", false).put("associatedMsgID", answerId)
                .put("ext", new JSONObject().put("modify", modify).put("write2DB", true).put("type", "count").put("actions", actions).put("data", chosen))
                .toString());
    }

    @Test
    public void aStudentsTilePlaysTheVideoAndItsMenuTurnsTheMicrophoneOff() throws Exception {
        Activity a = room.enter("1001", "Tea", "0", null);
        Script stu = room.join("1001", "Stu", 2, "");
        // The student sets publish state 3, video and audio on and three gifts, before the class
        // begins.
        stu.send("{'op':'prop','ids':['" + stu.id + "'],'tell':'__all','props':{'publishstate':3,'hasvideo':true,'hasaudio':true,'giftnumber':3}}");
        a.findViewById(R.id.bt_class).performClick();
        final YSVideoView tile = (YSVideoView) ((RelativeLayout) a.findViewById(R.id.rel_students)).getChildAt(1);
        final SurfaceViewRenderer renderer = tile.findViewById(R.id.ys_video_surface);
        // Waits until the tile is bound to the student and its renderer has a frame.
        waitFor(() -> RoomSession.isClassBegin && stu.id.equals(tile.getPeerId()) && renderer.getFrame() != null);
        assertEquals(View.GONE, tile.findViewById(R.id.ys_video_placeholder).getVisibility());
        assertEquals("3", tile.getTvGift().getText().toString());

        tile.performClick();
        View audio = withText(popup(), a.getString(R.string.ys_widget_audio));
        // The audio item is selected because the student has audio on.
        assertTrue(audio.isSelected());
        audio.performClick();
        // Reads the student's publish state changes until one is 2; prop fails with an
        // AssertionError once prop events stop for 40 seconds.
        while (!Integer.valueOf(2).equals(ClassPanelsTest.prop(stu, "publishstate"))) {
        }
    }

    /**
     * A full strip of seven tiles on a small phone: the menu of the last one, wider than the tile and at the screen's
     * right edge, ends there with its arrow on the tile.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h320dp-land")
    public void theMenuOfTheTileAtTheRightEdgeEndsAtTheEdgeWithItsArrowOnTheTile() throws Exception {
        Activity a = room.enter("1002", "Tea", "0", "t1002");
        // Six students, each with video on, in the password-protected room; the wait below expects
        // seven visible tiles with a peer.
        for (int i = 1; i <= 6; i++) {
            Script stu = room.join("1002", "Stu" + i, 2, "s1002");
            stu.send("{'op':'prop','ids':['" + stu.id + "'],'tell':'__all','props':{'publishstate':3,'hasvideo':true}}");
        }
        a.findViewById(R.id.bt_class).performClick();
        final RelativeLayout strip = a.findViewById(R.id.rel_students);
        final YSVideoView[] last = new YSVideoView[1];
        waitFor(() -> {
            int shown = 0;
            for (int i = 0; i < strip.getChildCount(); i++) {
                YSVideoView tile = (YSVideoView) strip.getChildAt(i);
                if (tile.getPeerId() != null && tile.getVisibility() == View.VISIBLE) {
                    shown++;
                    // The tile with the greatest left edge is kept as the rightmost one.
                    if (last[0] == null || tile.getLeft() > last[0].getLeft()) last[0] = tile;
                }
            }
            // Also waits for layout to finish, so the tile positions are final.
            return RoomSession.isClassBegin && shown == 7 && !strip.isLayoutRequested();
        });
        last[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup's root view carries the window's layout parameters, including its x position.
        View menu = popup().getRootView();
        int[] tile = new int[2];
        last[0].getLocationInWindow(tile);
        int x = ((WindowManager.LayoutParams) menu.getLayoutParams()).x;
        // The menu's right edge, x plus its width, meets the decor view's right edge.
        assertEquals(a.getWindow().getDecorView().getWidth(), x + menu.getWidth());
        View arrow = null;
        for (int i = 0; i < ((ViewGroup) popup()).getChildCount(); i++) {
            // The last ImageView child of the menu content is taken as the arrow.
            if (((ViewGroup) popup()).getChildAt(i) instanceof ImageView) arrow = ((ViewGroup) popup()).getChildAt(i);
        }
        // Traced: a tile at 400 that is 60 wide has its centre at 430, and the arrow's centre must
        // be within one pixel of it.
        assertEquals(tile[0] + last[0].getWidth() / 2, x + arrow.getLeft() + arrow.getWidth() / 2, 1);
    }

    /** The teacher's media bar, whatever the time zone: it shows the shared song's times, pauses and seeks it for everyone. */
    @Test
    public void theMediaBarPausesAndSeeksTheSharedSongForEveryoneAndShowsItsTimes() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A default zone with a half-hour offset from UTC; it is JVM-wide, so the finally block
        // puts the old one back even when a check fails.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            Activity a = room.enter("1001", "Tea", "0", null);
            Script stu = room.join("1001", "Stu", 2, "");
            final View bar = a.findViewById(R.id.ys_mp3_controller);
            final TextView time = bar.findViewById(R.id.ys_mp3_time);
            Map<String, Object> attrs = new HashMap<>();
            attrs.put("filename", "Song.mp3");
            attrs.put("fileid", 2);
            // Shares the song through the room interface directly, with the name and file id the
            // bar shows.
            YSRoomInterface.getInstance().startShareMedia("http://127.0.0.1:80/upload/song-1.mp3", false, "__all", attrs);
            assertFalse(stu.next("mediaAttr").getBoolean("pause"));
            // A three-minute song at its start; the text ends with a space.
            waitFor(() -> bar.isShown() && time.getText().toString().equals("00:00 / 03:00 "));
            assertEquals("Song.mp3", ((TextView) bar.findViewById(R.id.ys_mp3_name)).getText().toString());

            bar.findViewById(R.id.iv_mp3_play).performClick();
            assertTrue(stu.next("mediaAttr").getBoolean("pause"));
            SeekBar seek = bar.findViewById(R.id.ys_mp3_progress);
            // A touch in the middle of the bar seeks there.
            tap(seek, seek.getWidth() / 2f, seek.getHeight() / 2f);
            // Read at once: the pause's own echo may still reach the bar while the script waits.
            final int progress = seek.getProgress();
            final long pos = stu.next("mediaAttr").getLong("pos");
            // Each progress step is 1800 ms, which is 180000 ms over 100 steps; e.g. progress 50
            // gives 90000 ms.
            assertEquals(progress * 1800L, pos, 1);
            assertTrue(progress > 40 && progress < 60);
            // Traced: 90000 ms gives 90000 / 60000 = 1 minute and 90 % 60 = 30 seconds, so "01:30
            // / 03:00 ".
            waitFor(() -> time.getText().toString().equals(String.format("%02d:%02d / 03:00 ", pos / 60000, pos / 1000 % 60)));

            // Shared again from its start, the song isn't sought by a touch on the bar that moves nothing.
            bar.findViewById(R.id.iv_mp3_close).performClick();
            waitFor(() -> !bar.isShown());
            YSRoomInterface.getInstance().startShareMedia("http://127.0.0.1:80/upload/song-1.mp3", false, "__all", attrs);
            assertFalse(stu.next("mediaAttr").getBoolean("pause"));
            // The shared-again song is expected back at progress 0.
            waitFor(() -> bar.isShown() && time.getText().toString().equals("00:00 / 03:00 ") && seek.getProgress() == 0);
            // A touch at the left padding is position zero, where the bar already is.
            tap(seek, seek.getPaddingLeft(), seek.getHeight() / 2f);
            bar.findViewById(R.id.iv_mp3_play).performClick();
            JSONObject paused = stu.next("mediaAttr");
            assertTrue(paused.getBoolean("pause"));
            // Under ten seconds, so the earlier seek near 90 seconds was not repeated.
            assertTrue(paused.getLong("pos") < 10000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aPhoneCallMutesTheRoomUntilItEnds() throws Exception {
        Activity a = room.enter("1001", "Tea", "0", null);
        // Reading the call state needs this permission, which is granted only after entering.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = a.getSystemService(TelephonyManager.class);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // The broadcast makes the screen read the call state that was just set.
        a.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        waitFor(() -> YSRoomInterface.getInstance().isMuteAllStream());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        a.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // Back to idle, all streams are expected to be unmuted.
        waitFor(() -> !YSRoomInterface.getInstance().isMuteAllStream());
    }
}
