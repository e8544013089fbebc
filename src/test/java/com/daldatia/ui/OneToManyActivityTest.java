package com.daldatia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbezo.tools.ResourcesUtils;
import com.belbezo.utils.SPUtils;
import com.daldatia.R;
import com.daldatia.dialog.YSNoticeDialog;
import com.daldatia.manage.RoomClient;
import com.daldatia.manage.RoomSession;
import com.daldatia.view.yswidget.YSToolsPopupWindow;
import com.daldatia.view.yswidget.YSVideoView;
import com.quavero.room.YSRoomInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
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
import java.util.concurrent.Callable;

import standin.StandInServer;

/** The one-to-many class screen against the stand-in server; scripts on the room channel play the others. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OneToManyActivityTest {
    /**
     * Reassigned by the reconnect test, so tearDown stops whichever instance is current.
     */
    private StandInServer server;
    /**
     * Every Script registers its socket here, so tearDown can close it even when a test fails
     * halfway.
     */
    private final List<Socket> scripts = new ArrayList<>();
    /**
     * Set only by enter; it stays null when a test fails before the screen starts, which tearDown
     * checks.
     */
    private ActivityController<OneToManyActivity> screen;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server instance built from the fixture file, so saved room
        // messages from one test cannot reach the next.
        server = StandInServer.start(new File("stubs/rooms.json"), 0);
        // Granted up front so the screen runs as if the user had already accepted the camera and
        // microphone prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Written before enter, so the flag is already stored when the screen first launches.
        SPUtils.put(RuntimeEnvironment.getApplication(), "PermissionCheck", "isSpeakerChecked", true);
    }

    @After
    public void tearDown() throws Exception {
        // Scripted users are disconnected before the app's own user leaves.
        for (Socket s : scripts) {
            s.close();
        }
        // Tests that end by eviction or class end are already out of the room; the others leave
        // here, and the wait keeps teardown from racing the SDK's leave.
        if (RoomSession.isInRoom) {
            YSRoomInterface.getInstance().leaveRoom();
            waitFor(() -> !RoomSession.isInRoom);
        }
        if (screen != null) {
            // Runs the remaining lifecycle, so the activity's destroy callbacks run before the
            // room interface is destroyed below.
            screen.pause().stop().destroy();
        }
        YSRoomInterface.getInstance().destroy();
        server.stop();
    }

    /**
     * The condition is checked first, so a condition that is already true returns at once. Each
     * round advances the main looper by 20 ms of virtual time and sleeps 20 ms of real time, so
     * SDK threads reading sockets can make progress. The test fails with "timed out" after 30 s of
     * wall time.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !condition.call(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Another user on the room channel; its lines are JSON with ' for ". */
    private class Script {
        /**
         * One socket per scripted user; it is closed in tearDown or, in one test, on purpose to
         * make the user drop out.
         */
        final Socket socket;
        final BufferedReader in;
        final String id;

        /**
         * Joins as a room user. The 10 s read timeout makes readLine throw instead of hanging when
         * an awaited event never comes.
         */
        Script(String serial, String nickname, int role, String password) throws Exception {
            // The same port that enter hands to the app, so the script and the app meet on one
            // channel.
            socket = new Socket("127.0.0.1", server.port(0));
            socket.setSoTimeout(10000);
            scripts.add(socket);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // Arguments are pasted in unescaped, and send turns every ' into ", so none of them
            // may contain either quote. Roles 0 and 2 are used for teacher and student throughout.
            send("{'op':'join','serial':'" + serial + "','nickname':'" + nickname + "','role':" + role + ",'password':'" + password + "'}");
            // Blocks until the server's "joined" reply arrives; the script's peer id is read from
            // its "me" object.
            id = next("joined").getJSONObject("me").getString("id");
        }

        void send(String line) throws Exception {
            // Every apostrophe becomes a double quote, so message text itself cannot contain one;
            // the newline ends the command.
            socket.getOutputStream().write((line.replace('\'', '"') + "\n").getBytes(StandardCharsets.UTF_8));
        }

        JSONObject next(String ev) throws Exception {
            // Events of other names are read and dropped, so a later call cannot see them; a
            // missing event ends in the socket timeout.
            for (JSONObject o; ; ) if ((o = new JSONObject(in.readLine())).getString("ev").equals(ev)) return o;
        }

        /** The next message of this name that reaches the script, published ("pub") or deleted ("del"). */
        JSONObject msg(String ev, String name) throws Exception {
            // Skips messages of other names among events of the given kind. The message's "data"
            // comes back as a string, which is why callers parse it again.
            for (JSONObject o; ; ) if ((o = next(ev).getJSONObject("msg")).getString("name").equals(name)) return o;
        }

        void onStage(String peerId) throws Exception {
            // Publish state 3 for the given peer, told to everyone; the student test later reads
            // the same value back as its own publishState.
            send("{'op':'prop','ids':['" + peerId + "'],'tell':'__all','props':{'publishstate':3}}");
        }
    }

    /** Joins as the app does and opens the screen RoomClient starts. */
    private OneToManyActivity enter(String serial, String password, int role) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("serial", serial);
        params.put("nickname", "Ann");
        params.put("password", password);
        params.put("userrole", role);
        params.put("host", "127.0.0.1");
        params.put("port", server.port(0));
        // RoomClient starts the activity itself once the join succeeds, so the test cannot build
        // it directly.
        RoomClient.getInstance().joinRoom(RuntimeEnvironment.getApplication(), params);
        final Intent[] started = new Intent[1];
        // The join is asynchronous, so the started intent is polled for; capturing it keeps its
        // extras for the build below.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(OneToManyActivity.class.getName(), started[0].getComponent().getClassName());
        // setup() runs create, start and resume with the intent RoomClient produced.
        screen = Robolectric.buildActivity(OneToManyActivity.class, started[0]).setup();
        final OneToManyActivity a = screen.get();
        // The loading view going away marks the screen as built and in the room.
        waitFor(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
        return a;
    }

    /** The user's tile on the screen; there is never a second one. */
    private static YSVideoView tile(OneToManyActivity a, String peerId) {
        // Only direct children of the tiles layout are scanned; a tile moved into another parent
        // is not found.
        RelativeLayout tiles = a.findViewById(R.id.rel_students);
        YSVideoView found = null;
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (tiles.getChildAt(i) instanceof YSVideoView && peerId.equals(((YSVideoView) tiles.getChildAt(i)).getPeerId())) {
                // Fails the test at once if two tiles carry the same peer id.
                assertNull("a second tile of " + peerId, found);
                found = (YSVideoView) tiles.getChildAt(i);
            }
        }
        // Null when the user has no tile, which the waits use to detect removal.
        return found;
    }

    /** Done-when: the teacher puts two students on stage and drags one onto the board; the tiles go where the messages say. */
    @Test
    public void teacherPutsStudentsOnStageAndDragsOneOntoTheBoard() throws Exception {
        // The scripts join before Ann, so both are already in the room when her screen is built.
        Script bob = new Script("1002", "Bob", 2, "s1002");
        Script tea = new Script("1002", "Tea", 0, "t1002");
        final OneToManyActivity a = enter("1002", "s1002", 2);
        String ann = YSRoomInterface.getInstance().getMySelf().peerId;
        // save:true keeps ClassBegin on the server, so anyone joining later still sees class
        // begun.
        tea.send("{'op':'pub','name':'ClassBegin','id':'ClassBegin','toID':'__all','data':{},'save':true}");
        tea.onStage(tea.id);
        tea.onStage(ann);
        tea.onStage(bob.id);
        waitFor(() -> tile(a, tea.id) != null && tile(a, ann) != null && tile(a, bob.id) != null);

        // The strip: seven slots of (width - 64) / 7 at 4:3, the teacher first, then by peer id.
        int w = (a.mScreenWidth - 64) / 7, h = w * 3 / 4;
        // The two students are ordered by String.compareTo on their peer ids, so whichever id
        // sorts first takes the second slot.
        String first = ann.compareTo(bob.id) < 0 ? ann : bob.id, second = first.equals(ann) ? bob.id : ann;
        // Seven slots with eight 8-pixel gaps account for the 64. For an 800-pixel width, w is 105
        // and h is 78, so the lefts are 8, 121 and 234 and the strip is 94 high.
        assertEquals(8, tile(a, tea.id).getLeft());
        assertEquals(8 + w + 8, tile(a, first).getLeft());
        assertEquals(8 + 2 * (w + 8), tile(a, second).getLeft());
        assertEquals(8, tile(a, second).getTop());
        assertEquals(w, tile(a, second).getWidth());
        assertEquals(h, tile(a, second).getHeight());
        assertEquals(h + 16, a.findViewById(R.id.v_student).getHeight());

        // Places Bob's tile at a quarter of the free width and halfway down the board area below
        // the strip.
        tea.send("{'op':'pub','name':'VideoDrag','id':'VideoDrag_" + bob.id + "','toID':'__allExceptSender','save':true,"
                + "'data':{'userId':'" + bob.id + "','percentTop':0.5,'percentLeft':0.25,'isDrag':true}}");
        // isMoved flips before the layout is settled; idling the looper afterwards lets the new
        // position apply.
        waitFor(() -> tile(a, bob.id).isMoved());
        shadowOf(Looper.getMainLooper()).idle();
        View area = a.findViewById(R.id.rel_students);
        int strip = h + 16;
        // percentLeft 0.25 times the free width, so an 800-pixel area with w 105 gives 695 / 4 =
        // 173.
        assertEquals((area.getWidth() - w) / 4, tile(a, bob.id).getLeft());
        // The vertical range starts below the strip, and 0.5 of the remaining height minus the
        // tile places it in the middle.
        assertEquals(strip + (area.getHeight() - strip - h) / 2, tile(a, bob.id).getTop());
        // The other student keeps its own slot while Bob's is empty.
        assertEquals(8 + w + 8, tile(a, ann).getLeft());

        // Scale 2 doubles the dragged tile's width, which the next wait measures against 2 * w.
        tea.send("{'op':'pub','name':'VideoChangeSize','id':'VideoChangeSize_" + bob.id + "','toID':'__allExceptSender','save':true,"
                + "'data':{'userId':'" + bob.id + "','scale':2}}");
        waitFor(() -> tile(a, bob.id).getWidth() == 2 * w);
        // Deleting the drag message sends the tile home; the checks below show it also drops the
        // scale back to one slot.
        tea.send("{'op':'del','name':'VideoDrag','id':'VideoDrag_" + bob.id + "','toID':'__allExceptSender'}");
        waitFor(() -> !tile(a, bob.id).isMoved());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8 + 2 * (w + 8), tile(a, second).getLeft());
        assertEquals(w, tile(a, bob.id).getWidth());
        // The video surface is visible again after the tile returns to the strip.
        assertEquals(View.VISIBLE, tile(a, bob.id).findViewById(R.id.ys_video_surface).getVisibility());

        // Eviction of the app's own user closes the screen.
        tea.send("{'op':'evict','id':'" + ann + "','reason':1}");
        waitFor(a::isFinishing);
    }

    /**
     * Coordinates come in x, y pairs, one pair per pointer; pointer ids are 0 to n-1 in the order
     * given.
     */
    private static void touch(View v, long time, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time equals event time, and meta state, buttons, precision, device, edge flags,
        // source and flags are fixed, so only action, pointers and time vary.
        v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Two taps 150 ms apart, each 50 ms long, within Android's standard double-tap timeout.
     */
    private static void doubleTap(View v) {
        long t = SystemClock.uptimeMillis();
        touch(v, t, MotionEvent.ACTION_DOWN, 10, 10);
        touch(v, t + 50, MotionEvent.ACTION_UP, 10, 10);
        touch(v, t + 150, MotionEvent.ACTION_DOWN, 10, 10);
        touch(v, t + 200, MotionEvent.ACTION_UP, 10, 10);
    }

    /** The teacher drags a student's tile onto the board, zooms it, drags it back, and double-taps it over the board and back. */
    @Test
    public void teacherDragsZoomsAndDoubleTapsATile() throws Exception {
        Script bob = new Script("1002", "Bob", 2, "s1002");
        // Ann joins as the teacher here, with the teacher password and role 0.
        final OneToManyActivity a = enter("1002", "t1002", 0);
        // Before class the teacher sees its own preview, once, also after a full screen of the board.
        final String me = YSRoomInterface.getInstance().getMySelf().peerId;
        waitFor(() -> tile(a, me) != null);
        // Full screen on and off again; the preview tile must survive the round trip.
        a.findViewById(R.id.page_iv_full_screen).performClick();
        a.findViewById(R.id.page_iv_full_screen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tile(a, me).getVisibility());
        // Bob stages himself, so his tile appears once class begins.
        bob.onStage(bob.id);
        a.findViewById(R.id.bt_class).performClick();
        waitFor(() -> RoomSession.isClassBegin && tile(a, bob.id) != null);
        final YSVideoView t = tile(a, bob.id);
        int top = t.getTop(), left = t.getLeft();

        long now = SystemClock.uptimeMillis();
        touch(t, now, MotionEvent.ACTION_DOWN, 10, 10);
        // A second of virtual time on the pressed tile turns the press into a long press, which
        // arms the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        now += 1000;
        touch(t, now + 100, MotionEvent.ACTION_MOVE, 10, 210);
        shadowOf(Looper.getMainLooper()).idle();
        touch(t, now + 200, MotionEvent.ACTION_UP, 10, 210);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(t.isMoved());
        // The 200-pixel move down lands the tile 200 pixels lower with its left unchanged.
        assertEquals(top + 200, t.getTop());
        assertEquals(left, t.getLeft());
        // The drag is published to the others; a top percentage above zero means the tile left the
        // strip.
        JSONObject drag = new JSONObject(bob.msg("pub", "VideoDrag").getString("data"));
        assertEquals(bob.id, drag.getString("userId"));
        assertTrue(drag.getDouble("percentTop") > 0);

        touch(t, now + 300, MotionEvent.ACTION_DOWN, 10, 10);
        // A second pointer, index 1 in the action's index bits, goes down 20 pixels from the
        // first; moving it to 40 pixels apart doubles the spread, which gives the scale of 2.
        touch(t, now + 310, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 10, 30, 10);
        touch(t, now + 320, MotionEvent.ACTION_MOVE, 10, 10, 50, 10);
        touch(t, now + 330, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 10, 50, 10);
        touch(t, now + 340, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(2f, t.getScaleX(), 0.01);
        JSONObject zoom = bob.msg("pub", "VideoChangeSize");
        assertEquals("VideoChangeSize_" + bob.id, zoom.getString("id"));
        assertEquals(2, new JSONObject(zoom.getString("data")).getDouble("scale"), 0.01);

        // Another long press, then a move 200 pixels up, back into the strip.
        touch(t, now + 400, MotionEvent.ACTION_DOWN, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        now += 1000;
        touch(t, now + 500, MotionEvent.ACTION_MOVE, 10, -190);
        shadowOf(Looper.getMainLooper()).idle();
        touch(t, now + 600, MotionEvent.ACTION_UP, 10, -190);
        shadowOf(Looper.getMainLooper()).idle();
        // Returning home deletes the saved drag and resets the zoom to 1.
        assertEquals("VideoDrag_" + bob.id, bob.msg("del", "VideoDrag").getString("id"));
        assertFalse(t.isMoved());
        assertEquals(1f, t.getScaleX(), 0);
        assertEquals(top, t.getTop());

        // Dropped sideways at the board's top edge, the tile stays there, for the others too; dragged back it goes home.
        int strip = a.findViewById(R.id.v_student).getHeight();
        drag(t, 40, strip - top);
        assertTrue(t.isMoved());
        assertEquals(left + 40, t.getLeft());
        drag = new JSONObject(bob.msg("pub", "VideoDrag").getString("data"));
        assertEquals(0, drag.getDouble("percentTop"), 0);
        assertTrue(drag.getDouble("percentLeft") > 0);
        // The reverse drag goes home and deletes the drag message.
        drag(t, -40, top - strip);
        bob.msg("del", "VideoDrag");
        assertEquals(left, t.getLeft());

        // A double tap stretches the tile over the board: same width as the board, bottom aligned
        // with it.
        doubleTap(t);
        waitFor(t::isSplitScreen);
        shadowOf(Looper.getMainLooper()).idle();
        View board = a.findViewById(R.id.rel_wb_container);
        assertEquals(board.getWidth(), t.getWidth());
        assertEquals(board.getBottom(), t.getBottom());
        doubleTap(t);
        waitFor(() -> !t.isSplitScreen());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(top, t.getTop());

        // Split again, the student goes off stage: the split is undone for the others and for later joiners.
        bob.msg("del", "doubleClickVideo");
        // The del read just before this consumes the message from the earlier un-split, so the del
        // awaited after the student goes off stage can only come from this second split.
        doubleTap(t);
        waitFor(t::isSplitScreen);
        // Publish state 0 takes Bob off stage and removes his tile.
        bob.send("{'op':'prop','ids':['" + bob.id + "'],'tell':'__all','props':{'publishstate':0}}");
        waitFor(() -> tile(a, bob.id) == null);
        bob.msg("del", "doubleClickVideo");
        // Read under the server's lock, since server threads change the saved messages; with no
        // saved doubleClickVideo, later joiners see no split.
        synchronized (server) {
            assertFalse(server.rooms.get("1002").msgs.containsKey("doubleClickVideo"));
        }

        // The chat ban set from the class controls holds while the app is in the background; on return the switch lifts it.
        a.findViewById(R.id.ab_all).performClick();
        Classroom.withText(Classroom.popup(), a.getString(R.string.ys_widget_ban_chat)).performClick();
        bob.msg("pub", "LiveAllNoChatSpeaking");
        waitFor(() -> !RoomSession._possibleSpeak);
        YSToolsPopupWindow.getInstance().dismiss();
        // A full background and foreground cycle; reopening the popup must still show the ban as
        // selected.
        screen.pause().stop().restart().start().resume();
        a.findViewById(R.id.ab_all).performClick();
        assertTrue(Classroom.withText(Classroom.popup(), a.getString(R.string.ys_widget_ban_chat)).isSelected());
        // Clicking the switch again lifts the ban, and Bob sees the message deleted.
        Classroom.withText(Classroom.popup(), a.getString(R.string.ys_widget_ban_chat)).performClick();
        bob.msg("del", "LiveAllNoChatSpeaking");
    }

    /** A long press on the tile, then a drag by dx, dy. */
    private static void drag(View t, float dx, float dy) {
        // A second of virtual time makes the press long enough to arm dragging before the move.
        long time = SystemClock.uptimeMillis();
        touch(t, time, MotionEvent.ACTION_DOWN, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(t, time + 1100, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy);
        shadowOf(Looper.getMainLooper()).idle();
        touch(t, time + 1200, MotionEvent.ACTION_UP, 10 + dx, 10 + dy);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A student's screen follows the room: layouts, full screen, bans, mute all, gifts, a lost connection, class end. */
    @Test
    public void studentScreenFollowsLayoutsNoticesReconnectAndClassEnd() throws Exception {
        // Set on the server before anyone joins, so the room settings the app receives already
        // carry it.
        server.rooms.get("1002").data.put("chairmancontrol", "0001"); // the room follows courseware full screen
        Script tea = new Script("1002", "Tea", 0, "t1002");
        final OneToManyActivity a = enter("1002", "s1002", 2);
        final String ann = YSRoomInterface.getInstance().getMySelf().peerId;
        tea.send("{'op':'pub','name':'ClassBegin','id':'ClassBegin','toID':'__all','data':{},'save':true}");
        tea.onStage(tea.id);
        waitFor(() -> tile(a, tea.id) != null && tile(a, ann) != null);
        // Ann is on stage with publish state 3 once class begins, without any script staging her.
        assertEquals(3, YSRoomInterface.getInstance().getMySelf().publishState);
        int w = (a.mScreenWidth - 64) / 7;

        // The video layout hides the board and the strip, widens the tiles and puts them on one
        // row.
        tea.send("{'op':'pub','name':'SetRoomLayout','id':'SetRoomLayout','toID':'__all','data':{'roomLayout':'videoLayout'},'save':true}");
        waitFor(() -> tile(a, tea.id).isFreeVideo());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.rel_wb_container).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.v_student).getVisibility());
        assertTrue(tile(a, tea.id).getWidth() > 2 * w);
        assertEquals(tile(a, tea.id).getTop(), tile(a, ann).getTop());
        // Deleting the layout brings back the board and the 7-slot strip sizes.
        tea.send("{'op':'del','name':'SetRoomLayout','id':'SetRoomLayout','toID':'__all'}");
        waitFor(() -> !tile(a, tea.id).isFreeVideo());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rel_wb_container).getVisibility());
        assertEquals(8, tile(a, tea.id).getLeft());
        assertEquals(w, tile(a, ann).getWidth());

        // Local full screen gives the board the whole width and hides the action bar; a second
        // click restores both.
        a.findViewById(R.id.page_iv_full_screen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.action_bar).getVisibility());
        assertEquals(a.mScreenWidth, a.findViewById(R.id.rel_wb_container).getWidth());
        a.findViewById(R.id.page_iv_full_screen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.action_bar).getVisibility());
        assertEquals(View.VISIBLE, tile(a, ann).getVisibility());
        // An mp4 over the board hides the tiles' video until it ends.
        tea.send("{'op':'media','url':'/upload/film.mp4','video':true,'toID':'__all','attrs':{'filename':'Film.mp4','fileid':3}}");
        waitFor(() -> RoomSession.isPublishMp4);
        tea.send("{'op':'mediaStop'}");
        waitFor(() -> !RoomSession.isPublishMp4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tile(a, ann).findViewById(R.id.ys_video_surface).getVisibility());
        // The teacher's courseware full screen gives the board the full screen height until the
        // message is deleted.
        tea.send("{'op':'pub','name':'FullScreen','id':'FullScreen','toID':'__all','data':{'fullScreenType':'courseware_file'},'save':true}");
        waitFor(() -> a.findViewById(R.id.action_bar).getVisibility() == View.GONE);
        assertEquals(a.mScreenHeight, a.findViewById(R.id.rel_wb_container).getLayoutParams().height);
        tea.send("{'op':'del','name':'FullScreen','id':'FullScreen','toID':'__all'}");
        waitFor(() -> a.findViewById(R.id.action_bar).getVisibility() == View.VISIBLE);

        // The chat ban disables the input; the audio ban lowers Ann's publish state to 2.
        tea.send("{'op':'pub','name':'LiveAllNoChatSpeaking','id':'LiveAllNoChatSpeaking','toID':'__all','data':{},'save':true}");
        waitFor(() -> !a.findViewById(R.id.et_chat_input).isEnabled());
        tea.send("{'op':'pub','name':'LiveAllNoAudio','id':'LiveAllNoAudio','toID':'__all','data':{'liveAllNoAudio':false},'save':true}");
        waitFor(() -> YSRoomInterface.getInstance().getMySelf().publishState == 2);
        // A giftnumber property of 1 shows as "1" on Ann's tile.
        tea.send("{'op':'prop','ids':['" + ann + "'],'tell':'__all','props':{'giftnumber':1}}");
        waitFor(() -> "1".equals(((TextView) tile(a, ann).getTvGift()).getText().toString()));

        // The connection drops; the SDK joins again and the screen is built anew, with its sizes.
        int port = server.port(0);
        // Stopping the server drops the connection: the loading view returns and the tiles are
        // cleared.
        server.stop();
        waitFor(() -> a.findViewById(R.id.loading).getVisibility() == View.VISIBLE && tile(a, ann) == null);
        server = StandInServer.start(new File("stubs/rooms.json"), port);
        Map<String, Object> params = new HashMap<>();
        params.put("password", "s1002");
        params.put("userrole", 2);
        params.put("host", "127.0.0.1");
        params.put("port", port);
        // Joins again directly through the SDK, as its own reconnect would, without RoomClient
        // starting a new screen.
        YSRoomInterface.getInstance().joinRoomEx("1002", "Ann", "", params);
        waitFor(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
        // The old teacher's socket went with the old server, so a new script rejoins and replays
        // class begin.
        final Script tea2 = new Script("1002", "Tea", 0, "t1002");
        tea2.send("{'op':'pub','name':'ClassBegin','id':'ClassBegin','toID':'__all','data':{},'save':true}");
        tea2.onStage(tea2.id);
        waitFor(() -> tile(a, tea2.id) != null);
        // A drag and a zoom on the rebuilt screen must use the same slot width w as before the
        // drop.
        tea2.send("{'op':'pub','name':'VideoDrag','id':'VideoDrag_" + tea2.id + "','toID':'__allExceptSender','save':true,"
                + "'data':{'userId':'" + tea2.id + "','percentTop':0.5,'percentLeft':0.5,'isDrag':true}}");
        tea2.send("{'op':'pub','name':'VideoChangeSize','id':'VideoChangeSize_" + tea2.id + "','toID':'__allExceptSender','save':true,"
                + "'data':{'userId':'" + tea2.id + "','scale':2}}");
        waitFor(() -> tile(a, tea2.id).getWidth() == 2 * w);

        // Deleting ClassBegin ends the class; the screen closes and the app leaves the room.
        tea2.send("{'op':'del','name':'ClassBegin','id':'ClassBegin','toID':'__all'}");
        waitFor(a::isFinishing);
        assertFalse(RoomSession.isInRoom);
    }

    /** Whether the tile's mic is drawn open: the volume bars beside the icon, where a closed mic shows the icon alone. */
    private static boolean micShownOpen(YSVideoView tile) {
        // Draws the volume view into an off-screen bitmap, which needs the native graphics mode
        // the calling test sets.
        View mic = tile.findViewById(R.id.ys_video_volume);
        Bitmap drawn = Bitmap.createBitmap(mic.getWidth(), mic.getHeight(), Bitmap.Config.ARGB_8888);
        mic.draw(new Canvas(drawn));
        // Scans only the columns right of the computed boundary; for a view 24 pixels high the
        // scan starts at column 18. Any non-transparent pixel there counts as open.
        for (int x = mic.getHeight() * 17 / 24 + 1; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                if (Color.alpha(drawn.getPixel(x, y)) != 0) return true;
            }
        }
        return false;
    }

    /**
     * A student on stage: its own tile opens its own controls; with its camera disabled and only audio published its mic
     * shows open; the teacher bans its chat and leaves while the app is in the background, and the ban is shown on return.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStudentsOwnTileMicAndABanFromATeacherGoneMeanwhile() throws Exception {
        Script tea = new Script("1002", "Tea", 0, "t1002");
        final OneToManyActivity a = enter("1002", "s1002", 2);
        final String ann = YSRoomInterface.getInstance().getMySelf().peerId;
        tea.send("{'op':'pub','name':'ClassBegin','id':'ClassBegin','toID':'__all','data':{},'save':true}");
        tea.onStage(ann);
        waitFor(() -> YSRoomInterface.getInstance().getMySelf().publishState == 3 && tile(a, ann) != null);
        // Clicking her own tile opens a popup of her own controls, with the audio item among them.
        tile(a, ann).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertNotNull(Classroom.withText(Classroom.popup(), a.getString(R.string.ys_widget_audio)));

        // Camera disabled but audio published; the mic must still be drawn open.
        tea.send("{'op':'prop','ids':['" + ann + "'],'tell':'__all','props':{'publishstate':1,'disablevideo':true,'hasaudio':true}}");
        waitFor(() -> YSRoomInterface.getInstance().getMySelf().publishState == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(micShownOpen(tile(a, ann)));

        // The screen is stopped before the ban and the teacher's departure, so both arrive while
        // it is in the background.
        screen.pause().stop();
        tea.send("{'op':'prop','ids':['" + ann + "'],'tell':'__all','props':{'disablechat':true}}");
        // Closing the socket drops the teacher; the wait confirms the SDK has removed that user
        // before the screen returns.
        tea.socket.close();
        waitFor(() -> YSRoomInterface.getInstance().getUser(tea.id) == null);
        screen.restart().start().resume();
        // The chat ban set while stopped is applied on return: the input is disabled.
        waitFor(() -> !a.findViewById(R.id.et_chat_input).isEnabled());
    }

    /** A meeting (room type 6) begins by itself when its host comes in, shows the video grid and speaks of a meeting. */
    @Test
    public void meetingBeginsByItselfAndItsHostLeaves() throws Exception {
        Script bob = new Script("1004", "Bob", 2, "s1004");
        // A static setting, reset in the finally block so later tests see the class wording again.
        ResourcesUtils.setResourcesType(1); // as the login's room-type check does for a meeting
        try {
            final OneToManyActivity a = enter("1004", "t1004", 0);
            String host = YSRoomInterface.getInstance().getMySelf().peerId;
            // Class begins by itself on the host's entry: Bob receives ClassBegin from the host's
            // peer id.
            assertEquals(host, bob.msg("pub", "ClassBegin").getString("fromID"));
            waitFor(() -> "End meeting".equals(((TextView) a.findViewById(R.id.bt_class)).getText().toString()));
            assertEquals(View.GONE, a.findViewById(R.id.rel_wb_container).getVisibility());
            bob.onStage(bob.id);
            // Bob's tile appears in the free video grid, with the board hidden.
            waitFor(() -> tile(a, bob.id) != null && tile(a, bob.id).isFreeVideo());

            // Back asks for confirmation; confirming closes the screen, and Bob sees the host
            // leave.
            a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof YSNoticeDialog);
            ShadowDialog.getLatestDialog().findViewById(R.id.ys_dialog_sure).performClick();
            waitFor(a::isFinishing);
            assertEquals(host, bob.next("userLeft").getString("id"));
        } finally {
            ResourcesUtils.setResourcesType(0);
        }
    }
}
