// Stand-in for the app's server, written for tests and local runs: one answer to send back.
package standin;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/** An HTTP status, a content type and the bytes of the body. */
final class Reply {

    static final String JSON = "application/json; charset=utf-8";
    static final String TEXT = "text/plain; charset=utf-8";

    final int status;
    final String contentType;
    final byte[] body;

    Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** A JSON object on one line, as the app's first-line readers need. */
    static Reply json(JSONObject object) {
        return new Reply(200, JSON, object.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply text(String text) {
        return new Reply(200, TEXT, text.getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON answer {"status": status, "msg": msg}. */
    static Reply status(String status, String msg) {
        return json(object("status", status, "msg", msg));
    }

    /** An HTTP error with a JSON body naming it. */
    static Reply error(int code, String msg) {
        byte[] bytes = object("status", "ERR", "msg", msg).toString().getBytes(StandardCharsets.UTF_8);
        return new Reply(code, JSON, bytes);
    }

    /** A JSON object from name/value pairs. */
    static JSONObject object(String... pairs) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                object.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }
}
