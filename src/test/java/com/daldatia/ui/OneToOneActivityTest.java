package com.daldatia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbezo.common.JSWhitePadInterface;
import com.belbezo.manage.WhiteBoradManager;
import com.belbezo.utils.SPUtils;
import com.daldatia.R;
import com.daldatia.dialog.YSInputPwdDialog;
import com.daldatia.dialog.YSNoticeDialog;
import com.daldatia.manage.RoomSession;
import com.daldatia.view.yswidget.YSVideoView;
import com.quavero.room.YSRoomInterface;
import com.zenlanex.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** The one-to-one class screen as a student meets it, against the stand-in servers (80 web API, 443 room). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w732dp-h412dp-land")
public class OneToOneActivityTest {
    private StandInServer server;
    private Socket teacher;

    @After
    public void tearDown() throws Exception {
        if (teacher != null) {
            teacher.close();
        }
        if (RoomSession.isInRoom) {
            YSRoomInterface.getInstance().leaveRoom();
            waitFor(() -> !RoomSession.isInRoom);
        }
        YSRoomInterface.getInstance().destroy();
        if (server != null) {
            server.stop();
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 40000; !condition.call(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static Dialog waitForDialog(final Class<?> type) throws Exception {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** A line of the room channel, with ' for " (the stand-in server's protocol). */
    private void send(String line) throws Exception {
        teacher.getOutputStream().write((line.replace('\'', '"') + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Done-when: login as a student of room 1001, a scripted teacher teaches, the student leaves. */
    @Test
    public void aStudentTakesAOneToOneClassFromLoginToLeaving() throws Exception {
        server = StandInServer.start(new File("stubs/rooms.json"), 80, 443);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        SPUtils.put(RuntimeEnvironment.getApplication(), "PermissionCheck", "isSpeakerChecked", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((EditText) login.findViewById(com.zenlanex.R.id.accout)).setText("1001");
        ((EditText) login.findViewById(com.zenlanex.R.id.name)).setText("Ann");
        login.findViewById(com.zenlanex.R.id.login).performClick();
        Dialog role = waitForDialog(YSInputPwdDialog.class);
        role.findViewById(R.id.ys_dialog_roles).findViewWithTag("2").performClick();
        role.findViewById(R.id.ys_dialog_sure).performClick();

        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent() != null);
        assertEquals(OneToOneActivity.class.getName(), started[0].getComponent().getClassName());
        final OneToOneActivity a = Robolectric.buildActivity(OneToOneActivity.class, started[0]).setup().get();
        waitFor(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
        JSWhitePadInterface.getInstance().onPageFinished("");
        JSWhitePadInterface.getInstance().sendActionCommand("{\"action\":\"preloadingFished\"}");
        final String me = YSRoomInterface.getInstance().getMySelf().peerId;
        final RelativeLayout tiles = a.findViewById(R.id.rel_students);
        assertEquals(2, tiles.getChildCount());
        assertTrue(tiles.getWidth() > 0 && a.findViewById(R.id.rel_wb_container).getWidth() > tiles.getWidth());

        teacher = new Socket("127.0.0.1", 443);
        send("{'op':'join','serial':'1001','nickname':'Tea','role':0,'password':''}");
        send("{'op':'pub','name':'ClassBegin','id':'ClassBegin','toID':'__all','data':{},'save':true}");
        // The class begins: the student goes on stage and sees itself on the student's tile.
        waitFor(() -> me.equals(((YSVideoView) tiles.getChildAt(1)).getPeerId()));
        assertEquals(3, YSRoomInterface.getInstance().getMySelf().publishState);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ab_mic).getVisibility());

        send("{'op':'chat','msg':'Hello Ann','toID':'__all','props':{'type':0,'time':'10:00','msgtype':'text'}}");
        waitFor(() -> RoomSession.messages.size() > 0 && a.findViewById(R.id.chat_layout).getVisibility() != View.VISIBLE);
        a.findViewById(R.id.chat_cliclk).performClick();
        waitFor(() -> shows(a.findViewById(R.id.chat_layout), "Hello Ann"));

        send("{'op':'pub','name':'ShowPage','id':'DocumentFilePage_ShowPage','toID':'__all','save':true,"
                + "'data':{'filedata':{'fileid':1,'currpage':2,'pagenum':3,'filename':'Lesson 1.pdf','filetype':'pdf'}}}");
        waitFor(() -> WhiteBoradManager.getInstance().getCurrentFileDoc() != null
                && WhiteBoradManager.getInstance().getCurrentFileDoc().getCurrentPage() == 2);

        // Leaving: the back key asks, the student confirms, the screen closes onto the login screen.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForDialog(YSNoticeDialog.class).findViewById(R.id.ys_dialog_sure).performClick();
        waitFor(a::isFinishing);
        assertFalse(RoomSession.isInRoom);
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(com.zenlanex.R.id.login).isClickable());
    }
}
