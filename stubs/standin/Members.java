// Stand-in for the app's server, written for tests and local runs: members and their /Member paths.
package standin;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Members keyed by email (compared without case), their tokens, pending SMS codes, game state and
 * purchases, plus the forgot-password mails and account removals they asked for. All methods lock
 * this object, so the server's threads and a test may call them at once.
 */
final class Members {

    /** The game fields that overrideGame stores and fetchGame returns, with a new member's values. */
    static final String[][] GAME_DEFAULTS = {
            {"pastSumVoc", "[]"},
            {"pastArrayListVoc", "[]"},
            {"pastArrayListRightVoc", "[]"},
            {"level", "1"},
            {"pastEncounter", "0"},
            {"WrongCount", "0"},
            {"point", "0"},
    };

    static final int PORTRAIT_COUNT = 11;

    private static final String DAY = "yyyy/MM/dd";
    private static final String STAMP = "yyyy-MM-dd HH:mm:ss";

    /** One purchase as login's buyItem lists it, with the order it came from. */
    static final class Purchase {
        final String os;
        final String title;
        final String start;
        final String end;
        final String orderId;

        Purchase(String os, String title, String start, String end, String orderId) {
            this.os = os;
            this.title = title;
            this.start = start;
            this.end = end;
            this.orderId = orderId;
        }

        JSONObject toJson() {
            return Reply.object("os", os, "title", title, "s", start, "e", end);
        }
    }

    static final class Member {
        String email;
        String password;
        String name;
        String cellphone;
        JSONObject profile = new JSONObject();
        String createDate;
        int portrait;
        boolean phoneVerified;
        String smsCode;
        String token;
        JSONObject game;
        final List<Purchase> purchases = new ArrayList<>();
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Member> byEmail = new LinkedHashMap<>();
    private final Map<String, Member> byToken = new HashMap<>();
    private final List<JSONObject> forgotMails = new ArrayList<>();
    private final List<JSONObject> removals = new ArrayList<>();

    // ---- paths ------------------------------------------------------------------------------

    synchronized Reply checkUserName(Request request) {
        String email = key(request.param("email"));
        if (email.isEmpty()) {
            return Reply.status("ERR", "email is empty");
        }
        return Reply.status("OK", byEmail.containsKey(email) ? "YES" : "NO");
    }

    synchronized Reply register(JSONObject body) {
        String email = body.optString("email").trim();
        String password = body.optString("password");
        String name = body.optString("name").trim();
        String cellphone = body.optString("cellphone").trim();
        if (email.indexOf('@') <= 0) {
            return Reply.status("ERR", "email is not valid");
        }
        if (password.length() < 4) {
            return Reply.status("ERR", "password is too short");
        }
        if (name.isEmpty() || cellphone.isEmpty()) {
            return Reply.status("ERR", "name and cellphone are required");
        }
        if (byEmail.containsKey(key(email))) {
            return Reply.status("ERR", "email " + email + " is already registered");
        }
        Member member = new Member();
        member.email = email;
        member.password = password;
        member.name = name;
        member.cellphone = cellphone;
        member.profile = copy(body);
        member.profile.remove("password");
        member.createDate = format(DAY, new Date());
        member.smsCode = newCode(null);
        byEmail.put(key(email), member);
        return Reply.status("OK", member.smsCode);
    }

    synchronized Reply smsCheck(Request request) {
        Member member = byEmail.get(key(request.param("email")));
        if (member == null) {
            return Reply.status("ERR", "unknown email");
        }
        String code = request.param("code").trim();
        if (member.smsCode == null || !member.smsCode.equals(code)) {
            return Reply.status("ERR", "wrong code");
        }
        member.smsCode = null;
        member.phoneVerified = true;
        return Reply.status("OK", "verified");
    }

    synchronized Reply smsResend(Request request) {
        Member member = byEmail.get(key(request.param("email")));
        if (member == null) {
            return Reply.status("ERR", "unknown email");
        }
        String cellphone = request.param("cellphone").trim();
        if (!cellphone.isEmpty() && !cellphone.equals(member.cellphone)) {
            member.cellphone = cellphone;
            member.phoneVerified = false;
        }
        member.smsCode = newCode(member.smsCode);
        return Reply.status("OK", member.smsCode);
    }

