// Stand-in for the web server's live-class services (served by StandInServer): a student's flowers
// to the teacher (/ClientAPI/sendflowers) and sign-ins to the teacher's roll call (/ClientAPI/signin).
// Both take a JSON body; the counts and sign-ins stay with the room (Room.flowers, Room.signIns).
package standin;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveClass {

    /** serial, senderid, sendername, flowerid (the teacher), flowername, number → result 0 and the teacher's flowers so far. */
    static JSONObject sendFlowers(StandInServer server, StandInServer.Form form) throws JSONException {
        StandInServer.Room r = server.rooms.get(form.get("serial"));
        if (r == null || form.get("flowerid") == null) return StandInServer.ev(null, "result", r == null ? 4007 : -1);
        int flowers = r.flowers.optInt(form.get("flowerid")) + Integer.parseInt(String.valueOf(form.get("number")));
        r.flowers.put(form.get("flowerid"), flowers);
        return StandInServer.ev(null, "result", 0, "flowers", flowers);
    }

    /** serial, userId, nickname, callrollid → result 0; the user is signed in to that roll call. */
    static JSONObject signIn(StandInServer server, StandInServer.Form form) throws JSONException {
        StandInServer.Room r = server.rooms.get(form.get("serial"));
        if (r == null || form.get("callrollid") == null) return StandInServer.ev(null, "result", r == null ? 4007 : -1);
        JSONObject signed = r.signIns.optJSONObject(form.get("callrollid"));
        if (signed == null) r.signIns.put(form.get("callrollid"), signed = new JSONObject());
        signed.put(form.get("userId"), form.get("nickname"));
        return StandInServer.ev(null, "result", 0);
    }
}
