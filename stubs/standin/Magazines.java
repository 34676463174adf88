// Stand-in for the app's server, written for tests and local runs: the magazines and their files.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lessons of each magazine, read from a folder per magazine:
 * <pre>
 *   &lt;magname&gt;/cover.png            the cover, served as .../cover.jpg (the name the app asks for)
 *   &lt;magname&gt;/audio.wav            the audio of every lesson (audioRead and audioAnalysis), served under a name
 *                                   per lesson, DD_audio.wav
 *   &lt;magname&gt;/DD_english.txt       a lesson placed on day DD of every month; its first line is the title
 *   &lt;magname&gt;/DD_chinese.txt       the same lesson in Chinese; its first line is the Chinese title
 *   &lt;magname&gt;/DD.srt               its subtitles
 * </pre>
 * Every year and month gets the same lessons (those whose day the month has), each as one unit,
 * with URLs http://HOST/Content/MediaRes/MAGNAME/YYYY/M/FILE.
 */
final class Magazines {

    static final List<String> NAMES = Collections.unmodifiableList(Arrays.asList("aplus", "eng4u", "digest"));
    static final String COVER_NAME = "cover.jpg";
    static final String MEDIA_PREFIX = "/Content/MediaRes/";

    private static final Pattern LESSON_FILE = Pattern.compile("(\\d{2})_english\\.txt");

    static final class Lesson {
        final int day;
        final String engTitle;
        final String chiTitle;
        final String english;
        final String chinese;
        final String srt;

        Lesson(int day, String engTitle, String chiTitle, String english, String chinese, String srt) {
            this.day = day;
            this.engTitle = engTitle;
            this.chiTitle = chiTitle;
            this.english = english;
            this.chinese = chinese;
            this.srt = srt;
        }
    }

    static final class Magazine {
        final String name;
        final File folder;
        final File cover;
        final String audio;
        final List<Lesson> lessons;

        Magazine(String name, File folder, File cover, String audio, List<Lesson> lessons) {
            this.name = name;
            this.folder = folder;
            this.cover = cover;
            this.audio = audio;
            this.lessons = lessons;
        }
    }

    private final File folder;
    private final Map<String, Magazine> magazines = new LinkedHashMap<>();

    Magazines(File folder) throws IOException {
        this.folder = folder;
        for (String name : NAMES) {
            magazines.put(name, load(name, new File(folder, name)));
        }
    }

    File folder() {
        return folder;
    }

    // ---- paths ------------------------------------------------------------------------------

    Reply magazineData(Request request) throws JSONException {
        Magazine magazine = magazines.get(request.param("magname"));
        int year = number(request.param("year"), 1, 9999);
        int month = number(request.param("month"), 1, 12);
        if (magazine == null || year < 0 || month < 0) {
            return Reply.error(400, "magname, year or month is not valid");
        }
        String base = "http://" + request.host + MEDIA_PREFIX + magazine.name + "/" + year + "/" + month + "/";
        JSONArray units = new JSONArray();
        int unit = 0;
        for (Lesson lesson : lessonsOf(magazine, year, month)) {
            unit++;
            JSONObject content = new JSONObject();
            content.put("date", String.valueOf(lesson.day));
            content.put("audioRead", base + audioOf(magazine, lesson));
            content.put("audioAnalysis", base + audioOf(magazine, lesson));
            content.put("english", base + lesson.english);
            content.put("chinese", base + lesson.chinese);
            content.put("srt", base + lesson.srt);
            JSONObject entry = new JSONObject();
            entry.put("unit", String.valueOf(unit));
            entry.put("engTitle", lesson.engTitle);
            entry.put("chiTitle", lesson.chiTitle);
            entry.put("content", new JSONArray().put(content));
            units.put(entry);
        }
        return Reply.json(new JSONObject().put("unitArray", units));
    }

    Reply coverData(Request request) throws JSONException {
        Magazine magazine = magazines.get(request.param("magname"));
        int year = number(request.param("year"), 1, 9999);
        if (magazine == null || year < 0) {
            return Reply.error(400, "magname or year is not valid");
        }
        JSONArray months = new JSONArray();
        for (int month = 1; month <= 12; month++) {
            JSONObject entry = new JSONObject();
            entry.put("month", String.valueOf(month));
            entry.put("cover", "http://" + request.host + MEDIA_PREFIX + magazine.name + "/" + year + "/" + month
                    + "/" + COVER_NAME);
            months.put(entry);
        }
        return Reply.json(new JSONObject().put("magArray", months));
    }

    Reply magazineSize(Request request) {
        Magazine magazine = magazines.get(request.param("magname"));
        int year = number(request.param("year"), 1, 9999);
        int month = number(request.param("month"), 1, 12);
        if (magazine == null || year < 0 || month < 0) {
            return new Reply(400, Reply.TEXT, "magname, year or month is not valid".getBytes(StandardCharsets.UTF_8));
        }
        return Reply.text(String.valueOf(size(magazine.name, year, month)));
    }