    synchronized Reply login(Request request) throws JSONException {
        Member member = byEmail.get(key(request.param("email")));
        if (member == null || !member.password.equals(request.param("password"))) {
            return Reply.status("ERR", "wrong email or password");
        }
        JSONObject answer = new JSONObject();
        answer.put("name", member.name);
        answer.put("cellphone", member.cellphone);
        if (!member.phoneVerified) {
            answer.put("status", "NOSMS");
            answer.put("msg", "cellphone not verified");
            return Reply.json(answer);
        }
        if (member.token != null) {
            byToken.remove(member.token);
        }
        member.token = newToken();
        byToken.put(member.token, member);
        answer.put("status", "OK");
        answer.put("msg", member.token);
        answer.put("email", member.email);
        answer.put("portrait", String.valueOf(member.portrait));
        answer.put("createDate", member.createDate);
        answer.put("buyItem", buyItems(member).toString());
        return Reply.json(answer);
    }

    synchronized Reply tokenCheck(Request request) {
        Member member = byToken.get(request.param("token"));
        if (member == null || !key(member.email).equals(key(request.param("email")))) {
            return Reply.status("NOACCESS", "token does not match");
        }
        return Reply.status("OK", member.email);
    }

    synchronized Reply forgetPassword(Request request) {
        Member member = byEmail.get(key(request.param("email")));
        if (member == null) {
            return Reply.status("ERR", "unknown email");
        }
        JSONObject mail = Reply.object(
                "to", member.email,
                "name", member.name,
                "subject", "Password reminder",
                "body", "Dear " + member.name + ",\nyour password is: " + member.password + "\n",
                "sentAt", format(STAMP, new Date()));
        forgotMails.add(mail);
        return Reply.status("OK", "mail sent to " + member.email);
    }

    synchronized Reply overridePortrait(Request request) {
        Member member = byToken.get(request.param("token"));
        if (member == null) {
            return Reply.status("NOACCESS", "unknown token");
        }
        int portrait;
        try {
            portrait = Integer.parseInt(request.param("portrait").trim());
        } catch (NumberFormatException e) {
            return Reply.status("ERR", "portrait is not a number");
        }
        if (portrait < 0 || portrait >= PORTRAIT_COUNT) {
            return Reply.status("ERR", "portrait out of range");
        }
        member.portrait = portrait;
        return Reply.status("OK", String.valueOf(portrait));
    }

    synchronized Reply modifyName(JSONObject body) {
        Member member = byToken.get(body.optString("token"));
        if (member == null) {
            return Reply.status("NOACCESS", "unknown token");
        }
        String name = body.optString("newname").trim();
        if (name.isEmpty()) {
            return Reply.status("ERR", "name is empty");
        }
        member.name = name;
        return Reply.status("OK", name);
    }

    synchronized Reply modifyPassword(JSONObject body) {
        Member member = byToken.get(body.optString("token"));
        if (member == null) {
            return Reply.status("NOACCESS", "unknown token");
        }
        if (!member.password.equals(body.optString("opas"))) {
            return Reply.status("PASERR", "old password is wrong");
        }
        String newPassword = body.optString("npas");
        if (newPassword.length() < 4) {
            return Reply.status("ERR", "new password is too short");
        }
        member.password = newPassword;
        return Reply.status("OK", "password changed");
    }

    synchronized Reply removeMember(JSONObject body) {
        Member member = byToken.get(body.optString("token"));
        if (member == null) {
            return Reply.status("NOACCESS", "NOACCESS");
        }
        byToken.remove(member.token);
        byEmail.remove(key(member.email));
        removals.add(Reply.object(
                "email", member.email,
                "comefrom", body.optString("comefrom"),
                "reason", body.optString("reason"),
                "removedAt", format(STAMP, new Date())));
        return Reply.status("OK", "member " + member.email + " removed");
    }

    synchronized Reply fetchGame(JSONObject body) throws JSONException {
        Member member = byToken.get(body.optString("token"));
        if (member == null) {
            return Reply.status("NOACCESS", "unknown token");
        }
        JSONObject answer = gameOf(member);
        answer.put("status", "OK");
        answer.put("msg", member.email);
        return Reply.json(answer);
    }

    synchronized Reply overrideGame(JSONObject body) throws JSONException {
        Member member = byToken.get(body.optString("token"));
        if (member == null) {
            return Reply.status("NOACCESS", "unknown token");
        }
        JSONObject game = gameOf(member);
        for (String[] field : GAME_DEFAULTS) {
            if (body.has(field[0])) {
                game.put(field[0], body.optString(field[0]));
            }
        }
        member.game = game;
        return Reply.status("OK", member.email);
    }

