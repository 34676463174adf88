// Stand-in for the app's server, written for tests and local runs: the HTTP server and its routes.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers every path that the app calls on 127.0.0.1, whatever the Host header, from the state it
 * keeps in memory while it runs. Start it with {@link #start(int)}; tests read what it recorded
 * through the plain getters below.
 */
public final class StandInServer {

    /** The version /appversion.html reports at start: the app's own BuildConfig.VERSION_NAME. */
    public static final String APP_VERSION = "1.95";

    /** Where the lesson folder is looked for, relative to the working folder or one above it. */
    public static final String LESSON_FOLDER = "stubs/standin/lessons";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Members members = new Members();
    private final Shop shop = new Shop(members);
    private final Magazines magazines;
    private final List<String> requestLog = new ArrayList<>();
    private String appVersion = APP_VERSION;
    private String maintenanceMessage;
    private boolean emptyStatus;
    private final Map<String, String> answers = new HashMap<>();

    private StandInServer(int port, File lessonFolder) throws IOException {
        magazines = new Magazines(lessonFolder);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "standin-http");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    // ---- life cycle -------------------------------------------------------------------------

    /** Starts a server on the port (0 = any free port) with the lessons of {@link #lessonFolder()}. */
    public static StandInServer start(int port) {
        return start(port, lessonFolder());
    }

    /** Starts a server on the port (0 = any free port) with the lessons of the given folder. */
    public static StandInServer start(int port, File lessonFolder) {
        try {
            return new StandInServer(port, lessonFolder);
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in server did not start: " + e.getMessage(), e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The lesson folder: the system property standin.lessons when set, else the first
     * stubs/standin/lessons found from the working folder upwards.
     */
    public static File lessonFolder() {
        String property = System.getProperty("standin.lessons");
        if (property != null && !property.isEmpty()) {
            return new File(property);
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File candidate = new File(dir, LESSON_FOLDER);
            if (candidate.isDirectory()) {
                return candidate;
            }
        }
        return new File(LESSON_FOLDER);
    }

    /** Runs the server alone: args[0] = port (default 8080), args[1] = lesson folder (optional). */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File folder = args.length > 1 ? new File(args[1]) : lessonFolder();
        final StandInServer server = start(port, folder);
        final CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            stopped.countDown();
        }));
        System.out.println("stand-in server on http://127.0.0.1:" + server.port() + "/ with lessons from "
                + folder.getAbsolutePath());
        stopped.await();
    }

    // ---- state for tests --------------------------------------------------------------------

    public synchronized String appVersion() {
        return appVersion;
    }

    public synchronized void setAppVersion(String version) {
        appVersion = version;
    }

    /** Puts the service in maintenance (status "N" with the message), or back up with null. */
    public synchronized void setMaintenance(String message) {
        maintenanceMessage = message;
    }

    /** Makes /appstatus.html answer an empty body (true), or its status again (false). */
    public synchronized void setEmptyStatus(boolean empty) {
        emptyStatus = empty;
    }

    /** Answers GETs of that path (e.g. "/CoverData2.ashx") with this JSON body instead, or as before with null. */
    public synchronized void setAnswer(String path, String json) {
        if (json == null) {
            answers.remove(path.toLowerCase(Locale.ROOT));
        } else {
            answers.put(path.toLowerCase(Locale.ROOT), json);
        }
    }

    /** The VIP title /Buy/amcvip offers, "amcVip" + months. */
    public String vipTitle() {
        return shop.vipTitle();
    }

    public void setVipMonths(int months) {
        shop.setVipMonths(months);
    }

    /** Adds a member directly, as if registered (and verified when phoneVerified). */
    public void addMember(String email, String password, String name, String cellphone, boolean phoneVerified) {
        members.addMember(email, password, name, cellphone, phoneVerified);
    }

    /** The pending SMS code of the member, or null when none is pending or the email is unknown. */
    public String smsCode(String email) {
        return members.smsCode(email);
    }

    /** The member's token from its last login, or null. */
    public String token(String email) {
        return members.token(email);
    }

    /** All the server holds about a member (profile, password, portrait, buyItem, game), or null. */
    public JSONObject member(String email) {
        return members.describe(email);
    }

    /** Adds a purchase to the member's buyItem list, as the back end does after a store purchase. */
    public void addPurchase(String email, String title, String start, String end) {
        if (!members.addPurchase(email, "Android", title, start, end, "")) {
            throw new IllegalArgumentException("unknown member " + email);
        }
    }

    /** The bodies of /Buy/buy and /Buy/QueryPurchasesResponse, each with "path" and "receivedAt". */
    public List<JSONObject> buys() {
        return shop.buys();
    }

    /** The complete ad-banner forms: SourceID, FullName, CellPhone, Email. */
    public List<JSONObject> forms() {
        return shop.forms();
    }

    /** The forgot-password mails: to, name, subject, body (with the password), sentAt. */
    public List<JSONObject> forgotMails() {
        return members.forgotMails();
    }

    /** The removed accounts: email, comefrom, reason, removedAt. */
    public List<JSONObject> removals() {
        return members.removals();
    }

    /** Every request received, as "METHOD /path?query". */
    public synchronized List<String> requestLog() {
        return new ArrayList<>(requestLog);
    }

    /** MagazineSize's answer: the bytes of that month's files. */
    public long magazineSize(String magname, int year, int month) {
        return magazines.size(magname, year, month);
    }

    /** The days of the month that have a lesson. */
    public List<Integer> lessonDays(String magname, int year, int month) {
        return magazines.days(magname, year, month);
    }

    /** Forgets every member, record and log entry; the version and VIP offer stay. */
    public void reset() {
        members.clear();
        shop.clear();
        synchronized (this) {
            requestLog.clear();
            maintenanceMessage = null;
            emptyStatus = false;
            answers.clear();
        }
    }

    // ---- routing ----------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = read(exchange);
            synchronized (this) {
                String query = exchange.getRequestURI().getRawQuery();
                requestLog.add(request.method + " " + request.path + (query == null ? "" : "?" + query));
            }
            Reply reply;
            try {
                reply = route(request);
            } catch (JSONException e) {
                reply = Reply.error(400, "body is not the JSON object expected: " + e.getMessage());
            } catch (RuntimeException e) {
                reply = Reply.error(500, e.toString());
            }
            write(exchange, request, reply);
        } finally {
            exchange.close();
        }
    }

    private Reply route(Request request) throws IOException, JSONException {
        String path = request.path.toLowerCase(Locale.ROOT);
        synchronized (this) {
            if (request.isGet() && answers.containsKey(path)) {
                return Reply.json(new JSONObject(answers.get(path)));
            }
        }
        if (path.startsWith(Magazines.MEDIA_PREFIX.toLowerCase(Locale.ROOT))) {
            return request.isGet() ? magazines.media(request) : notAllowed();
        }
        switch (path) {
            case "/appstatus.html":
                return request.isGet() ? appStatus() : notAllowed();
            case "/appversion.html":
                return request.isGet() ? Reply.json(Reply.object("version", appVersion())) : notAllowed();
            case "/member/checkusername":
                return request.isGet() ? members.checkUserName(request) : notAllowed();
            case "/member/register":
                return request.isPost() ? members.register(request.json()) : notAllowed();
            case "/member/smscheck":
                return request.isGet() ? members.smsCheck(request) : notAllowed();
            case "/member/smsresend":
                return request.isGet() ? members.smsResend(request) : notAllowed();
            case "/member/login":
                return request.isGet() ? members.login(request) : notAllowed();
            case "/member/tokencheck":
                return request.isGet() ? members.tokenCheck(request) : notAllowed();
            case "/member/forgetpassword":
                return request.isGet() ? members.forgetPassword(request) : notAllowed();
            case "/member/overrideportrait":
                return request.isGet() ? members.overridePortrait(request) : notAllowed();
            case "/member/modifyname":
                return request.isPost() ? members.modifyName(request.json()) : notAllowed();
            case "/member/modifypas":
                return request.isPost() ? members.modifyPassword(request.json()) : notAllowed();
            case "/member/removemember2":
                return request.isPost() ? members.removeMember(request.json()) : notAllowed();
            case "/member/fetchgame":
                return request.isPost() ? members.fetchGame(request.json()) : notAllowed();
            case "/member/overridegame":
                return request.isPost() ? members.overrideGame(request.json()) : notAllowed();
            case "/magazinedata2.ashx":
                return request.isGet() ? magazines.magazineData(request) : notAllowed();
            case "/coverdata2.ashx":
                return request.isGet() ? magazines.coverData(request) : notAllowed();
            case "/magazinesize.ashx":
                return request.isGet() ? magazines.magazineSize(request) : notAllowed();
            case "/buy/amcvip":
                return request.isGet() ? shop.amcVip(request) : notAllowed();
            case "/buy/buy":
                return request.isPost() ? shop.purchaseReport("/Buy/buy", request.json()) : notAllowed();
            case "/buy/querypurchasesresponse":
                return request.isPost()
                        ? shop.purchaseReport("/Buy/QueryPurchasesResponse", request.json()) : notAllowed();
            case "/tutor/service/addedm_sync.aspx":
                return request.isPost() ? shop.adForm(request) : notAllowed();
            default:
                return Reply.error(404, "no such path: " + request.path);
        }
    }

    private synchronized Reply appStatus() {
        if (emptyStatus) {
            return Reply.text("");
        }
        if (maintenanceMessage != null) {
            return Reply.status("N", maintenanceMessage);
        }
        return Reply.status("Y", "");
    }

    private static Reply notAllowed() {
        return Reply.error(405, "method not allowed");
    }

    // ---- HTTP -------------------------------------------------------------------------------

    private Request read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                body.write(buffer, 0, count);
            }
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.trim().isEmpty()) {
            host = "127.0.0.1:" + port();
        }
        return new Request(exchange.getRequestMethod().toUpperCase(Locale.ROOT), exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getRawQuery(), host.trim(), body.toByteArray());
    }

    private static void write(HttpExchange exchange, Request request, Reply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        if ("HEAD".equals(request.method)) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
            exchange.sendResponseHeaders(reply.status, -1);
            return;
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    @Override
    public String toString() {
        return "StandInServer on 127.0.0.1:" + port() + " with lessons from "
                + magazines.folder().getAbsolutePath();
    }
}
