package com.daldatia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.belbezo.utils.SPUtils;
import com.daldatia.R;
import com.daldatia.manage.RoomClient;
import com.daldatia.manage.RoomSession;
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
import org.robolectric.annotation.Config;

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
    private StandInServer server;
    private final List<Socket> scripts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(new File("stubs/rooms.json"), 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        SPUtils.put(RuntimeEnvironment.getApplication(), "PermissionCheck", "isSpeakerChecked", true);
    }

    @After
    public void tearDown() throws Exception {
        for (Socket s : scripts) {
            s.close();
        }
        if (RoomSession.isInRoom) {
            YSRoomInterface.getInstance().leaveRoom();
            waitFor(() -> !RoomSession.isInRoom);
        }
        YSRoomInterface.getInstance().destroy();
        server.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !condition.call(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Another user on the room channel; its lines are JSON with ' for ". */
    private class Script {
        final Socket socket;
        final BufferedReader in;
        final String id;

        Script(String serial, String nickname, int role, String password) throws Exception {
            socket = new Socket("127.0.0.1", server.port(0));
            socket.setSoTimeout(10000);
            scripts.add(socket);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            send("{'op':'join','serial':'" + serial + "','nickname':'" + nickname + "','role':" + role + ",'password':'" + password + "'}");
            id = next("joined").getJSONObject("me").getString("id");
        }

        void send(String line) throws Exception {
            socket.getOutputStream().write((line.replace('\'', '"') + "\n").getBytes(StandardCharsets.UTF_8));
        }

        JSONObject next(String ev) throws Exception {
            for (JSONObject o; ; ) if ((o = new JSONObject(in.readLine())).getString("ev").equals(ev)) return o;
        }

        void onStage(String peerId) throws Exception {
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
        RoomClient.getInstance().joinRoom(RuntimeEnvironment.getApplication(), params);
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(OneToManyActivity.class.getName(), started[0].getComponent().getClassName());
        final OneToManyActivity a = Robolectric.buildActivity(OneToManyActivity.class, started[0]).setup().get();
        waitFor(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
        return a;
    }

    private static YSVideoView tile(OneToManyActivity a, String peerId) {
        RelativeLayout tiles = a.findViewById(R.id.rel_students);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (tiles.getChildAt(i) instanceof YSVideoView && peerId.equals(((YSVideoView) tiles.getChildAt(i)).getPeerId())) {
                return (YSVideoView) tiles.getChildAt(i);
            }
        }
        return null;
    }

    /** Done-when: the teacher puts two students on stage and drags one onto the board; the tiles go where the messages say. */
    @Test
    public void teacherPutsStudentsOnStageAndDragsOneOntoTheBoard() throws Exception {
        Script bob = new Script("1002", "Bob", 2, "s1002");
        Script tea = new Script("1002", "Tea", 0, "t1002");
        final OneToManyActivity a = enter("1002", "s1002", 2);
        String ann = YSRoomInterface.getInstance().getMySelf().peerId;
        tea.send("{'op':'pub','name':'ClassBegin','id':'ClassBegin','toID':'__all','data':{},'save':true}");
        tea.onStage(tea.id);
        tea.onStage(ann);
        tea.onStage(bob.id);
        waitFor(() -> tile(a, tea.id) != null && tile(a, ann) != null && tile(a, bob.id) != null);

        // The strip: seven slots of (width - 64) / 7 at 4:3, the teacher first, then by peer id.
        int w = (a.wid - 64) / 7, h = w * 3 / 4;
        String first = ann.compareTo(bob.id) < 0 ? ann : bob.id, second = first.equals(ann) ? bob.id : ann;
        assertEquals(8, tile(a, tea.id).getLeft());
        assertEquals(8 + w + 8, tile(a, first).getLeft());
        assertEquals(8 + 2 * (w + 8), tile(a, second).getLeft());
        assertEquals(8, tile(a, second).getTop());
        assertEquals(w, tile(a, second).getWidth());
        assertEquals(h, tile(a, second).getHeight());
        assertEquals(h + 16, a.findViewById(R.id.v_student).getHeight());

        tea.send("{'op':'pub','name':'VideoDrag','id':'VideoDrag_" + bob.id + "','toID':'__allExceptSender','save':true,"
                + "'data':{'userId':'" + bob.id + "','percentTop':0.5,'percentLeft':0.25,'isDrag':true}}");
        waitFor(() -> tile(a, bob.id).isMoved());
        shadowOf(Looper.getMainLooper()).idle();
        View board = a.findViewById(R.id.rel_students);
        int strip = h + 16;
        assertEquals((board.getWidth() - w) / 4, tile(a, bob.id).getLeft());
        assertEquals(strip + (board.getHeight() - strip - h) / 2, tile(a, bob.id).getTop());
        assertEquals(8 + w + 8, tile(a, ann).getLeft());
    }
}
