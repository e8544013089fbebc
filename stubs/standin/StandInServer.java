// Stand-in for the servers behind the app (not available here): one program that serves, on every
// port it is given, both the room server (JSON lines, for the room SDK stand-in) and the web API
// (/ClientAPI/...). Rooms come from stubs/rooms.json (or -Dstandin.rooms=file).
//   mvn -B -q compile exec:java@servers                    ports 80 and 443 (as the app calls them)
//   mvn -B -q compile exec:java@servers -Dstandin.ports="8080 8443"
// Tests start it in-process: StandInServer.start(new File("stubs/rooms.json"), 0) takes a free port.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ROOM CHANNEL. A client opens TCP, speaks first, and then both sides send one JSON object a line
 * (UTF-8). Requests ("op"), with what they cause:
 * <pre>
 *   join      {serial, nickname, role, password, props} → joined{me, room, users, msgs, files, media?, shares, now} to the
 *             joiner, userJoined{user} to the others; or error{code}: 3002 no such room, 4111 bad role,
 *             4110 password needed, 3001 wrong password (then the server closes)
 *   leave     {}                                  → left (then the server closes); userLeft{id} to the others
 *   prop      {ids:[..] | roles:[..], tell, props} → prop{id, props, from} to tell, for each user changed
 *   pub       {name, id, toID, data, save, associatedMsgID, associatedUserID, ext} → pub{msg} to toID
 *   del       {name, id, toID, data}              → del{msg} to toID, also for saved messages tied to it
 *   chat      {msg, toID, props}                  → chat{from, msg: props + {msg}, ts} to toID (and the sender, for one user)
 *   evict     {id, reason}                        → kicked{reason} to that user, who then leaves
 *   users     {roles, offset, limit, nick}        → users{users}      num {roles} → num{num}
 *   media     {url, video, toID, attrs}           → media{from, state:1, attrs}, mediaAttr{from, pos, pause, attrs} to toID
 *   mediaCtl  {pos} or {pause}                    → mediaAttr to toID;     mediaStop {} → media{state:0} to toID
 *   share     {type: "screen"|"file", state: 1|0} → share{from, type, state} to the others; the shares that are on
 *             go to later joiners (joined.shares) and stop (state 0) when their sharer leaves
 *   playback  {serial}                            → record{room, start, end, events:[{ts, ev, ...}]}
 * </pre>
 * A user is {id, props}; a message is the fields of ext plus {id, name, toID, fromID, data (text or
 * absent; an empty data takes ext.data), ts, associatedMsgID, associatedUserID, currServerTs}.
 * toID/tell: "__all" (the sender too), "__allExceptSender", "__none", "__allSuperUsers" (roles 0
 * and 1) or a peer id. Saved messages go to later joiners; what reaches everyone is recorded for
 * playback. Times are epoch seconds, media positions milliseconds. AnswerCommit (ext.type "count")
 * keeps each user's last answer; AnswerGetResult (ext.type "getCount") comes back with answerCount
 * and values{option: count}. A "sort" (ext.type, e.g. TestSortCommit) edits the queue "sort" of its
 * associated saved message by ext.actions (modify 0 adds, 1 removes) and resends it to the teachers. A second user by hand: nc 127.0.0.1 443, then
 * {"op":"join","serial":"1001","nickname":"Tea","role":0,"password":""}
 * <p>
 * WEB API. POST /ClientAPI/name with an urlencoded or multipart form answers JSON. An endpoint is one
 * line in the static block, API.put("/ClientAPI/name", StandInServer::name), and a handler
 * {@code JSONObject name(StandInServer server, Form form)}; it runs holding the server's lock, and
 * server.rooms holds the room state (data from the file, users, saved messages, answers).
 */
public class StandInServer {
    public interface Endpoint {
        JSONObject handle(StandInServer server, Form form) throws Exception;
    }

    public static final Map<String, Endpoint> API = new HashMap<>();

