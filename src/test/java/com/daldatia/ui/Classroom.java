package com.daldatia.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belbezo.common.JSWhitePadInterface;
import com.belbezo.manage.WBSession;
import com.belbezo.utils.SPUtils;
import com.daldatia.R;
import com.daldatia.dialog.YSInputPwdDialog;
import com.daldatia.manage.RoomSession;
import com.quavero.room.YSNotificationCenter;
import com.quavero.room.YSRoomInterface;
import com.zenlanex.LoginActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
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
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * A room as the tests meet it: the stand-in servers on the ports the app calls (80 web API, 443 room), a user who logs
 * in from the login screen into the screen RoomClient opens, and other users played by scripts on the room channel.
 * Make one in a test, close it in @After.
 */
public class Classroom {
    public StandInServer server;
    public LoginActivity login;
    private ActivityController<?> loginScreen, classScreen;
    private final List<Script> scripts = new ArrayList<>();

    public Classroom() throws Exception {
        server = StandInServer.start(new File("stubs/rooms.json"), 80, 443);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        SPUtils.put(RuntimeEnvironment.getApplication(), "PermissionCheck", "isSpeakerChecked", true);
    }

    /** Logs in and opens the class screen (see login), then plays the board page's handshake. */
    public <T extends Activity> T enter(String serial, String nickname, String roleTag, String password) throws Exception {
        T screen = login(serial, nickname, roleTag, password);
        pageLoaded();
        return screen;
    }

    /**
     * Logs in to the room from the login screen, answering the role/password dialog where one comes (roleTag: "0"
     * teacher, "2" student; password null where none is asked), and opens the screen RoomClient starts, once in the room.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T login(String serial, String nickname, String roleTag, String password) throws Exception {
        loginScreen = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        login = (LoginActivity) loginScreen.get();
        ((EditText) login.findViewById(com.zenlanex.R.id.accout)).setText(serial);
        ((EditText) login.findViewById(com.zenlanex.R.id.name)).setText(nickname);
        login.findViewById(com.zenlanex.R.id.login).performClick();
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent() != null
                || ShadowDialog.getLatestDialog() instanceof YSInputPwdDialog && ShadowDialog.getLatestDialog().isShowing());
        if (started[0] == null || started[0].getComponent() == null) {
            Dialog roles = ShadowDialog.getLatestDialog();
            if (password != null) {
                ((EditText) roles.findViewById(R.id.ys_dialog_pwd)).setText(password);
            }
            roles.findViewById(R.id.ys_dialog_roles).findViewWithTag(roleTag).performClick();
            roles.findViewById(R.id.ys_dialog_sure).performClick();
            waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                    && started[0].getComponent() != null);
        }
        classScreen = Robolectric.buildActivity(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]).setup();
        final Activity a = (Activity) classScreen.get();
        waitFor(() -> RoomSession.isInRoom && a.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        return (T) a;
    }

    /** The board page's handshake (the web view runs no JavaScript here). */
    public static void pageLoaded() {
        JSWhitePadInterface.getInstance().onPageFinished("");
        JSWhitePadInterface.getInstance().sendActionCommand("{\"action\":\"preloadingFished\"}");
    }

    /** Another user joins the room on the room channel. */
    public Script join(String serial, String nickname, int role, String password) throws Exception {
        Script s = new Script(serial, nickname, role, password);
        scripts.add(s);
        return s;
    }

    /** Leaves the room and closes the screens as Android closes them, then the scripts and the servers. */
    public void close() throws Exception {
        try {
            if (RoomSession.isInRoom) {
                settle();
                YSRoomInterface.getInstance().leaveRoom();
                waitFor(() -> !RoomSession.isInRoom);
            }
        } finally {
            // The screens are closed and the ports freed for the next test even where this one failed.
            try {
                for (ActivityController<?> screen : new ActivityController<?>[]{classScreen, loginScreen}) {
                    if (screen != null) {
                        screen.pause().stop().destroy();
                    }
                }
            } finally {
                for (Script s : scripts) {
                    s.socket.close();
                }
                YSRoomInterface.getInstance().destroy();
                server.stop();
            }
        }
    }

    /**
     * Lets what the room has sent so far reach the screen, as it would before a user leaves: a message to oneself
     * comes back after everything sent before it, and the whiteboard session hands each one on from its own thread.
     */
    private void settle() throws Exception {
        final boolean[] back = {false};
        YSNotificationCenter.NotificationCenterDelegate mark = (id, args) -> back[0] |= "Settled".equals(args[2]);
        YSNotificationCenter.getInstance().addObserver(mark, 1004);
        try {
            YSRoomInterface.getInstance().pubMsg("Settled", "Settled", YSRoomInterface.getInstance().getMySelf().peerId, "{}", false, null, null);
            waitFor(() -> back[0] && Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                    .anyMatch(frame -> frame.getClassName().startsWith(WBSession.class.getName()))));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            YSNotificationCenter.getInstance().removeObserver(mark);
        }
    }

    /** Another user on the room channel: lines are JSON with ' for ", events are queued as they come. */
    public static class Script {
        public final String id;
        final Socket socket;
        final BlockingQueue<JSONObject> events = new LinkedBlockingQueue<>();

        Script(String serial, String nickname, int role, String password) throws Exception {
            socket = new Socket("127.0.0.1", 443);
            new Thread(() -> {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    for (String line; (line = in.readLine()) != null; ) {
                        events.add(new JSONObject(line));
                    }
                } catch (Exception ignored) {
                }
            }).start();
            send("{'op':'join','serial':'" + serial + "','nickname':'" + nickname + "','role':" + role + ",'password':'" + password + "'}");
            id = next("joined").getJSONObject("me").getString("id");
        }

        public void send(String line) throws Exception {
            socket.getOutputStream().write((line.replace('\'', '"') + "\n").getBytes(StandardCharsets.UTF_8));
        }

        /** The next event of this kind, idling the main looper meanwhile. */
        public JSONObject next(String ev) throws Exception {
            for (long end = System.currentTimeMillis() + 40000; System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                for (JSONObject o; (o = events.poll(10, TimeUnit.MILLISECONDS)) != null; ) {
                    if (o.getString("ev").equals(ev)) {
                        return o;
                    }
                }
            }
            throw new AssertionError("no " + ev);
        }

        /** The next room message of this name that reaches the script, published ("pub") or deleted ("del"). */
        public JSONObject msg(String ev, String name) throws Exception {
            for (JSONObject o; ; ) {
                if ((o = next(ev).getJSONObject("msg")).getString("name").equals(name)) {
                    return o;
                }
            }
        }
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 40000; !condition.call(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    public static Dialog waitForDialog(final Class<?> type) throws Exception {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The content of the popup window shown last. */
    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The first shown TextView below view whose text contains text; null where there is none. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
