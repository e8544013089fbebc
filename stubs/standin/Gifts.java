// Stand-in for the web server's gift service (served by StandInServer): /ClientAPI/sendgift, a
// teacher's trophies to students. The trophies each user has received stay with the room.
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class Gifts {
    /** room → {user id: trophies received} */
    static final Map<StandInServer.Room, JSONObject> received = new WeakHashMap<>();

    /**
     * serial, sendid, sendname, receivearr[id]=nickname for each receiver → result 0 and each receiver's
     * trophies so far; 4007 for no such room, -1 when the sender or a receiver is not in the room.
     */
    static JSONObject sendGift(StandInServer server, StandInServer.Form form) throws JSONException {
        StandInServer.Room r = server.rooms.get(form.get("serial"));
        if (r == null) return StandInServer.ev(null, "result", 4007);
        JSONObject gifts = new JSONObject();
        for (String key : form.fields.keySet()) {
            if (key.startsWith("receivearr[") && key.endsWith("]")) {
                gifts.put(key.substring("receivearr[".length(), key.length() - 1), 0);
            }
        }
        if (!r.users.containsKey(form.get("sendid")) || gifts.length() == 0) return StandInServer.ev(null, "result", -1);
        for (Iterator<String> ids = gifts.keys(); ids.hasNext(); ) {
            if (!r.users.containsKey(ids.next())) return StandInServer.ev(null, "result", -1);
        }
        JSONObject counts = received.get(r);
        if (counts == null) received.put(r, counts = new JSONObject());
        for (Iterator<String> ids = gifts.keys(); ids.hasNext(); ) {
            String id = ids.next();
            counts.put(id, counts.optInt(id) + 1);
            gifts.put(id, counts.getInt(id));
        }
        return StandInServer.ev(null, "result", 0, "gifts", gifts);
    }
}
