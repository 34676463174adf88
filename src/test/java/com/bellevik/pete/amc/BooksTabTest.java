/*
 * Robolectric tests for MainActivity's three magazine tabs, always indexed 0 for A+, 1 for 4U and
 * 2 for Digest: MAGNAME gives each tab's server name and IDS each tab's views in one fixed column
 * order. open builds a new MainActivity and show switches to a tab and waits until its lesson is
 * loaded; controller and activity hold the current instance and each open replaces them. Tests set
 * SharedPreferences before opening to choose the user kind or a stored or downloaded month, then
 * check labels, toasts, dialogs and the static MediaplayService.mediaPlayer. A network failure is
 * made by pointing the standin.port system property at a port nobody listens on, restored
 * afterwards.
 */
package com.bellevik.pete.amc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The three magazine tabs: the day's lesson and its audio, the free trial, the ad banner. */
@RunWith(RobolectricTestRunner.class)
public class BooksTabTest {
    /**
     * Same tab order as the rows of IDS; used to build each tab's MagazineData2 request.
     */
    static final String[] MAGNAME = {"aplus", "eng4u", "digest"};
    // Per tab: YM, cover, description, play, seek bar, start time, next, previous, lesson area, ad banner.
    static final int[][] IDS = {
            {R.id.textViewBookAPlusYM, R.id.imageViewBookAPlus, R.id.textViewBookAPlusDescription, R.id.imageButtonBookAPlus,
                    R.id.seekBarBookAPlus, R.id.textViewBookAPlusStart, R.id.imageViewBookAPlusNext,
                    R.id.imageViewBookAPlusPrevious, R.id.relativeLayoutBookAPlusInner, R.id.imageAdBannerAPlus},
            {R.id.textViewBook4UYM, R.id.imageViewBook4U, R.id.textViewBook4UDescription, R.id.imageButtonBook4U,
                    R.id.seekBarBook4U, R.id.textViewBook4UStart, R.id.imageViewBook4UNext,
                    R.id.imageViewBook4UPrevious, R.id.relativeLayoutBook4UInner, R.id.imageAdBanner4u},
            {R.id.textViewBookDigestYM, R.id.imageViewBookDigest, R.id.textViewBookDigestDescription, R.id.imageButtonBookDigest,
                    R.id.seekBarBookDigest, R.id.textViewBookDigestStart, R.id.imageViewBookDigestNext,
                    R.id.imageViewBookDigestPrevious, R.id.relativeLayoutBookDigestInner, R.id.imageAdBannerEd}};