    /** Serves /Content/MediaRes/MAGNAME/YYYY/M/FILE for any year and month. */
    Reply media(Request request) throws IOException {
        String[] parts = request.path.substring(MEDIA_PREFIX.length()).split("/");
        if (parts.length != 4) {
            return Reply.error(404, "no such file");
        }
        Magazine magazine = magazines.get(parts[0]);
        int year = number(parts[1], 1, 9999);
        int month = number(parts[2], 1, 12);
        if (magazine == null || year < 0 || month < 0) {
            return Reply.error(404, "no such file");
        }
        File file = files(magazine, year, month).get(parts[3]);
        if (file == null) {
            return Reply.error(404, "no such file");
        }
        return new Reply(200, typeOf(file.getName()), Files.readAllBytes(file.toPath()));
    }

    // ---- queries ----------------------------------------------------------------------------

    /** The bytes of all the files of that month, by the names its URLs use: lesson texts, subtitles, audio, cover. */
    long size(String magname, int year, int month) {
        Magazine magazine = magazines.get(magname);
        if (magazine == null) {
            throw new IllegalArgumentException("unknown magazine " + magname);
        }
        long total = 0;
        for (File file : files(magazine, year, month).values()) {
            total += file.length();
        }
        return total;
    }

    /** The days of the month that have a lesson, in order. */
    List<Integer> days(String magname, int year, int month) {
        Magazine magazine = magazines.get(magname);
        if (magazine == null) {
            throw new IllegalArgumentException("unknown magazine " + magname);
        }
        List<Integer> days = new ArrayList<>();
        for (Lesson lesson : lessonsOf(magazine, year, month)) {
            days.add(lesson.day);
        }
        return days;
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** The month's files by the name its URLs use. */
    private static Map<String, File> files(Magazine magazine, int year, int month) {
        Map<String, File> files = new LinkedHashMap<>();
        for (Lesson lesson : lessonsOf(magazine, year, month)) {
            files.put(lesson.english, new File(magazine.folder, lesson.english));
            files.put(lesson.chinese, new File(magazine.folder, lesson.chinese));
            files.put(lesson.srt, new File(magazine.folder, lesson.srt));
            files.put(audioOf(magazine, lesson), new File(magazine.folder, magazine.audio));
        }
        files.put(COVER_NAME, magazine.cover);
        return files;
    }

    /** The name a lesson's audio is served under: one per lesson, each the magazine's one audio file. */
    private static String audioOf(Magazine magazine, Lesson lesson) {
        return String.format(Locale.ROOT, "%02d_%s", lesson.day, magazine.audio);
    }

    private static List<Lesson> lessonsOf(Magazine magazine, int year, int month) {
        int length = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        List<Lesson> lessons = new ArrayList<>();
        for (Lesson lesson : magazine.lessons) {
            if (lesson.day <= length) {
                lessons.add(lesson);
            }
        }
        return lessons;
    }

    private static Magazine load(String name, File folder) throws IOException {
        File cover = new File(folder, "cover.png");
        File audio = new File(folder, "audio.wav");
        if (!cover.isFile() || !audio.isFile()) {
            throw new IOException("missing cover.png or audio.wav in " + folder);
        }
        String[] names = folder.list();
        Arrays.sort(names);
        List<Lesson> lessons = new ArrayList<>();
        Set<Integer> days = new LinkedHashSet<>();
        for (String fileName : names) {
            Matcher matcher = LESSON_FILE.matcher(fileName);
            if (!matcher.matches()) {
                continue;
            }
            String dd = matcher.group(1);
            int day = Integer.parseInt(dd);
            String chinese = dd + "_chinese.txt";
            String srt = dd + ".srt";
            if (day < 1 || day > 31 || !days.add(day)) {
                throw new IOException("bad lesson day in " + new File(folder, fileName));
            }
            if (!new File(folder, chinese).isFile() || !new File(folder, srt).isFile()) {
                throw new IOException("missing " + chinese + " or " + srt + " in " + folder);
            }
            lessons.add(new Lesson(day, firstLine(new File(folder, fileName)), firstLine(new File(folder, chinese)),
                    fileName, chinese, srt));
        }
        if (lessons.isEmpty() || lessons.get(0).day != 1) {
            throw new IOException("the lessons in " + folder + " must start on day 1");
        }
        return new Magazine(name, folder, cover, audio.getName(), Collections.unmodifiableList(lessons));
    }

    private static String firstLine(File file) throws IOException {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line = reader.readLine();
            if (line == null || line.trim().isEmpty()) {
                throw new IOException("no title line in " + file);
            }
            return line.trim();
        }
    }

    /** The number in text when it lies in [min, max], else -1. */
    static int number(String text, int min, int max) {
        try {
            int value = Integer.parseInt(text.trim());
            return value >= min && value <= max ? value : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String typeOf(String fileName) {
        String lower = fileName.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".txt") || lower.endsWith(".srt")) {
            return Reply.TEXT;
        }
        if (lower.endsWith(".wav")) {
            return "audio/wav";
        }
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        return "application/octet-stream";
    }
}
