/*
 * Drives the YSRoomInterface singleton, and YSPlayBackInterface in one test, against a
 * StandInServer loaded from stubs/rooms.json, while plain sockets speak line-delimited JSON to the
 * same server to play a second user. A dynamic proxy records every observer callback into the
 * shared calls list, and await idles the main looper and polls that list by prefix, so tests
 * assert on callbacks whenever they arrive. Script sockets are kept in scripts so tearDown can
 * close them after destroying the SDK and before stopping the server.
 */
package com.quavero.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yswebrtc.RendererCommon;
import com.yswebrtc.SurfaceViewRenderer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** The room SDK stand-in through YSRoomInterface, against the stand-in room server; a script plays the other user. */
@RunWith(RobolectricTestRunner.class)
public class YSRoomInterfaceTest {
    private StandInServer server;
    /**
     * Each entry is one callback: the method name at index 0, then its arguments, so an index such
     * as saved[9] is the argument position plus one. The list is never cleared during a test, so
     * await also matches callbacks that arrived before it was called.
     */
    private final List<Object[]> calls = new ArrayList<>();
    /**
     * The first socket opened is the teacher in every test that scripts one, which is why tests
     * reach it as scripts.get(0).
     */
    private final List<Socket> scripts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(new File("stubs/rooms.json"), 0);
        YSRoomInterface.getInstance().registerRoomObserver(observer(YSRoomInterfaceObserver.class));
    }

    @After
    public void tearDown() throws Exception {
        // YSRoomInterface is a process-wide singleton, so it is destroyed after each test; the
        // script sockets and the server are closed after it.
        YSRoomInterface.getInstance().destroy();
        for (Socket s : scripts) s.close();
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private <T> T observer(Class<T> type) {
        // The proxy implements only the given interface, and its handler records every method
        // invoked on it, including ones no test awaits.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            List<Object> call = new ArrayList<>();
            call.add(method.getName());
            // args is null for a method without parameters, and the record is then just the name.
            if (args != null) call.addAll(Arrays.asList(args));
            calls.add(call.toArray());
            // Returning null for a primitive boolean return would fail on unboxing, so boolean
            // methods answer false.
            return method.getReturnType() == boolean.class ? false : null;
        });
    }

    /** Idles the main looper until the observer got the call whose leading arguments are these. */
    private Object[] await(Object... start) throws InterruptedException {
        // Up to 3000 rounds with a 10 ms sleep each, so roughly 30 seconds plus idling time before
        // the test fails.
        for (int i = 0; i < 3000; i++) {
            // Callbacks posted to the main thread only run when Robolectric's main looper is
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
            for (Object[] call : calls) {
                // Compares the leading elements with List.equals, so await("onError", 0, "")
                // matches ["onError", 0, "", ...] but not ["onError", 3001, ""]; the oldest
                // matching record is returned, so repeated callbacks with the same prefix always
                // yield the first one.
                if (call.length >= start.length && Arrays.asList(call).subList(0, start.length).equals(Arrays.asList(start))) return call;
            }
            Thread.sleep(10);
        }
        // The failure message lists the names of all callbacks recorded so far.
        throw new AssertionError("no call " + Arrays.toString(start) + " in " + names());
    }

    private List<Object> names() {
        List<Object> names = new ArrayList<>();
        for (Object[] call : calls) names.add(call[0]);
        return names;
    }

    /**
     * userrole is an Object so tests can pass either Integer 2 or String "2", and playback passes
     * null for both password and role.
     */
    private Map<String, Object> params(String password, Object role) {
        Map<String, Object> params = new HashMap<>();
        params.put("host", "127.0.0.1");
        params.put("port", server.port(0));
        params.put("password", password);
        params.put("userrole", role);
        return params;
    }

    /**
     * Joins with role 2 and an empty password. Because calls is not cleared, this wait is only
     * meaningful for the first join of a test.
     */
    private RoomUser join(String serial) throws InterruptedException {
        YSRoomInterface.getInstance().joinRoomEx(serial, "Stu", null, params("", 2));
        await("onRoomJoined");
        return YSRoomInterface.getInstance().getMySelf();
    }

    /** A second user over the room channel, as a script would play it. */
    private BufferedReader script(String serial, String nickname, int role) throws Exception {
        Socket s = new Socket("127.0.0.1", server.port(0));
        // A 5-second read timeout makes next throw instead of hanging when an expected event never
        // comes.
        s.setSoTimeout(5000);
        scripts.add(s);
        send(s, "{\"op\":\"join\",\"serial\":\"" + serial + "\",\"nickname\":\"" + nickname + "\",\"role\":" + role + ",\"password\":\"\"}");
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        // Consumes lines up to the server's "joined" reply, so the returned reader is positioned
        // after it.
        next(in, "joined");
        return in;
    }

    private static void send(Socket s, String line) throws Exception {
        // Each message is one JSON object terminated by a newline.
        s.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject next(BufferedReader in, String ev) throws Exception {
        // Lines with another "ev" are read and dropped, not buffered, so an event skipped here
        // cannot be read by a later call.
        for (JSONObject o; ; ) if ((o = new JSONObject(in.readLine())).getString("ev").equals(ev)) return o;
    }

    private String teacherId() throws InterruptedException {
        // Index 1 is the RoomUser argument of the first onUserJoined recorded, which is the
        // teacher in the tests that call this.
        return ((RoomUser) await("onUserJoined")[1]).peerId;
    }

    @Test
    public void twoUsersSeeEachOtherAndALaterJoinerGetsTheSavedMessages() throws Exception {
        // The teacher joins first and publishes a saved ClassBegin and an unsaved UpdateTime
        // before the student arrives.
        BufferedReader teacher = script("1001", "Tea", 0);
        Socket t = scripts.get(0);
        send(t, "{\"op\":\"pub\",\"name\":\"ClassBegin\",\"id\":\"ClassBegin\",\"toID\":\"__all\",\"data\":\"{}\",\"save\":true}");
        send(t, "{\"op\":\"pub\",\"name\":\"UpdateTime\",\"id\":\"UpdateTime\",\"toID\":\"__all\",\"save\":false}");
        // The server echoes each pub back to its sender; reading both echoes ensures both messages
        // were handled before the student joins.
        next(teacher, "pub");
        next(teacher, "pub");

        RoomUser me = join("1001");
        // A successful join also reports onError with code 0 and an empty message.
        await("onError", 0, "");
        Object[] joined = await("onUserJoined");
        RoomUser tea = (RoomUser) joined[1];
        assertEquals("Tea", tea.nickName);
        assertEquals(RoomUser.ROLE_TYPE_TEACHER, tea.role);
        // The third record element is true here, where the teacher was already in the room before
        // this user joined.
        assertEquals(true, joined[2]);
        assertSame(tea, YSRoomInterface.getInstance().getUser(tea.peerId));
        assertEquals(2, YSRoomInterface.getInstance().getUsers().size());
        // Only the saved message is replayed to the later joiner: saved[5] is true, the last
        // argument carries fromID, and UpdateTime never reaches the observer.
        Object[] saved = await("onRemotePubMsg", "ClassBegin", "ClassBegin");
        assertEquals(true, saved[5]);
        assertEquals(tea.peerId, ((JSONObject) saved[9]).getString("fromID"));
        assertFalse(Arrays.deepToString(calls.toArray()).contains("UpdateTime"));
        assertEquals("1001", YSRoomInterface.getInstance().getRoomProperties().getString("serial"));
        // The teacher's socket receives userJoined for the student, with the nickname inside
        // props.
        JSONObject seen = next(teacher, "userJoined").getJSONObject("user");
        assertEquals(me.peerId, seen.getString("id"));
        assertEquals("Stu", seen.getJSONObject("props").getString("nickname"));
        YSRoomInterface.getInstance().getRoomUserNum(new int[]{RoomUser.ROLE_TYPE_STUDENT}, null);
        // Counting role 2 gives code 0 and a count of 1, the student alone.
        await("onGetRoomUserNumBack", 0, 1);
        YSRoomInterface.getInstance().getRoomUsers(new int[]{0, 2}, 1, 5, null, new HashMap<String, Object>());
        // Roles 0 and 2 match both users; starting at index 1 with at most 5 leaves only this
        // user, so the teacher comes first in that listing.
        assertEquals(Collections.singletonList(me), await("onGetRoomUsersBack", 0)[2]);

        YSRoomInterface.getInstance().leaveRoom();
        await("onRoomLeaved");
        assertEquals(me.peerId, next(teacher, "userLeft").getString("id"));
    }

    @Test
    public void aLostConnectionIsReported() throws Exception {
        join("1001");
        // Stopping the server under a connected client must raise onConnectionLost; tearDown then
        // stops it again.
        server.stop();
        await("onConnectionLost");
    }

    @Test
    public void aWrongOrMissingPasswordAndAnUnknownRoomAreRefused() throws Exception {
        // For room 1002, password "t1002" gives 3001, an empty password 4110, and the unknown room
        // 9999 gives 3002; "s1002" then joins with code 0.
        YSRoomInterface.getInstance().joinRoomEx("1002", "Stu", null, params("t1002", "2"));
        await("onError", 3001, "");
        YSRoomInterface.getInstance().joinRoomEx("1002", "Stu", null, params("", "2"));
        await("onError", 4110, "");
        YSRoomInterface.getInstance().joinRoomEx("9999", "Stu", null, params("", "2"));
        await("onError", 3002, "");
        // None of the three refusals may produce onRoomJoined.
        assertFalse(names().contains("onRoomJoined"));
        YSRoomInterface.getInstance().joinRoomEx("1002", "Stu", null, params("s1002", "2"));
        await("onError", 0, "");
    }

    @Test
    public void propertyChangesArriveAndAKickedUserLeaves() throws Exception {
        RoomUser me = join("1001");
        BufferedReader teacher = script("1001", "Tea", 0);
        String tea = teacherId();
        // The teacher sets publishstate 3 and giftnumber 2 on the student and tells everyone.
        send(scripts.get(0), "{\"op\":\"prop\",\"ids\":[\"" + me.peerId + "\"],\"tell\":\"__all\",\"props\":{\"publishstate\":3,\"giftnumber\":2}}");
        Object[] changed = await("onUserPropertyChanged");
        assertSame(me, changed[1]);
        assertEquals(2, ((Map<?, ?>) changed[2]).get("giftnumber"));
        // The fourth record element is the id of the user who made the change.
        assertEquals(tea, changed[3]);
        // publishstate 3 yields audio and video status 1 each and maps to PUBLISH_STATE_BOTH.
        await("onUserAudioStatus", me.peerId, 1);
        await("onUserVideoStatus", me.peerId, 1);
        assertEquals(RoomUser.PUBLISH_STATE_BOTH, me.getPublishState());

        YSRoomInterface.getInstance().changeUserProperty(me.peerId, "__all", "raisehand", true);
        // The first prop read is the teacher's own earlier change broadcast to everyone; the
        // second carries raisehand.
        next(teacher, "prop");
        JSONObject prop = next(teacher, "prop");
        assertTrue(prop.getJSONObject("props").getBoolean("raisehand"));
        // Map equality compares contents, so the singleton map matches whatever Map the SDK passes
        // with the same single entry.
        await("onUserPropertyChanged", me, Collections.singletonMap("raisehand", true));

        // Eviction with reason 1 produces onKickedout(1), then onRoomLeaved, and the teacher sees
        // userLeft.
        send(scripts.get(0), "{\"op\":\"evict\",\"id\":\"" + me.peerId + "\",\"reason\":1}");
        await("onKickedout", 1);
        await("onRoomLeaved");
        assertEquals(me.peerId, next(teacher, "userLeft").getString("id"));
    }

    @Test
    public void messagesGoToTheirRecipientsWithTheirExtraFields() throws Exception {
        RoomUser me = join("1001");
        BufferedReader teacher = script("1001", "Tea", 0);
        teacherId();
        // The ext entries travel with the message; the map is reused, so each later pubMsg sees
        // the earlier puts.
        Map<String, Object> ext = new HashMap<>();
        ext.put("type", "count");
        ext.put("actions", new JSONObject().put("A", 1));
        ext.put("data", "A");
        YSRoomInterface.getInstance().pubMsg("AnswerCommit", "a1", "__none", "{}", false, "a1", null, ext);
        ext.put("actions", new JSONObject().put("B", 1));
        // A second commit under the same id replaces the first instead of adding: the result
        // counts 1 answer with values {"B":1}.
        YSRoomInterface.getInstance().pubMsg("AnswerCommit", "a1", "__none", "{}", false, "a1", null, ext);
        ext.put("type", "getCount");
        YSRoomInterface.getInstance().pubMsg("AnswerGetResult", "a1", me.peerId, new JSONObject(), false, "a1", "", ext);
        // The reply to the sender's own id arrives as onRemotePubMsg with the result object as its
        // last argument.
        JSONObject result = (JSONObject) await("onRemotePubMsg", "a1", "AnswerGetResult")[9];
        assertEquals(1, result.getInt("answerCount"));
        assertEquals("{\"B\":1}", result.getJSONObject("values").toString());

        Map<String, Object> data = new HashMap<>();
        data.put("recordchat", true);
        // The data map is sent as the JSON string {"recordchat":true}, and the ext field source
        // appears at the top level of the message.
        YSRoomInterface.getInstance().pubMsg("Ask", "Ask", "__allSuperUsers", data, true, null, null, Collections.singletonMap("source", "quiz"));
        JSONObject msg = next(teacher, "pub").getJSONObject("msg");
        assertEquals("{\"recordchat\":true}", msg.getString("data"));
        assertEquals("quiz", msg.getString("source"));
        YSRoomInterface.getInstance().delMsg("Ask", "Ask", "__allExceptSender", null);
        assertEquals("Ask", next(teacher, "del").getJSONObject("msg").getString("id"));
        send(scripts.get(0), "{\"op\":\"pub\",\"name\":\"Hi\",\"id\":\"Hi\",\"toID\":\"" + me.peerId + "\",\"data\":\"\",\"save\":false,\"ext\":{\"data\":\"x\"}}");
        // The ext field data from the incoming message appears as the fifth record element.
        assertEquals("x", await("onRemotePubMsg", "Hi", "Hi")[4]);
        // Neither the Ask to super users nor its deletion to everyone except the sender comes back
        // to this user.
        assertFalse(Arrays.deepToString(calls.toArray()).contains("Ask"));

        Map<String, Object> props = new HashMap<>();
        props.put("msgtype", "text");
        YSRoomInterface.getInstance().sendMessage("hello", "__all", props);
        // A chat sent to __all is also delivered to the sender, with itself as the user argument.
        Object[] chat = await("onMessageReceived", me);
        assertEquals("hello", ((JSONObject) chat[2]).getString("msg"));
        assertEquals("text", next(teacher, "chat").getJSONObject("msg").getString("msgtype"));
    }

    @Test
    public void sharedMediaIsAnnouncedAndDrawn() throws Exception {
        join("1001");
        script("1001", "Tea", 0);
        String tea = teacherId();
        send(scripts.get(0), "{\"op\":\"media\",\"url\":\"/upload/song.mp3\",\"video\":false,\"toID\":\"__all\",\"attrs\":{\"filename\":\"Song.mp3\",\"fileid\":2}}");
        // The audio-only share announces state 1 with attributes whose duration is 180000 and
        // video false.
        Map<?, ?> attrs = (Map<?, ?>) await("onShareMediaState", tea, 1)[3];
        assertEquals(180000, attrs.get("duration"));
        assertEquals(false, attrs.get("video"));
        await("onUpdateAttributeStream", tea);
        SurfaceViewRenderer view = new SurfaceViewRenderer(RuntimeEnvironment.getApplication());
        // playMedia returns 0 and the first frame reaches the given view.
        assertEquals(0, YSRoomInterface.getInstance().playMedia(tea, view, RendererCommon.ScalingType.SCALE_ASPECT_FIT));
        await("onFirstVideoFrame", tea, 103);
        assertNotNull(view.getFrame());
        send(scripts.get(0), "{\"op\":\"mediaCtl\",\"pause\":true}");
        send(scripts.get(0), "{\"op\":\"mediaStop\"}");
        // Pausing does not end the share; stopping reports state 0.
        await("onShareMediaState", tea, 0);
        boolean paused = false;
        // The whole list is scanned because await would return the earlier
        // onUpdateAttributeStream, not the one raised by the pause.
        for (Object[] call : calls) paused |= call[0].equals("onUpdateAttributeStream") && call[3].equals(true);
        assertTrue(paused);
    }

    @Test
    public void playbackReplaysWhatTheServerRecorded() throws Exception {
        BufferedReader teacher = script("1001", "Tea", 0);
        // The teacher records a saved ShowPage before the playback starts.
        send(scripts.get(0), "{\"op\":\"pub\",\"name\":\"ShowPage\",\"id\":\"ShowPage\",\"toID\":\"__all\",\"data\":\"{}\",\"save\":true}");
        next(teacher, "pub");
        YSPlayBackInterface playback = YSPlayBackInterface.getInstance();
        playback.registerRoomObserver(observer(YSPlayBackInterfaceObserver.class));
        playback.joinPlayBackRoom("viewer", 2, "1001", params(null, null), null);
        Object[] duration = await("onPlayBackDuration");
        playback.pausePlayback();
        // Seeks to the difference of the two Long values reported by onPlayBackDuration.
        playback.seekPlayback((Long) duration[2] - (Long) duration[1]);
        // In playback the replayed message's flag at index 5 is false although it was saved live.
        assertEquals(false, await("onRemotePubMsg", "ShowPage", "ShowPage")[5]);
        assertEquals("Tea", ((RoomUser) await("onUserJoined")[1]).nickName);
        playback.resumePlayBack();
        // Advances simulated looper time in 500 ms steps, up to 10 seconds, until playback reports
        // its end.
        for (int i = 0; i < 20 && !names().contains("onPlayBackEnd"); i++) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(names().contains("onPlayBackEnd"));
        // tearDown only destroys YSRoomInterface, so playback is destroyed here.
        playback.destroy();
    }
}