    /**
     * The app reads this preference file, so writes here steer it.
     */
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = context.getSharedPreferences("MyData", Context.MODE_PRIVATE);
    Calendar today = Calendar.getInstance();
    /**
     * month is 1-based to match the server's month parameter; day is today's day of month and
     * picks the day's lesson.
     */
    int year = today.get(Calendar.YEAR), month = today.get(Calendar.MONTH) + 1, day = today.get(Calendar.DAY_OF_MONTH);
    /**
     * Shared by the helpers; each open replaces them, so tests must destroy the old controller
     * before opening again.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // Only the language is set; tests that need a verified member add identification and
        // phoneVerification themselves.
        prefs.edit().putString("language", "1").commit();
    }

    private View open(int tab) {
        // setup() runs create, start and resume, so the tab fragments exist before show looks for
        // them.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
        activity = controller.get();
        return show(tab);
    }

    private View show(int tab) {
        // Tab 0 is never selected here; callers rely on MainActivity showing A+ when opened, and
        // one test sets tabUX to "0" before a launch.
        if (tab > 0) {
            ((TabLayout) activity.findViewById(R.id.tabLayoutBook)).getTabAt(tab).select();
        }
        Class<?> type = tab == 0 ? BookAPlusFragment.class : tab == 1 ? Book4UFragment.class : BookDigestFragment.class;
        // Waits for a fragment of the tab's class in content_tab, since the fragment swap after a
        // tab selection is not immediate.
        Host.waitFor(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.content_tab)));
        View view = ((Fragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_tab)).getView();
        SeekBar seekBar = view.findViewById(IDS[tab][4]);
        // A seek bar max above 0 means the lesson's audio is ready; settle then runs the remaining
        // queued work.
        Host.waitFor(() -> seekBar.getMax() > 0);
        Host.settle();
        return view;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void tap(View view) {
        // The lesson area is tapped with a down and up pair at (5,5); the 500 ms idle lets it
        // start the lesson screen or show a dialog.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Host.idleFor(500);
    }

    @Test
    public void eachTabShowsTheDaysLessonAndPlaysItsAnalysis() throws Exception {
        prefs.edit().putString("identification", "1").putString("phoneVerification", "1").commit();
        // One activity for all three tabs: the loop only switches between them.
        open(0);
        for (int tab = 0; tab < 3; tab++) {
            int[] id = IDS[tab];
            View view = show(tab);
            assertEquals(year + " " + month + "(month) Magazine", text(view, id[0]));

            List<Integer> days = Host.server().lessonDays(MAGNAME[tab], year, month);
            int index = 0;
            // index ends on the last lesson whose day is not after today, or 0 if none is: with
            // days 1, 8, 15 today the 10th gives index 1, the 3rd gives 0 and the 20th gives 2.
            while (index + 1 < days.size() && days.get(index + 1) <= day) {
                index++;
            }
            // The unit at that index in the server's own answer is what the description must show.
            JSONObject unit = new JSONObject(Host.get("https://appapi.example/MagazineData2.ashx?magname=" + MAGNAME[tab]
                    + "&year=" + year + "&month=" + month + "&token=")).getJSONArray("unitArray").getJSONObject(index);
            String description = text(view, id[2]);
            // The description starts with the unit and the date and ends with the English and
            // Chinese titles on their own lines; what sits inside the brackets is left unchecked.
            assertTrue(description, description.startsWith("Unit " + unit.getString("unit") + " - date " + days.get(index) + " ("));
            assertTrue(description, description.endsWith("\n" + unit.getString("engTitle") + "\n" + unit.getString("chiTitle")));

            ImageView cover = view.findViewById(id[1]);
            // The cover counts as loaded once it is a bitmap 120 pixels wide.
            Host.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cover.getDrawable()).getBitmap() != null
                    && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 120);

            SeekBar seekBar = view.findViewById(id[4]);
            // Every tab's day lesson has a 20-second audio.
            assertEquals(20000, seekBar.getMax());
            view.findViewById(id[3]).performClick();
            assertTrue(MediaplayService.mediaPlayer.isPlaying());
            Host.idleFor(2500);
            // 2500 ms of play gives at least 2400 ms of progress and a start label of 0:02.
            assertTrue(seekBar.getProgress() >= 2400);
            assertEquals("0:02", text(view, id[5]));
            view.findViewById(id[3]).performClick();
            assertFalse(MediaplayService.mediaPlayer.isPlaying());
            // After the pause, progress read 200 ms later must stay the same 1000 ms after that.
            Host.idleFor(200);
            int paused = seekBar.getProgress();
            Host.idleFor(1000);
            assertEquals(paused, seekBar.getProgress());

            // next is clamped to the last lesson and previous is the one before next, clamped at
            // 0: with three lessons, index 2 gives next 2 and previous 1, index 0 gives next 1 and
            // previous 0.
            int next = Math.min(index + 1, days.size() - 1), previous = Math.max(next - 1, 0);
            view.findViewById(id[6]).performClick();
            Host.waitFor(() -> text(view, id[2]).contains("date " + days.get(next) + " ("));
            // After next, the new lesson is loaded and its start label is back at 0:00.
            Host.waitFor(() -> seekBar.getMax() > 0 && text(view, id[5]).equals("0:00"));
            view.findViewById(id[7]).performClick();
            Host.waitFor(() -> text(view, id[2]).contains("date " + days.get(previous) + " ("));
        }
    }

    @Test
    public void theFreeTrialRunsOutForGuestsAndUnverifiedMembers() {
        // A guest: setUp sets only the language.
        View view = open(0);
        View play = view.findViewById(IDS[0][3]);
        // Five taps alternate: even taps play and odd taps pause, so tap 0 plays, 1 pauses and 4
        // plays.
        for (int i = 0; i < 5; i++) {
            play.performClick();
            assertEquals(i % 2 == 0, MediaplayService.mediaPlayer.isPlaying());
        }
        // The sixth tap brings MainTrialDialog instead and leaves the player stopped.
        play.performClick();
        // The trial dialog is a platform fragment tagged "default".
        Host.waitFor(() -> activity.getFragmentManager().findFragmentByTag("default") instanceof MainTrialDialog);
        assertFalse(MediaplayService.mediaPlayer.isPlaying());
        ((MainTrialDialog) activity.getFragmentManager().findFragmentByTag("default")).dismiss();
        Host.waitFor(() -> activity.getFragmentManager().findFragmentByTag("default") == null);

        View lesson = view.findViewById(IDS[0][8]);
        // The counter runs 7 to 10: four lesson taps each start BookContentActivity, and the next
        // one starts nothing and shows the trial dialog.
        for (int open = 7; open <= 10; open++) {
            tap(lesson);
            assertEquals(BookContentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        tap(lesson);
        assertNull(shadowOf(activity).getNextStartedActivity());
        Host.waitFor(() -> activity.getFragmentManager().findFragmentByTag("default") instanceof MainTrialDialog);
        controller.pause().stop().destroy();

        // Identified but not phone-verified, with freeTrial "10": the first lesson tap starts
        // nothing and asks for verification.
        prefs.edit().putString("identification", "1").putString("phoneVerification", "0").putString("freeTrial", "10").commit();
        View member = open(0);
        tap(member.findViewById(IDS[0][8]));
        assertNull(shadowOf(activity).getNextStartedActivity());
        Host.waitFor(() -> activity.getFragmentManager().findFragmentByTag("default") instanceof AccCreateVerificationDialog);
    }

    @Test
    public void theAdBannerFormIsCheckedAndSent() throws Exception {
        // The stored profile has a blank name and a five-digit phone; the form rejects first the
        // name, then the phone, until a ten-digit number is typed.
        prefs.edit().putString("name", "").putString("email", "amy@mail.example").putString("phone", "12345").commit();
        View view = open(0);
        ImageView banner = view.findViewById(IDS[0][9]);
        AdBannerService service = new AdBannerService();
        // The slide showing is found by the resource id its drawable came from; that index also
        // picks the title and SourceID in AdBannerService.
        int slide = Arrays.asList(R.drawable.adbanner_plus01, R.drawable.adbanner_plus02, R.drawable.adbanner_plus03)
                .indexOf(shadowOf(banner.getDrawable()).getCreatedFromResId());
        assertTrue(slide >= 0);

        banner.performClick();
        AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        assertEquals(service.titleAplus[slide], ((TextView) form.findViewById(R.id.textViewAdBannerTitle)).getText().toString());
        // The count before submitting, so forms().get(sent) is this submission.
        int sent = Host.server().forms().size();
        View submit = form.findViewById(R.id.buttonAdbannerSubmit);
        submit.performClick();
        assertEquals("請輸入姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.editTextAdBannerName)).setText("Amy Chen");
        submit.performClick();
        assertEquals("請輸入手機", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.editTextAdBannerPhone)).setText("0912345678");
        submit.performClick();
        // A sent form closes itself and shows the confirmation toast.
        Host.waitFor(() -> !form.isShowing());
        assertEquals("資料已送出 將有專人與您聯絡", ShadowToast.getTextOfLatestToast());
        JSONObject record = Host.server().forms().get(sent);
        // The record carries the slide's SourceID and the typed name and phone, with the email
        // taken from preferences.
        assertEquals(service.SourceIdAplus[slide], record.getString("SourceID"));
        assertEquals("Amy Chen", record.getString("FullName"));
        assertEquals("0912345678", record.getString("CellPhone"));
        assertEquals("amy@mail.example", record.getString("Email"));
    }

    // The 4U tab and the ad banner

    private static boolean waitDialogShowing() {
        // Scans every dialog shown so far for a ProgressDialog that is still showing.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ProgressDialog && shown.isShowing()) {
                return true;
            }
        }
        return false;
    }

    // A reply that starts with "OK" closes the form as sent; a reply after the screen is gone is dropped.
    @Test
    public void theAdFormTakesAReplyThatStartsWithOkAndOneAfterTheScreenIsGone() throws Exception {
        // A complete profile, so the first submit passes every check.
        prefs.edit().putString("name", "Amy Chen").putString("email", "amy@mail.example").putString("phone", "0912345678").commit();
        View view = open(1);
        int sent = Host.server().forms().size();
        view.findViewById(IDS[1][9]).performClick();
        AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        form.findViewById(R.id.buttonAdbannerSubmit).performClick();
        Host.waitFor(() -> !form.isShowing());
        assertEquals("資料已送出 將有專人與您聯絡", ShadowToast.getTextOfLatestToast());
        // Exactly one more form reached the server.
        assertEquals(sent + 1, Host.server().forms().size());

        view.findViewById(IDS[1][9]).performClick();
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The stand-in answers no request while its lock is held: the reply comes after the screen is gone.
        synchronized (Host.server()) {
            // Submit and destroy both happen while the lock is held, so the activity is gone
            // before any reply is handled.
            again.findViewById(R.id.buttonAdbannerSubmit).performClick();
            controller.pause().stop().destroy();
        }
        // The second form still reaches the server; settle then runs the late reply handling,
        // which must not fail on the destroyed screen.
        Host.waitFor(() -> Host.server().forms().size() == sent + 2);
        Host.settle();
    }

    // On the downloaded path, back from the lesson screen, play, next,
    // previous and the lesson area take no released player.
    @Test
    public void theDownloadedTabWorksOnAfterTheLessonScreen() {
        prefs.edit().putString("identification", "1").putString("phoneVerification", "1").commit();
        // A first launch stores the month's data; the activity is then destroyed.
        open(1);
        controller.pause().stop().destroy();
        // The month's cached list and no download left pending: the tab takes the downloaded path.
        prefs.edit().putString("fourUIds", "[]").commit();
        View view = open(1);
        // As on a device, a call on a released player throws.
        shadowOf(MediaplayService.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The lesson screen opens on the downloaded path and leaves no wait dialog behind.
        tap(view.findViewById(IDS[1][8]));
        assertEquals(BookContentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(waitDialogShowing());

        // Stop then restart and resume, as when coming back from the lesson screen.
        controller.pause().stop().restart().resume();
        // Play, next, previous and the lesson area in turn; with EMULATE, any of them calling the
        // released player would throw and fail the test.
        view.findViewById(IDS[1][3]).performClick();
        view.findViewById(IDS[1][6]).performClick();
        view.findViewById(IDS[1][7]).performClick();
        tap(view.findViewById(IDS[1][8]));
        assertEquals(BookContentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(waitDialogShowing());
    }

    // The wait dialog of a lesson-area tap goes when the lesson screen or the trial dialog comes.
    @Test
    public void theLessonAreaLeavesNoWaitDialog() {
        prefs.edit().putString("identification", "1").putString("phoneVerification", "1").commit();
        View view = open(1);
        // A verified member's tap starts the lesson screen; its wait dialog must already be gone.
        tap(view.findViewById(IDS[1][8]));
        assertEquals(BookContentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(waitDialogShowing());
        controller.pause().stop().destroy();

        // A guest with freeTrial "10": the tap shows the trial dialog instead, and the wait dialog
        // must go too.
        prefs.edit().putString("identification", "0").putString("phoneVerification", "0").putString("freeTrial", "10").commit();
        View guest = open(1);
        tap(guest.findViewById(IDS[1][8]));
        Host.waitFor(() -> activity.getFragmentManager().findFragmentByTag("default") instanceof MainTrialDialog);
        assertFalse(waitDialogShowing());
    }

    // A network error on next or previous closes the wait dialog and says so.
    @Test
    public void aNetworkErrorOnNextOrPreviousClosesTheWaitDialog() throws Exception {
        prefs.edit().putString("identification", "1").putString("phoneVerification", "1").commit();
        View view = open(1);
        // Kept so the finally block can restore it.
        String port = System.getProperty("standin.port");
        int closed;
        // Binding port 0 picks a free port, and closing the socket at the end of the block leaves
        // that port with no listener.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        try {
            // Every request now goes to a port where nothing listens.
            System.setProperty("standin.port", String.valueOf(closed));
            // Next, then previous, each checked with a fresh toast record.
            for (int button : new int[]{IDS[1][6], IDS[1][7]}) {
                ShadowToast.reset();
                view.findViewById(button).performClick();
                Host.waitFor(() -> "Please check your internet connection!".equals(ShadowToast.getTextOfLatestToast()));
                assertFalse(waitDialogShowing());
            }
        } finally {
            // Restored even if an assertion fails, so later requests reach the server again.
            System.setProperty("standin.port", port);
        }
    }

    // The A+ and Digest tabs

    /** The month's lessons of that tab as the server sends them. */
    private String monthJson(int tab) throws Exception {
        // The same request the tab's month comes from, with an empty token.
        return Host.get("https://appapi.example/MagazineData2.ashx?magname=" + MAGNAME[tab] + "&year=" + year + "&month=" + month + "&token=");
    }

