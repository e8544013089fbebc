package com.daldatia;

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
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belbezo.Config;
import com.belbezo.bean.ShareDoc;
import com.belbezo.common.GlobalToolsType;
import com.belbezo.entity.ToolsPenType;
import com.belbezo.entity.ToolsType;
import com.belbezo.manage.NotificationCenter;
import com.belbezo.manage.SharePadMgr;
import com.belbezo.tools.Packager;
import com.belbezo.utils.ScreenUtils;
import com.daldatia.common.RoomVariable;
import com.daldatia.manage.RoomSession;
import com.daldatia.manage.SendingSignalling;
import com.daldatia.popupwindow.Answer2PopupWindow;
import com.daldatia.ui.OneToOneActivity;
import com.daldatia.utils.Tools;
import com.daldatia.view.yswidget.ColorSelectorView;
import com.daldatia.view.yswidget.YSActionbar;
import com.daldatia.view.yswidget.YSDrawView;
import com.daldatia.view.yswidget.YSMp3Controller;
import com.daldatia.view.yswidget.YSPagesView;
import com.daldatia.view.yswidget.YSToolsPopupWindow;
import com.daldatia.view.yswidget.YSVideoView;
import com.daldatia.view.yswidget.YSWidget;
import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;
import com.yswebrtc.SurfaceViewRenderer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The class tools in a screen of their own, joined to room 1001 of the stand-in server as its
 * teacher; scripts on the room channel play the students. Where the class screens will react to
 * room messages, onRoomEvent does what they do.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassToolsTest {

    private StandInServer server;
    private Activity screen;
    private RelativeLayout root;
    private final List<Socket> scripts = new ArrayList<>();
    private ActivityController<OneToOneActivity> classScreen;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(new File("stubs/rooms.json"), 0);
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        root = new RelativeLayout(screen);
        screen.setContentView(root);
        ScreenUtils.getInstance().setmACtivity(screen);
        RoomVariable.host = "127.0.0.1";
        RoomVariable.port = server.port(0);
        RoomVariable.protocol = "http://";
        YSRoomInterface.getInstance().registerRoomObserver(RoomSession.getInstance());
        RoomSession.getInstance().onStart();
        NotificationCenter.getInstance().addObserver(this::onRoomEvent, RoomSession.onRemotePubMsg);
        NotificationCenter.getInstance().addObserver(this::onRoomEvent, RoomSession.onRemoteDelMsg);
        Map<String, Object> params = new HashMap<>();
        params.put("host", "127.0.0.1");
        params.put("port", server.port(0));
        params.put("userrole", 0);
        YSRoomInterface.getInstance().joinRoomEx("1001", "Tea", "", params);
        await(() -> YSRoomInterface.getInstance().getMySelf() != null);
    }

    @After
    public void tearDown() throws Exception {
        if (classScreen != null) {
            classScreen.pause().stop().destroy();
        }
        YSRoomInterface.getInstance().destroy();
        RoomSession.getInstance().resetRoomSession();
        RoomSession.getInstance().resetInstance();
        NotificationCenter.getInstance().resetInstance();
        Answer2PopupWindow.getInstance().resetInstance();
        YSToolsPopupWindow.getInstance().resetInstance();
        SharePadMgr.getInstance().resetInstance();
        ScreenUtils.getInstance().resetInstance();
        GlobalToolsType.global_type = ToolsType.defaule;
        GlobalToolsType.global_pencolor = Color.RED;
        GlobalToolsType.global_pentype = ToolsPenType.fountainPen;
        for (Socket s : scripts) {
            s.close();
        }
        server.stop();
    }

    /** The class screens' part for the answer tool (OneToManyActivity.onRemotePubMsg and onRemoteDelMsg). */
    private void onRoomEvent(int id, Object... args) {
        String name = (String) args[1];
        Answer2PopupWindow answer = Answer2PopupWindow.getInstance();
        if (id == RoomSession.onRemoteDelMsg) {
            if (name.equals("Answer") || name.equals("AnswerPublicResult")) answer.dismiss();
            return;
        }
        JSONObject data = Tools.objectToJsonObject(args[3]), ext = (JSONObject) args[8];
        if (name.equals("Answer") && data.has("status")) {
            answer.showSelectView();
        } else if (name.equals("Answer")) {
            answer.acceptAnswer((String) args[0], (long) args[2], data.optJSONArray("options"));
        } else if (name.equals("AnswerGetResult")) {
            answer.updateStatis(ext.optInt("answerCount"), ext.optJSONObject("values"));
        } else if (name.equals("AnswerPublicResult") && !(boolean) args[4]) {
            answer.acceptAnswerResult(data.toString());
        }
    }

    /** Idles the main looper until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private StandInServer.Room room() {
        return server.rooms.get("1001");
    }

    /** A look at the room at the server, under the server's lock. */
    private <T> T atServer(Callable<T> look) throws Exception {
        synchronized (server) {
            return look.call();
        }
    }

    private void beginClass() throws Exception {
        SendingSignalling.getInstance().startClass();
        await(() -> RoomSession.isClassBegin && atServer(() -> room().data.has("classstart")));
    }

    /** A student on the room channel; its events are queued as they come. */
    private BlockingQueue<JSONObject> student(String nickname) throws Exception {
        return student(nickname, new JSONObject());
    }

    private BlockingQueue<JSONObject> student(String nickname, JSONObject props) throws Exception {
        final Socket s = new Socket("127.0.0.1", server.port(0));
        scripts.add(s);
        send(s, new JSONObject().put("op", "join").put("serial", "1001").put("nickname", nickname).put("role", 2).put("password", "")
                .put("props", props));
        final BlockingQueue<JSONObject> events = new LinkedBlockingQueue<>();
        new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null; ) {
                    events.add(new JSONObject(line));
                }
            } catch (Exception ignored) {
            }
        }).start();
        next(events, "joined", null);
        return events;
    }

    private static void send(Socket s, JSONObject line) throws Exception {
        s.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** The next event of that kind (and message name), idling the main looper meanwhile. */
    private static JSONObject next(BlockingQueue<JSONObject> events, String ev, String name) throws Exception {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            for (JSONObject o; (o = events.poll(10, TimeUnit.MILLISECONDS)) != null; ) {
                if (o.getString("ev").equals(ev) && (name == null || o.getJSONObject("msg").getString("name").equals(name))) {
                    return o;
                }
            }
        }
        throw new AssertionError("no " + ev + " " + name);
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The first view under root with that text. */
    private static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theClassIsBegunAndEndedFromTheActionBarAndTheWebApiIsTold() throws Exception {
        YSActionbar bar = new YSActionbar(screen);
        root.addView(bar, ViewGroup.LayoutParams.MATCH_PARENT, 120);
        // As the class screens do on joining, and again once the class has begun.
        bar.updateActionbarState(true, false, false, false, false);
        TextView classButton = bar.findViewById(R.id.bt_class);
        assertEquals(View.VISIBLE, classButton.getVisibility());
        classButton.performClick();
        await(() -> RoomSession.isClassBegin && atServer(() -> room().data.has("classstart")));
        bar.updateActionbarState(true, true, true, true, true);
        assertEquals(screen.getString(R.string.ys_class_end), classButton.getText().toString());

        classButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ys_dialog_sure).performClick();
        await(() -> !RoomSession.isClassBegin && atServer(() -> room().data.has("classover") && !room().msgs.containsKey("ClassBegin")));
    }

    @Test
    public void thePenIsChosenWithItsColourAndKindAndTheRoomIsTold() throws Exception {
        BlockingQueue<JSONObject> student = student("Stu");
        YSDrawView draw = new YSDrawView(screen);
        root.addView(draw);
        draw.findViewById(R.id.cb_draw_pen).performClick();
        assertEquals(ToolsType.pen, GlobalToolsType.global_type);
        assertTrue(draw.findViewById(R.id.cb_draw_pen).isSelected());
        JSONObject mark = new JSONObject(next(student, "pub", "whiteboardMarkTool").getJSONObject("msg").getString("data"));
        assertFalse(mark.getBoolean("selectMouse"));

        ColorSelectorView colors = popup().findViewById(R.id.ys_tools_colors);
        float cell = colors.getMeasuredWidth() / 6f;
        tap(colors, cell * 2.5f, cell / 2);
        assertEquals(Color.parseColor(Config.mColor[2]), GlobalToolsType.global_pencolor);
        withText(popup(), screen.getResources().getStringArray(R.array.ys_pen_types)[1]).performClick();
        assertEquals(ToolsPenType.highlighter, GlobalToolsType.global_pentype);
    }

    @Test
    public void aPageIsTurnedForEveryoneFromThePagesBar() throws Exception {
        BlockingQueue<JSONObject> student = student("Stu");
        beginClass();
        ShareDoc lesson = new ShareDoc();
        lesson.setFileid(1);
        lesson.setPagenum(3);
        lesson.setCurrentPage(1);
        lesson.setCospdfpath("/upload/lesson1.pdf");
        SharePadMgr.getInstance().showCourseSelectPage(Packager.getShowPageBean(lesson));
        YSPagesView pages = new YSPagesView(screen);
        root.addView(pages);
        pages.setPageViewState("{\"page\":{\"nextPage\":true,\"prevPage\":false,\"currentPage\":1,\"totalPage\":3}}");
        assertEquals("1  /  3", ((TextView) pages.findViewById(R.id.page_tv_nums)).getText().toString());
        assertFalse(pages.findViewById(R.id.page_iv_left).isEnabled());

        View right = pages.findViewById(R.id.page_iv_right);
        right.performClick();
        JSONObject shown = new JSONObject(next(student, "pub", "ShowPage").getJSONObject("msg").getString("data"));
        assertEquals(2, shown.getJSONObject("filedata").getInt("currpage"));

        // The bar is dragged by one of its buttons, inside the board's area as the screens give it.
        pages.setPageParentViewSize(new int[]{root.getWidth(), root.getHeight()});
        int left = pages.getLeft();
        float x = right.getLeft() + 5, y = right.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 40, y, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + 60, y, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + 60, y, 0));
        assertEquals(left + 60, ((RelativeLayout.LayoutParams) pages.getLayoutParams()).leftMargin);
    }

    @Test
    public void anAnswerRoundIsCountedAndItsResultPublished() throws Exception {
        BlockingQueue<JSONObject> first = student("Ann"), second = student("Bob");
        beginClass();
        Answer2PopupWindow.getInstance().init(screen, null);
        YSToolsPopupWindow.getInstance().init(screen);
        YSToolsPopupWindow.getInstance().setListener(type -> {
            if (type == 1001) Answer2PopupWindow.getInstance().show();
            YSToolsPopupWindow.getInstance().onDissOfPopupWindow();
        });
        View toolButton = new View(screen);
        root.addView(toolButton, 100, 40);
        YSToolsPopupWindow.getInstance().showToolsBoxControllerView(toolButton, false, YSRoomInterface.getInstance().getMySelf().peerId);
        ((YSWidget) withText(popup(), screen.getString(R.string.ys_widget_answer))).performClick();

        // The round opens when the room echoes it; the teacher adds option E and marks A and C right.
        await(() -> popup().findViewById(R.id.ys_answer_option) != null && popup().isShown());
        final View sheet = popup();
        sheet.findViewById(R.id.ys_answer_add).performClick();
        final GridView options = sheet.findViewById(R.id.ys_answer_option);
        await(() -> options.getChildCount() == 5);
        options.getChildAt(0).performClick();
        options.getChildAt(2).performClick();
        final TextView button = sheet.findViewById(R.id.ys_answer_btn);
        button.performClick();

        next(first, "pub", "Answer");
        JSONObject question = next(first, "pub", "Answer").getJSONObject("msg");
        String answerId = question.getString("id");
        JSONArray offered = new JSONObject(question.getString("data")).getJSONArray("options");
        assertEquals(5, offered.length());
        assertTrue(offered.getJSONObject(2).getBoolean("isRight"));
        commit(scripts.get(0), answerId, "A,E", 0);
        commit(scripts.get(1), answerId, "B", 0);
        commit(scripts.get(1), answerId, "E", 1);
        await(() -> atServer(() -> room().answers.get(answerId) != null && room().answers.get(answerId).size() == 2
                && room().answers.get(answerId).values().toArray(new JSONObject[0])[1].getString("data").equals("E")));

        // The teacher ends the round with its result published to everyone.
        await(() -> button.getText().toString().equals(screen.getString(R.string.answer_end)));
        ((CheckBox) sheet.findViewById(R.id.ys_anwser_cb)).setChecked(true);
        button.performClick();
        JSONObject result = new JSONObject(next(second, "pub", "AnswerPublicResult").getJSONObject("msg").getString("data"));
        assertEquals("{\"A\":1,\"B\":0,\"C\":0,\"D\":0,\"E\":2}", result.getJSONObject("selecteds").toString());
        assertEquals(2, result.getInt("totalUsers"));
        assertEquals(2, result.getJSONArray("detailData").length());
        LinearLayout rows = sheet.findViewById(R.id.ys_answer_statistics_container);
        await(() -> ((TextView) rows.getChildAt(4).findViewById(R.id.ys_answer_si_num)).getText().toString().startsWith("2"));
        assertEquals(screen.getString(R.string.answer_number) + 2, ((TextView) sheet.findViewById(R.id.ys_answer_count)).getText().toString());
    }

    @Test
    public void aStudentsTilePlaysTheVideoAndItsMenuTurnsTheMicrophoneOff() throws Exception {
        BlockingQueue<JSONObject> student = student("Stu", new JSONObject().put("publishstate", 3).put("hasvideo", true));
        beginClass();
        YSVideoView tile = new YSVideoView(screen);
        root.addView(tile, 320, 240);
        tile.showClassStuPlaceHolder();
        for (RoomUser user : YSRoomInterface.getInstance().getUsers().values()) {
            if (user.role == RoomUser.ROLE_TYPE_STUDENT) tile.setPeerId(user.peerId);
        }
        tile.setName("Stu");
        tile.setGift("3");
        tile.playVideo(tile.getPeerId());
        tile.hidePlaceHolder();
        final SurfaceViewRenderer renderer = tile.findViewById(R.id.ys_video_surface);
        await(() -> renderer.getFrame() != null);
        assertEquals(View.GONE, tile.findViewById(R.id.ys_video_placeholder).getVisibility());
        assertEquals("3", tile.getTvGift().getText().toString());

        YSToolsPopupWindow.getInstance().init(screen);
        YSToolsPopupWindow.getInstance().showTeacherControlStuView(tile, true, tile.getPeerId(), false);
        YSWidget audio = (YSWidget) withText(popup(), screen.getString(R.string.ys_widget_audio));
        assertTrue(audio.isSelected());
        audio.performClick();
        assertEquals(2, next(student, "prop", null).getJSONObject("props").getInt("publishstate"));
    }

    @Test
    public void theMediaBarShowsTheTimesOfTheTrackWhateverTheTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            YSMp3Controller bar = new YSMp3Controller(screen);
            Map<String, Object> attrs = new HashMap<>();
            attrs.put("duration", 240000);
            attrs.put("filename", "Song.mp3");
            bar.updateViewState(attrs, 83000, false);
            assertEquals("01:23 / 04:00 ", ((TextView) bar.findViewById(R.id.ys_mp3_time)).getText().toString());
            assertEquals(34, ((SeekBar) bar.findViewById(R.id.ys_mp3_progress)).getProgress());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The teacher's class screen, opened in the room the teacher has joined. */
    private OneToOneActivity classScreen() {
        classScreen = Robolectric.buildActivity(OneToOneActivity.class).setup();
        return classScreen.get();
    }

    @Test
    public void theMediaBarPausesAndSeeksTheSharedSongForEveryoneAndShowsItsTimes() throws Exception {
        BlockingQueue<JSONObject> student = student("Stu");
        final YSMp3Controller bar = classScreen().findViewById(R.id.ys_mp3_controller);
        final TextView time = bar.findViewById(R.id.ys_mp3_time);
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("filename", "Song.mp3");
        attrs.put("fileid", 2);
        YSRoomInterface.getInstance().startShareMedia("http://127.0.0.1:80/upload/song-1.mp3", false, "__all", attrs);
        assertFalse(next(student, "mediaAttr", null).getBoolean("pause"));
        await(() -> bar.isShown() && time.getText().toString().equals("00:00 / 03:00 "));
        assertEquals("Song.mp3", ((TextView) bar.findViewById(R.id.ys_mp3_name)).getText().toString());

        bar.findViewById(R.id.iv_mp3_play).performClick();
        assertTrue(next(student, "mediaAttr", null).getBoolean("pause"));
        SeekBar seek = bar.findViewById(R.id.ys_mp3_progress);
        tap(seek, seek.getWidth() / 2f, seek.getHeight() / 2f);
        final long pos = next(student, "mediaAttr", null).getLong("pos");
        assertEquals(seek.getProgress() * 1800L, pos, 1);
        assertTrue(seek.getProgress() > 40 && seek.getProgress() < 60);
        await(() -> time.getText().toString().equals(String.format("%02d:%02d / 03:00 ", pos / 60000, pos / 1000 % 60)));
    }

    @Test
    public void aPhoneCallMutesTheRoomUntilItEnds() throws Exception {
        classScreen();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = screen.getSystemService(TelephonyManager.class);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        screen.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        await(() -> YSRoomInterface.getInstance().isMuteAllStream());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        screen.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        await(() -> !YSRoomInterface.getInstance().isMuteAllStream());
    }

    /** A student's answer, as the answer tool sends it. */
    private static void commit(Socket student, String answerId, String chosen, int modify) throws Exception {
        JSONObject actions = new JSONObject();
        for (String option : chosen.split(",")) {
            actions.put(option, 1);
        }
        send(student, new JSONObject().put("op", "pub").put("name", "AnswerCommit").put("id", answerId).put("toID", "__none")
                .put("data", "{}").put("save", false).put("associatedMsgID", answerId)
                .put("ext", new JSONObject().put("modify", modify).put("write2DB", true).put("type", "count").put("actions", actions).put("data", chosen)));
    }
}
