// Stand-in for the web server's update and crash-report services (served by StandInServer):
// /ClientAPI/getupdateinfo tells an older app of the newest release, /download/YScloudHD.apk serves
// its package, and /api/2/apps/{app id}/crashes/ takes the crash reports that HockeySDK sends. The
// release is the properties standin.version (default 1.0.0, the app's own), standin.force and
// standin.apk (the package file).
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Release {
    public static String version = System.getProperty("standin.version", "1.0.0");
    public static boolean force = Boolean.getBoolean("standin.force");
    public static File apk = new File(System.getProperty("standin.apk", "YScloudHD.apk"));
    /** The crash reports received, each the fields HockeySDK posts (raw, userID, contact, description, sdk...). */
    public static final List<Map<String, String>> crashes = new CopyOnWriteArrayList<>();

    /** version (the app's) → result 0, updateflag 0 up to date, 1 must update, 2 may update, and updateaddr. */
    static JSONObject getUpdateInfo(StandInServer server, StandInServer.Form form) throws JSONException {
        boolean newer = compare(version, String.valueOf(form.get("version"))) > 0;
        String address = InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.port(0) + "/download/YScloudHD.apk";
        return StandInServer.ev(null, "result", 0, "updateflag", newer ? (force ? 1 : 2) : 0, "updateaddr", newer ? address : "");
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = number(x, i) - number(y, i);
            if (d != 0) return d;
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static void download(HttpExchange x) throws IOException {
        byte[] body = apk.isFile() ? Files.readAllBytes(apk.toPath()) : null;
        x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) x.getResponseBody().write(body);
        x.close();
    }

    /** A crash report is kept and answered 201 Created, which HockeySDK takes as sent. */
    static void crash(HttpExchange x) throws IOException {
        crashes.add(new StandInServer.Form(x).fields);
        x.sendResponseHeaders(201, -1);
        x.close();
    }
}
