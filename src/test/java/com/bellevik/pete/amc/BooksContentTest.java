/*
 * Robolectric tests for the lesson screen and the playlist, driven as a user reaches them:
 * MainActivity's book tab, BookTableActivity opened from its menu, and BookContentActivity opened
 * by a tap on the lesson area. openMain builds MainActivity on a tab and waits for its lesson;
 * openPlaylist follows the playlist intent into BookTableActivity; playlistToMain follows the
 * table's intent back and rebuilds MainActivity. Expected values come from the server's own
 * answers (unit lists, srt cues, texts, sizes), so assertions compare the screen with that data
 * rather than with fixed content. The fields main and table hold the current controllers and are
 * overwritten by those helpers, so the helpers must run in that order within a test.
 */
package com.bellevik.pete.amc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The lesson screen (BookContentActivity) and the playlist (BookTableActivity, BookTableDialog). */
@RunWith(RobolectricTestRunner.class)
public class BooksContentTest {
    /**
     * Indexed by tab position, 0 for A+ and 1 for 4U; openMain reads the entry for its tab to tell
     * when that tab's lesson is loaded.
     */
    static final int[] SEEK = {R.id.seekBarBookAPlus, R.id.seekBarBook4U};
    Context context = RuntimeEnvironment.getApplication();
    /**
     * The app reads this same preference file, so the values written here choose its branches:
     * user kind, membership, stored month and download ids.
     */
    SharedPreferences prefs = context.getSharedPreferences("MyData", Context.MODE_PRIVATE);
    /**
     * Calendar.MONTH counts from 0, so 1 is added to get the month number the server requests and
     * titles use; March gives 3.
     */
    int year = Calendar.getInstance().get(Calendar.YEAR), month = Calendar.getInstance().get(Calendar.MONTH) + 1;
    /**
     * Root under which local() maps a file URL to the path of its downloaded copy.
     */
    File downloads = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    /**
     * Replaced by each openMain call; playlistToMain destroys it before building the next one.
     */
    ActivityController<MainActivity> main;
    ActivityController<BookTableActivity> table;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // Each test starts with identification and phone verification set, which keeps the guest
        // and unverified-member limits checked in BooksTabTest out of these flows.
        prefs.edit().putString("language", "1").putString("identification", "1").putString("phoneVerification", "1").commit();
    }

    /** MainActivity's book section on that tab, with its lesson ready. */
    private View openMain(Intent intent, int tab) {
        // setup() runs create, start and resume, so the tab layout and its fragments exist before
        // the tab is chosen.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        TabLayout tabs = main.get().findViewById(R.id.tabLayoutBook);
        // MainActivity's first tab is not fixed here, so a tab is selected only when the one
        // showing differs.
        if (tabs.getSelectedTabPosition() != tab) {
            tabs.getTabAt(tab).select();
        }
        Class<?> type = tab == 0 ? BookAPlusFragment.class : Book4UFragment.class;
        // All three must hold before returning: a fragment of the right class, its view, and a
        // seek bar whose max is above 0, which the tests take as the lesson's audio being ready;
        // returning earlier would hand back a tab with no lesson yet.
        Host.waitFor(() -> type.isInstance(tabFragment()) && tabFragment().getView() != null
                && ((SeekBar) tabFragment().getView().findViewById(SEEK[tab])).getMax() > 0);
        return tabFragment().getView();
    }

    private Fragment tabFragment() {
        // Both tab fragments sit in the container content_tab, so the one showing is found by that
        // id.
        return main.get().getSupportFragmentManager().findFragmentById(R.id.content_tab);
    }

    /** MainActivity's options menu item "playlist". */
    private ListView openPlaylist(String tab) {
        // Robolectric does not launch the started activity; the test reads the intent MainActivity
        // fired and builds BookTableActivity from it itself.
        shadowOf(main.get()).clickMenuItem(R.id.playlist);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(BookTableActivity.class.getName(), intent.getComponent().getClassName());
        // The "tab" extra is what tells the table which magazine to list; tab 1 sends "4U".
        assertEquals(tab, intent.getStringExtra("tab"));
        // Paused and stopped as it would be behind the table, but kept alive; playlistToMain
        // destroys it later.
        main.pause().stop();
        table = Robolectric.buildActivity(BookTableActivity.class, intent).setup();
        ListView list = table.get().findViewById(R.id.lvBookTable);
        // The adapter is set only once the month's units have loaded, which happens
        // asynchronously.
        Host.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** The playlist went to MainActivity and closed the task: the new MainActivity on that tab. */
    private View playlistToMain(int tab) {
        // Gives the table 2000 ms of scheduler time to start MainActivity and finish itself after
        // the row's choice.
        Host.idleFor(2000);
        Intent intent = shadowOf(table.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(table.get().isFinishing());
        // Both old activities are torn down so that openMain builds a fresh MainActivity from the
        // table's intent, as the new task would.
        table.pause().stop().destroy();
        main.destroy();
        return openMain(intent, tab);
    }

    /**
     * The download menu item opens an AlertDialog: the negative button is "download all" and the
     * positive one "delete all", as downloadAll and the delete test use them.
     */
    private void menuChoice(int button) {
        shadowOf(table.get()).clickMenuItem(R.id.download);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // 100 ms of idle time lets the click's posted work start before the caller goes on.
        Host.idleFor(100);
    }

    /** "Download all" with room enough: waits until the app has read the month's size and BookTableDialog the month and closed. */
    private void downloadAll() {
        // Marks how long the request log is before the click, so only the requests this "download
        // all" causes are checked.
        int asked = Host.server().requestLog().size();
        menuChoice(DialogInterface.BUTTON_NEGATIVE);
        // (?s) lets the dot match line breaks in the list's string form; the pattern needs a
        // MagazineSize request and a later MagazineData2 request, and the "default" dialog
        // fragment must be gone.
        Host.waitFor(() -> String.valueOf(Host.server().requestLog().subList(asked, Host.server().requestLog().size()))
                .matches("(?s).*MagazineSize.*MagazineData2.*") && table.get().getFragmentManager().findFragmentByTag("default") == null);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void click(View view, int id) {
        view.findViewById(id).performClick();
        // 10 ms of idle time runs the work the click posts before the next assertion.
        Host.idleFor(10);
    }

    /** The sentence the screen shows in bold. */
    private static String bold(View view, int id) {
        Spanned text = (Spanned) ((TextView) view.findViewById(id)).getText();
        // Takes the first StyleSpan and expects it to be the only one; a text with no span throws
        // ArrayIndexOutOfBoundsException here.
        StyleSpan span = text.getSpans(0, text.length(), StyleSpan.class)[0];
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    private JSONArray units(String magname) throws Exception {
        // Fetches the month's unit list straight from the server, with an empty token, so
        // expectations rest on the same data the app shows.
        return new JSONObject(Host.get("https://appapi.example/MagazineData2.ashx?magname=" + magname + "&year=" + year
                + "&month=" + month + "&token=")).getJSONArray("unitArray");
    }

    private static JSONObject content(JSONArray units, int i) throws Exception {
        // Each unit's first content entry holds the lesson's date and the URLs of its files (srt,
        // english, chinese, audioRead, audioAnalysis).
        return units.getJSONObject(i).getJSONArray("content").getJSONObject(0);
    }

    private static void visibility(View view, int visibility, int... ids) {
        for (int id : ids) {
            assertEquals(visibility, view.findViewById(id).getVisibility());
        }
    }

    /** Where the app keeps a downloaded copy of that URL. */
    private File local(String url) {
        return new File(downloads, url.replace("http://", ""));
    }

    @Test
    public void theLessonScreenFollowsTheAudioAndItsControlsWork() throws Exception {
        // A paid member whose end time lies in the future, so no trial limit stops the lesson or
        // its audio.
        prefs.edit().putString("buy_amcVip", "Y").putString("buy_vipTimeEnd", "2099-12-31 23:59:59").commit();
        View tab = openMain(new Intent(context, MainActivity.class), 0);
        View lessonArea = tab.findViewById(R.id.relativeLayoutBookAPlusInner);
        long t = SystemClock.uptimeMillis();
        // A down and up pair at (5,5) inside the lesson area makes a tap; the 500 ms idle gives
        // the tab time to start BookContentActivity.
        lessonArea.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        lessonArea.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Host.idleFor(500);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(BookContentActivity.class.getName(), intent.getComponent().getClassName());
        // The tab goes behind the lesson screen, paused and stopped but not destroyed.
        main.pause().stop();
        JSONObject lesson = null;
        JSONArray units = units("aplus");
        // Keeps the unit whose date equals the intent's "day"; if several match the last one wins,
        // and if none does lesson stays null and the next steps throw.
        for (int i = 0; i < units.length(); i++) {
            lesson = content(units, i).getString("date").equals(intent.getStringExtra("day")) ? content(units, i) : lesson;
        }
        List<String[]> cues = new ArrayList<>();
        for (String block : Host.get(lesson.getString("srt").replace("http://", "https://")).trim().split("\n\n")) {
            String[] lines = block.trim().split("\n");
            cues.add(new String[]{lines[2], lines[3]});
        }

        BookContentActivity screen = Robolectric.buildActivity(BookContentActivity.class, intent).setup().get();
        View view = screen.getWindow().getDecorView();
        SeekBar seekBar = screen.findViewById(R.id.seekBarBookContent);
        // A max of 20000 means the 20-second audio is prepared; the end label then reads 0:20 and
        // the first cue is showing.
        Host.waitFor(() -> seekBar.getMax() == 20000);
        assertEquals("0:20", text(view, R.id.textViewBookContentTimeEnd));
        assertEquals(cues.get(0)[0], text(view, R.id.textViewBookContentEng));
        assertEquals(cues.get(0)[1], text(view, R.id.textViewBookContentChi));

        // Switch: the whole English and Chinese texts side by side.
        click(view, R.id.buttonBookContentSwitch);
        // Switch hides the single-line subtitle area and shows both whole texts.
        visibility(view, View.GONE, R.id.scrollViewBookContent);
        visibility(view, View.VISIBLE, R.id.linearLayoutBookContentSwitch);
        String english = Host.get(lesson.getString("english").replace("http://", "https://"));
        String chinese = Host.get(lesson.getString("chinese").replace("http://", "https://"));
        // The screen's whole text ends with a line break; a fetched text without one gets one
        // added before comparing.
        assertEquals(english.endsWith("\n") ? english : english + "\n", text(view, R.id.textViewBookContentSwitchEng));
        assertEquals(chinese.endsWith("\n") ? chinese : chinese + "\n", text(view, R.id.textViewBookContentSwitchChi));

        // Play: the subtitle of the moment, and the same sentence in bold in the whole text.
        click(view, R.id.imageButtonBookContent);
        // MediaplayService.mediaPlayer is a static field, the one player the tab and the lesson
        // screen both use.
        assertTrue(MediaplayService.mediaPlayer.isPlaying());
        // After 5300 ms the position is at least 5000, the start label reads 0:05 and the second
        // cue is the one shown and bolded.
        Host.idleFor(5300);
        assertEquals("0:05", text(view, R.id.textViewBookContentTimeStart));
        assertTrue(seekBar.getProgress() >= 5000);
        assertEquals(cues.get(1)[0], text(view, R.id.textViewBookContentEng));
        assertEquals(cues.get(1)[1], text(view, R.id.textViewBookContentChi));
        assertEquals(cues.get(1)[0], bold(view, R.id.textViewBookContentSwitchEng));
        assertEquals(cues.get(1)[1], bold(view, R.id.textViewBookContentSwitchChi));

        // One: the sentence of the moment plays over and over, until All.
        click(view, R.id.buttonBookContentOne);
        // The label switches from "Single" to "Range" once the screen plays the current sentence
        // only.
        assertEquals("Range\n(Sentence)", text(view, R.id.buttonBookContentOne));
        Host.idleFor(6000);
        int position = MediaplayService.mediaPlayer.getCurrentPosition();
        // With the sentence looping, 6000 ms later the position must still lie in 4000..8200, the
        // window the test allows for cue 1; plain playback would be near 11300 by now.
        assertTrue(position + "", position >= 4000 && position <= 8200);
        assertEquals(cues.get(1)[0], text(view, R.id.textViewBookContentEng));
        click(view, R.id.buttonBookContentOne);
        // Back to All: 4400 ms more carries playback past 8200 and the subtitle moves on to
        // another cue.
        assertEquals("Single\n(All)", text(view, R.id.buttonBookContentOne));
        Host.idleFor(4400);
        assertTrue(MediaplayService.mediaPlayer.getCurrentPosition() > 8200);
        assertFalse(cues.get(1)[0].equals(text(view, R.id.textViewBookContentEng)));

        // Speed, Repeat and Font.
        click(view, R.id.buttonBookContentSpeed);
        assertEquals("Speed\n(1.2x)", text(view, R.id.buttonBookContentSpeed));
        // Shadow.extract returns the player's Host.DevicePlayer shadow, which records the speed
        // set; one tap from the start gives 1.2.
        assertEquals(1.2f, ((Host.DevicePlayer) Shadow.extract(MediaplayService.mediaPlayer)).speed, 0);
        assertTrue(MediaplayService.mediaPlayer.isPlaying());
        // Repeat reads On without a tap, so the player already loops; one tap turns looping off.
        assertEquals("Repeat\n(On)", text(view, R.id.buttonBookContentRepeat));
        assertTrue(MediaplayService.mediaPlayer.isLooping());
        click(view, R.id.buttonBookContentRepeat);
        assertEquals("Repeat\n(Off)", text(view, R.id.buttonBookContentRepeat));
        assertFalse(MediaplayService.mediaPlayer.isLooping());
        click(view, R.id.buttonBookContentFont);
        assertEquals("Font\n(medium)", text(view, R.id.buttonBookContentFont));
        // Medium is expected to be 20sp; getTextSize returns pixels, so 20sp is converted with
        // this screen's display metrics.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, screen.getResources().getDisplayMetrics());
        for (int id : new int[]{R.id.textViewBookContentEng, R.id.textViewBookContentChi, R.id.textViewBookContentSwitchEng}) {
            assertEquals(px, ((TextView) screen.findViewById(id)).getTextSize(), 0.01);
        }

        // Eng and Chi hide and show their text.
        for (int[] ids : new int[][]{{R.id.buttonBookContentEng, R.id.textViewBookContentEng, R.id.scrollViewBookContentEng},
                {R.id.buttonBookContentChi, R.id.textViewBookContentChi, R.id.scrollViewBookContentChi}}) {
            // Each language button hides both its line and its scroll view; a second tap brings
            // both back.
            click(view, ids[0]);
            visibility(view, View.GONE, ids[1], ids[2]);
            click(view, ids[0]);
            visibility(view, View.VISIBLE, ids[1], ids[2]);
        }

        // Ana: the analysis audio, paused at 0, with the whole text and no subtitle to follow; then back.
        click(view, R.id.buttonBookContentAna);
        // Waits because switching to the analysis audio loads a new source before the label
        // changes.
        Host.waitFor(() -> text(view, R.id.buttonBookContentAna).equals("Play\n(Analysis)"));
        assertFalse(MediaplayService.mediaPlayer.isPlaying());
        assertEquals(0, seekBar.getProgress());
        visibility(view, View.GONE, R.id.buttonBookContentSwitch, R.id.buttonBookContentOne);
        visibility(view, View.VISIBLE, R.id.linearLayoutBookContentSwitch);
        click(view, R.id.imageButtonBookContent);
        // After 5300 ms of analysis audio the start label has moved to 0:05 but the subtitle still
        // shows cue 0.
        Host.idleFor(5300);
        assertEquals("0:05", text(view, R.id.textViewBookContentTimeStart));
        assertEquals(cues.get(0)[0], text(view, R.id.textViewBookContentEng));
        click(view, R.id.buttonBookContentAna);
        Host.waitFor(() -> text(view, R.id.buttonBookContentAna).equals("Play\n(Content)"));
        visibility(view, View.VISIBLE, R.id.buttonBookContentSwitch, R.id.buttonBookContentOne);

        // Back: the player is let go and MainActivity comes back.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(MediaplayService.mediaPlayer);
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPlaylistRowPlaysOrDownloadsItsFiles() throws Exception {
        // The 4U tab is opened first so its description can show which lesson it currently has.
        View tab = openMain(new Intent(context, MainActivity.class), 1);
        JSONArray units = units("eng4u");
        ListView list = openPlaylist("4U");
        // The title format is "4U", the year, the 1-based month and "(month) Magazine", separated
        // by spaces.
        assertEquals("4U " + year + " " + month + "(month) Magazine", table.get().getSupportActionBar().getTitle());
        // One row per unit, in the order the server lists them.
        assertEquals(units.length(), list.getAdapter().getCount());
        int row = -1;
        for (int i = 0; i < units.length(); i++) {
            JSONObject unit = units.getJSONObject(i);
            String date = content(units, i).getString("date");
            View line = list.getAdapter().getView(i, null, list);
            assertEquals("Unit " + unit.getString("unit"), text(line, R.id.tvUnit));
            assertEquals(date, text(line, R.id.tvDate));
            assertEquals(unit.getString("engTitle"), text(line, R.id.tvSEn));
            assertEquals(unit.getString("chiTitle"), text(line, R.id.tvSCh));
            // Nothing is downloaded yet, so no row shows the offline marker.
            visibility(line, View.GONE, R.id.tvOffline);
            // row becomes the first unit that is not the one the tab describes, so playing it
            // proves the tab moved; if every unit matched, row stays -1 and content(units, -1)
            // throws.
            if (row < 0 && !text(tab, R.id.textViewBook4UDescription).contains("date " + date + " (")) {
                row = i;
            }
        }
        JSONObject lesson = content(units, row);
        String day = lesson.getString("date");

        // Play online: the tab opens on that unit and plays it.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // A row click opens a dialog with go-play and go-download buttons.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonGoPlay).performClick();
        tab = playlistToMain(1);
        // The rebuilt tab must describe the chosen row's date and start playing it.
        assertTrue(text(tab, R.id.textViewBook4UDescription), text(tab, R.id.textViewBook4UDescription).contains("date " + day + " ("));
        Host.waitFor(() -> MediaplayService.mediaPlayer.isPlaying());

        // Download: the row's files land under Download/, and the row then plays offline.
        list = openPlaylist("4U");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonGoDownload).performClick();
        // The permission request is answered with every permission denied, yet the files still
        // arrive below, so this row's download goes on without that grant.
        ShadowActivity.PermissionsRequest request = shadowOf(table.get()).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        table.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // Host.completeDownloads finishes the queued DownloadManager requests so the files land on
        // disk.
        Host.completeDownloads();
        // Each of the lesson's five file URLs must have a local copy.
        for (String key : new String[]{"audioRead", "audioAnalysis", "english", "chinese", "srt"}) {
            assertTrue(key, local(lesson.getString(key)).isFile());
        }
        // The next unit (wrapping to 0 after the last) has no copy: only the chosen row was
        // fetched.
        assertFalse(local(content(units, (row + 1) % units.length()).getString("english")).exists());
        playlistToMain(1);
        list = openPlaylist("4U");
        // The downloaded row now shows the offline marker and its neighbour does not.
        visibility(list.getAdapter().getView(row, null, list), View.VISIBLE, R.id.tvOffline);
        visibility(list.getAdapter().getView((row + 1) % units.length(), null, list), View.GONE, R.id.tvOffline);
        // After the click the latest dialog is still the one kept here, so a downloaded row opens
        // no play-or-download choice; it stores its date under pickADay and goes straight to
        // MainActivity.
        Dialog choice = ShadowDialog.getLatestDialog();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertEquals(choice, ShadowDialog.getLatestDialog());
        assertEquals(day, prefs.getString("pickADay", ""));
        playlistToMain(1);
    }

    @Test
    public void downloadAllChecksTheSpaceFetchesTheMonthAndDeleteAllRemovesIt() throws Exception {
        // Granting the storage permission up front keeps a permission request out of the
        // download-all path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openMain(new Intent(context, MainActivity.class), 1);
        openPlaylist("4U");
        // registerStats takes the block count, free blocks and available blocks: 1000 blocks with
        // none free leaves no room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 0, 0);
        menuChoice(DialogInterface.BUTTON_NEGATIVE);
        // With no room, download-all shows the clean-up toast and never opens the "default" dialog
        // fragment.
        Host.waitFor(() -> "Please clean 0MBs from your internal storage!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(table.get().getFragmentManager().findFragmentByTag("default"));

        // Enough free blocks for the month.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        downloadAll();
        Host.completeDownloads();
        // The month's folder is the parent directory of the first unit's reading audio; every
        // downloaded file of the month is expected directly inside it.
        File month = local(content(units("eng4u"), 0).getString("audioRead")).getParentFile();
        long bytes = 0;
        for (File file : month.listFiles()) {
            bytes += file.length();
        }
        // The summed file sizes must equal the size the server reports for the month, so every
        // file it counts is on disk in full.
        assertEquals(Host.server().magazineSize("eng4u", year, this.month), bytes);

        // A second "download all" reads the month again and fetches none of the files already there.
        int queued = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount();
        downloadAll();
        assertEquals(queued, shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        // The tab now plays from the downloaded files: no audio is fetched.
        table.pause().stop().destroy();
        main.destroy();
        // Requests logged from here on come only from the reopened tab.
        int mark = Host.server().requestLog().size();
        View tab = openMain(new Intent(context, MainActivity.class), 1);
        click(tab, R.id.imageButtonBook4U);
        assertTrue(MediaplayService.mediaPlayer.isPlaying());
        for (String request : Host.server().requestLog().subList(mark, Host.server().requestLog().size())) {
            // No request URL contains "audio", so the player took the local files.
            assertFalse(request, request.contains("audio"));
        }

        ListView list = openPlaylist("4U");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row shows the offline marker once the whole month is downloaded.
            visibility(list.getAdapter().getView(i, null, list), View.VISIBLE, R.id.tvOffline);
        }
        // The positive button is "delete all": the folder is removed and the stored ids and month
        // data are left empty.
        menuChoice(DialogInterface.BUTTON_POSITIVE);
        assertFalse(month.exists());
        // The default "?" tells a key set to "" apart from a key that was removed.
        assertEquals("", prefs.getString("fourUIds", "?"));
        assertEquals("", prefs.getString("fourUContentAPI", "?"));
    }

    /** The intent with which the A+ tab opens its lesson screen (MainActivity then stopped). */
    private Intent lessonIntent() {
        // The same tap on the A+ lesson area as in the first test, returning the intent instead of
        // following it.
        View tab = openMain(new Intent(context, MainActivity.class), 0);
        View lessonArea = tab.findViewById(R.id.relativeLayoutBookAPlusInner);
        long t = SystemClock.uptimeMillis();
        lessonArea.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        lessonArea.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Host.idleFor(500);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(BookContentActivity.class.getName(), intent.getComponent().getClassName());
        main.pause().stop();
        return intent;
    }

    /** A tap as a user makes it: a disabled button takes none. */
    private static void tap(View view, int id) {
        // performClick fires even on a disabled view, so the check keeps disabled buttons from
        // reacting as no user tap could.
        if (view.findViewById(id).isEnabled()) {
            click(view, id);
        }
    }

    // A paid member taps play before the audio setup task has finished.
    @Test
    public void aPaidMemberTapsPlayBeforeTheAudioIsReady() throws Exception {
        prefs.edit().putString("buy_amcVip", "Y").putString("buy_vipTimeEnd", "2099-12-31 23:59:59").commit();
        Intent intent = lessonIntent();
        List<Runnable> held = new ArrayList<>();
        // overrideExecutor with held::add queues AsyncTask work instead of running it, so the
        // screen's audio setup is still pending when play is tapped.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        BookContentActivity screen = Robolectric.buildActivity(BookContentActivity.class, intent).setup().get();
        View view = screen.getWindow().getDecorView();
        click(view, R.id.imageButtonBookContent);
        // Play before the audio is ready only asks the user to wait.
        assertEquals("wait...", ShadowToast.getTextOfLatestToast());
        // Direct execution comes back before the held tasks run, so anything they start runs at
        // once too.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Runnable task : held) {
            task.run();
        }
        SeekBar seekBar = screen.findViewById(R.id.seekBarBookContent);
        // The held setup task has now prepared the audio, and a second tap plays it.
        Host.waitFor(() -> seekBar.getMax() == 20000);
        click(view, R.id.imageButtonBookContent);
        assertTrue(MediaplayService.mediaPlayer.isPlaying());
    }

    // The screen destroyed other than by back leaves no 200 ms ticker behind.
    @Test
    public void theLessonScreenDestroyedStopsItsTicker() throws Exception {
        prefs.edit().putString("buy_amcVip", "Y").putString("buy_vipTimeEnd", "2099-12-31 23:59:59").commit();
        ActivityController<BookContentActivity> controller = Robolectric.buildActivity(BookContentActivity.class, lessonIntent()).setup();
        BookContentActivity screen = controller.get();
        View view = screen.getWindow().getDecorView();
        SeekBar seekBar = screen.findViewById(R.id.seekBarBookContent);
        Host.waitFor(() -> seekBar.getMax() == 20000);
        click(view, R.id.imageButtonBookContent);
        // 1100 ms of playback lets the ticker update the start label several times before the
        // screen is destroyed.
        Host.idleFor(1100);
        controller.pause().stop().destroy();
        String shown = text(view, R.id.textViewBookContentTimeStart);
        Host.idleFor(3000);
        // The label must not change during 3000 ms more, and the activity's handler must hold no
        // pending runnable.
        assertEquals(shown, text(view, R.id.textViewBookContentTimeStart));
        assertFalse(screen.handler.hasCallbacks(screen.runnable));
    }

    // The stored month holds no entry for the lesson's day (e.g. after "delete all").
    @Test
    public void theLessonScreenWithoutItsDayShowsTheFailure() throws Exception {
        Intent intent = lessonIntent();
        // Emptied after lessonIntent, so the tab itself loaded normally and only the lesson screen
        // finds no entry for the day.
        prefs.edit().putString("aPlusContentAPI", "").commit();
        BookContentActivity screen = Robolectric.buildActivity(BookContentActivity.class, intent).setup().get();
        Host.settle();
        assertEquals("資料讀取異常...", ShadowToast.getTextOfLatestToast());
        // With no lesson data, the play button stays disabled.
        assertFalse(screen.findViewById(R.id.imageButtonBookContent).isEnabled());
    }

    // The lesson's reading audio cannot be had; the texts can.
    @Test
    public void theLessonScreenWithoutItsAudioShowsTheFailure() throws Exception {
        prefs.edit().putString("buy_amcVip", "Y").putString("buy_vipTimeEnd", "2099-12-31 23:59:59").commit();
        Intent intent = lessonIntent();
        // Getters on the parsed JSON return the nested objects themselves, so the put below
        // changes config, which is then written back.
        JSONObject config = new JSONObject(prefs.getString("aPlusContentAPI", ""));
        JSONArray units = config.getJSONArray("unitArray");
        for (int i = 0; i < units.length(); i++) {
            if (content(units, i).getString("date").equals(intent.getStringExtra("day"))) {
                // Appending ".missing" makes only the reading audio's URL unreachable; the text
                // URLs stay as they were.
                content(units, i).put("audioRead", content(units, i).getString("audioRead") + ".missing");
            }
        }
        prefs.edit().putString("aPlusContentAPI", config.toString()).commit();
        BookContentActivity screen = Robolectric.buildActivity(BookContentActivity.class, intent).setup().get();
        View view = screen.getWindow().getDecorView();
        Host.settle();
        // Tapped through tap(), which skips disabled buttons; whichever of these react, the last
        // toast must be the connection message.
        for (int id : new int[]{R.id.buttonBookContentSpeed, R.id.buttonBookContentRepeat, R.id.buttonBookContentAna, R.id.imageButtonBookContent}) {
            tap(view, id);
        }
        assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());
    }

    // "Download" on a row with the permission granted does not block the screen.
    @Test
    public void aRowDownloadLeavesWithoutBlocking() throws Exception {
        // Both storage permissions granted, so no permission request interrupts the row's
        // download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        openMain(new Intent(context, MainActivity.class), 1);
        ListView list = openPlaylist("4U");
        // The first row, whatever its date.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonGoDownload).performClick();
        // A blocking wait would have closed its progress dialog before the click returned.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // playlistToMain still finds the table finished and MainActivity started after the dialog.
        playlistToMain(1);
    }

    // "Download all" when the month's data or its covers lack a field closes its dialogs.
    @Test
    public void downloadAllClosesItsDialogsWhenTheAnswerLacksAField() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openMain(new Intent(context, MainActivity.class), 1);
        openPlaylist("4U");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        try {
            // The cover answer holds only the current month's number, none of the other fields.
            Host.server().setAnswer("/CoverData2.ashx", "{\"magArray\":[{\"month\":\"" + month + "\"}]}");
            downloadAll();
            assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // null undoes an override, the same call the finally block uses.
            Host.server().setAnswer("/CoverData2.ashx", null);
            // A month answer with one unit whose content has only a date, so every file field is
            // absent.
            Host.server().setAnswer("/MagazineData2.ashx", "{\"unitArray\":[{\"unit\":\"1\",\"content\":[{\"date\":\"1\"}]}]}");
            // Cleared so the second check cannot pass on the first run's toast.
            ShadowToast.reset();
            downloadAll();
            assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Both answers are restored even when an assertion fails, so later tests get the
            // server's normal data.
            Host.server().setAnswer("/CoverData2.ashx", null);
            Host.server().setAnswer("/MagazineData2.ashx", null);
        }
    }
}
