package com.daldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belbezo.common.CallJSInterface;
import com.belbezo.common.JSWhitePadInterface;
import com.belbezo.manage.NotificationCenter;
import com.belbezo.manage.ProLoadingDoc;
import com.belbezo.manage.SharePadMgr;
import com.belbezo.manage.WBSession;
import com.belbezo.manage.WhiteBoradConfig;
import com.belbezo.manage.WhiteBoradManager;
import com.belbezo.tools.Packager;
import com.belbezo.utils.ScreenUtils;
import com.daldatia.bean.MessageBean;
import com.daldatia.interfaces.UploadPhotoListener;
import com.daldatia.manage.RoomClient;
import com.daldatia.manage.RoomOperation;
import com.daldatia.manage.RoomSession;
import com.daldatia.manage.SendingSignalling;
import com.daldatia.popupwindow.FilePopupWindow;
import com.daldatia.popupwindow.PhotoUploadPpWindow;
import com.daldatia.popupwindow.RosterPopupWindow;
import com.daldatia.utils.PhotoUtils;
import com.daldatia.view.yswidget.YSChatView;
import com.daldatia.view.yswidget.YSTimerView;
import com.quavero.room.RoomUser;
import com.quavero.room.YSNotificationCenter;
import com.quavero.room.YSRoomInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The class panels in a screen of their own, joined (RoomClient.joinRoom) to room 1001 of the
 * stand-in server as its teacher; a script on the room channel plays a student. Where the class
 * screens will hand room events to a panel, the test does what they do.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassPanelsTest {

    private StandInServer server;
    private FragmentActivity screen;
    private BlockingQueue<JSONObject> student;
    private final List<Socket> scripts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(new File("stubs/rooms.json"), 0);
        System.setProperty("translateserver", "http://127.0.0.1:" + server.port(0));
        screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScreenUtils.getInstance().setmACtivity(screen);
        RoomSession.getInstance().onStart();
        Map<String, Object> params = new HashMap<>();
        params.put("serial", "1001");
        params.put("nickname", "Tea");
        params.put("host", "127.0.0.1");
        params.put("port", server.port(0));
        params.put("userrole", 0);
        RoomClient.getInstance().joinRoom(RuntimeEnvironment.getApplication(), params);
        await(() -> YSRoomInterface.getInstance().getMySelf() != null);
        student = script("Stu", 2);
    }

    @After
    public void tearDown() throws Exception {
        FilePopupWindow.getInstance().dismiss();
        RosterPopupWindow.getInstance().dismiss();
        YSRoomInterface.getInstance().destroy();
        RoomSession.getInstance().resetRoomSession();
        RoomSession.getInstance().resetInstance();
        NotificationCenter.getInstance().resetInstance();
        WhiteBoradManager.getInstance().resetInstance();
        WhiteBoradConfig.getsInstance().resetInstance();
        YSNotificationCenter.getInstance().removeObserver(WBSession.getInstance());
        WBSession.getInstance().resetInstance();
        ProLoadingDoc.getInstance().resetInstance();
        SharePadMgr.getInstance().resetInstance();
        JSWhitePadInterface.getInstance().resetInstance();
        CallJSInterface.getInstance().resetInstance();
        ScreenUtils.getInstance().resetInstance();
        for (Socket s : scripts) {
            s.close();
        }
        server.stop();
        System.clearProperty("translateserver");
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** A second user on the room channel; its events are queued as they come. */
    private BlockingQueue<JSONObject> script(String nickname, int role) throws Exception {
        final Socket s = new Socket("127.0.0.1", server.port(0));
        scripts.add(s);
        send("{\"op\":\"join\",\"serial\":\"1001\",\"nickname\":\"" + nickname + "\",\"role\":" + role + ",\"password\":\"\"}");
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

    private void send(String line) throws Exception {
        scripts.get(scripts.size() - 1).getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** The next event of that kind (and message name), idling the main looper meanwhile. */
    static JSONObject next(BlockingQueue<JSONObject> events, String ev, String name) throws Exception {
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

    /** The content of the popup window shown last. */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The shown row of a list that holds a TextView with this text. */
    private static View row(View list, int listId, String text) throws Exception {
        RecyclerView rv = list.findViewById(listId);
        await(() -> rv.getChildCount() > 0);
        for (int i = 0; i < rv.getChildCount(); i++) {
            List<View> found = new ArrayList<>();
            rv.getChildAt(i).findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The whiteboard page loads and shows the default document, so the room's documents come in. */
    private void board() throws Exception {
        screen.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, WhiteBoradConfig.getsInstance().CreateWhiteBorad(null)).commitNow();
        JSWhitePadInterface.getInstance().onPageFinished("");
        JSWhitePadInterface.getInstance().sendActionCommand("{\"action\":\"preloadingFished\"}");
        await(() -> WhiteBoradManager.getInstance().getDocList().size() == 3);
        JSWhitePadInterface.getInstance().pubMsg(new JSONObject().put("name", "ShowPage").put("id", "DocumentFilePage_ShowPage").put("toID", "__all")
                .put("data", Packager.pageSendData(WhiteBoradManager.getInstance().getDefaultFileDoc()).toString()).toString());
        next(student, "pub", "ShowPage");
    }

    @Test
    public void aChatMessageReachesTheOtherUserAndTheirsIsShownAndTranslated() throws Exception {
        final YSChatView chat = new YSChatView(screen);
        screen.setContentView(chat);
        NotificationCenter.getInstance().addObserver((id, args) -> {
            chat.setChatData((RoomUser) args[0], (JSONObject) args[1]);
            chat.NotifyMessages();
        }, RoomSession.onMessageReceived);
        chat.findViewById(R.id.et_chat_input).performClick();
        ((EditText) popup().findViewById(R.id.et_chat_room_input)).setText("Hello [em_3]");
        popup().findViewById(R.id.tv_chat_room_send).performClick();
        JSONObject sent = next(student, "chat", null).getJSONObject("msg");
        assertEquals("Hello [em_3]", sent.getString("msg"));
        assertEquals("text", sent.getString("msgtype"));
        assertEquals("Tea", sent.getJSONObject("sender").getString("nickname"));

        send("{\"op\":\"chat\",\"msg\":\"Good morning\",\"toID\":\"__all\",\"props\":{\"msgtype\":\"text\",\"time\":\"09:00\"}}");
        send("{\"op\":\"chat\",\"msg\":\"/upload/pic.png\",\"toID\":\"__all\",\"props\":{\"msgtype\":\"onlyimg\",\"time\":\"09:01\"}}");
        await(() -> RoomSession.messages.get(RoomSession.messages.size() - 1) instanceof MessageBean.MessageItemForImages);
        String file = WhiteBoradConfig.getsInstance().getFileServierUrl();
        assertEquals("http://" + file + "/upload/pic-1.png",
                ((MessageBean.MessageItemForImages) RoomSession.messages.get(RoomSession.messages.size() - 1)).getImageUrl());
        Spanned mine = (Spanned) ((TextView) row(chat, R.id.lv_chat, "Hello [em_3]").findViewById(R.id.tv_msg_self_content)).getText();
        assertEquals(1, mine.getSpans(0, mine.length(), ImageSpan.class).length);

        View other = row(chat, R.id.lv_chat, "Good morning");
        assertEquals("Stu 09:00", ((TextView) other.findViewById(R.id.tv_msg_other_title)).getText().toString());
        other.findViewById(R.id.iv_translater).performClick();
        await(() -> ((TextView) row(chat, R.id.lv_chat, "Good morning").findViewById(R.id.tv_msg_translater_content))
                .getText().toString().equals("[zh] Good morning"));
    }

    @Test
    public void aDocumentChosenFromTheFileListIsShownAndMediaIsPlayedAndPaused() throws Exception {
        board();
        FilePopupWindow.getInstance().showFilePop(screen);
        row(popup(), R.id.lv_file, "Lesson 1.pdf").findViewById(R.id.fl_action_type).performClick();
        assertEquals(1, WhiteBoradManager.getInstance().getCurrentFileDoc().getFileid());

        SendingSignalling.getInstance().startClass();
        await(() -> RoomSession.isClassBegin);
        JSONObject begun = new JSONObject(next(student, "pub", "ShowPage").getJSONObject("msg").getString("data"));
        assertEquals(1, begun.getJSONObject("filedata").getLong("fileid"));
        FilePopupWindow.getInstance().showFilePop(screen);
        row(popup(), R.id.lv_file, "Whiteboard").findViewById(R.id.fl_action_type).performClick();
        JSONObject shown = new JSONObject(next(student, "pub", "ShowPage").getJSONObject("msg").getString("data"));
        assertEquals(0, shown.getJSONObject("filedata").getLong("fileid"));

        FilePopupWindow.getInstance().showFilePop(screen);
        row(popup(), R.id.lv_file, "Song.mp3").findViewById(R.id.fl_action_type).performClick();
        JSONObject media = next(student, "media", null);
        assertEquals("Song.mp3", media.getJSONObject("attrs").getString("filename"));
        assertEquals(false, next(student, "mediaAttr", null).getBoolean("pause"));
        await(() -> RoomSession.isPublishMp3);
        FilePopupWindow.getInstance().showFilePop(screen);
        row(popup(), R.id.lv_file, "Song.mp3").findViewById(R.id.fl_action_type).performClick();
        assertTrue(next(student, "mediaAttr", null).getBoolean("pause"));
    }

    @Test
    public void theMemberListPutsAStudentOnStageBansTheirChatAndKicksThem() throws Exception {
        SendingSignalling.getInstance().startClass();
        await(() -> RoomSession.isClassBegin && RoomSession.getInstance().getMemberList().size() == 1);
        RosterPopupWindow.getInstance().showRosterPop(screen);
        View stu = row(popup(), R.id.lv_roster, "Stu");
        stu.findViewById(R.id.fl_publish).performClick();
        assertEquals(3, next(student, "prop", null).getJSONObject("props").getInt("publishstate"));
        stu.findViewById(R.id.fl_chat).performClick();
        assertTrue(next(student, "prop", null).getJSONObject("props").getBoolean("disablechat"));
        stu.findViewById(R.id.fl_kick).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ys_dialog_sure).performClick();
        assertEquals(1, next(student, "kicked", null).getInt("reason"));
        await(() -> RoomSession.getInstance().getMemberList().isEmpty());
    }

    @Test
    public void aPhotoFromTheAlbumIsUploadedToTheDocuments() throws Exception {
        board();
        final int[] picked = new int[1];
        PhotoUploadPpWindow.getInstance().setPhotoUploadListener(new UploadPhotoListener() {
            @Override
            public void cameraClickListener(int type) {
            }

            @Override
            public void photoClickListener(int type) {
                picked[0] = type;
                PhotoUtils.openAlbum(screen);
            }
        });
        CheckBox upload = new CheckBox(screen);
        screen.setContentView(upload);
        upload.setChecked(true);
        PhotoUploadPpWindow.getInstance().initPopupWindow(screen, upload);
        popup().findViewById(R.id.tv_album).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        assertEquals(false, upload.isChecked());

        File photo = new File(screen.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoUtils.uploadAlbumImage(screen, new Intent().setData(Uri.fromFile(photo)), picked[0]);
        JSONObject added = new JSONObject(next(student, "pub", "DocumentChange").getJSONObject("msg").getString("data"));
        assertEquals("upload_photo.jpg", added.getJSONObject("filedata").getString("filename"));
        await(() -> WhiteBoradManager.getInstance().getDocList().size() == 4);
    }

    @Test
    public void theClassClockShowsTheTimeSinceClassBegan() throws Exception {
        YSTimerView clock = new YSTimerView(screen);
        RoomOperation.serviceTime = 0;
        clock.starTimer();
        SendingSignalling.getInstance().startClass();
        await(() -> RoomSession.isClassBegin && RoomOperation.serviceTime >= RoomOperation.classStartTime);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        long shown = RoomOperation.localTime;
        assertTrue(shown >= 65);
        assertEquals(String.format("%02d:%02d", shown / 60, shown % 60),
                ((TextView) clock.findViewById(R.id.ys_timer_min)).getText() + ":" + ((TextView) clock.findViewById(R.id.ys_timer_second)).getText());
        clock.stopTimer();
        assertEquals("00", ((TextView) clock.findViewById(R.id.ys_timer_second)).getText().toString());
    }
}
