package com.belbezo;

import static com.daldatia.ui.Classroom.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.belbezo.common.JSWhitePadInterface;
import com.belbezo.manage.SharePadMgr;
import com.daldatia.R;
import com.daldatia.ui.Classroom;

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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
    public void theTeacherOpensFilesAtOnceAndAChosenPdfComesFromTheDocumentServer() throws Exception {
        Activity screen = room.enter("1001", "Tea", "0", null);
        screen.findViewById(R.id.ab_file).performClick();
        ImageView shown = row("Whiteboard").findViewById(R.id.iv_action_type);
        assertEquals(R.mipmap.ys_eye_open, shadowOf(shown.getDrawable()).getCreatedFromResId());
        assertEquals(3, ((RecyclerView) Classroom.popup().findViewById(R.id.lv_file)).getAdapter().getItemCount());

        row("Lesson 1.pdf").findViewById(R.id.fl_action_type).performClick();
        waitFor(() -> "1_1".equals(SharePadMgr.getInstance().mapKey));
        assertArrayEquals(Files.readAllBytes(new File("stubs/upload/lesson1.pdf").toPath()),
                Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pdf/1_1.pdf").toPath()));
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
