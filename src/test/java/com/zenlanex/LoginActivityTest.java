/*
 * Drives LoginActivity under Robolectric as a user would. Each test opens the screen through
 * open(), fills the room and nickname fields with login(), and answers the SDK's password dialog
 * with answerPassword(). Most tests first start the servers and mark the devices as checked.
 * Because answers come back on other threads, waitFor() keeps running the main looper until a
 * condition holds. Results are read from toasts, the latest dialog, RoomSession.isInRoom and the
 * SDK's own user, and tearDown undoes the room, the class screen, both singletons and the servers
 * so that no session carries into the next test.
 */
package com.zenlanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belbezo.utils.SPUtils;
import com.daldatia.dialog.YSAutoupdateDialog;
import com.daldatia.dialog.YSBugReportDialog;
import com.daldatia.dialog.YSDialogOfLogin;
import com.daldatia.dialog.YSDownloadDialog;
import com.daldatia.dialog.YSInputPwdDialog;
import com.daldatia.manage.RoomSession;
import com.daldatia.ui.OneToManyActivity;
import com.daldatia.ui.PermissionCheckActivity;
import com.quavero.room.YSRoomInterface;

import net.hockeyapp.android.ExceptionHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.Release;
import standin.StandInServer;

/** The login screen as a user meets it, against the stand-in servers on ports 80 (web API) and 443 (room). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Set only by startServers(); it stays null in tests that run with no server, which tearDown
     * checks before stopping it.
     */
    private StandInServer server;
    /**
     * Built only by the link test that goes on into the class screen; tearDown pauses, stops and
     * destroys it.
     */
    private ActivityController<OneToManyActivity> classScreen;

    @After
    public void tearDown() throws Exception {
        // isInRoom is static, so a room left joined would carry into the next test; leaving
        // finishes later, so the wait must end before the SDK singleton is destroyed below.
        if (RoomSession.isInRoom) {
            YSRoomInterface.getInstance().leaveRoom();
            waitFor(() -> !RoomSession.isInRoom);
        }
        if (classScreen != null) {
            classScreen.pause().stop().destroy();
        }
        RoomSession.getInstance().resetInstance(); // as a class screen does, also where a test opened none
        YSRoomInterface.getInstance().destroy();
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The rooms served come from stubs/rooms.json, read relative to the working directory.
     */
    private void startServers() throws Exception {
        server = StandInServer.start(new File("stubs/rooms.json"), 80, 443);
    }

    /**
     * setup() runs create, start and resume and makes the views visible, so the fields can be read
     * and clicked at once.
     */
    private static LoginActivity open(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
    }

    /**
     * An ACTION_MAIN intent carries no link data, as at a start from the launcher.
     */
    private static LoginActivity open() {
        return open(new Intent(Intent.ACTION_MAIN));
    }

    /** Camera and microphone allowed, speaker heard: no device check before joining. */
    private static void devicesChecked() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Together with the grant above, this speaker flag lets the screen join without starting
        // PermissionCheckActivity; deviceCheckRunsBeforeTheJoinAndTheJoinGoesOn sets neither, so
        // it gets the check.
        SPUtils.put(RuntimeEnvironment.getApplication(), "PermissionCheck", "isSpeakerChecked", true);
    }

    /**
     * Only types and clicks; the outcome arrives later as a toast or a dialog, so callers read it
     * with waitFor or the latest toast.
     */
    private static void login(Activity a, String room, String nick) {
        ((EditText) a.findViewById(R.id.accout)).setText(room);
        ((EditText) a.findViewById(R.id.name)).setText(nick);
        a.findViewById(R.id.login).performClick();
    }

    /**
     * Polls every 20 ms, running the main looper between polls so callbacks posted from the SDK's
     * threads are delivered, and fails with "timed out" after 40 seconds; a condition already true
     * returns at once without idling.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 40000; !condition.call(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Only the most recently created dialog is checked, so an earlier dialog of the same type
     * stops counting once any other dialog appears.
     */
    private static Dialog waitForDialog(final Class<?> type) throws Exception {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The message view ys_dialog_msg belongs to the dialog library, hence the com.daldatia R
     * class.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(com.daldatia.R.id.ys_dialog_msg)).getText().toString();
    }

    /** Answers the password dialog and waits for the SDK's answer. */
    private static void answerPassword(String password, String roleTag) throws Exception {
        // roleTag is matched against the view tags inside ys_dialog_roles; the tests pass "2", the
        // value of RoomUser.ROLE_TYPE_STUDENT.
        Dialog dialog = waitForDialog(YSInputPwdDialog.class);
        ((EditText) dialog.findViewById(com.daldatia.R.id.ys_dialog_pwd)).setText(password);
        dialog.findViewById(com.daldatia.R.id.ys_dialog_roles).findViewWithTag(roleTag).performClick();
        dialog.findViewById(com.daldatia.R.id.ys_dialog_sure).performClick();
    }

    @Test
    public void loginScreenRestoresTheLastLoginAndLimitsTheNickname() {
        LoginTool.saveLoginInfo(RuntimeEnvironment.getApplication(), "1002", "Ann");
        LoginActivity a = open();
        assertEquals("1002", ((EditText) a.findViewById(R.id.accout)).getText().toString());
        assertEquals("Ann", ((EditText) a.findViewById(R.id.name)).getText().toString());
        assertEquals("V1.0.0", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());

        EditText name = a.findViewById(R.id.name);
        // 25 letters are cut to the first 20 with a limit toast; the same field keeps only 10 of
        // the 11 Chinese characters set next.
        name.setText("abcdefghijklmnopqrstuvwxy");
        assertEquals("abcdefghijklmnopqrst", name.getText().toString());
        assertEquals(a.getString(R.string.ys_input_limit), ShadowToast.getTextOfLatestToast());
        name.setText("一二三四五六七八九十百");
        assertEquals("一二三四五六七八九十", name.getText().toString());
    }

    @Test
    public void emptyRoomNumberOrNicknameIsRefused() {
        LoginActivity a = open();
        login(a, "", "Ann");
        assertEquals(a.getString(R.string.ys_account_not_exist), ShadowToast.getTextOfLatestToast());
        // A nickname of a single space is refused like an empty one.
        login(a, "1002", " ");
        assertEquals(a.getString(R.string.ys_name_not_exist), ShadowToast.getTextOfLatestToast());
        // The button stays clickable after each refusal, so nothing is left pending.
        assertTrue(a.findViewById(R.id.login).isClickable());
    }

    /** Done-when: a log-in from the screen gets the SDK's success; a wrong password gets its dialog. */
    @Test
    public void loginJoinsARoomOfTheStandInServer() throws Exception {
        startServers();
        devicesChecked();
        final LoginActivity a = open();
        login(a, "1002", "Ann");
        // Room 1002 accepts s1002 for role 2 here; wrongPasswordShowsItsDialog sends "nope" to the
        // same room.
        answerPassword("s1002", "2");
        // A non-null myTimeTask on the screen is taken as the sign that the join succeeded.
        waitFor(() -> a.myTimeTask != null);
        assertTrue(RoomSession.isInRoom);
        assertEquals("Ann", YSRoomInterface.getInstance().getMySelf().nickName);
        // After the join, the button reads the login text again and can be clicked.
        assertEquals(a.getString(R.string.ys_login_enter), ((TextView) a.findViewById(R.id.login)).getText().toString());
        assertTrue(a.findViewById(R.id.login).isClickable());
    }

    @Test
    public void wrongPasswordShowsItsDialog() throws Exception {
        startServers();
        devicesChecked();
        LoginActivity a = open();
        login(a, "1002", "Ann");
        answerPassword("nope", "2");
        assertEquals(a.getString(R.string.ys_error_3001), message(waitForDialog(YSDialogOfLogin.class)));
        // The refused password leaves no room joined.
        assertFalse(RoomSession.isInRoom);
    }

    @Test
    public void unknownRoomIsReported() throws Exception {
        startServers();
        LoginActivity a = open();
        login(a, "9999", "Ann");
        assertEquals(a.getString(R.string.ys_roomtype_4007), message(waitForDialog(YSDialogOfLogin.class)));
    }

    /** No web server: the room-type check is tried three times, then the screen says so. */
    @Test
    public void serverDownIsReportedAfterRetries() throws Exception {
        // startServers is not called, so nothing answers on the web port and server stays null for
        // tearDown.
        LoginActivity a = open();
        login(a, "1002", "Ann");
        assertEquals(a.getString(R.string.ys_roomtype_3), message(waitForDialog(YSDialogOfLogin.class)));
        assertTrue(a.findViewById(R.id.login).isClickable());
    }

    @Test
    public void deviceCheckRunsBeforeTheJoinAndTheJoinGoesOn() throws Exception {
        // devicesChecked is not called, so the screen starts PermissionCheckActivity for a result
        // instead of joining.
        startServers();
        final LoginActivity a = open();
        login(a, "1001", "Ann");
        // Room 1001 is joined here with an empty password.
        answerPassword("", "2");
        Intent check = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PermissionCheckActivity.class.getName(), check.getComponent().getClassName());

        // Robolectric records the started intent but does not launch it, so the check activity is
        // built from that intent by hand.
        PermissionCheckActivity pc = Robolectric.buildActivity(PermissionCheckActivity.class, check).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        pc.findViewById(com.daldatia.R.id.ys_pc_btn1).performClick(); // start -> speaker
        assertEquals(pc.getString(com.daldatia.R.string.ys_pc_speaker_check),
                ((TextView) pc.findViewById(com.daldatia.R.id.ys_pc_title)).getText().toString());
        pc.findViewById(com.daldatia.R.id.ys_pc_btn1).performClick(); // can hear -> report
        assertTrue(((TextView) pc.findViewById(com.daldatia.R.id.ys_pc_text)).getText().toString()
                .startsWith(pc.getString(com.daldatia.R.string.ys_pc_success)));
        pc.findViewById(com.daldatia.R.id.ys_pc_btn1).performClick(); // continue
        assertTrue(pc.isFinishing());
        // The finished check's result is not delivered by Robolectric either, so it is handed back
        // with YS_RESULT_CODE, and the screen then goes on to join.
        shadowOf(a).receiveResult(check, PermissionCheckActivity.YS_RESULT_CODE, new Intent());
        waitFor(() -> a.myTimeTask != null);
        assertEquals("Ann", YSRoomInterface.getInstance().getMySelf().nickName);
    }

    /** A link that carries the room joins at once, in class wording after a meeting's room-type check. */
    @Test
    public void enterliveLinkFillsTheRoomOrJoinsAtOnce() throws Exception {
        // A link with only roomid fills the room field and does not join.
        LoginActivity a = open(new Intent(Intent.ACTION_VIEW, Uri.parse("enterlive://join?roomid=1004")));
        assertEquals("1004", ((EditText) a.findViewById(R.id.accout)).getText().toString());

        startServers();
        devicesChecked();
        login(a, "1004", "Ann");
        // For room 1004 the test waits only until the password dialog shows and leaves it open.
        waitForDialog(YSInputPwdDialog.class);
        // A second screen opened with a full link (serial, nickname, host, port, password,
        // userrole) joins with no typing and no dialog.
        final LoginActivity b = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("enterlive://join?serial=1002&nickname=Bob&host=127.0.0.1&port=443&password=t1002&userrole=0")));
        waitFor(() -> b.myTimeTask != null);
        assertEquals("Bob", YSRoomInterface.getInstance().getMySelf().nickName);
        // The join starts OneToManyActivity; its intent is taken from the application's started
        // activities and built here, so tearDown can destroy it.
        classScreen = Robolectric.buildActivity(OneToManyActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // The hidden loading view shows the class screen has finished loading before its bt_class
        // wording is compared.
        waitFor(() -> classScreen.get().findViewById(com.daldatia.R.id.loading).getVisibility() != View.VISIBLE);
        assertEquals(a.getString(com.daldatia.R.string.ys_class_begin), ((TextView) classScreen.get().findViewById(com.daldatia.R.id.bt_class)).getText().toString());
    }

    /** A link names the room, not the server: one made for another server joins the room of the app's own. */
    @Test
    public void enterliveLinkJoinsTheAppsOwnServer() throws Exception {
        startServers();
        devicesChecked();
        // The host classroom.invalid cannot be resolved, yet the join must reach the local server.
        final LoginActivity a = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("enterlive://join?serial=1002&nickname=Bob&host=classroom.invalid&port=443&password=s1002&userrole=2")));
        // The wait also ends on a login error dialog, so a failed join fails at the assertion
        // below instead of after 40 seconds.
        waitFor(() -> a.myTimeTask != null || ShadowDialog.getLatestDialog() instanceof YSDialogOfLogin);
        assertTrue(RoomSession.isInRoom);
        assertEquals("Bob", YSRoomInterface.getInstance().getMySelf().nickName);
    }

    /** A teacher, played on the room channel, begins and ends the class and then removes the student. */
    @Test
    public void roomNoticesReachTheLoginScreen() throws Exception {
        startServers();
        devicesChecked();
        final LoginActivity a = open();
        login(a, "1001", "Ann");
        answerPassword("", "2");
        waitFor(() -> a.myTimeTask != null);
        // The test itself connects as a second peer on the room port and speaks one JSON object
        // per line.
        try (Socket teacher = new Socket("127.0.0.1", 443)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(teacher.getInputStream(), StandardCharsets.UTF_8));
            send(teacher, "{'op':'join','serial':'1001','nickname':'Tea','role':0}");
            // Reads until the server's joined reply, so the messages below come from a member of
            // the room; if the server closes first, readLine gives null and the test fails here.
            while (!in.readLine().contains("\"joined\"")) {
            }
            // Each step waits for its own toast before the next is sent, so no toast is
            // overwritten before it is checked.
            send(teacher, "{'op':'pub','name':'ClassBegin','id':'ClassBegin','toID':'__all','data':{},'save':true}");
            waitFor(() -> a.getString(R.string.class_started).equals(ShadowToast.getTextOfLatestToast()));
            send(teacher, "{'op':'del','name':'ClassBegin','id':'ClassBegin','toID':'__all'}");
            waitFor(() -> a.getString(R.string.class_closeed).equals(ShadowToast.getTextOfLatestToast()));
            // The student's own peerId, from the SDK, names the peer to remove.
            send(teacher, "{'op':'evict','id':'" + YSRoomInterface.getInstance().getMySelf().peerId + "','reason':0}");
            waitFor(() -> a.getString(R.string.kick_out_tip).equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /** An older app is offered the server's newer release; the package comes down and, unsigned, is not installed. */
    @Test
    public void autoUpdateOffersDownloadsAndChecksTheNewRelease() throws Exception {
        // The package is 4096 zero bytes and carries no signature.
        File apk = File.createTempFile("release", ".apk");
        Files.write(apk.toPath(), new byte[4096]);
        // Release.version is a static field the server's offer is built from, so the finally block
        // sets it back to 1.0.0 for the tests that follow.
        Release.version = "1.0.1";
        Release.apk = apk;
        try {
            startServers();
            LoginActivity a = open();
            Dialog offer = waitForDialog(YSAutoupdateDialog.class);
            assertEquals(a.getString(R.string.find_new_version), message(offer));
            offer.findViewById(com.daldatia.R.id.ys_dialog_sure).performClick();
            // The download dialog closing marks the end of the download; no YScloudHD.apk left in
            // the cache directory shows the package was not kept.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof YSDownloadDialog && !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(new File(a.getCacheDir(), "YScloudHD.apk").exists());
        } finally {
            Release.version = "1.0.0";
        }
    }

    /** A crash is reported to the web server at the next start, and the screen says so. */
    @Test
    public void crashOfTheLastSessionIsReported() throws Exception {
        startServers();
        // The screen is opened once before the crash is saved and again after; the second start is
        // the one that finds and sends it.
        open();
        ExceptionHandler.saveException(new IllegalStateException("boom"), Thread.currentThread(), null);
        LoginActivity a = open();
        // Release.crashes collects the reports the web server received; the last one's raw text
        // must contain the exception message.
        waitFor(() -> !Release.crashes.isEmpty());
        assertTrue(Release.crashes.get(Release.crashes.size() - 1).get("raw").contains("boom"));
        assertEquals(a.getString(com.daldatia.R.string.ys_bug_report_msg), message(waitForDialog(YSBugReportDialog.class)));
    }

    /**
     * JSONObject parses the single-quoted text and writes it back in standard double-quoted form,
     * and the newline ends the message.
     */
    private static void send(Socket socket, String json) throws Exception {
        socket.getOutputStream().write((new JSONObject(json) + "\n").getBytes(StandardCharsets.UTF_8));
    }
}
