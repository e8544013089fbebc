/*
 * Robolectric tests that drive the class screen's chat, file list, member list and photo upload
 * through its views, then check both what the screen shows and the JSON events that script users
 * on the room channel receive. Each test gets a new Classroom from setUp, enters a room from the
 * login screen, and joins scripts that send lines and read events. The static helpers row and prop
 * are shared with ClassToolsTest, and ClassToolsTest.tap is used here for views that react to
 * touches rather than clicks.
 */
package com.daldatia;

import static com.daldatia.ui.Classroom.popup;
import static com.daldatia.ui.Classroom.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbezo.manage.SharePadMgr;
import com.belbezo.manage.WhiteBoradConfig;
import com.belbezo.manage.WhiteBoradManager;
import com.daldatia.bean.MessageBean;
import com.daldatia.dialog.YSNoticeDialog;
import com.daldatia.manage.RoomSession;
import com.daldatia.ui.Classroom;
import com.daldatia.ui.Classroom.Script;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The class panels (chat, files, member list, photo upload) on the class screen entered from the login screen, against
 * the stand-in servers; scripts on the room channel play the other users.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w732dp-h412dp-land")
public class ClassPanelsTest {
    /**
     * Owns the servers on ports 80 and 443, the opened screens and every joined script; a new one
     * is built for each test.
     */
    private Classroom room;

    @Before
    public void setUp() throws Exception {
        room = new Classroom();
    }

    @After
    public void tearDown() throws Exception {
        // Runs even after a failed test, so the ports are freed and the room is left before the
        // next test's constructor starts the servers again.
        room.close();
    }

