/*
 * End-to-end Robolectric tests of the student's live class screen, played against a local server
 * that listens on ports 80 and 443. Each test first calls enter, which joins room 1003 over a raw
 * socket as the teacher, logs a student in through the login screen and builds the live activity
 * from the intent that login starts. The teacher then writes JSON lines to the socket and reads
 * the events that come back. Meanwhile the test polls views with waitFor, which also runs the main
 * looper so posted UI work happens. Static room state in RoomSession and the default time zone
 * outlive a test, so tearDown resets them along with the sockets and the server.
 */
package com.daldatia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belbezo.fragment.WBFragment;
import com.belbezo.utils.SPUtils;
import com.daldatia.R;
import com.daldatia.dialog.YSNoticeDialog;
import com.daldatia.manage.RoomSession;
import com.daldatia.popupwindow.LuckDrawPopupWindow;
import com.daldatia.popupwindow.TimerPopupWindow;
import com.daldatia.view.VideoControllerView;
import com.quavero.room.YSRoomInterface;
import com.yswebrtc.SurfaceViewRenderer;
import com.zenlanex.LoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** The live class screen as a student meets it, from the login screen; a script on the room channel plays the teacher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h860dp-port")
public class LiveActivityTest {
    /**
     * Created in enter and stopped in tearDown; tests read its rooms map to check what the server
     * recorded for room 1003, such as flowers and sign-ins.
     */
    private StandInServer server;
    /**
     * The teacher's connection: send writes to it and room reads from it, so the teacher both
     * drives the class and observes what the student sends.
     */
    private Socket teacher;
    /**
     * Read one line per event; every next call blocks here, bounded by the 20 s socket timeout set
     * in enter.
     */
    private BufferedReader room;
    /**
     * Kept so tearDown can run the pause, stop, destroy lifecycle; live is the activity it built.
     */
    private ActivityController<LiveActivity> screen;
    private LiveActivity live;
    /**
     * The student's room id, taken from the userJoined event the teacher sees; tests use it to
     * address the student or to look it up in server data.
     */
    private String me;
    /**
     * The teacher's own id, taken from the joined reply; private chat and flower checks compare
     * against it.
     */
    private String tea;
    /**
     * Extra scripted participants added by a test; their sockets are closed in tearDown.
     */
    private final ArrayList<Classroom.Script> students = new ArrayList<>();

    /**
     * Each step is null-guarded because enter may have failed part way. Leaving the room comes
     * first, while the activity still exists, and the wait matters because RoomSession.isInRoom is
     * static and would otherwise carry into the next test.
     */
    @After
    public void tearDown() throws Exception {
        if (RoomSession.isInRoom) {
            YSRoomInterface.getInstance().leaveRoom();
            waitFor(() -> !RoomSession.isInRoom);
        }
        if (screen != null) screen.pause().stop().destroy();
        if (teacher != null) teacher.close();
        for (Classroom.Script s : students) s.socket.close();
        if (server != null) server.stop();
        // Passing null drops the zone set by the notice test, so the JVM goes back to its usual
        // default.
        TimeZone.setDefault(null);
    }