    static {
        API.put("/ClientAPI/checkroomtype", StandInServer::checkRoomType);
        API.put("/ClientAPI/getupdateinfo", Release::getUpdateInfo);
        API.put("/ClientAPI/simplifyAnswer", StandInServer::simplifyAnswer);
        API.put("/ClientAPI/roomstart", StandInServer::roomStart);
        API.put("/ClientAPI/roomover", StandInServer::roomOver);
        API.put("/ClientAPI/delroomfile", StandInServer::delRoomFile);
        API.put("/ClientAPI/uploaddocument", StandInServer::uploadDocument);
        API.put("/ClientAPI/addcoursewareinfo", StandInServer::addCoursewareInfo);
        API.put("/translate", Translation::translate);
        API.put("/ClientAPI/sendflowers", LiveClass::sendFlowers);
        API.put("/ClientAPI/signin", LiveClass::signIn);
        API.put("/ClientAPI/sendgift", Gifts::sendGift);
    }

    public final Map<String, Room> rooms = new LinkedHashMap<>();
    private final List<ServerSocket> listeners = new ArrayList<>();
    private final List<Peer> peers = new ArrayList<>();
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        return t;
    });
    private HttpServer http;

    /** A room: its record from the data file and what happens in it. */
    public static class Room {
        public final JSONObject data;
        public final Map<String, Peer> users = new LinkedHashMap<>();
        public final Map<String, JSONObject> msgs = new LinkedHashMap<>();
        /** answer id → user id → {userid, data, ts, actions} */
        public final Map<String, Map<String, JSONObject>> answers = new LinkedHashMap<>();
        public final JSONArray record = new JSONArray();
        public JSONObject media;
        /** type + sharer id → the share event of a screen or file share that is on */
        public final Map<String, JSONObject> shares = new LinkedHashMap<>();
        /** teacher id → flowers received; roll call id → {user id: nickname} signed in (LiveClass) */
        public final JSONObject flowers = new JSONObject(), signIns = new JSONObject();

        Room(JSONObject data) {
            this.data = data;
        }

        /** What clients see of the room: everything but passwords and documents. */
        public JSONObject props() throws JSONException {
            JSONObject props = new JSONObject(data.toString());
            props.remove("passwords");
            props.remove("documents");
            return props;
        }

        public JSONArray documents() throws JSONException {
            if (!data.has("documents")) data.put("documents", new JSONArray());
            return data.getJSONArray("documents");
        }
    }

    /** One room-channel connection, and the user it joined as. */
    public static class Peer {
        public String id;
        public int role;
        public JSONObject props = new JSONObject();
        Room room;
        private final Socket socket;

        Peer(Socket socket) {
            this.socket = socket;
        }

        void send(JSONObject ev) {
            try {
                synchronized (socket) {
                    socket.getOutputStream().write((ev + "\n").getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        JSONObject json() throws JSONException {
            return ev(null, "id", id, "props", props);
        }
    }

    public static class Upload {
        public final String filename;
        public final byte[] bytes;

        Upload(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** The fields (query and body) and the uploaded files of a request. */
    public static class Form {
        public final Map<String, String> fields = new HashMap<>();
        public final Map<String, Upload> files = new HashMap<>();

        Form(HttpExchange x) throws IOException {
            parse(x.getRequestURI().getRawQuery());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(x.getRequestBody(), body);
            String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.startsWith("application/json")) {
                json(body.toString("UTF-8"));
                return;
            }
            if (!type.startsWith("multipart/") || !boundary.find()) {
                parse(body.toString("UTF-8"));
                return;
            }
            String all = new String(body.toByteArray(), StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + Pattern.quote(boundary.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h);
                byte[] content = part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (!name.find()) continue;
                if (file.find()) files.put(name.group(1), new Upload(file.group(1), content));
                else fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }

        private void parse(String text) throws IOException {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        /** A JSON body: its top-level values as fields. */
        private void json(String text) throws IOException {
            try {
                JSONObject o = new JSONObject(text);
                for (String key : keys(o)) fields.put(key, o.optString(key));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }

        public String get(String name) {
            return fields.get(name);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) args = System.getProperty("standin.ports", "80 443").trim().split("\\s+");
        int[] ports = Arrays.stream(args).mapToInt(Integer::parseInt).toArray();
        StandInServer server = start(new File(System.getProperty("standin.rooms", "stubs/rooms.json")), ports);
        System.out.println("Stand-in servers (room channel and web API) on 127.0.0.1, ports " + Arrays.toString(ports) + ". Ctrl+C stops them.");
        synchronized (server) {
            server.wait();
        }
    }

    /** Starts on each port (0 = a free one), both protocols on each. */
    public static StandInServer start(File roomsFile, int... ports) throws Exception {
        StandInServer server = new StandInServer();
        JSONArray rooms = new JSONArray(new String(Files.readAllBytes(roomsFile.toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < rooms.length(); i++) {
            server.rooms.put(rooms.getJSONObject(i).getString("serial"), new Room(rooms.getJSONObject(i)));
        }
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.http.createContext("/", server::web);
        server.http.createContext("/download/", Release::download);
        server.http.createContext("/api/2/apps/", Release::crash);
        server.http.createContext("/upload/", x -> Documents.serve(x, new File(roomsFile.getAbsoluteFile().getParentFile(), "upload")));
        server.http.setExecutor(server.threads);
        server.http.start();
        for (int port : ports) {
            final ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            server.listeners.add(listener);
            server.threads.execute(() -> server.accept(listener));
        }
        return server;
    }

    /** The port of the i-th listener. */
    public int port(int i) {
        return listeners.get(i).getLocalPort();
    }

    public void stop() {
        for (ServerSocket listener : listeners) close(listener);
        synchronized (this) {
            for (Peer p : new ArrayList<>(peers)) p.close();
        }
        http.stop(0);
        threads.shutdownNow();
    }

    private static void close(Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            out.flush();
        }
    }

    private void accept(ServerSocket listener) {
        while (!listener.isClosed()) {
            try {
                final Socket s = listener.accept();
                threads.execute(() -> connection(s));
            } catch (IOException ignored) {
            }
        }
    }

    /** A room client starts with '{'; anything else is HTTP and goes on to the web server. */
    private void connection(Socket s) {
        try {
            PushbackInputStream in = new PushbackInputStream(s.getInputStream());
            int first = in.read();
            if (first < 0) return;
            in.unread(first);
            if (first == '{') {
                room(s, in);
                return;
            }
            final Socket web = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort());
            threads.execute(() -> {
                try {
                    copy(web.getInputStream(), s.getOutputStream());
                } catch (IOException ignored) {
                }
                close(s);
                close(web);
            });
            copy(in, web.getOutputStream());
            close(web);
        } catch (IOException ignored) {
        }
    }

    private void room(Socket s, InputStream in) throws IOException {
        Peer p = new Peer(s);
        synchronized (this) {
            peers.add(p);
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                try {
                    handle(p, new JSONObject(line));
                } catch (JSONException e) {
                    System.err.println("room channel: " + e.getMessage() + ": " + line);
                }
            }
        } finally {
            synchronized (this) {
                try {
                    leave(p);
                } catch (JSONException ignored) {
                }
                peers.remove(p);
            }
            p.close();
        }
    }

    static JSONObject ev(String name, Object... pairs) throws JSONException {
        JSONObject o = name == null ? new JSONObject() : new JSONObject().put("ev", name);
        for (int i = 0; i < pairs.length; i += 2) o.put((String) pairs[i], pairs[i + 1]);
        return o;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JSONObject copyOf(JSONObject o, String key) throws JSONException {
        JSONObject v = o.optJSONObject(key);
        return v == null ? new JSONObject() : new JSONObject(v.toString());
    }

    private synchronized void handle(Peer p, JSONObject q) throws JSONException {
        String op = q.optString("op");
        if (op.equals("join")) {
            join(p, q);
            return;
        }
        if (op.equals("playback")) {
            Room r = rooms.get(q.optString("serial"));
            int n = r == null ? 0 : r.record.length();
            p.send(r == null ? ev("error", "code", 3002) : ev("record", "room", r.props(), "events", r.record,
                    "start", n == 0 ? now() : r.record.getJSONObject(0).getLong("ts"), "end", n == 0 ? now() : r.record.getJSONObject(n - 1).getLong("ts")));
            return;
        }
        Room r = p.room;
        if (r == null) return;
        switch (op) {
            case "leave":
                p.send(ev("left"));
                leave(p);
                p.close();
                break;
            case "prop":
                prop(r, p, q);
                break;
            case "pub":
                pub(r, p, q);
                break;
            case "del":
                del(r, p, ev(null, "id", q.optString("id"), "name", q.optString("name"), "toID", q.optString("toID"),
                        "fromID", p.id, "ts", now(), "data", q.opt("data")));
                break;
            case "chat":
                JSONObject chat = ev("chat", "from", p.id, "msg", copyOf(q, "props").put("msg", q.optString("msg")), "ts", now());
                deliver(r, p, q.optString("toID"), chat);
                // A private message comes back to its sender too, whose chat shows what was said.
                if (r.users.containsKey(q.optString("toID")) && !q.optString("toID").equals(p.id)) p.send(chat);
                break;
            case "evict":
                Peer target = r.users.get(q.optString("id"));
                if (target == null) break;
                target.send(ev("kicked", "reason", q.optInt("reason")));
                leave(target);
                target.close();
                break;
            case "users":
                List<Peer> found = find(r, q.optJSONArray("roles"), q.optString("nick"));
                JSONArray users = new JSONArray();
                int offset = Math.max(0, q.optInt("offset")), limit = q.optInt("limit", found.size());
                for (Peer u : found.subList(Math.min(offset, found.size()), Math.min(found.size(), offset + limit))) users.put(u.json());
                p.send(ev("users", "users", users));
                break;
            case "num":
                p.send(ev("num", "num", find(r, q.optJSONArray("roles"), null).size()));
                break;
            case "media":
                media(r, p, q);
                break;
            case "mediaCtl":
                if (r.media == null || !r.media.getString("from").equals(p.id)) break;
                long pos = q.has("pos") ? q.getLong("pos") : position(r.media);
                boolean pause = q.has("pause") ? q.getBoolean("pause") : r.media.getBoolean("pause");
                r.media.put("pos", pos).put("at", System.currentTimeMillis()).put("pause", pause);
                r.media.getJSONObject("attrs").put("pause", pause);
                deliver(r, p, r.media.getString("toID"), mediaEv("mediaAttr", r.media, 1));
                break;
            case "mediaStop":
                if (r.media != null && r.media.getString("from").equals(p.id)) stopMedia(r);
                break;
            case "share":
                share(r, p, q.optString("type"), q.optInt("state"));
                break;
        }
    }

    private void join(Peer p, JSONObject q) throws JSONException {
        Room r = rooms.get(q.optString("serial"));
        int role = q.optInt("role", 2);
        String password = r == null ? "" : copyOf(r.data, "passwords").optString(String.valueOf(role)), given = q.optString("password");
        int code = r == null ? 3002 : !Arrays.asList(0, 1, 2, 4).contains(role) ? 4111
                : r.data.optInt("needpwd") == 1 && !password.isEmpty() && !password.equals(given) ? (given.isEmpty() ? 4110 : 3001) : 0;
        if (code != 0) {
            p.send(ev("error", "code", code));
            p.close();
            return;
        }
        p.id = UUID.randomUUID().toString().replace("-", "");
        p.role = role;
        p.props = copyOf(q, "props").put("nickname", q.optString("nickname")).put("role", role);
        p.props.put("publishstate", p.props.optInt("publishstate"));
        JSONArray users = new JSONArray(), msgs = new JSONArray();
        for (Peer u : r.users.values()) users.put(u.json());
        for (JSONObject m : r.msgs.values()) msgs.put(m.put("currServerTs", now()));
        JSONObject joined = ev("joined", "me", p.json(), "room", r.props(), "users", users, "msgs", msgs, "files", r.documents(),
                "shares", new JSONArray(r.shares.values()), "now", now());
        deliver(r, null, "__all", ev("userJoined", "user", p.json()));
        p.room = r;
        r.users.put(p.id, p);
        if (r.media != null && recipients(r, null, r.media.getString("toID")).contains(p)) joined.put("media", mediaEv("media", r.media, 1));
        p.send(joined);
    }

    private void leave(Peer p) throws JSONException {
        Room r = p.room;
        if (r == null) return;
        p.room = null;
        r.users.remove(p.id);
        if (r.media != null && r.media.getString("from").equals(p.id)) stopMedia(r);
        for (JSONObject s : new ArrayList<>(r.shares.values())) {
            if (s.getString("from").equals(p.id)) share(r, p, s.getString("type"), 0);
        }
        deliver(r, null, "__all", ev("userLeft", "id", p.id));
        for (JSONObject m : new ArrayList<>(r.msgs.values())) {
            if (p.id.equals(m.optString("associatedUserID")) && r.msgs.containsKey(m.getString("id"))) del(r, null, deletion(m));
        }
    }

    private void prop(Room r, Peer p, JSONObject q) throws JSONException {
        JSONObject props = copyOf(q, "props");
        JSONArray ids = q.optJSONArray("ids"), roles = q.optJSONArray("roles");
        for (Peer u : new ArrayList<>(r.users.values())) {
            if (ids != null ? !has(ids, u.id) : roles == null || !has(roles, u.role)) continue;
            for (String key : keys(props)) {
                if (props.isNull(key)) u.props.remove(key);
                else u.props.put(key, props.get(key));
            }
            deliver(r, p, q.optString("tell"), ev("prop", "id", u.id, "props", props, "from", p.id));
        }
    }

    private static List<String> keys(JSONObject o) {
        List<String> keys = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) keys.add(it.next());
        return keys;
    }

    private void pub(Room r, Peer p, JSONObject q) throws JSONException {
        JSONObject ext = copyOf(q, "ext"), m = copyOf(q, "ext");
        Object data = q.isNull("data") ? null : q.opt("data");
        if ((data == null || "".equals(data)) && ext.has("data")) data = ext.get("data");
        String id = q.optString("id"), assoc = q.optString("associatedMsgID");
        m.put("id", id).put("name", q.optString("name")).put("toID", q.optString("toID")).put("fromID", p.id).put("ts", now())
                .put("associatedMsgID", q.opt("associatedMsgID")).put("associatedUserID", q.opt("associatedUserID"))
                .put("data", data == null ? null : data.toString()).put("currServerTs", now());
        Map<String, JSONObject> answer = r.answers.get(assoc);
        if (ext.optString("type").equals("count")) {
            if (answer == null) r.answers.put(assoc, answer = new LinkedHashMap<>());
            answer.remove(p.id);
            answer.put(p.id, ev(null, "userid", p.id, "data", ext.optString("data"), "ts", now(), "actions", copyOf(ext, "actions")));
        } else if (ext.optString("type").equals("getCount")) {
            JSONObject values = new JSONObject();
            for (JSONObject row : answer == null ? new ArrayList<JSONObject>() : answer.values()) {
                JSONObject actions = row.getJSONObject("actions");
                for (String option : keys(actions)) values.put(option, values.optInt(option) + actions.optInt(option));
            }
            m.put("answerCount", answer == null ? 0 : answer.size()).put("values", values);
        } else if (ext.optString("type").equals("sort") && r.msgs.containsKey(assoc)) {
            // A queue in the associated saved message (raised hands): modify 0 adds the actions' entries, 1 removes them.
            JSONObject target = r.msgs.get(assoc), queue = copyOf(target, "sort"), actions = copyOf(ext, "actions");
            for (String key : keys(actions)) {
                if (ext.optInt("modify") == 0) queue.put(key, actions.get(key));
                else queue.remove(key);
            }
            deliver(r, p, "__allSuperUsers", ev("pub", "msg", target.put("sort", queue)));
        }
        if (q.optBoolean("save")) {
            r.msgs.remove(id);
            r.msgs.put(id, m);
        }
        deliver(r, p, q.optString("toID"), ev("pub", "msg", m));
    }

    /** Deletes a message (saved or not) for its recipients, then the saved messages tied to it. */
    private void del(Room r, Peer p, JSONObject d) throws JSONException {
        r.msgs.remove(d.getString("id"));
        deliver(r, p, d.getString("toID"), ev("del", "msg", d));
        for (JSONObject m : new ArrayList<>(r.msgs.values())) {
            if (d.getString("id").equals(m.optString("associatedMsgID")) && r.msgs.containsKey(m.getString("id"))) del(r, p, deletion(m));
        }
    }

    private static JSONObject deletion(JSONObject m) throws JSONException {
        return ev(null, "id", m.getString("id"), "name", m.optString("name"), "toID", m.optString("toID"),
                "fromID", m.optString("fromID"), "ts", now(), "data", m.opt("data"));
    }

    private void media(Room r, Peer p, JSONObject q) throws JSONException {
        if (r.media != null) stopMedia(r);
        JSONObject attrs = copyOf(q, "attrs"), doc = null;
        JSONArray docs = r.documents();
        for (int i = 0; i < docs.length(); i++) {
            if (docs.getJSONObject(i).optString("fileid").equals(attrs.optString("fileid"))) doc = docs.getJSONObject(i);
        }
        attrs.put("video", q.optBoolean("video")).put("audio", true).put("pause", false).put("duration", doc == null ? 0 : doc.optInt("duration"));
        r.media = ev(null, "from", p.id, "toID", q.optString("toID"), "url", q.optString("url"), "attrs", attrs,
                "pos", 0, "at", System.currentTimeMillis(), "pause", false);
        deliver(r, p, q.optString("toID"), mediaEv("media", r.media, 1));
        deliver(r, p, q.optString("toID"), mediaEv("mediaAttr", r.media, 1));
    }

    /** p's screen or file share starts (1) or stops (0) for the others; one that is on is kept for later joiners. */
    private void share(Room r, Peer p, String type, int state) throws JSONException {
        JSONObject share = ev("share", "from", p.id, "type", type, "state", state);
        if (state == 1) r.shares.put(type + p.id, share);
        else if (r.shares.remove(type + p.id) == null) return;
        deliver(r, p, "__allExceptSender", share);
    }

    private void stopMedia(Room r) throws JSONException {
        JSONObject media = r.media;
        r.media = null;
        deliver(r, null, media.getString("toID"), mediaEv("media", media, 0));
    }

    private static long position(JSONObject media) throws JSONException {
        return media.getLong("pos") + (media.getBoolean("pause") ? 0 : System.currentTimeMillis() - media.getLong("at"));
    }

    private static JSONObject mediaEv(String name, JSONObject media, int state) throws JSONException {
        return ev(name, "from", media.getString("from"), "state", state, "attrs", media.getJSONObject("attrs"),
                "pos", position(media), "pause", media.getBoolean("pause"));
    }

    private static List<Peer> find(Room r, JSONArray roles, String nick) {
        List<Peer> found = new ArrayList<>();
        for (Peer u : r.users.values()) {
            if (roles != null && roles.length() > 0 && !has(roles, u.role)) continue;
            if (nick != null && !nick.isEmpty() && !u.props.optString("nickname").contains(nick)) continue;
            found.add(u);
        }
        return found;
    }

    private static boolean has(JSONArray list, Object value) {
        for (int i = 0; i < list.length(); i++) {
            if (String.valueOf(list.opt(i)).equals(String.valueOf(value))) return true;
        }
        return false;
    }

    private static List<Peer> recipients(Room r, Peer from, String to) {
        List<Peer> list = new ArrayList<>();
        for (Peer u : r.users.values()) {
            if (to == null || to.isEmpty() || to.equals("__all") || to.equals("__allExceptSender") && u != from
                    || to.equals("__allSuperUsers") && (u.role == 0 || u.role == 1) || u.id.equals(to)) list.add(u);
        }
        return list;
    }

    /** Sends ev to the recipients of to; what reaches everyone is kept for playback. */
    private void deliver(Room r, Peer from, String to, JSONObject ev) throws JSONException {
        for (Peer u : recipients(r, from, to)) u.send(ev);
        if (to == null || to.isEmpty() || to.equals("__all") || to.equals("__allExceptSender")) {
            r.record.put(new JSONObject(ev.toString()).put("ts", now()));
        }
    }

    private void web(HttpExchange x) throws IOException {
        Endpoint endpoint = API.get(x.getRequestURI().getPath());
        int status = 200;
        String answer;
        try {
            Form form = new Form(x);
            if (endpoint == null) {
                status = 404;
                answer = "{\"result\":-1}";
            } else {
                synchronized (this) {
                    answer = endpoint.handle(this, form).toString();
                }
            }
        } catch (Exception e) {
            status = 500;
            answer = "{\"result\":-1}";
            e.printStackTrace();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(status, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    /** serial → result 0 and data{roomtype, needpwd}, or result 4007 for no such room. */
    static JSONObject checkRoomType(StandInServer server, Form form) throws JSONException {
        Room r = server.rooms.get(form.get("serial"));
        return r == null ? ev(null, "result", 4007)
                : ev(null, "result", 0, "data", ev(null, "roomtype", r.data.optInt("roomtype"), "needpwd", r.data.optInt("needpwd")));
    }

    /** serial, id (the answer), page, pageNum → the users' last answers {userid, data, ts}, page and count. */
    static JSONObject simplifyAnswer(StandInServer server, Form form) throws JSONException {
        Room r = server.rooms.get(form.get("serial"));
        Map<String, JSONObject> answer = r == null ? null : r.answers.get(form.get("id"));
        List<JSONObject> rows = answer == null ? new ArrayList<JSONObject>() : new ArrayList<>(answer.values());
        int page = form.get("page") == null ? 0 : Integer.parseInt(form.get("page"));
        int size = form.get("pageNum") == null ? rows.size() : Integer.parseInt(form.get("pageNum"));
        JSONArray data = new JSONArray();
        for (int i = page * size; i < Math.min(rows.size(), (page + 1) * size); i++) {
            JSONObject row = rows.get(i);
            data.put(ev(null, "userid", row.get("userid"), "data", row.get("data"), "ts", row.get("ts")));
        }
        return ev(null, "result", r == null ? 4007 : 0, "data", data, "page", page, "count", rows.size());
    }

    /** serial, userid → the room's class has begun now (classstart, by whom); result 0, or 4007 for no such room. */
    static JSONObject roomStart(StandInServer server, Form form) throws JSONException {
        Room r = server.rooms.get(form.get("serial"));
        if (r == null) return ev(null, "result", 4007);
        r.data.put("classstart", now()).put("classstartby", form.get("userid")).remove("classover");
        return ev(null, "result", 0);
    }

    /** serial, act 3 → the room's class is over now (classover); result 0, or 4007 for no such room. */
    static JSONObject roomOver(StandInServer server, Form form) throws JSONException {
        Room r = server.rooms.get(form.get("serial"));
        if (r == null) return ev(null, "result", 4007);
        if ("3".equals(form.get("act"))) r.data.put("classover", now());
        return ev(null, "result", 0);
    }

    /** serial, fileid → the document leaves the room's list. */
    static JSONObject delRoomFile(StandInServer server, Form form) throws JSONException {
        Room r = server.rooms.get(form.get("serial"));
        if (r == null) return ev(null, "result", 4007);
        JSONArray docs = r.documents();
        for (int i = docs.length() - 1; i >= 0; i--) {
            if (docs.getJSONObject(i).optString("fileid").equals(form.get("fileid"))) docs.remove(i);
        }
        return ev(null, "result", 0);
    }

    /**
     * filedata, serial, flag (1 a document of the room, 0 a chat picture), userid, nickname → result 0
     * and the stored file {fileid, filename, filetype, pagenum, swfpath, downloadpath, size, status,
     * fileprop}; a document joins the room's documents.
     */
    static JSONObject uploadDocument(StandInServer server, Form form) throws JSONException {
        Room r = server.rooms.get(form.get("serial"));
        Upload file = form.files.get("filedata");
        if (r == null || file == null) return ev(null, "result", r == null ? 4007 : -1);
        JSONArray docs = r.documents();
        long fileid = 1;
        for (int i = 0; i < docs.length(); i++) fileid = Math.max(fileid, docs.getJSONObject(i).optLong("fileid") + 1);
        String type = file.filename.substring(file.filename.lastIndexOf('.') + 1).toLowerCase();
        String path = "/upload/" + fileid + "." + type;
        JSONObject doc = ev(null, "fileid", fileid, "filename", file.filename, "filetype", type, "pagenum", 1, "swfpath", path,
                "downloadpath", path, "size", file.bytes.length, "status", 1, "fileprop", 0, "filecategory", 0, "type", 0, "isMedia", 0);
        if ("1".equals(form.get("flag"))) docs.put(doc);
        return new JSONObject(doc.toString()).put("result", 0);
    }

    /** A document that failed to open: serial, userid, ts, detail (Base64) → result 0; the report is logged. */
    static JSONObject addCoursewareInfo(StandInServer server, Form form) throws JSONException {
        System.out.println("courseware failure in room " + form.get("serial") + " from " + form.get("userid") + " at " + form.get("ts")
                + ": " + new String(java.util.Base64.getMimeDecoder().decode(String.valueOf(form.get("detail"))), StandardCharsets.UTF_8));
        return ev(null, "result", 0);
    }
}