    // ---- used by the shop -------------------------------------------------------------------

    synchronized Member byToken(String token) {
        return byToken.get(token);
    }

    /**
     * Adds a purchase to a member's buyItem list, unless one from the same non-empty order is
     * there already. Returns false for an unknown email or a repeated order.
     */
    synchronized boolean addPurchase(String email, String os, String title, String start, String end,
                                     String orderId) {
        Member member = byEmail.get(key(email));
        if (member == null) {
            return false;
        }
        for (Purchase purchase : member.purchases) {
            if (!orderId.isEmpty() && orderId.equals(purchase.orderId) && title.equals(purchase.title)) {
                return false;
            }
        }
        member.purchases.add(new Purchase(os, title, start, end, orderId));
        return true;
    }

    /** True when the member holds a purchase of the title whose end day is today or later. */
    synchronized boolean holds(Member member, String title) {
        String today = format("yyyy-MM-dd", new Date());
        for (Purchase purchase : member.purchases) {
            if (purchase.title.equals(title) && purchase.end.length() >= 10
                    && purchase.end.substring(0, 10).compareTo(today) >= 0) {
                return true;
            }
        }
        return false;
    }

    // ---- for tests --------------------------------------------------------------------------

    synchronized void addMember(String email, String password, String name, String cellphone,
                                boolean phoneVerified) {
        if (byEmail.containsKey(key(email))) {
            throw new IllegalArgumentException("already a member: " + email);
        }
        Member member = new Member();
        member.email = email;
        member.password = password;
        member.name = name;
        member.cellphone = cellphone;
        member.createDate = format(DAY, new Date());
        member.phoneVerified = phoneVerified;
        member.smsCode = phoneVerified ? null : newCode(null);
        byEmail.put(key(email), member);
    }

    synchronized String smsCode(String email) {
        Member member = byEmail.get(key(email));
        return member == null ? null : member.smsCode;
    }

    synchronized String token(String email) {
        Member member = byEmail.get(key(email));
        return member == null ? null : member.token;
    }

    /** What the server holds about a member (password included), or null for an unknown email. */
    synchronized JSONObject describe(String email) {
        Member member = byEmail.get(key(email));
        if (member == null) {
            return null;
        }
        try {
            JSONObject description = copy(member.profile);
            description.put("email", member.email);
            description.put("password", member.password);
            description.put("name", member.name);
            description.put("cellphone", member.cellphone);
            description.put("createDate", member.createDate);
            description.put("portrait", String.valueOf(member.portrait));
            description.put("phoneVerified", member.phoneVerified);
            description.put("token", member.token == null ? "" : member.token);
            description.put("buyItem", buyItems(member));
            description.put("game", gameOf(member));
            return description;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized List<JSONObject> forgotMails() {
        return copies(forgotMails);
    }

    synchronized List<JSONObject> removals() {
        return copies(removals);
    }

    synchronized void clear() {
        byEmail.clear();
        byToken.clear();
        forgotMails.clear();
        removals.clear();
    }

    // ---- helpers ----------------------------------------------------------------------------

    private JSONObject gameOf(Member member) {
        if (member.game != null) {
            return copy(member.game);
        }
        JSONObject game = new JSONObject();
        for (String[] field : GAME_DEFAULTS) {
            try {
                game.put(field[0], field[1]);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return game;
    }

    private static JSONArray buyItems(Member member) {
        JSONArray items = new JSONArray();
        for (Purchase purchase : member.purchases) {
            items.put(purchase.toJson());
        }
        return items;
    }

    /** A four-digit code that differs from the previous one. */
    private String newCode(String previous) {
        String code;
        do {
            code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        } while (code.equals(previous));
        return code;
    }

    private String newToken() {
        StringBuilder token = new StringBuilder();
        byte[] bytes = new byte[16];
        do {
            random.nextBytes(bytes);
            token.setLength(0);
            for (byte b : bytes) {
                token.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
        } while (byToken.containsKey(token.toString()));
        return token.toString();
    }

    static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(date);
    }

    /** The date months after the given one, in the purchase format. */
    static String plusMonths(Date date, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, months);
        return format(STAMP, calendar.getTime());
    }

    static String stamp(Date date) {
        return format(STAMP, date);
    }

    static JSONObject copy(JSONObject object) {
        try {
            return new JSONObject(object.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<JSONObject> copies(List<JSONObject> objects) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject object : objects) {
            result.add(copy(object));
        }
        return result;
    }
}
