// Stand-in for the app's server, written for tests and local runs: the /Buy paths and the ad form.
package standin;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The VIP offer, the recorded purchase reports (a reported purchase with status "Y" is added to
 * the member's buyItem list) and the recorded ad-banner forms.
 */
final class Shop {

    static final String VIP_PREFIX = "amcVip";
    static final String[] FORM_FIELDS = {"SourceID", "FullName", "CellPhone", "Email"};

    private static final Pattern TRAILING_NUMBER = Pattern.compile("(\\d+)$");

    private final Members members;
    private final List<JSONObject> buys = new ArrayList<>();
    private final List<JSONObject> forms = new ArrayList<>();
    private int vipMonths = 12;

    Shop(Members members) {
        this.members = members;
    }

    /** The VIP title on offer, e.g. "amcVip12" for twelve months. */
    synchronized String vipTitle() {
        return VIP_PREFIX + vipMonths;
    }

    synchronized void setVipMonths(int months) {
        if (months < 1) {
            throw new IllegalArgumentException("months must be positive");
        }
        vipMonths = months;
    }

    synchronized Reply amcVip(Request request) throws JSONException {
        Members.Member member = members.byToken(request.param("token"));
        if (member == null) {
            return Reply.status("NOACCESS", "unknown token");
        }
        String title = vipTitle();
        if (members.holds(member, title)) {
            return Reply.status("HASBUY", title);
        }
        JSONObject answer = Reply.object("status", "OK", "msg", member.email, "title", title);
        answer.put("months", String.valueOf(vipMonths));
        return Reply.json(answer);
    }

    /**
     * Records a purchase report from /Buy/buy or /Buy/QueryPurchasesResponse. A report with status
     * "Y" from a member adds its item to that member's purchases, from now for the number of months
     * that ends the item's name ("amcVip12" 12, "amc.subs01" 1), else for 12 months.
     */
    synchronized Reply purchaseReport(String path, JSONObject body) throws JSONException {
        JSONObject record = Members.copy(body);
        record.put("path", path);
        record.put("receivedAt", Members.stamp(new Date()));
        buys.add(record);

        String item = body.optString("buyItem").trim();
        if (!"Y".equals(body.optString("status")) || item.isEmpty()) {
            return Reply.status("OK", "recorded");
        }
        Date now = new Date();
        String os = body.optString("comefrom").contains("Android") ? "Android" : "iOS";
        boolean added = members.addPurchase(body.optString("email"), os, item, Members.stamp(now),
                Members.plusMonths(now, monthsOf(item)), body.optString("orderId"));
        return Reply.status("OK", added ? "added" : "recorded");
    }

    /** The ad-banner form: answers "OK ..." (the success marker first) when all four fields are filled. */
    synchronized Reply adForm(Request request) throws JSONException {
        Map<String, String> form = request.form();
        JSONObject record = new JSONObject();
        for (String field : FORM_FIELDS) {
            String value = form.get(field);
            if (value == null || value.trim().isEmpty()) {
                return Reply.text("Result: missing " + field);
            }
            record.put(field, value.trim());
        }
        forms.add(record);
        return Reply.text("OK, form " + forms.size() + " saved for " + record.getString("Email"));
    }

    synchronized List<JSONObject> buys() {
        return Members.copies(buys);
    }

    synchronized List<JSONObject> forms() {
        return Members.copies(forms);
    }

    synchronized void clear() {
        buys.clear();
        forms.clear();
    }

    static int monthsOf(String item) {
        Matcher matcher = TRAILING_NUMBER.matcher(item);
        if (matcher.find()) {
            try {
                int months = Integer.parseInt(matcher.group(1));
                if (months > 0) {
                    return months;
                }
            } catch (NumberFormatException e) {
                return 12;
            }
        }
        return 12;
    }
}
