package com.daldatia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.daldatia.ui.Classroom.waitFor;
import static com.daldatia.ui.Classroom.waitForDialog;
import static com.daldatia.ui.Classroom.withText;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belbezo.manage.WhiteBoradManager;
import com.daldatia.R;
import com.daldatia.dialog.YSDialogOfLogin;
import com.daldatia.dialog.YSNoticeDialog;
import com.daldatia.manage.RoomSession;
import com.daldatia.fragment.MovieFragment;
import com.daldatia.fragment.ScreenFragment;
import com.daldatia.fragment.VideoFragment;
import com.daldatia.view.yswidget.YSVideoView;
import com.quavero.room.YSRoomInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/**
 * The one-to-one class screen as a user meets it, from the login screen, against the stand-in servers (80 web API,
 * 443 room). The other user of the room is played by a script on the room channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w732dp-h412dp-land")
public class OneToOneActivityTest {
    private Classroom room;
    private Classroom.Script script;

    @After
    public void tearDown() throws Exception {
        room.close();
    }

    /** Logs in to room 1001 from the login screen in that role; the screen RoomClient opens, once in the room. */
    private OneToOneActivity enter(String nickname, String role) throws Exception {
        room = new Classroom();
        return room.enter("1001", nickname, role, null);
    }

    /** The other user joins room 1001 on the room channel; its peer id. */
    private String join(String nickname, int role) throws Exception {
        return (script = room.join("1001", nickname, role, "")).id;
    }

    /** A line of the room channel, with ' for ". */
    private void send(String line) throws Exception {
        script.send(line);
    }

    /** The screen's way out: the back key asks, the user confirms, the screen closes onto the login screen. */
    private void leave(OneToOneActivity a) throws Exception {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForDialog(YSNoticeDialog.class).findViewById(R.id.ys_dialog_sure).performClick();
        waitFor(a::isFinishing);
        assertFalse(RoomSession.isInRoom);
        assertFalse(room.login.isFinishing());
        assertTrue(room.login.findViewById(com.zenlanex.R.id.login).isClickable());
    }

    /** Done-when: a student of a one-to-one room; a teacher begins class, chats and turns a page; the student leaves. */
    @Test
    public void aStudentTakesAOneToOneClassFromLoginToLeaving() throws Exception {
        final OneToOneActivity a = enter("Ann", "2");
        final String me = YSRoomInterface.getInstance().getMySelf().peerId;
        final RelativeLayout tiles = a.findViewById(R.id.rel_students);
        // The two tiles stacked in the video column, the board beside them.
        assertEquals(2, tiles.getChildCount());
        assertTrue(tiles.getChildAt(0).getHeight() > 0 && tiles.getChildAt(0).getHeight() == tiles.getChildAt(1).getHeight());
        assertTrue(a.findViewById(R.id.rel_wb_container).getWidth() > tiles.getWidth());

        join("Tea", 0);
        send("{'op':'pub','name':'ClassBegin','id':'ClassBegin','toID':'__all','data':{},'save':true}");
        // The class begins: the student goes on stage and sees itself on the student's tile.
        waitFor(() -> me.equals(((YSVideoView) tiles.getChildAt(1)).getPeerId()));
        assertEquals(3, YSRoomInterface.getInstance().getMySelf().publishState);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ab_mic).getVisibility());

        send("{'op':'chat','msg':'Hello Ann','toID':'__all','props':{'type':0,'time':'10:00','msgtype':'text'}}");
        waitFor(() -> RoomSession.messages.size() > 1);
        a.findViewById(R.id.chat_cliclk).performClick();
        waitFor(() -> withText(a.findViewById(R.id.chat_layout), "Hello Ann") != null);

        send("{'op':'pub','name':'ShowPage','id':'DocumentFilePage_ShowPage','toID':'__all','save':true,"
                + "'data':{'filedata':{'fileid':1,'currpage':2,'pagenum':3,'filename':'Lesson 1.pdf','filetype':'pdf'}}}");
        waitFor(() -> WhiteBoradManager.getInstance().getCurrentFileDoc() != null
                && WhiteBoradManager.getInstance().getCurrentFileDoc().getCurrentPage() == 2);
        leave(a);
    }

    /**
     * The teacher begins class from the action bar and may draw, gives the student a trophy from the student's tile
     * (through the web API), and ending the class leaves the room.
     */
    @Test
    public void aTeacherBeginsGivesATrophyAndEndsTheClass() throws Exception {
        final OneToOneActivity a = enter("Tea", "0");
        final RelativeLayout tiles = a.findViewById(R.id.rel_students);
        String id = join("Stu", 2);
        send("{'op':'prop','ids':['" + id + "'],'tell':'__all','props':{'publishstate':3,'hasvideo':true,'hasaudio':true}}");
        final YSVideoView student = (YSVideoView) tiles.getChildAt(1);
        waitFor(() -> !student.getPeerId().isEmpty());

        a.findViewById(R.id.bt_class).performClick();
        waitFor(() -> RoomSession.isClassBegin && a.findViewById(R.id.ys_draw_view).getVisibility() == View.VISIBLE);

        student.performClick();
        View gift = withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                a.getString(R.string.ys_widget_gift));
        gift.performClick();
        // The trophy flies over the screen to the tile's count and is gone.
        final List<View> trophies = new ArrayList<>();
        ViewGroup root = a.findViewById(R.id.root_view);
        root.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                trophies.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        waitFor(() -> "1".equals(student.getTvGift().getText().toString()));
        waitFor(() -> trophies.size() == 1 && trophies.get(0).getParent() == null);
        assertTrue(trophies.get(0) instanceof ImageView);

        a.findViewById(R.id.bt_class).performClick();
        waitForDialog(YSNoticeDialog.class).findViewById(R.id.ys_dialog_sure).performClick();
        waitFor(a::isFinishing);
        assertFalse(RoomSession.isInRoom);
    }

    /** The student's screen follows the teacher: its own camera, the video layouts, and its own full-screen board. */
    @Test
    public void theStudentsScreenFollowsTheTeachersChangesAndLayouts() throws Exception {
        final OneToOneActivity a = enter("Ann", "2");
        final String me = YSRoomInterface.getInstance().getMySelf().peerId;
        final RelativeLayout tiles = a.findViewById(R.id.rel_students);
        final RelativeLayout board = a.findViewById(R.id.rel_wb_container);
        final YSVideoView teacherTile = (YSVideoView) tiles.getChildAt(0), studentTile = (YSVideoView) tiles.getChildAt(1);
        String teacher = join("Tea", 0);
        send("{'op':'prop','ids':['" + teacher + "'],'tell':'__all','props':{'publishstate':3,'hasvideo':true,'hasaudio':true}}");
        send("{'op':'pub','name':'ClassBegin','id':'ClassBegin','toID':'__all','data':{},'save':true}");
        waitFor(() -> me.equals(studentTile.getPeerId()) && teacher.equals(teacherTile.getPeerId()));

        // The teacher turns the student's camera off and on again.
        send("{'op':'prop','ids':['" + me + "'],'tell':'__all','props':{'publishstate':1}}");
        waitFor(() -> withText(studentTile, a.getString(R.string.ys_video_camera_close)) != null);
        send("{'op':'prop','ids':['" + me + "'],'tell':'__all','props':{'publishstate':3}}");
        waitFor(() -> withText(studentTile, a.getString(R.string.ys_video_camera_close)) == null);

        // Picture in picture, the student's video enlarged: both videos are in the video column, the student's the small
        // one on top; a double click on the teacher's keeps the layout; after it the enlarged video is over the board.
        String nested = "{'op':'pub','name':'one2oneVideoSwitchLayout','id':'one2oneVideoSwitchLayout','toID':'__all','data':{'one2one':'nested'},'save':true}";
        String enlarge = "{'op':'pub','name':'doubleClickVideo','id':'doubleClickVideo','toID':'__all','data':{'doubleId':'" + teacher + "'},'save':true}";
        String shrink = "{'op':'del','name':'doubleClickVideo','id':'doubleClickVideo','toID':'__all'}";
        send(enlarge.replace(teacher, me));
        waitFor(() -> studentTile.getParent() == board && studentTile.getWidth() == board.getWidth());
        send(nested);
        waitFor(() -> studentTile.getParent() == tiles && studentTile.getWidth() > 0 && studentTile.getWidth() < teacherTile.getWidth() / 2);
        assertEquals(studentTile, tiles.getChildAt(1));
        send(enlarge);
        waitFor(() -> teacherTile.isVideoScaleToLarge() && !studentTile.isVideoScaleToLarge());
        assertTrue(teacherTile.getParent() == tiles && studentTile.getWidth() < teacherTile.getWidth() / 2);
        send("{'op':'del','name':'one2oneVideoSwitchLayout','id':'one2oneVideoSwitchLayout','toID':'__all'}");
        waitFor(() -> teacherTile.getParent() == board && teacherTile.getWidth() == board.getWidth() && studentTile.getParent() == tiles);
        // The enlarged video stays over the board while the student's mic goes off.
        send("{'op':'prop','ids':['" + me + "'],'tell':'__all','props':{'publishstate':2}}");
        waitFor(() -> YSRoomInterface.getInstance().getMySelf().publishState == 2);
        assertTrue(board.getWidth() > tiles.getWidth() && teacherTile.getWidth() == board.getWidth());
        // The video layout, the videos taking the whole width, shows both whatever is enlarged; after it the enlarged
        // video is over the board again.
        String split = "{'op':'pub','name':'SetRoomLayout','id':'SetRoomLayout','toID':'__all','data':{'roomLayout':'videoLayout'},'save':true}";
        String unsplit = "{'op':'del','name':'SetRoomLayout','id':'SetRoomLayout','toID':'__all'}";
        send(split);
        waitFor(() -> board.getWidth() == 0 && teacherTile.getParent() == tiles && teacherTile.getWidth() > tiles.getWidth() / 3
                && studentTile.getWidth() > tiles.getWidth() / 3);
        send(unsplit);
        waitFor(() -> board.getWidth() > tiles.getWidth() && teacherTile.getParent() == board && teacherTile.getWidth() == board.getWidth());
        send(shrink);
        waitFor(() -> teacherTile.getParent() == tiles);
        // A double click in the video layout keeps the video in it; the video is enlarged over the board once it ends.
        send(split);
        waitFor(() -> board.getWidth() == 0 && studentTile.getWidth() > tiles.getWidth() / 3);
        send(enlarge);
        waitFor(teacherTile::isVideoScaleToLarge);
        assertTrue(teacherTile.getParent() == tiles && teacherTile.getWidth() > tiles.getWidth() / 3);
        send(unsplit);
        waitFor(() -> board.getWidth() > tiles.getWidth() && teacherTile.getParent() == board && teacherTile.getWidth() == board.getWidth());
        send(shrink);
        waitFor(() -> teacherTile.getParent() == tiles);

        // The pages bar's full-screen button gives the board the whole screen, and back.
        a.findViewById(R.id.page_iv_full_screen).performClick();
        waitFor(() -> a.findViewById(R.id.action_bar).getVisibility() == View.GONE && tiles.getVisibility() == View.GONE
                && board.getWidth() == a.findViewById(R.id.root_view).getWidth());
        a.findViewById(R.id.page_iv_full_screen).performClick();
        waitFor(() -> a.findViewById(R.id.action_bar).getVisibility() == View.VISIBLE && tiles.getWidth() > 0);
        assertEquals(View.VISIBLE, teacherTile.findViewById(R.id.ys_video_surface).getVisibility());
    }

    /** Shared media over the board: the teacher's mp4 and mp3, and a screen and a movie file shared from a computer. */
    @Test
    public void sharedMediaIsShownOverTheBoard() throws Exception {
        final OneToOneActivity a = enter("Ann", "2");
        final View container = a.findViewById(R.id.video_container);
        String teacher = join("Tea", 0);
        send("{'op':'prop','ids':['" + teacher + "'],'tell':'__all','props':{'publishstate':3,'hasvideo':true,'hasaudio':true}}");
        final View surface = ((RelativeLayout) a.findViewById(R.id.rel_students)).getChildAt(0).findViewById(R.id.ys_video_surface);
        send("{'op':'media','url':'/upload/film.mp4','video':true,'toID':'__all','attrs':{'filename':'Film.mp4','fileid':3}}");
        waitFor(() -> container.getVisibility() == View.VISIBLE && a.getSupportFragmentManager().findFragmentById(R.id.video_container) instanceof VideoFragment);
        send("{'op':'mediaStop'}");
        waitFor(() -> container.getVisibility() == View.GONE && a.getSupportFragmentManager().findFragmentById(R.id.video_container) == null);
        waitFor(() -> surface.getVisibility() == View.VISIBLE);

        send("{'op':'media','url':'/upload/song.mp3','video':false,'toID':'__all','attrs':{'filename':'Song.mp3','fileid':2}}");
        waitFor(() -> a.findViewById(R.id.ys_iv_home_mp3).getVisibility() == View.VISIBLE);
        send("{'op':'mediaStop'}");
        waitFor(() -> a.findViewById(R.id.ys_iv_home_mp3).getVisibility() == View.GONE);

        // Screen and file shares start on computers; the teacher announces them on the room channel.
        send("{'op':'share','type':'screen','state':1}");
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.video_container) instanceof ScreenFragment);
        send("{'op':'share','type':'screen','state':0}");
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.video_container) == null);
        send("{'op':'share','type':'file','state':1}");
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.video_container) instanceof MovieFragment);
        send("{'op':'share','type':'file','state':0}");
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.video_container) == null && container.getVisibility() == View.GONE);
    }

    /** The teacher's controls over a shared mp4 hide 5 s after they show; a tap on the video shows them for 5 s. */
    @Test
    public void theMp4ControlsHideFiveSecondsAfterEachShowing() throws Exception {
        final OneToOneActivity a = enter("Tea", "0");
        join("Stu", 2);
        send("{'op':'media','url':'/upload/film.mp4','video':true,'toID':'__all','attrs':{'filename':'Film.mp4','fileid':3}}");
        waitFor(() -> a.findViewById(R.id.ys_video_control) != null);
        final View controls = a.findViewById(R.id.ys_video_control);
        waitFor(() -> controls.getTranslationY() > 0);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idleFor(Duration.ofSeconds(3));
        a.findViewById(R.id.rel_video_play).performClick();
        main.idleFor(Duration.ofSeconds(3));
        assertEquals(0, controls.getTranslationY(), 0);
        main.idleFor(Duration.ofSeconds(3));
        assertTrue(controls.getTranslationY() > 0);
        // Shown again, then the video stops: its removed controls are left as they are.
        a.findViewById(R.id.rel_video_play).performClick();
        send("{'op':'mediaStop'}");
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.video_container) == null);
        main.idleFor(Duration.ofSeconds(6));
        assertEquals(0, controls.getTranslationY(), 0);
    }

    /**
     * The connection is lost and the room joined again (as the room SDK reconnects): the screen waits, then is built
     * again without a second screen. The room's end is announced, and the teacher removes the student.
     */
    @Test
    public void aLostConnectionIsWaitedOutAndAKickLeadsBackToTheLoginScreen() throws Exception {
        final OneToOneActivity a = enter("Ann", "2");
        final RelativeLayout tiles = a.findViewById(R.id.rel_students);
        final int width = tiles.getChildAt(0).getWidth(), height = tiles.getChildAt(0).getHeight();
        room.server.stop();
        waitFor(() -> a.findViewById(R.id.loading).getVisibility() == View.VISIBLE && tiles.getChildCount() == 0);
        room.server = StandInServer.start(new File("stubs/rooms.json"), 80, 443);
        Map<String, Object> params = new HashMap<>();
        params.put("host", "127.0.0.1");
        params.put("port", 443);
        params.put("userrole", 2);
        YSRoomInterface.getInstance().joinRoomEx("1001", "Ann", "", params);
        waitFor(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE && tiles.getChildCount() == 2);
        assertEquals(width, tiles.getChildAt(0).getWidth());
        assertEquals(height, tiles.getChildAt(1).getHeight());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The action bar's photo upload still reaches the screen: its album item opens the gallery.
        a.findViewById(R.id.ab_upload).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_album).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivityForResult().intent.getAction());

        join("Tea", 0);
        send("{'op':'pub','name':'Notice_PrepareRoomEnd','id':'Notice_PrepareRoomEnd','toID':'__all','data':{}}");
        assertTrue(withText(waitForDialog(YSDialogOfLogin.class).getWindow().getDecorView(), a.getString(R.string.ys_room_end_tips)) != null);
        send("{'op':'evict','id':'" + YSRoomInterface.getInstance().getMySelf().peerId + "','reason':0}");
        waitFor(a::isFinishing);
        assertEquals(room.login.getString(R.string.kick_out_tip), ShadowToast.getTextOfLatestToast());
    }

    /** The teacher's tool box: an album photo goes onto the board (uploaded as a room document), the answer card opens. */
    @Test
    public void theTeachersToolBoxUploadsAPhotoAndOpensTheAnswerCard() throws Exception {
        final OneToOneActivity a = enter("Tea", "0");
        a.findViewById(R.id.bt_class).performClick();
        waitFor(() -> a.findViewById(R.id.ab_tool).getVisibility() == View.VISIBLE);

        a.findViewById(R.id.ab_tool).performClick();
        withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                a.getString(R.string.ys_widget_album)).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> {
            synchronized (room.server) {
                // Shrunk before the upload, the photo may go as a JPEG of the same name.
                return room.server.rooms.get("1001").documents().toString().contains(photo.getName().replace(".png", ""));
            }
        });

        a.findViewById(R.id.ab_tool).performClick();
        withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                a.getString(R.string.ys_widget_answer)).performClick();
        waitFor(() -> withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                a.getString(R.string.answer_release)) != null);
    }
}
