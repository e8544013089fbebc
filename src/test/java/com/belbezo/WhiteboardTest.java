package com.belbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belbezo.bean.ShareDoc;
import com.belbezo.common.CallJSInterface;
import com.belbezo.common.JSWhitePadInterface;
import com.belbezo.entity.ToolsType;
import com.belbezo.fragment.WBFragment;
import com.belbezo.interfaces.IWBStateCallBack;
import com.belbezo.manage.NotificationCenter;
import com.belbezo.manage.ProLoadingDoc;
import com.belbezo.manage.SharePadMgr;
import com.belbezo.manage.WBSession;
import com.belbezo.manage.WhiteBoradConfig;
import com.belbezo.manage.WhiteBoradManager;
import com.belbezo.pdfview.PDFView;
import com.belbezo.tools.DocumentUtil;
import com.belbezo.tools.Packager;
import com.quavero.room.YSNotificationCenter;
import com.quavero.room.YSRoomInterface;
import com.quavero.room.YSRoomInterfaceImpl;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

/**
 * The whiteboard in a screen of its own, in a room of the stand-in server. The board page's part
 * is played by calls on JSWhitePadInterface; what the app tells the page is read from the web
 * view's loaded urls. A script on the room channel plays a second user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WhiteboardTest.PageWebView.class)
public class WhiteboardTest {

    /** Keeps every url the web view loads. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        static final List<String> urls = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            urls.add(url);
            super.loadUrl(url);
        }
    }

    private StandInServer server;
    private ActivityController<FragmentActivity> screen;
    private WBFragment board;
    private final List<String> states = new CopyOnWriteArrayList<>();
    private final List<Socket> scripts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        PageWebView.urls.clear();
        // A room joined by an earlier test is closed as its class screen would close it.
        WBSession.getInstance().onRelease();
        WBSession.getInstance().resetInstance();
        server = StandInServer.start(new File("stubs/rooms.json"), 0);
        screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        board = WhiteBoradConfig.getsInstance().CreateWhiteBorad(new IWBStateCallBack() {
            @Override
            public void onRoomDocChange() {
                states.add("docChange");
            }

            @Override
            public void onWhiteBoradZoom(boolean isZoom) {
            }

            @Override
            public void documentInfor(String stateJson) {
                states.add(stateJson);
            }

            @Override
            public void onDownloadProgress(int progress, int state) {
                states.add("progress " + state + " " + progress);
            }

            @Override
            public void hideDownload(boolean show) {
            }
        });
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, board).commitNow();
    }

    @After
    public void tearDown() throws Exception {
        screen.destroy();
        YSRoomInterface.getInstance().destroy();
        WhiteBoradManager.getInstance().resetInstance();
        WhiteBoradConfig.getsInstance().resetInstance();
        WBSession.getInstance().resetInstance();
        ProLoadingDoc.getInstance().resetInstance();
        SharePadMgr.getInstance().resetInstance();
        JSWhitePadInterface.getInstance().resetInstance();
        CallJSInterface.getInstance().resetInstance();
        NotificationCenter.getInstance().resetInstance();
        for (Socket s : scripts) {
            s.close();
        }
        server.stop();
    }

    /** Idles the main looper until the condition holds. */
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

    /** The last url loaded that contains the text, or null. */
    static String url(String text) {
        for (int i = PageWebView.urls.size() - 1; i >= 0; i--) {
            if (PageWebView.urls.get(i).contains(text)) {
                return PageWebView.urls.get(i);
            }
        }
        return null;
    }

    /** A document server that answers every GET with these bytes and notes the paths asked. */
    static HttpServer documents(final byte[] file, final List<String> asked) throws Exception {
        HttpServer docs = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        docs.createContext("/", x -> {
            asked.add(x.getRequestURI().getPath());
            x.sendResponseHeaders(200, file.length);
            x.getResponseBody().write(file);
            x.close();
        });
        docs.start();
        return docs;
    }

    /** Joins room 1001 as the program does (RoomClient.joinRoom), as a teacher. */
    private void join() throws Exception {
        WBSession.getInstance().addobservers(RuntimeEnvironment.getApplication());
        Map<String, Object> params = new HashMap<>();
        params.put("host", "127.0.0.1");
        params.put("port", server.port(0));
        params.put("userrole", 0);
        YSRoomInterface.getInstance().joinRoomEx("1001", "Tea", "", params);
        await(() -> YSRoomInterface.getInstance().getMySelf() != null);
    }

    /** The page loads, is given the default document, and says it has preloaded it. */
    private void pageReady() throws Exception {
        JSWhitePadInterface.getInstance().onPageFinished("");
        await(() -> url("preLoadingFile") != null);
        JSWhitePadInterface.getInstance().sendActionCommand("{\"action\":\"preloadingFished\"}");
        await(() -> url("updateWebAddressInfo") != null);
    }

    /** A second user on the room channel; its events are queued as they come. */
    private BlockingQueue<JSONObject> script(String nickname, int role) throws Exception {
        final Socket s = new Socket("127.0.0.1", server.port(0));
        scripts.add(s);
        send(s, "{\"op\":\"join\",\"serial\":\"1001\",\"nickname\":\"" + nickname + "\",\"role\":" + role + ",\"password\":\"\"}");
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

    static void send(Socket s, String line) throws Exception {
        s.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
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

    @Test
    public void thePageHandshakeReleasesTheRoomEventsAndTheServersAreTold() throws Exception {
        join();
        assertEquals(null, url("preLoadingFile"));
        pageReady();
        JSONObject servers = new JSONObject(url("updateWebAddressInfo").replaceAll(".*\\((.*)\\)$", "$1"));
        assertEquals("127.0.0.1", servers.getString("web_host"));
        assertEquals(server.port(0), servers.getInt("web_port"));
        assertTrue(url("JsSocket.pubMsg(\"ShowPage\"").contains("\"fileid\":0"));
        assertEquals(0, WhiteBoradManager.getInstance().getDocList().get(0).getFileid());
        assertEquals(3, WhiteBoradManager.getInstance().getDocList().size());
    }

    @Test
    public void aDocumentsPagesTurnForTheOthersAndStrokesGoBothWays() throws Exception {
        join();
        BlockingQueue<JSONObject> student = script("Stu", 2);
        pageReady();
        ShareDoc lesson = WhiteBoradManager.getInstance().getDocList().get(2);
        WhiteBoradConfig.getsInstance().localChangeDoc(lesson);
        await(() -> url("\"filename\":\"Lesson 1.pdf\"") != null);
        WhiteBoradConfig.getsInstance().nextOrPrePage(true);
        await(() -> url("slideOrStep") != null);
        assertTrue(url("slideOrStep").contains("localActionIncr\\\":1"));
        WhiteBoradConfig.getsInstance().skipToPageNum(3);
        await(() -> url("currpage\\\":3") != null);
        assertTrue(url("currpage\\\":3").contains("pagenum\\\":1"));

        // The page shows page 3 and tells the room and the screen.
        String page3 = Packager.pageSendData(lesson).put("filedata", Packager.pageSendData(lesson).getJSONObject("filedata").put("currpage", 3)).toString();
        JSWhitePadInterface.getInstance().pubMsg(new JSONObject().put("name", "ShowPage").put("id", "DocumentFilePage_ShowPage")
                .put("toID", "__all").put("data", page3).toString());
        JSWhitePadInterface.getInstance().sendActionCommand(new JSONObject().put("action", "viewStateUpdate")
                .put("cmd", "{\"page\":{\"currentPage\":3,\"totalPage\":3}}").toString());
        JSONObject shown = new JSONObject(next(student, "pub", "ShowPage").getJSONObject("msg").getString("data"));
        assertEquals(3, shown.getJSONObject("filedata").getInt("currpage"));
        assertEquals(3, WhiteBoradManager.getInstance().getCurrentFileDoc().getCurrentPage());
        assertTrue(states.contains("{\"page\":{\"currentPage\":3,\"totalPage\":3}}"));
        await(() -> "1_3".equals(SharePadMgr.getInstance().currentPage()));

        // A pen stroke on the board reaches the student; the student's stroke is drawn here.
        WhiteBoradConfig.getsInstance().setToolsType(ToolsType.pen);
        WhiteBoradConfig.getsInstance().setHideDraw(false);
        View top = ((ViewGroup) board.getView().findViewById(R.id.paint_pad)).getChildAt(1);
        top.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        top.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 50, 40, 0));
        top.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 90, 60, 0));
        JSONObject stroke = next(student, "pub", SharePadMgr.STROKE).getJSONObject("msg");
        JSONObject data = new JSONObject(stroke.getString("data"));
        assertEquals("1_3", data.getString("page"));
        assertEquals(8, data.getJSONArray("points").length());
        send(scripts.get(0), "{\"op\":\"pub\",\"name\":\"WBStroke\",\"id\":\"s1\",\"toID\":\"__all\",\"save\":true,"
                + "\"data\":\"{\\\"page\\\":\\\"1_3\\\",\\\"tool\\\":\\\"line\\\",\\\"points\\\":[0,0,1,1]}\"}");
        await(() -> SharePadMgr.getInstance().getStrokes("1_3").size() == 2);
        send(scripts.get(0), "{\"op\":\"del\",\"name\":\"WBStroke\",\"id\":\"s1\",\"toID\":\"__all\"}");
        await(() -> SharePadMgr.getInstance().getStrokes("1_3").size() == 1);
        WhiteBoradConfig.getsInstance().clearEvent();
        next(student, "del", SharePadMgr.STROKE);
        assertEquals(stroke.getString("id"), next(student, "del", SharePadMgr.STROKE).getJSONObject("msg").getString("id"));
        assertEquals(0, SharePadMgr.getInstance().getStrokes("1_3").size());
    }

    @Test
    public void aDocumentIsDeletedAndOneUploadedThroughTheWebApi() throws Exception {
        join();
        BlockingQueue<JSONObject> student = script("Stu", 2);
        pageReady();
        WhiteBoradConfig.getsInstance().delRoomFile("1001", 1, false);
        JSONObject deleted = new JSONObject(next(student, "pub", "DocumentChange").getJSONObject("msg").getString("data"));
        assertTrue(deleted.getBoolean("isDel"));
        assertEquals(1, deleted.getJSONObject("filedata").getLong("fileid"));
        await(() -> WhiteBoradManager.getInstance().getDocList().size() == 2);
        assertEquals(1, server.rooms.get("1001").documents().length());

        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        WhiteBoradConfig.getsInstance().uploadRoomFile("1001", photo.getPath(), 1);
        JSONObject added = new JSONObject(next(student, "pub", "DocumentChange").getJSONObject("msg").getString("data"));
        assertEquals(false, added.getBoolean("isDel"));
        assertEquals(photo.getName(), added.getJSONObject("filedata").getString("filename"));
        await(() -> WhiteBoradManager.getInstance().getDocList().size() == 3);
        assertEquals(2, server.rooms.get("1001").documents().length());
        assertTrue(states.contains("docChange"));
    }

    @Test
    public void aPdfPageIsFetchedShownZoomedAndPanned() throws Exception {
        final byte[] pdf = ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                + "2 0 obj<</Type/Pages/Kids[3 0 R 3 0 R 3 0 R]/Count 3/MediaBox[0 0 400 300]>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF").getBytes(StandardCharsets.ISO_8859_1);
        final List<String> asked = new ArrayList<>();
        HttpServer docs = documents(pdf, asked);
        // The room SDK reports the document server (event 1017).
        WBSession.getInstance().onWhiteBoardUrl(new ArrayList<String>(), "127.0.0.1", "", "127.0.0.1", docs.getAddress().getPort());
        final View root = board.getView();
        await(() -> root.getWidth() > 0);
        WhiteBoradConfig.getsInstance().setPaintSize(root.getWidth(), root.getWidth() * 3 / 4);
        ShareDoc lesson = new ShareDoc();
        lesson.setFileid(7);
        lesson.setPagenum(3);
        lesson.setCurrentPage(2);
        lesson.setCospdfpath("/docs/7/lesson.pdf");
        SharePadMgr.getInstance().showCourseSelectPage(Packager.getShowPageBean(lesson));
        await(() -> "7_2".equals(SharePadMgr.getInstance().mapKey));
        docs.stop(0);
        assertEquals("/docs/7/lesson-2.pdf", asked.get(0));
        assertFalse(DocumentUtil.isDisplayJS());

        final PDFView view = root.findViewById(R.id.pdfview);
        WhiteBoradConfig.getsInstance().loadPDF();
        await(() -> view.getPageCount() == 3);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(root.getWidth(), view.getLayoutParams().width);
        WhiteBoradConfig.getsInstance().enlargeOrNarrowWhiteboard(true);
        await(() -> view.getScaleX() == 1.5f);
        float start = view.getTranslationX();
        assertTrue(start > 0);
        board.responseOnTouchMove(-10 * start, 0);
        assertEquals(-start, view.getTranslationX(), 0.01f);
    }

    @Test
    public void theDefaultCoursewareIsPreloadedBeforeThePageGetsIt() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("index.html"));
        out.write("<p>page 1</p>".getBytes(StandardCharsets.UTF_8));
        out.close();
        List<String> asked = new ArrayList<>();
        HttpServer docs = documents(zip.toByteArray(), asked);
        // The room SDK on joining: the room's switches (courseware preload on), its servers, its files.
        WBSession.getInstance().addobservers(RuntimeEnvironment.getApplication());
        YSRoomInterfaceImpl.getInstance()._room_properties = new JSONObject().put("chairmancontrol", "00000000001");
        YSNotificationCenter.getInstance().postNotificationName(1017, new ArrayList<String>(), "127.0.0.1", "", "127.0.0.1", docs.getAddress().getPort());
        YSNotificationCenter.getInstance().postNotificationName(1003, new JSONArray("[{\"fileid\":5,\"filename\":\"Course\","
                + "\"filetype\":\"h5\",\"type\":1,\"fileprop\":2,\"preloadingzip\":\"/docs/5.zip\"}]"));
        YSNotificationCenter.getInstance().postNotificationName(1022);
        await(() -> states.contains("progress 2 100"));
        docs.stop(0);
        assertEquals("/docs/5.zip", asked.get(0));

        JSWhitePadInterface.getInstance().onPageFinished("");
        await(() -> url("preLoadingFile") != null);
        String base = new JSONObject(new JSONObject(url("preLoadingFile").replaceAll(".*'preLoadingFile',(.*)\\)$", "$1"))
                .getString("cmd")).getJSONObject("filedata").getString("baseurl");
        assertTrue(new File(base.substring("file://".length()), "index.html").exists());
        assertEquals(1, Collections.frequency(PageWebView.urls, url("preLoadingFile")));
    }
}