    /** The tab's month as downloaded: its stored download no longer pending (the DownloadManager forgot it), the month's data kept. */
    private void downloaded(int tab) throws Exception {
        // Preference key prefix per tab: aPlus, fourU or digest, followed by Ids or ContentAPI.
        String key = new String[]{"aPlus", "fourU", "digest"}[tab];
        // One stored download id and the month's full data.
        prefs.edit().putString(key + "Ids", "[4711]").putString(key + "ContentAPI", monthJson(tab)).commit();
    }

    /** An empty, unreadable file where the app keeps the downloaded analysis audio of that lesson. */
    private void brokenAudio(int tab, int lesson) throws Exception {
        // The lesson's analysis audio URL, mapped the same way BooksContentTest's local() maps
        // downloads.
        String url = new JSONObject(monthJson(tab)).getJSONArray("unitArray").getJSONObject(lesson)
                .getJSONArray("content").getJSONObject(0).getString("audioAnalysis");
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), url.replace("http://", ""));
        file.getParentFile().mkdirs();
        // createNewFile is true for a new file; an already existing file must be empty.
        assertTrue(file.createNewFile() || file.length() == 0);
    }

    private void opensTheLesson() {
        // A missing start gives an assertion failure instead of a NullPointerException.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookContentActivity.class.getName(), started == null ? null : started.getComponent().getClassName());
    }

    private Fragment tabFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_tab);
    }

    // The lesson screen opened (A+ downloaded, Digest online), the user comes back and taps play and next.
    @Test
    public void playAndNextAfterComingBackFromTheLesson() throws Exception {
        prefs.edit().putString("identification", "1").putString("phoneVerification", "1").commit();
        // A+ is stored as downloaded and Digest stays online.
        downloaded(0);
        for (int tab : new int[]{0, 2}) {
            // Tab 0 opens a new activity; tab 2 switches tabs in that same activity.
            View view = tab == 0 ? open(0) : show(2);
            // As on a device, a call on a released player throws.
            shadowOf(MediaplayService.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            tap(view.findViewById(IDS[tab][8]));
            opensTheLesson();
            // Stop, then restart and resume, as after coming back from the lesson screen.
            controller.pause().stop();
            controller.restart().resume();
            view.findViewById(IDS[tab][3]).performClick();
            view.findViewById(IDS[tab][6]).performClick();
            view.findViewById(IDS[tab][7]).performClick();
            // Lets the work from those clicks finish before the next step.
            Host.settle();
            // The lesson area is tapped again on A+ only.
            if (tab == 0) {
                tap(view.findViewById(IDS[0][8]));
                opensTheLesson();
            }
        }
    }

    // Downloaded lessons whose audio file cannot be opened.
    @Test
    public void downloadedLessonsWhoseAudioCannotBeOpened() throws Exception {
        prefs.edit().putString("identification", "1").putString("phoneVerification", "1").commit();
        // The A+ lesson days also address the Digest lessons picked below.
        List<Integer> days = Host.server().lessonDays("aplus", year, month);
        downloaded(0);
        downloaded(2);
        // A+: the picked lesson plays, the one before it cannot be opened; the lesson screen still opens.
        brokenAudio(0, 0);
        // pickADay makes the tab open on the second lesson, so previous moves to lesson 0, whose
        // audio file is empty.
        prefs.edit().putString("pickADay", days.get(1) + "").commit();
        View view = open(0);
        view.findViewById(IDS[0][7]).performClick();
        assertTrue(text(view, IDS[0][2]).contains("date " + days.get(0) + " ("));
        tap(view.findViewById(IDS[0][8]));
        opensTheLesson();
        // Digest: the lesson after the picked one cannot be opened, then the user taps the lesson.
        brokenAudio(2, 2);
        prefs.edit().putString("pickADay", days.get(1) + "").commit();
        View digest = show(2);
        digest.findViewById(IDS[2][6]).performClick();
        assertTrue(text(digest, IDS[2][2]).contains("date " + days.get(2) + " ("));
        tap(digest.findViewById(IDS[2][8]));
        opensTheLesson();
        controller.pause().stop().destroy();
        // A+: the lesson the tab opens on cannot be opened.
        brokenAudio(0, 1);
        // tabUX "0" makes the new MainActivity open on A+, on the picked lesson 1, whose audio is
        // now the empty one.
        prefs.edit().putString("pickADay", days.get(1) + "").putString("tabUX", "0").commit();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
        activity = controller.get();
        // Waits for the A+ fragment, then settle lets its failed load finish.
        Host.waitFor(() -> tabFragment() instanceof BookAPlusFragment);
        Host.settle();
        view = tabFragment().getView();
        assertTrue(text(view, IDS[0][2]).contains("date " + days.get(1) + " ("));
        tap(view.findViewById(IDS[0][8]));
        opensTheLesson();
    }

    // The wait dialog of a lesson tap, and the loading dialog after a network error and a bad cached month.
    @Test
    public void theTabsDialogsCloseOnEveryPath() throws Exception {
        prefs.edit().putString("identification", "1").putString("phoneVerification", "1").commit();
        View view = open(0);
        tap(view.findViewById(IDS[0][8]));
        opensTheLesson();
        // The wait dialog of the lesson tap has closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        View digest = show(2);
        int deadPort;
        // Binding port 0 and closing the socket leaves a port nobody listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        System.setProperty("standin.port", String.valueOf(deadPort));
        try {
            digest.findViewById(IDS[2][6]).performClick();
            Host.waitFor(() -> "Please check your internet connection!".equals(ShadowToast.getTextOfLatestToast()));
            Host.settle();
            // progressDialog is the Digest fragment's own loading dialog, read directly.
            assertFalse(((BookDigestFragment) tabFragment()).progressDialog.isShowing());
        } finally {
            // Restored to the server's actual port.
            System.setProperty("standin.port", String.valueOf(Host.server().port()));
        }
        tap(digest.findViewById(IDS[2][8]));
        opensTheLesson();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        controller.pause().stop().destroy();

        // A stored Digest month whose one unit has no content; opening on it must still close the
        // loading dialog.
        prefs.edit().putString("digestContentAPI", "{\"unitArray\":[{\"unit\":\"1\"}]}").commit();
        open(2);
        assertFalse(((BookDigestFragment) tabFragment()).progressDialog.isShowing());
    }

    // The stored month expired and its files were deleted; the next launch loads the lessons online.
    @Test
    public void anExpiredMonthIsNotTakenAsDownloaded() throws Exception {
        // The stored expirationDate is one the app is expected to treat as past, with the A+ month
        // stored as downloaded below.
        prefs.edit().putString("identification", "1").putString("phoneVerification", "1").putString("expirationDate", "20000031").commit();
        downloaded(0);
        // A first launch, then destroy, before the launch under test.
        open(0);
        controller.pause().stop().destroy();
        View view = open(0);
        // Next, then play: the lesson must come online and play.
        view.findViewById(IDS[0][6]).performClick();
        Host.settle();
        view.findViewById(IDS[0][3]).performClick();
        assertTrue(MediaplayService.mediaPlayer != null && MediaplayService.mediaPlayer.isPlaying());
    }
}
