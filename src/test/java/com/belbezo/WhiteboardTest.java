package com.belbezo;

import static com.daldatia.ui.Classroom.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbezo.common.JSWhitePadInterface;
import com.belbezo.fragment.WBFragment;
import com.belbezo.manage.NotificationCenter;
import com.belbezo.manage.SharePadMgr;
import com.belbezo.manage.WBSession;
import com.belbezo.manage.WhiteBoradManager;
import com.belbezo.pdfview.PDFView;
import com.belbezo.tools.Packager;
import com.daldatia.R;
import com.daldatia.dialog.YSNoticeDialog;
import com.daldatia.popupwindow.FilePopupWindow;
import com.daldatia.ui.Classroom;
import com.quavero.room.YSNotificationCenter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/**
 * The whiteboard and its documents from the login screen, in the class screen RoomClient opens, against the stand-in
 * servers. What the app tells the board page is read from the web view's loaded urls; the page's part is played by
 * calls on JSWhitePadInterface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w732dp-h412dp-land", shadows = WhiteboardTest.PageWebView.class)
public class WhiteboardTest {

    /** Keeps every url the web view loads. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        static final List<String> urls = new CopyOnWriteArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            urls.add(url);
            super.loadUrl(url);
        }
    }

    private Classroom room;

    @Before
    public void setUp() throws Exception {
        PageWebView.urls.clear();
        room = new Classroom();
    }

    @After
    public void tearDown() throws Exception {
        room.close();
    }

    /** The last url loaded that contains the text, or null. */
    static String url(String text) {
        for (int i = PageWebView.urls.size() - 1; i >= 0; i--) {
            if (PageWebView.urls.get(i).contains(text)) {
                return PageWebView.urls.get(i);
            }
        }
        return null;
    }

    /** The row of the file list that shows the text. */
    static View row(String text) throws Exception {
        RecyclerView list = Classroom.popup().findViewById(R.id.lv_file);
        waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Classroom.withText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    @Config(qualifiers = "w731dp-h412dp-land")
    public void theTeacherOpensFilesAtOnceAndAChosenPdfComesFromTheDocumentServer() throws Exception {
        FragmentActivity screen = room.enter("1001", "Tea", "0", null);
        // The page is told the servers and shown the default document, the blank board.
        waitFor(() -> url("updateWebAddressInfo") != null && url("JsSocket.pubMsg(\"ShowPage\"") != null);
        JSONObject servers = new JSONObject(url("updateWebAddressInfo").replaceAll(".*\\((.*)\\)$", "$1"));
        assertEquals("127.0.0.1", servers.getString("web_host"));
        assertEquals(443, servers.getInt("web_port"));
        assertTrue(url("JsSocket.pubMsg(\"ShowPage\"").contains("\"fileid\":0"));

        screen.findViewById(R.id.ab_file).performClick();
        ImageView shown = row("Whiteboard").findViewById(R.id.iv_action_type);
        assertEquals(R.mipmap.ys_eye_open, shadowOf(shown.getDrawable()).getCreatedFromResId());
        assertEquals(3, ((RecyclerView) Classroom.popup().findViewById(R.id.lv_file)).getAdapter().getItemCount());
        row("Lesson 1.pdf").findViewById(R.id.fl_action_type).performClick();
        waitFor(() -> "1_1".equals(SharePadMgr.getInstance().mapKey));
        assertArrayEquals(Files.readAllBytes(new File("stubs/upload/lesson1-1.pdf").toPath()),
                Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pdf/1_1.pdf").toPath()));

        // The screen loads the page once pdfium has measured it (400 x 300), which it can't here: pass on the
        // page's shape as the screen does. On this screen the page sits a pixel left of the middle (an odd margin).
        final PDFView view = screen.findViewById(R.id.pdfview);
        SharePadMgr.getInstance().sendReceiveActionCommand(2, 400.0 / 300);
        waitFor(() -> view.getPageCount() == 1 && view.getVisibility() == View.VISIBLE);
        assertEquals(1, ((View) view.getParent()).getWidth() - view.getRight() - view.getLeft());
        screen.findViewById(R.id.page_iv_large).performClick();
        waitFor(() -> view.getScaleX() == 1.5f);
        float start = view.getTranslationX();
        assertTrue(start > 0);
        WBFragment board = (WBFragment) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WBFragment).findFirst().get();
        // Zoomed, it starts at its right limit: a slight drag left moves it so far, a long one to its left limit.
        board.responseOnTouchMove(-0.5f, 0);
        assertEquals(start - 0.5f, view.getTranslationX(), 0.01f);
        board.responseOnTouchMove(-10 * start, 0);
        assertEquals(1 - start, view.getTranslationX(), 0.01f);
        // Page 2, shown from the page, comes from the document server as a one-page file of its own.
        JSONObject page2 = Packager.pageSendData(WhiteBoradManager.getInstance().getCurrentFileDoc());
        page2.getJSONObject("filedata").put("currpage", 2);
        JSWhitePadInterface.getInstance().pubMsg(new JSONObject().put("name", "ShowPage").put("id", "DocumentFilePage_ShowPage")
                .put("toID", "__all").put("data", page2.toString()).toString());
        waitFor(() -> "1_2".equals(SharePadMgr.getInstance().mapKey));
        String page = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pdf/1_2.pdf").toPath()), "ISO-8859-1");
        assertTrue(page.contains("/Count 1") && page.contains("(Lesson 1, page 2)"));

        // A document is deleted from the list, through the web API, for the whole room.
        FilePopupWindow.getInstance().showFilePop(screen);
        row("Song.mp3").findViewById(R.id.fl_delete).performClick();
        Classroom.waitForDialog(YSNoticeDialog.class).findViewById(R.id.ys_dialog_sure).performClick();
        waitFor(() -> WhiteBoradManager.getInstance().getDocList().size() == 2);
        assertEquals(1, room.server.rooms.get("1001").documents().length());
    }

    @Test
    public void pagesTurnForTheOthersAndStrokesGoBothWays() throws Exception {
        FragmentActivity screen = room.enter("1001", "Tea", "0", null);
        Classroom.Script student = room.join("1001", "Stu", 2, "");
        screen.findViewById(R.id.bt_class).performClick();
        student.msg("pub", "ClassBegin");
        // As class begins the teacher's page, the room's default document, goes to the others.
        assertEquals(0, new JSONObject(student.msg("pub", "ShowPage").getString("data")).getJSONObject("filedata").getInt("fileid"));
        // The page bar's arrow turns the page; the page shows page 2 and tells the room and the screen.
        screen.findViewById(R.id.page_iv_right).performClick();
        waitFor(() -> url("slideOrStep") != null);
        assertTrue(url("slideOrStep").contains("localActionIncr\\\":1"));
        JSONObject page2 = Packager.pageSendData(WhiteBoradManager.getInstance().getCurrentFileDoc());
        page2.getJSONObject("filedata").put("currpage", 2).put("pagenum", 2);
        JSWhitePadInterface.getInstance().pubMsg(new JSONObject().put("name", "ShowPage").put("id", "DocumentFilePage_ShowPage")
                .put("toID", "__all").put("data", page2.toString()).toString());
        JSWhitePadInterface.getInstance().sendActionCommand(new JSONObject().put("action", "viewStateUpdate")
                .put("cmd", "{\"scale\":0,\"irregular\":1.33,\"page\":{\"currentPage\":2,\"totalPage\":2}}").toString());
        assertEquals(2, new JSONObject(student.msg("pub", "ShowPage").getString("data")).getJSONObject("filedata").getInt("currpage"));
        waitFor(() -> "0_2".equals(SharePadMgr.getInstance().currentPage()));
        assertEquals("2/2", ((TextView) screen.findViewById(R.id.page_tv_nums)).getText().toString().replace(" ", ""));

        // A pen stroke on the board reaches the student; the student's stroke is drawn here; the teacher clears the page.
        screen.findViewById(R.id.cb_draw_pen).performClick();
        View top = ((ViewGroup) screen.findViewById(R.id.paint_pad)).getChildAt(1);
        top.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        top.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 50, 40, 0));
        top.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 90, 60, 0));
        JSONObject stroke = student.msg("pub", SharePadMgr.STROKE);
        assertEquals("0_2", new JSONObject(stroke.getString("data")).getString("page"));
        student.send("{'op':'pub','name':'WBStroke','id':'s1','toID':'__all','save':true,"
                + "'data':'{\\'page\\':\\'0_2\\',\\'tool\\':\\'line\\',\\'points\\':[0,0,1,1]}'}");
        waitFor(() -> SharePadMgr.getInstance().getStrokes("0_2").size() == 2);
        student.send("{'op':'del','name':'WBStroke','id':'s1','toID':'__all'}");
        student.msg("del", SharePadMgr.STROKE);
        waitFor(() -> SharePadMgr.getInstance().getStrokes("0_2").size() == 1);
        screen.findViewById(R.id.cb_draw_del).performClick();
        assertEquals(stroke.getString("id"), student.msg("del", SharePadMgr.STROKE).getString("id"));
        assertEquals(0, SharePadMgr.getInstance().getStrokes("0_2").size());
    }

    @Test
    public void theDefaultCoursewareIsPreloadedBeforeThePageGetsIt() throws Exception {
        room.login("1005", "Stu", "2", null);
        JSWhitePadInterface.getInstance().onPageFinished("");
        waitFor(() -> url("preLoadingFile") != null);
        JSONObject cmd = new JSONObject(new JSONObject(url("preLoadingFile").replaceAll(".*'preLoadingFile',(.*)\\)$", "$1")).getString("cmd"));
        String base = cmd.getJSONObject("filedata").getString("baseurl");
        assertTrue(new File(base.substring("file://".length()), "index.html").exists());
        JSWhitePadInterface.getInstance().sendActionCommand("{\"action\":\"preloadingFished\"}");
        // The page, once ready, shows the default document from the unpacked courseware.
        waitFor(() -> url("JsSocket.pubMsg(\"ShowPage\"") != null);
        String show = url("JsSocket.pubMsg(\"ShowPage\"").replaceAll(".*JsSocket.pubMsg\\(\"ShowPage\",(.*)\\)$", "$1");
        assertEquals(base, new JSONObject(show).getJSONObject("filedata").getString("baseurl"));
    }

    /**
     * The room's messages wait for the page's document, even where a user comes in meanwhile, and reach the page in the
     * order they were sent, before and after the document is ready; a lost connection is told to the board's observers.
     */
    @Test
    public void theRoomsMessagesWaitForThePagesDocumentInOrderAndALostConnectionIsTold() throws Exception {
        room.login("1001", "Stu", "2", null);
        JSWhitePadInterface.getInstance().onPageFinished("");
        waitFor(() -> url("preLoadingFile") != null);
        Classroom.Script teacher = room.join("1001", "Tea", 0, "");
        final List<String> reached = new CopyOnWriteArrayList<>();
        YSNotificationCenter.NotificationCenterDelegate mark = (id, args) -> reached.add((String) args[2]);
        YSNotificationCenter.getInstance().addObserver(mark, 1004);
        try {
            teacher.send("{'op':'pub','name':'ClassBegin','id':'ClassBegin','toID':'__all','data':{},'save':true}");
            showPages(teacher, 1, 10);
            // Every message has reached the board's session, and the session is done with them.
            waitFor(() -> reached.stream().filter("ShowPage"::equals).count() == 10 && Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                    .anyMatch(frame -> frame.getClassName().startsWith(WBSession.class.getName()))));
        } finally {
            YSNotificationCenter.getInstance().removeObserver(mark);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(url("JsSocket.pubMsg("));
        JSWhitePadInterface.getInstance().sendActionCommand("{\"action\":\"preloadingFished\"}");
        waitFor(() -> shownPages().size() == 10);
        assertTrue(url("JsSocket.pubMsg(\"ClassBegin\"") != null);
        showPages(teacher, 11, 20);
        waitFor(() -> shownPages().size() == 20);
        List<Integer> sent = new ArrayList<>();
        for (int i = 1; i <= 20; i++) sent.add(i);
        assertEquals(sent, shownPages());

        final boolean[] lost = {false};
        NotificationCenter.NotificationCenterDelegate told = (id, args) -> lost[0] = true;
        NotificationCenter.getInstance().addObserver(told, WBSession.onConnectionLost);
        try {
            room.server.stop();
            waitFor(() -> lost[0]);
        } finally {
            NotificationCenter.getInstance().removeObserver(told);
            room.server = StandInServer.start(new File("stubs/rooms.json"), 80, 443);
        }
    }

    /** The teacher shows the board's pages from, from + 1, ... last, one message each, sent at once. */
    static void showPages(Classroom.Script teacher, int from, int last) throws Exception {
        StringBuilder lines = new StringBuilder();
        for (int i = from; i <= last; i++) {
            JSONObject page = Packager.pageSendData(WhiteBoradManager.getInstance().getDefaultFileDoc());
            page.getJSONObject("filedata").put("currpage", i).put("pagenum", 20);
            lines.append(lines.length() > 0 ? "\n" : "").append(new JSONObject().put("op", "pub").put("name", "ShowPage")
                    .put("id", "DocumentFilePage_ShowPage").put("toID", "__all").put("data", page.toString()));
        }
        teacher.send(lines.toString());
    }

    /** The pages the board page was shown, in order. */
    static List<Integer> shownPages() throws Exception {
        List<Integer> pages = new ArrayList<>();
        for (String url : PageWebView.urls) {
            if (url.contains("JsSocket.pubMsg(\"ShowPage\"")) {
                pages.add(new JSONObject(url.replaceAll(".*JsSocket.pubMsg\\(\"ShowPage\",(.*)\\)$", "$1"))
                        .getJSONObject("filedata").getInt("currpage"));
            }
        }
        return pages;
    }

    @Test
    public void classEndReachesTheStudentsPageAsADeletion() throws Exception {
        room.enter("1005", "Stu", "2", null);
        Classroom.Script teacher = room.join("1005", "Tea", 0, "");
        teacher.send("{'op':'pub','name':'ClassBegin','id':'ClassBegin','toID':'__all','data':{},'save':true}");
        waitFor(() -> url("JsSocket.pubMsg(\"ClassBegin\"") != null);
        teacher.send("{'op':'del','name':'ClassBegin','id':'ClassBegin','toID':'__all'}");
        // The page ends its class on the deletion, so its own page turns publish nothing after class.
        waitFor(() -> url("\"ClassBegin\"").startsWith("javascript:JsSocket.delMsg("));
    }
}
