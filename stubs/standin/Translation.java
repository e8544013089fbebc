// Stand-in for the outside translation service that the chat, notice and question lists call
// (com.daldatia.utils.Translate), served by StandInServer at /translate. It translates nothing: the
// answer is the text marked with the language asked for, so a test can see what went through.
package standin;

import org.json.JSONException;
import org.json.JSONObject;

public class Translation {

    /** q (the text), to (the language) → dst "[to] q". */
    static JSONObject translate(StandInServer server, StandInServer.Form form) throws JSONException {
        String q = form.get("q"), to = form.get("to");
        return q == null || to == null ? StandInServer.ev(null, "result", -1)
                : StandInServer.ev(null, "result", 0, "to", to, "dst", "[" + to + "] " + q);
    }
}
