// Stand-in for the app's server, written for tests and local runs: one received HTTP request.
package standin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** The method, path, query, body and Host header of a request, read once by the server. */
final class Request {

    final String method;
    final String path;
    final String host;
    final Map<String, String> query;
    final byte[] body;

    Request(String method, String path, String rawQuery, String host, byte[] body) {
        this.method = method;
        this.path = path;
        this.host = host;
        this.query = Collections.unmodifiableMap(parsePairs(rawQuery));
        this.body = body;
    }

    boolean isGet() {
        return "GET".equals(method) || "HEAD".equals(method);
    }

    boolean isPost() {
        return "POST".equals(method);
    }

    /** A query parameter, or "" when it was not sent. */
    String param(String name) {
        String value = query.get(name);
        return value == null ? "" : value;
    }

    String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object; throws when it is empty or not a JSON object. */
    JSONObject json() throws JSONException {
        return new JSONObject(bodyText());
    }

    /** The body as an application/x-www-form-urlencoded form. */
    Map<String, String> form() {
        return parsePairs(bodyText());
    }

    /** Splits "a=1&b=2" into decoded pairs; the first value of a repeated name wins. */
    static Map<String, String> parsePairs(String text) {
        Map<String, String> pairs = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return pairs;
        }
        for (String part : text.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String name = decode(eq < 0 ? part : part.substring(0, eq));
            String value = eq < 0 ? "" : decode(part.substring(eq + 1));
            if (!pairs.containsKey(name)) {
                pairs.put(name, value);
            }
        }
        return pairs;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