    /** The shown row of a list that holds a TextView with this text, once there is one. */
    static View row(View list, int listId, String text) throws Exception {
        // The list id is looked up below the given view, which is usually a popup's content rather
        // than the activity.
        RecyclerView rv = list.findViewById(listId);
        // A one-slot array, because the lambda cannot assign a local variable but can fill an
        // array slot.
        View[] row = new View[1];
        // Polled because the RecyclerView binds its rows on later layout passes; only attached
        // children are searched, so a row scrolled off the screen is never found.
        waitFor(() -> {
            for (int i = 0; i < rv.getChildCount(); i++) {
                ArrayList<View> found = new ArrayList<>();
                rv.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) {
                    // The assignment stores the matching child and the comparison is then true,
                    // which ends the wait.
                    return (row[0] = rv.getChildAt(i)) != null;
                }
            }
            return false;
        });
        // Never null here: waitFor returns only once a row has been stored, and otherwise fails
        // with "timed out" after 40 seconds.
        return row[0];
    }

    /** The action bar's file list, and a tap on the file's action. */
    private static void file(Activity a, String name) throws Exception {
        ((CheckBox) a.findViewById(R.id.ab_file)).setChecked(false);
        // The box is unchecked just above, so this click always checks it, whatever an earlier
        // call to file left behind.
        a.findViewById(R.id.ab_file).performClick();
        // The same action control shows a document or starts or pauses a media file; the media
        // test taps it twice for play and then pause.
        row(popup(), R.id.lv_file, name).findViewById(R.id.fl_action_type).performClick();
    }

    /** The next change of this property of the script's own user. */
    static Object prop(Script s, String key) throws Exception {
        // Loops until a match is found; next fails with an AssertionError once 40 seconds pass
        // without a prop event, so this cannot spin forever.
        for (JSONObject p; ; ) {
            // Changes to other users, and changes that lack this key, are read and dropped.
            if ((p = s.next("prop")).getString("id").equals(s.id) && p.getJSONObject("props").has(key)) {
                // Returns the raw JSON value, so callers compare against an Integer such as 3 or a
                // Boolean such as true.
                return p.getJSONObject("props").get(key);
            }
        }
    }

    @Test
    public void aChatMessageReachesTheOtherUserAndTheirsIsShownAndTranslated() throws Exception {
        // Role tag "0" is the teacher, and null means the password dialog gets no password.
        Activity a = room.enter("1001", "Tea", "0", null);
        Script stu = room.join("1001", "Stu", 2, "");
        a.findViewById(R.id.chat_cliclk).performClick();
        View chat = a.findViewById(R.id.chat_layout);
        // A tap on the inline field opens a popup editor, and the text is typed there.
        chat.findViewById(R.id.et_chat_input).performClick();
        ((EditText) popup().findViewById(R.id.et_chat_room_input)).setText("Hello [em_3]");
        popup().findViewById(R.id.tv_chat_room_send).performClick();
        // The student's script reads the chat event it is sent; its msg object holds the text, the
        // type and the sender.
        JSONObject sent = stu.next("chat").getJSONObject("msg");
        assertEquals("Hello [em_3]", sent.getString("msg"));
        assertEquals("text", sent.getString("msgtype"));
        assertEquals("Tea", sent.getJSONObject("sender").getString("nickname"));
        Spanned mine = (Spanned) ((TextView) row(chat, R.id.lv_chat, "Hello [em_3]").findViewById(R.id.tv_msg_self_content)).getText();
        // The bracketed token in the teacher's own row is drawn as exactly one ImageSpan.
        assertEquals(1, mine.getSpans(0, mine.length(), ImageSpan.class).length);

        // Single quotes become double quotes when Script.send writes the line.
        stu.send("{'op':'chat','msg':'Good morning','toID':'__all','props':{'msgtype':'text','time':'09:00'}}");
        stu.send("{'op':'chat','msg':'/upload/pic.png','toID':'__all','props':{'msgtype':'onlyimg','time':'09:01'}}");
        // Waits for the image item to become the last entry in the session's message list.
        waitFor(() -> RoomSession.messages.get(RoomSession.messages.size() - 1) instanceof MessageBean.MessageItemForImages);
        assertEquals("http://" + WhiteBoradConfig.getsInstance().getFileServierUrl() + "/upload/pic-1.png",
                ((MessageBean.MessageItemForImages) RoomSession.messages.get(RoomSession.messages.size() - 1)).getImageUrl());

        View other = row(chat, R.id.lv_chat, "Good morning");
        // The title is the sender's nickname and the props time joined by a space.
        assertEquals("Stu 09:00", ((TextView) other.findViewById(R.id.tv_msg_other_title)).getText().toString());
        other.findViewById(R.id.iv_translater).performClick();
        // The row is looked up again on each poll, because the list can rebind or replace it after
        // the click.
        waitFor(() -> ((TextView) row(chat, R.id.lv_chat, "Good morning").findViewById(R.id.tv_msg_translater_content))
                .getText().toString().equals("[zh] Good morning"));
    }

    @Test
    public void aDocumentChosenFromTheFileListIsShownAndMediaIsPlayedAndPaused() throws Exception {
        Activity a = room.enter("1001", "Tea", "0", null);
        Script stu = room.join("1001", "Stu", 2, "");
        // Three documents are expected before the list is used: the whiteboard, the PDF and the
        // song named below.
        waitFor(() -> WhiteBoradManager.getInstance().getDocList().size() == 3);
        file(a, "Lesson 1.pdf");
        // Choosing the PDF makes it the current document, with file id 1.
        assertEquals(1, WhiteBoradManager.getInstance().getCurrentFileDoc().getFileid());
        // The screen loads the PDF once pdfium has measured it, which it can't here: load it as the screen does.
        waitFor(() -> "1_1".equals(SharePadMgr.getInstance().mapKey));
        // Called only once mapKey reaches "1_1".
        WhiteBoradConfig.getsInstance().loadPDF();

        a.findViewById(R.id.bt_class).performClick();
        waitFor(() -> RoomSession.isClassBegin);
        // The first ShowPage the student sees after the class begins names the PDF that was open
        // before.
        JSONObject begun = new JSONObject(stu.msg("pub", "ShowPage").getString("data"));
        assertEquals(1, begun.getJSONObject("filedata").getLong("fileid"));
        file(a, "Whiteboard");
        JSONObject shown = new JSONObject(stu.msg("pub", "ShowPage").getString("data"));
        // Choosing the whiteboard publishes a ShowPage with file id 0.
        assertEquals(0, shown.getJSONObject("filedata").getLong("fileid"));

        file(a, "Song.mp3");
        assertEquals("Song.mp3", stu.next("media").getJSONObject("attrs").getString("filename"));
        // The first tap on the song shares it, unpaused.
        assertFalse(stu.next("mediaAttr").getBoolean("pause"));
        // Waits until the song counts as published, so the second tap finds it playing and sends
        // pause true.
        waitFor(() -> RoomSession.isPublishMp3);
        file(a, "Song.mp3");
        assertTrue(stu.next("mediaAttr").getBoolean("pause"));
    }

    @Test
    public void filesOpensBeforeTheBoardPageIsReadyWithTheDefaultDocumentMarked() throws Exception {
        // Only login, not enter, so the board page's handshake has not been played when the list
        // opens.
        Activity a = room.login("1001", "Tea", "0", null);
        a.findViewById(R.id.ab_file).performClick();
        ImageView shown = row(popup(), R.id.lv_file, "Whiteboard").findViewById(R.id.iv_action_type);
        // The default whiteboard row carries the open-eye icon that marks the shown document.
        assertEquals(R.mipmap.ys_eye_open, shadowOf(shown.getDrawable()).getCreatedFromResId());
        assertEquals(3, ((RecyclerView) popup().findViewById(R.id.lv_file)).getAdapter().getItemCount());
        // Plays the handshake that enter would have played, after the list has been checked
        // without it.
        Classroom.pageLoaded();
    }

    /** The teacher's member list; an assistant above the student leaves first, so the student's row is a reused one. */
    @Test
    public void theMemberListPutsAStudentOnStageBansTheirChatAndKicksThem() throws Exception {
        // Both scripts are in room 1002 before the teacher enters with its own password; role 1 is
        // the assistant and role 2 the student.
        Script assistant = room.join("1002", "Asa", 1, "a1002"), stu = room.join("1002", "Stu", 2, "s1002");
        Activity a = room.enter("1002", "Tea", "0", "t1002");
        a.findViewById(R.id.bt_class).performClick();
        a.findViewById(R.id.ab_roster).performClick();
        final RecyclerView list = popup().findViewById(R.id.lv_roster);
        // Two rows are expected once the class has begun: the assistant and the student.
        waitFor(() -> RoomSession.isClassBegin && list.getChildCount() == 2);
        assistant.send("{'op':'leave'}");
        waitFor(() -> list.getChildCount() == 1);
        View row = row(list, R.id.lv_roster, "Stu");
        // The touch at (1, 1) lands just inside the control's top-left corner.
        ClassToolsTest.tap(row.findViewById(R.id.fl_publish), 1, 1);
        // Three is the publish state the student is put in when moved on stage.
        assertEquals(3, prop(stu, "publishstate"));
        // The row is looked up again, because the list may rebind it after the property change.
        ClassToolsTest.tap(row(list, R.id.lv_roster, "Stu").findViewById(R.id.fl_chat), 1, 1);
        assertEquals(true, prop(stu, "disablechat"));
        ClassToolsTest.tap(row(list, R.id.lv_roster, "Stu").findViewById(R.id.fl_kick), 1, 1);
        // Kicking is confirmed in a notice dialog before the kicked event is sent.
        Classroom.waitForDialog(YSNoticeDialog.class).findViewById(R.id.ys_dialog_sure).performClick();
        assertEquals(1, stu.next("kicked").getInt("reason"));
        // The kicked student leaves the session's member list.
        waitFor(() -> RoomSession.getInstance().getMemberList().isEmpty());
    }

    @Test
    public void aPhotoFromTheAlbumIsUploadedToTheDocuments() throws Exception {
        Activity a = room.enter("1001", "Tea", "0", null);
        Script stu = room.join("1001", "Stu", 2, "");
        waitFor(() -> WhiteBoradManager.getInstance().getDocList().size() == 3);
        CheckBox upload = a.findViewById(R.id.ab_upload);
        upload.performClick();
        popup().findViewById(R.id.tv_album).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Choosing the album also unchecks the upload box.
        assertFalse(upload.isChecked());

        File photo = new File(a.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 1600 by 1200 PNG, written to the cache directory so that a file URI can point at
            // it.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        JSONObject added = new JSONObject(stu.msg("pub", "DocumentChange").getString("data"));
        // The published document is named upload_photo.jpg, even though the picked file is a PNG.
        assertEquals("upload_photo.jpg", added.getJSONObject("filedata").getString("filename"));
        // The document list grows from three to four.
        waitFor(() -> WhiteBoradManager.getInstance().getDocList().size() == 4);
    }

    /** A phone without external storage, and a camera that hands back no picture: nothing is uploaded, the class goes on. */
    @Test
    public void aCameraThatHandsBackNoPictureUploadsNothing() throws Exception {
        // Set before entering, so the screen finds no external storage from the start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Activity a = room.enter("1001", "Tea", "0", null);
        waitFor(() -> WhiteBoradManager.getInstance().getDocList().size() == 3);
        a.findViewById(R.id.ab_upload).performClick();
        popup().findViewById(R.id.tv_photo).performClick();
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera result is OK but carries no data intent.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        // Runs the queued result handling before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        // The document list stays at three, so nothing was added.
        assertEquals(3, WhiteBoradManager.getInstance().getDocList().size());
    }
}
