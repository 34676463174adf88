package com.bellevik.pete.amc;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The host's part under Robolectric, for the tests and the start command: the server stand-in with every
 * http/https URL sent to it, media info for the player, downloads done as the system would, and one
 * external Download folder.
 */
public final class Host {
    private static StandInServer server;
    private static final Set<Long> done = new HashSet<>();
    private static int members;

    private Host() {
    }

    public static StandInServer server() {
        return server;
    }

    public static void setUp() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
            routeUrls(server.port());
        }
        done.clear();
        // Robolectric keeps a paused Choreographer (the game's tests pause it) from one test to the next.
        ShadowChoreographer.setPaused(false);
        ShadowMediaPlayer.setMediaInfoProvider(Host::mediaInfo);
        Context context = RuntimeEnvironment.getApplication();
        // The Facebook SDK keeps the first test's application; the app reaches prefs through it.
        Field facebookContext = com.facebook.FacebookSdk.class.getDeclaredField("applicationContext");
        facebookContext.setAccessible(true);
        facebookContext.set(null, context);
        // Robolectric keeps the app's external files without the device's "files" folder: a link joins the two paths.
        File storage = new File(context.getExternalFilesDir(null).getParentFile(), "sdcard");
        File appFolder = new File(storage, "Android/data/" + context.getPackageName());
        appFolder.mkdirs();
        File files = new File(appFolder, "files");
        if (!files.exists()) {
            Files.createSymbolicLink(files.toPath(), context.getExternalFilesDir(null).toPath());
        }
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
    }

    /** Once per JVM: http and https go to the stand-in on this machine, whatever the host. */
    private static synchronized void routeUrls(int port) throws Exception {
        System.setProperty("standin.port", String.valueOf(port));
        if (System.getProperty("standin.routed") != null) {
            return;
        }
        Field handlerField = URL.class.getDeclaredField("handler");
        handlerField.setAccessible(true);
        URLStreamHandler http = (URLStreamHandler) handlerField.get(new URL("http://localhost/"));
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                return new URL("http", "127.0.0.1", Integer.getInteger("standin.port"), u.getFile(), http).openConnection();
            }
        });
        System.setProperty("standin.routed", "1");
    }

    /**
     * The player as a device has it (robolectric.properties names it): a speed that it keeps, where Robolectric
     * leaves it to native code, and a duration of 0 while it holds no audio, where Robolectric fails.
     */
    @Implements(MediaPlayer.class)
    public static class DevicePlayer extends ShadowMediaPlayer {
        public float speed = 1f;

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return new PlaybackParams().setSpeed(speed);
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            speed = params.getSpeed();
        }

        @Implementation
        @Override
        protected int getDuration() {
            return getMediaInfo() == null ? 0 : super.getDuration();
        }
    }

    /** The duration of the WAV audio that the player is handed, read from its header. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource dataSource) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String source = (String) field.get(dataSource);
            byte[] audio;
            try (InputStream in = source.startsWith("http") ? new URL(source).openStream() : new FileInputStream(source.startsWith("file:") ? android.net.Uri.parse(source).getPath() : source)) {
                audio = in.readAllBytes();
            }
            int byteRate = (audio[28] & 0xff) | (audio[29] & 0xff) << 8 | (audio[30] & 0xff) << 16 | (audio[31] & 0xff) << 24;
            return new ShadowMediaPlayer.MediaInfo((int) ((audio.length - 44) * 1000L / byteRate), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** A new member of the stand-in (password "pass1234", name "Amy"), with a verified phone or not; returns the email. */
    public static String member(boolean verified) {
        String email = "member" + (++members) + "." + System.nanoTime() + "@mail.example";
        server.addMember(email, "pass1234", "Amy", "0912345678", verified);
        return email;
    }

    /** The text at the URL, read as the app reads it (through the stand-in). */
    public static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Idles the main looper, where Volley answers, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the stand-in has had no request for 300 ms (answers of a screen left behind come in), idling. */
    public static void settle() {
        int seen = -1;
        while (seen != server.requestLog().size()) {
            seen = server.requestLog().size();
            long end = System.currentTimeMillis() + 300;
            while (System.currentTimeMillis() < end) {
                waitFor(() -> true);
            }
        }
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Does the system's part for DownloadManager: fetches each new request into its destination. */
    public static void completeDownloads() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(downloadManager);
        int seen = 0;
        for (long id = 1; seen < shadow.getRequestCount() && id < 100000; id++) {
            DownloadManager.Request request = shadow.getRequest(id);
            if (request == null) {
                continue;
            }
            seen++;
            if (!done.add(id)) {
                continue;
            }
            ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
            File destination = new File(shadowRequest.getDestination().getPath());
            destination.getParentFile().mkdirs();
            try (InputStream in = new URL(shadowRequest.getUri().toString()).openStream()) {
                Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            shadowRequest.setTotalSize(destination.length());
            shadowRequest.setBytesSoFar(destination.length());
            shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