    /**
     * Checks the condition before each round, so a condition that is already true returns at once.
     * Each round idles the main looper by 20 ms of virtual time, which runs posted and delayed UI
     * work, then sleeps 10 ms of real time so socket threads can deliver. After 40 s of real time
     * the assertion fails with "timed out".
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 40000; !condition.call(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /**
     * Each message is one line of UTF-8 text ending in a newline; the single-quoted JSON strings
     * used by callers are written as given.
     */
    private void send(String line) throws Exception {
        teacher.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** The next event of this name that reaches the teacher. */
    private JSONObject next(String ev) throws Exception {
        // Reads and discards every event of another name, so a skipped event can't be seen by a
        // later call; tests therefore read events in the order they expect them. A read longer
        // than the socket timeout throws instead of hanging.
        for (JSONObject o; ; ) if ((o = new JSONObject(room.readLine())).getString("ev").equals(ev)) return o;
    }

    /** The next room message of this name that reaches the teacher. */
    private JSONObject nextPub(String name) throws Exception {
        // Consumes pub events, skipping any whose message name differs; built on next, so the same
        // discarding applies.
        for (JSONObject m; ; ) if ((m = next("pub").getJSONObject("msg")).getString("name").equals(name)) return m;
    }

    /** The teacher publishes a room message to everyone; data is its JSON text. */
    private void pub(String name, String data) throws Exception {
        // The id equals the name, toID "__all" addresses every member and save is set true; data
        // stays a string holding JSON text, not a nested object.
        send(new JSONObject().put("op", "pub").put("name", name).put("id", name).put("toID", "__all").put("data", data)
                .put("save", true).toString());
    }

    /**
     * With the teacher in live room 1003 (the class already begun when begun), Stu logs in there from the login screen
     * and the live screen opens.
     */
    private void enter(boolean begun) throws Exception {
        // Ports 80 and 443 are both served; the teacher socket below uses 443.
        server = StandInServer.start(new File("stubs/rooms.json"), 80, 443);
        // Camera and microphone are granted and a speaker-check flag is preset in shared
        // preferences before login, so the flow goes straight to the room.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        SPUtils.put(RuntimeEnvironment.getApplication(), "PermissionCheck", "isSpeakerChecked", true);
        teacher = new Socket("127.0.0.1", 443);
        // Any next call that waits more than 20 s throws SocketTimeoutException rather than
        // blocking the test forever.
        teacher.setSoTimeout(20000);
        room = new BufferedReader(new InputStreamReader(teacher.getInputStream(), StandardCharsets.UTF_8));
        // Role 0 joins as the teacher; the joined reply then carries the teacher's id.
        send("{'op':'join','serial':'1003','nickname':'Tea','role':0}");
        tea = next("joined").getJSONObject("me").getString("id");
        // With begun true, ClassBegin is published before the student logs in, so the student
        // enters a class already under way.
        if (begun) pub("ClassBegin", "{}");

        // The login screen gets the room number and nickname typed into its two fields, then its
        // login button is clicked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((EditText) login.findViewById(com.zenlanex.R.id.accout)).setText("1003");
        ((EditText) login.findViewById(com.zenlanex.R.id.name)).setText("Stu");
        login.findViewById(com.zenlanex.R.id.login).performClick();
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        final Intent[] started = new Intent[1];
        // A one-element array carries the intent out of the lambda, which may only capture
        // effectively final locals; intents without a component are skipped.
        waitFor(() -> (started[0] = app.getNextStartedActivity()) != null && started[0].getComponent() != null);
        Intent intent = started[0];
        assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the very intent login started, so the live screen receives whatever extras
        // login put on it.
        live = (screen = Robolectric.buildActivity(LiveActivity.class, intent).setup()).get();
        // The teacher's reader sees the student arrive; events before userJoined are discarded.
        me = next("userJoined").getJSONObject("user").getString("id");
        // Ready only when RoomSession reports the room joined and the loading view is no longer
        // visible.
        waitFor(() -> RoomSession.isInRoom && live.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
    }

    /**
     * Waits until the adapter holds more than position items and that holder is laid out; position
     * 1, for example, needs at least two items.
     */
    private View row(int list, final int position) throws Exception {
        final RecyclerView rv = live.findViewById(list);
        waitFor(() -> rv.getAdapter().getItemCount() > position && rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Whether a row's text stands out 4.5:1 from the colour behind it (the nearest plain background). */
    private static boolean readable(View row, int id) {
        TextView text = row.findViewById(id);
        View v = text;
        while (!(v.getBackground() instanceof ColorDrawable)) v = (View) v.getParent();
        return ColorUtils.calculateContrast(text.getCurrentTextColor(), ((ColorDrawable) v.getBackground()).getColor()) >= 4.5;
    }

    /**
     * Robolectric tracks the most recently shown popup window, so each call returns whichever
     * popup opened last.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Reads the red dot inside the custom view of the tab at that index.
     */
    private boolean redPoint(int tab) {
        TabLayout tabs = live.findViewById(R.id.tab_layout);
        return tabs.getTabAt(tab).getCustomView().findViewById(R.id.ys_tab_redpoint).getVisibility() == View.VISIBLE;
    }

    /** Done-when: a notice, the student's question passed and answered, and a lucky draw the student wins. */
    @Test
    public void studentEntersAndSeesNoticeQuestionAndLuckyDraw() throws Exception {
        // The student enters before class, and the test waits for the teacher's ClassBegin to hide
        // the question view; the screen's first fragment must then host a WBFragment.
        enter(false);
        pub("ClassBegin", "{}");
        waitFor(() -> live.findViewById(R.id.view_question).getVisibility() == View.GONE);
        Fragment documents = live.getSupportFragmentManager().getFragments().get(0);
        assertTrue(documents.getChildFragmentManager().findFragmentById(R.id.id_xweb) instanceof WBFragment);

        // The notice must show as the first row of the notice list and light the red dot on tab 1.
        pub("LiveNoticeBoard", "{\"text\":\"Read page 3\"}");
        assertEquals("Read page 3", text(row(R.id.recyclerview, 0), R.id.notice_content));
        assertTrue(redPoint(1));

        // A time zone where it is two past the hour.
        int minute = LocalTime.now(ZoneOffset.UTC).getMinute();
        // Offsets the zone by (62 − UTC minute) mod 60 minutes. At 12:50 UTC that gives GMT+00:12,
        // and local time is 13:02; at 12:02 it gives GMT+00:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+00:%02d", (62 - minute) % 60)));
        // Tapping the input opens a popup bar with its own input field; the question is typed and
        // sent there.
        live.findViewById(R.id.ed_question_input).performClick();
        View bar = popup().getContentView();
        ((EditText) bar.findViewById(R.id.ed_question_input)).setText("Why?");
        bar.findViewById(R.id.but_send_commit).performClick();
        // The question reaches the teacher as a chat event; its id is reused below to pass and to
        // answer it.
        JSONObject question = next("chat").getJSONObject("msg");
        assertEquals("Why?", question.getString("msg"));
        // Until the teacher acts, the first question row shows the To_audit status; the
        // name-and-time label must read "Stu · HH:mm".
        assertEquals(live.getString(R.string.To_audit), text(row(R.id.question_recycler, 0), R.id.tv_statu));
        assertTrue(text(row(R.id.question_recycler, 0), R.id.tv_question_name_time).matches("Stu · \\d\\d:\\d\\d"));

        // The first message marks the question as passed; the second is the teacher's reply, which
        // must land as row 1 while row 0 turns to pass and tab 3 gets a red dot.
        pub("LiveQuestions", new JSONObject().put("id", question.getString("id")).put("hasPassed", true).put("msg", "Why?")
                .put("toUserNickname", "").put("sender", new JSONObject().put("nickname", "Stu")).toString());
        pub("LiveQuestions", new JSONObject().put("id", question.getString("id")).put("msg", "Because.")
                .put("selectUserQuestion", "Why?").put("sender", new JSONObject().put("nickname", "Tea")).toString());
        assertEquals("Because.", text(row(R.id.question_recycler, 1), R.id.tv_question_reply_content));
        assertEquals(live.getString(R.string.pass), text(row(R.id.question_recycler, 0), R.id.tv_statu));
        assertTrue(redPoint(3));

        // Starts a draw and waits for the draw popup. The result then names the student, by id me,
        // as the only winner, so the winning frame and its list show "Stu" and a luck notice is
        // added as row 1 of the notice list.
        pub("LiveLuckDraw", "{\"luckyState\":\"pub\"}");
        waitFor(() -> LuckDrawPopupWindow.getInstance().isShwoLuckPopup());
        assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.frame_lucky_draw).getVisibility());
        pub("LiveLuckDrawResult", "{\"winners\":{\"endtime\":\"10:05\",\"winners\":[{\"buddyname\":\"Stu\",\"buddyid\":\""
                + me + "\"}]}}");
        waitFor(() -> popup().getContentView().findViewById(R.id.frame_winning).getVisibility() == View.VISIBLE);
        ListView winners = popup().getContentView().findViewById(R.id.lv_winning);
        assertEquals("Stu", winners.getAdapter().getItem(0));
        assertEquals(live.getString(R.string.ys_luck_inform), text(row(R.id.recyclerview, 1), R.id.notice_content));
    }

    /** Class begins with five students on the mic, muted: four get tiles, and the pages turn to class all the same. */
    @Test
    public void classBeginsWithFiveMutedStudentsOnTheMic() throws Exception {
        // Five scripted students join with role 2, and the teacher sets publishstate 4 on each.
        // After all five reach RoomSession.videoList and class begins, the mic strip still holds
        // only four children.
        enter(false);
        for (int i = 0; i < 5; i++) {
            students.add(new Classroom.Script("1003", "S" + i, 2, ""));
            send("{'op':'prop','ids':['" + students.get(i).id + "'],'tell':'__all','props':{'publishstate':4}}");
        }
        waitFor(() -> RoomSession.videoList.size() == 5);
        pub("ClassBegin", "{}");
        waitFor(() -> live.findViewById(R.id.view_question).getVisibility() == View.GONE);
        assertEquals(4, ((ViewGroup) live.findViewById(R.id.ll_mic_stu)).getChildCount());
    }

    /** Chat to everyone and privately to the teacher, the filter, a flower to the teacher, then the chat ban. */
    @Test
    public void chatsPrivatelySendsAFlowerAndIsBanned() throws Exception {
        // Class begins, then the teacher chats to everyone; next drains that chat event so later
        // reads start after it.
        enter(false);
        pub("ClassBegin", "{}");
        send("{'op':'chat','msg':'Hello','toID':'__all','props':{'msgtype':'text','time':'10:00'}}");
        next("chat");
        View hello = row(R.id.msg_recycler, 0);
        assertEquals("Hello", text(hello, R.id.tv_msg_other_content));
        // The other side's bubble text must meet the 4.5:1 contrast against its background, and
        // the chat tab, index 2, shows a red dot.
        assertTrue(readable(hello, R.id.tv_msg_other_content));
        assertTrue(redPoint(2));

        // Tapping the teacher's name picks the teacher as the private target, so the sent chat
        // carries the teacher's id as toUserID.
        hello.findViewById(R.id.tv_msg_other_title).performClick();
        live.findViewById(R.id.msg_ed_input).performClick();
        View bar = popup().getContentView();
        ((EditText) bar.findViewById(R.id.chat_input_edit)).setText("Hi Tea");
        bar.findViewById(R.id.chat_input_send).performClick();
        assertEquals(tea, next("chat").getJSONObject("msg").getString("toUserID"));
        assertEquals("Hi Tea", text(row(R.id.msg_recycler, 1), R.id.tv_msg_self_content));
        assertTrue(readable(row(R.id.msg_recycler, 1), R.id.tv_msg_self_content));

        // Back to All in the private-chat list; the teacher picked there, then left with the back arrow: OK keeps All.
        final TextView to = live.findViewById(R.id.msg_tv_selected);
        // Open the target list, pick row 0 and confirm. Open it again, pick row 1, then leave
        // through the back arrow of the list view, which is the last child of the root. The last
        // open-and-confirm must still show All, so the abandoned pick did not stick.
        to.performClick();
        row(R.id.chat_recyclerview, 0).performClick();
        live.findViewById(R.id.ys_chat_confirm).performClick();
        to.performClick();
        row(R.id.chat_recyclerview, 1).performClick();
        ViewGroup root = live.findViewById(R.id.live);
        ((PrivateChatListView) root.getChildAt(root.getChildCount() - 1)).titleBar.getChildAt(0).performClick();
        to.performClick();
        live.findViewById(R.id.ys_chat_confirm).performClick();
        assertTrue(to.getText().toString().contains(live.getString(R.string.ys_msg_all)));
        // The teacher's name tapped again: the input bar says to whom.
        row(R.id.msg_recycler, 0).findViewById(R.id.tv_msg_other_title).performClick();
        live.findViewById(R.id.msg_ed_input).performClick();
        assertTrue(text(popup().getContentView(), R.id.chat_input_to).contains("Tea"));

        // The "my chat" filter leaves one row, the student's own message; the "all chat" filter
        // then restores the full list for the flower step.
        live.findViewById(R.id.msg_look).performClick();
        popup().getContentView().findViewById(R.id.msg_self_chat).performClick();
        assertEquals(1, ((RecyclerView) live.findViewById(R.id.msg_recycler)).getAdapter().getItemCount());
        live.findViewById(R.id.msg_look).performClick();
        popup().getContentView().findViewById(R.id.msg_all_chat).performClick();

        // The flower goes out as a LiveGivigGifts pub with num 1; the server credits the teacher's
        // id with one flower, and a gift tip naming Stu appears as row 2.
        live.findViewById(R.id.msg_flower).performClick();
        assertEquals("{\"num\":1,\"nickname\":\"Stu\"}", nextPub("LiveGivigGifts").getString("data"));
        waitFor(() -> server.rooms.get("1003").flowers.optInt(tea) == 1);
        assertTrue(text(row(R.id.msg_recycler, 2), R.id.tv_msg_gift_tip).contains("Stu"));

        // When chat is banned for all, the disable overlay appears and the student's client
        // answers with a prop event setting disablechat true.
        pub("LiveAllNoChatSpeaking", "{}");
        waitFor(() -> live.findViewById(R.id.ys_chat_disable).getVisibility() == View.VISIBLE);
        assertTrue(next("prop").getJSONObject("props").getBoolean("disablechat"));
    }

    /**
     * A student who comes into a class in progress can chat and ask at once and sees the teacher's shared screen; Back
     * asks to sign out; class end sends them out.
     */
    @Test
    public void classInProgressAndClassEnd() throws Exception {
        // Entering a class already begun, the message and question views hide without any
        // ClassBegin arriving after entry.
        enter(true);
        waitFor(() -> live.findViewById(R.id.view_message).getVisibility() == View.GONE);
        assertEquals(View.GONE, live.findViewById(R.id.view_question).getVisibility());
        // The teacher, on camera, shares the screen: the video area shows the screen in place of the camera.
        send("{'op':'prop','ids':['" + tea + "'],'tell':'__all','props':{'publishstate':3}}");
        final SurfaceViewRenderer surface = live.findViewById(R.id.ys_video).findViewById(R.id.ys_video_surface);
        waitFor(() -> surface.getFrame() != null);
        final Bitmap camera = surface.getFrame();
        send("{'op':'share','type':'screen','state':1}");
        // Frames are compared by identity: only a different Bitmap object, with the surface
        // visible, counts as the screen share taking over.
        waitFor(() -> surface.getFrame() != null && surface.getFrame() != camera && surface.getVisibility() == View.VISIBLE);
        // Back must raise a YSNoticeDialog asking to sign out; dismissing it keeps the student in
        // class. Deleting ClassBegin then ends the class, which finishes the activity and leaves
        // the room.
        live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog() instanceof YSNoticeDialog);
        ShadowDialog.getLatestDialog().dismiss();
        send("{'op':'del','name':'ClassBegin','id':'ClassBegin','toID':'__all'}");
        waitFor(() -> live.isFinishing());
        assertFalse(RoomSession.isInRoom);
    }

    /**
     * A raised hand reaches the teacher's queue; allowed and put on the mic, the student gets a tile. Full screen shows
     * chat as barrage; a shared video plays in the document area, a shared song in the controller.
     */
    @Test
    public void raisesAHandComesOnTheMicAndWatchesFullScreen() throws Exception {
        enter(true);
        // A published UpperwheatSort makes the raise-hand button visible; clicking it switches its
        // text to the wait-mic string.
        pub("UpperwheatSort", "{}");
        final TextView hand = live.findViewById(R.id.tv_open_mic);
        waitFor(() -> hand.getVisibility() == View.VISIBLE);
        hand.performClick();
        assertEquals(live.getString(R.string.ys_wait_mic), hand.getText().toString());
        // The first UpperwheatSort pub to reach the teacher is skipped; the next one must list the
        // student's id in sort.
        nextPub("UpperwheatSort");
        assertTrue(nextPub("UpperwheatSort").getJSONObject("sort").has(me));
        // Once the teacher allows the student, the hand button hides and the next sort no longer
        // holds the student; publishstate 3 then gives the student one tile in the mic strip.
        pub("allowUpperwheat", "{\"isAllow\":true,\"id\":\"" + me + "\"}");
        waitFor(() -> hand.getVisibility() == View.GONE);
        assertFalse(nextPub("UpperwheatSort").getJSONObject("sort").has(me));
        send("{'op':'prop','ids':['" + me + "'],'tell':'__all','props':{'publishstate':3}}");
        final ViewGroup strip = live.findViewById(R.id.ll_mic_stu);
        waitFor(() -> strip.getChildCount() == 1);

        // The full-screen box shows the barrage, and the listener records the text of each view
        // added to it.
        live.findViewById(R.id.iv_quanping).performClick();
        final ViewGroup barrage = live.findViewById(R.id.barrageView);
        assertEquals(View.VISIBLE, barrage.getVisibility());
        final ArrayList<String> lines = new ArrayList<>();
        barrage.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                lines.add(((TextView) child).getText().toString());
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
        send("{'op':'chat','msg':'Look here','toID':'__all','props':{'msgtype':'text','time':'10:00'}}");
        waitFor(() -> lines.contains("Look here"));
        // The message count is taken before the private chat, so the wait can see that message
        // arrive. The barrage must still hold one line, since the private message is stored but
        // never shown there.
        final int messages = RoomSession.messages.size();
        send("{'op':'chat','msg':'secret','toID':'" + me + "','props':{'msgtype':'text','time':'10:01','toUserID':'" + me + "'}}");
        waitFor(() -> RoomSession.messages.size() > messages);
        assertEquals(1, lines.size());
        // Back leaves full screen with the barrage; the next tap enters it again.
        live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, barrage.getVisibility());
        CheckBox box = live.findViewById(R.id.iv_quanping);
        assertFalse(box.isChecked());
        box.performClick();
        assertTrue(box.isChecked() && ((VideoControllerView) live.findViewById(R.id.controller)).isFullScreen());

        // A shared video opens the video container, takes the controller out of full screen and
        // creates the suf_mp4 view.
        send("{'op':'media','url':'/upload/film.mp4','video':true,'toID':'__all','attrs':{'filename':'film.mp4'}}");
        waitFor(() -> live.findViewById(R.id.video_container).getVisibility() == View.VISIBLE);
        assertFalse(((VideoControllerView) live.findViewById(R.id.controller)).isFullScreen());
        waitFor(() -> live.findViewById(R.id.suf_mp4) != null);
        // Back in the shared video's full screen leaves it.
        live.findViewById(R.id.video_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
        live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
        // A shared audio file shows the mp3 icon on the controller and closes the video container.
        send("{'op':'media','url':'/upload/song.mp3','video':false,'toID':'__all','attrs':{'filename':'song.mp3'}}");
        waitFor(() -> live.findViewById(R.id.ys_iv_home_mp3).getVisibility() == View.VISIBLE);
        waitFor(() -> live.findViewById(R.id.video_container).getVisibility() == View.GONE);
    }

    /** The roll call: a second one runs its own time, the student signs in and the web server records it; a vote is answered, then its result shown. */
    @Test
    public void signsInToTheRollCallAndVotes() throws Exception {
        enter(true);
        // A second roll call, of 3 minutes, while the first, of 1 minute, still counts down: it runs its own time.
        pub("LiveCallRoll", "{\"callRollId\":\"c0\",\"stateType\":0}");
        waitFor(() -> TimerPopupWindow.getInstance().isShowTimerPopup());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        final PopupWindow first = popup();
        pub("LiveCallRoll", "{\"callRollId\":\"c1\",\"stateType\":1}");
        waitFor(() -> popup() != first && TimerPopupWindow.getInstance().isShowTimerPopup());
        // The test has idled 30 s before the second call and 40 s after it, 70 s in total. That is
        // past the first call's minute, so the popup still showing proves the second runs on its
        // own time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertTrue(TimerPopupWindow.getInstance().isShowTimerPopup());
        // Signing in closes the timer popup, and the server records the student's nickname under
        // the c1 sign-ins, keyed by the student's id.
        popup().getContentView().findViewById(R.id.tv_sign).performClick();
        waitFor(() -> server.rooms.get("1003").signIns.has("c1"));
        assertEquals("Stu", server.rooms.get("1003").signIns.getJSONObject("c1").getString(me));
        assertFalse(TimerPopupWindow.getInstance().isShowTimerPopup());

        // The vote view is added as the last child of the root. Picking "Rice" and committing
        // sends options [1], the index of Rice, and hides the view.
        pub("VoteStart", "{\"voteId\":\"v1\",\"subject\":\"Lunch?\",\"options\":[\"Soup\",\"Rice\"]}");
        final ViewGroup root = live.findViewById(R.id.live);
        waitFor(() -> root.getChildAt(root.getChildCount() - 1) instanceof VoteView);
        VoteView vote = (VoteView) root.getChildAt(root.getChildCount() - 1);
        withText(vote, "Rice").performClick();
        withText(vote, live.getString(R.string.ys_vote_commit)).performClick();
        assertEquals("{\"voteId\":\"v1\",\"options\":[1]}", nextPub("VoteCommit").getString("data"));
        assertFalse(vote.isShow());
        // The result view reattaches to the root; withText fails unless it shows "Rice  1".
        pub("PublicVoteResult", "{\"voteId\":\"v1\",\"subject\":\"Lunch?\",\"options\":[\"Soup\",\"Rice\"],\"values\":{\"1\":1}}");
        waitFor(() -> vote.getParent() == root);
        withText(vote, "Rice  1");
    }

    /**
     * Collects views under root that match the text and returns the first one, failing with "no
     * <text>" when nothing matches.
     */
    private static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no " + text, found.isEmpty());
        return found.get(0);
    }
}
