package com.bellevik.pete.amc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import standin.StandInServer;

/** The game jobs, run from MainActivity's game section against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * The five answer rows of a round; answer() scans them in this order and taps the first row
     * whose first child's text matches, or fails to match, the asked word's meaning.
     */
    static final int[] OPTIONS = {R.id.linearLayoutRankA, R.id.linearLayoutRankB, R.id.linearLayoutRankC, R.id.linearLayoutRankD, R.id.linearLayoutRankE};
    Application context = RuntimeEnvironment.getApplication();
    /**
     * The tests read and write game state directly in the same preferences file that the
     * assertions read, so a test sets up a level or point total without playing through it.
     */
    SharedPreferences prefs = context.getSharedPreferences("MyData", Context.MODE_PRIVATE);
    /**
     * Filled in setUp with the whole tab-split line as the value; if a vocab appears on two lines,
     * the later line wins.
     */
    Map<String, String[]> dictionary = new HashMap<>();   // vocab → vocab, PoS, Chinese, KK, definition, level
    /**
     * Set by play(), so a test can destroy the round activity it started, as the quit case does
     * before it starts a second round.
     */
    ActivityController<GameLeagActivity> controller;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // While paused, frames run only when the clock advances, so code that waits on layout or
        // drawing moves forward only through until() and its 16 ms steps.
        ShadowChoreographer.setPaused(true);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.vocab_dictionary), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                // The first tab-separated field is the key; a line without six fields would later
                // throw in state() when it reads word[5].
                dictionary.put(line.split("\t")[0], line.split("\t"));
            }
        }
    }

    @After
    public void tearDown() {
        Host.server().setAppVersion(StandInServer.APP_VERSION);
    }

    // ---- helpers ----

    /** Levels below `level` done, and the first `done` words of `level`: point, pastSumVoc and both lists agree. */
    void state(int level, int done) throws Exception {
        JSONArray sum = new JSONArray(), right = new JSONArray();
        // Indexed by level, so levels from 0 to 25 fit; a dictionary level above 25 would throw
        // here.
        int[] counted = new int[26];
        for (String[] word : dictionary.values()) {
            int lv = Integer.parseInt(word[5]);
            // && binds tighter than ||, so every word of a lower level is taken, and at the given
            // level only the first `done` words met in HashMap order are taken; the order is
            // arbitrary but consistent within a run. With 255 words a level, state(7, 85) takes 6
            // × 255 + 85 = 1615 words.
            if (lv < level || lv == level && counted[lv]++ < done) {
                sum.put(new JSONObject().put("vocab", word[0]).put("status", 1));
                right.put(word[0]);
            }
        }
        // Every word taken is marked status 1 and put in both lists, so the point total equals the
        // number of words done.
        prefs.edit().putString("level", "" + level).putString("point", "" + right.length()).putString("pastSumVoc", sum.toString())
                .putString("pastArrayListVoc", right.toString()).putString("pastArrayListRightVoc", right.toString()).commit();
    }

    /** A member of the stand-in, logged in: the prefs a verified login leaves. Returns the email. */
    String member() throws Exception {
        String email = Host.member(true);
        new URL("https://api.wordgame.example/Member/login?email=" + email + "&password=pass1234").openStream().close();
        prefs.edit().putString("identification", "1").putString("phoneVerification", "1").putString("email", email)
                .putString("token", Host.server().token(email)).commit();
        return email;
    }

    /** MainActivity reopened on the game section, as the app's own screens return to it. */
    GameLeagFragment game() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class).putExtra("gameRankEnd", "1")).setup().get();
        // One frame pass, so the fragment's view exists before the test looks it up.
        until(() -> true);
        return (GameLeagFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /**
     * Host.waitFor, with frames: the game section's layout listeners ask for a new layout on every pass, and with
     * the choreographer paused each pending layout holds back the looper's plain messages until the clock moves.
     */
    static void until(BooleanSupplier condition) {
        // Checks the condition first, then fails after 15 s of wall-clock time; otherwise it moves
        // the clock one 16 ms frame and parks for 5 ms so work on other threads can progress.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); LockSupport.parkNanos(5_000_000)) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Host.idleFor(16);
        }
        // One more frame after the condition holds, so work it triggered settles. until(() ->
        // true) therefore runs just one frame.
        Host.idleFor(16);
    }

    Intent next() {
        until(() -> shadowOf(context).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns, so the next call waits for a later
        // start rather than seeing this one again.
        return shadowOf(context).getNextStartedActivity();
    }

    /** Play on the status screen → the round. */
    GameLeagActivity play(GameLeagFragment game) {
        game.getView().findViewById(R.id.buttonRankPlay).performClick();
        Intent intent = next();
        assertEquals(GameLeagActivity.class.getName(), intent.getComponent().getClassName());
        // The intent the fragment fired is only recorded, so the round is built from it here and
        // its controller kept for later teardown.
        controller = Robolectric.buildActivity(GameLeagActivity.class, intent).setup();
        return controller.get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    String asked(Activity round) {
        return text(round, R.id.textViewRankVocab);
    }

    /** The game prefs named, joined by spaces. */
    String saved(String... keys) {
        // A missing key shows as "-", so an assertion can tell an absent pref from an empty one.
        return Arrays.stream(keys).map(key -> prefs.getString(key, "-")).collect(Collectors.joining(" "));
    }

    /** Taps the right meaning, or a wrong one. */
    void answer(Activity round, boolean right) {
        // Index 2 is the meaning shown on the options; a displayed word that is not in the
        // dictionary would throw here.
        String chi = dictionary.get(asked(round))[2];
        for (int option : OPTIONS) {
            ViewGroup row = round.findViewById(option);
            // With right true this taps the row showing the meaning; with false, the first row
            // that does not. Only one row is tapped, and none if no row fits.
            if (((TextView) row.getChildAt(0)).getText().toString().equals(chi) == right) {
                row.performClick();
                break;
            }
        }
        until(() -> true);
    }

    static String row(Activity round, int position, int id) {
        ListView list = round.findViewById(R.id.listViewRankEnd);
        // Builds the row from the adapter with no recycled view, so a row can be read whether or
        // not it is on screen.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    static <T extends DialogFragment> T dialog(Activity activity, Class<T> type) {
        until(() -> true);
        // Dialogs are platform fragments on the framework FragmentManager; frames before and after
        // the pending transactions let dialogs committed from posted work attach. Returns null
        // when none of that type is present.
        activity.getFragmentManager().executePendingTransactions();
        until(() -> true);
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** A guest's round of one word (the level's last), answered right or wrong: the end screen. */
    GameLeagActivity lastWord(boolean right) throws Exception {
        // With 255 words in level 1, 254 done leaves one word, so the round ends after a single
        // answer.
        state(1, 254);
        GameLeagActivity round = play(game());
        answer(round, right);
        return round;
    }

    // ---- the jobs ----

    @Test
    public void statusScreenShowsTheStateAndForcesAnUpdate() throws Exception {
        state(7, 85);
        prefs.edit().putString("pastEncounter", "12").commit();
        Host.server().setAppVersion("1.96");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_game, 0);
        until(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof GameLeagFragment);
        View view = main.getSupportFragmentManager().findFragmentById(R.id.content_main).getView();

        assertEquals("IV", text(view, R.id.textViewRankDivision));
        assertEquals(R.mipmap.game_bronze, shadowOf(((ImageView) view.findViewById(R.id.imageViewRankMetal)).getDrawable()).getCreatedFromResId());
        // Six full levels of 255 words plus 85.
        assertEquals("" + (6 * 255 + 85), text(view, R.id.textViewRankPt));
        assertEquals("總回合： 12", text(view, R.id.textViewRankEncounter));
        List<Float> sweeps = new ArrayList<>();
        // The Canvas subclass records each arc's sweep instead of drawing it; the third arc is the
        // progress gauge.
        view.findViewById(R.id.viewRank).draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
                sweeps.add(sweep);
            }
        });
        assertEquals(90f, sweeps.get(2), 0f);   // 85 of level 7's 255 words on the 270° gauge

        until(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog update = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("發現已有更新版本，是否前往更新?", ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        // A full back press, down then up; the dialog stays up, so back does not dismiss it.
        update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(update.isShowing());
        assertFalse(shadowOf(update).isCancelableOnTouchOutside());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button opens the store page for the app's own package.
        assertEquals("market://details?id=com.bellevik.pete.amc", next().getDataString());
    }

    @Test
    public void guestRoundCountsRightWrongAndTimeOut() throws Exception {
        GameLeagFragment game = game();
        // A round that is quit after one right answer; quitting returns to the game section with
        // gameRankEnd set and saves no points.
        GameLeagActivity quit = play(game);
        answer(quit, true);
        quit.findViewById(R.id.buttonRankQuit).performClick();
        assertEquals("1", next().getStringExtra("gameRankEnd"));
        controller.destroy();
        assertFalse(prefs.contains("point"));   // quitting writes nothing

        // Cleared so the next assertion sees only the service start from the new round.
        shadowOf(context).clearStartedServices();
        GameLeagActivity round = play(game);
        assertTrue(shadowOf(context).getAllStartedServices().stream().anyMatch(i -> new ComponentName(context, GameLeagService.class).equals(i.getComponent())));
        String[] asked = new String[10];
        asked[0] = asked(round);
        answer(round, true);
        asked[1] = asked(round);
        answer(round, false);
        asked[2] = asked(round);   // left to time out
        // The countdown service is built here directly, since a started service is only recorded.
        // The timer must reach "5", and the time-out must take at least 8000 ms of clock time,
        // moved 16 ms per frame by until().
        ServiceController<GameLeagService> countdown = Robolectric.buildService(GameLeagService.class).create();
        long start = SystemClock.uptimeMillis();
        until(() -> text(round, R.id.textViewRankTimer).equals("5"));
        until(() -> !asked(round).equals(asked[2]));   // the time-out moves on to the next word
        assertTrue(SystemClock.uptimeMillis() - start >= 8000);
        countdown.destroy();
        // Words 3 to 9 answered right, ten words in all: the round ends after the last one.
        for (int i = 3; i < 10; i++) {
            asked[i] = asked(round);
            answer(round, true);
        }

        // Points 8 come from words 0 and 3 to 9; wrongCount 2 covers the wrong answer and the
        // time-out; pastEncounter 1 shows that the quit round was not counted.
        assertEquals("8 2 1 1 8 1", saved("point", "wrongCount", "pastEncounter", "level", "animationPt", "animationLv"));
        JSONArray sum = new JSONArray(prefs.getString("pastSumVoc", ""));
        JSONArray right = new JSONArray(prefs.getString("pastArrayListRightVoc", ""));
        assertEquals(10, sum.length());
        assertEquals(10, new JSONArray(prefs.getString("pastArrayListVoc", "")).length());
        assertEquals(8, right.length());
        for (int i = 0; i < 10; i++) {
            // Only word 1 (wrong) and word 2 (timed out) are not done.
            boolean done = i != 1 && i != 2;
            assertEquals(asked[i], sum.getJSONObject(i).getString("vocab"));
            assertEquals(done ? 1 : 0, sum.getJSONObject(i).getInt("status"));
            // Quotes around the word keep it from matching inside a longer word in the JSON text.
            assertEquals(done, right.toString().contains("\"" + asked[i] + "\""));
        }

        assertEquals("本回合得分： 8 總分： 8", text(round, R.id.textViewRankEndTitle1) + " " + text(round, R.id.textViewRankEndTitle2));
        assertEquals(10, ((ListView) round.findViewById(R.id.listViewRankEnd)).getAdapter().getCount());
        assertEquals("O " + asked[0] + " +1 " + dictionary.get(asked[0])[2], row(round, 0, R.id.textViewRankEndOX) + " "
                + row(round, 0, R.id.textViewRankEndVoc) + " " + row(round, 0, R.id.textViewRankEndPt) + " " + row(round, 0, R.id.textViewRankEndCC));
        // A wrong row shows X and scores 0.
        assertEquals("X 0", row(round, 1, R.id.textViewRankEndOX) + " " + row(round, 1, R.id.textViewRankEndPt));
        assertEquals("X " + asked[2], row(round, 2, R.id.textViewRankEndOX) + " " + row(round, 2, R.id.textViewRankEndVoc));
    }

    @Test
    public void memberRoundNeedsTheTokenAndUploadsTheLevelUp() throws Exception {
        String email = member();
        state(1, 253);
        prefs.edit().putString("token", "bad").commit();
        game().getView().findViewById(R.id.buttonRankPlay).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("請登出後再重新登入帳號！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(context).getNextStartedActivity());

        prefs.edit().putString("token", Host.server().token(email)).commit();
        GameLeagActivity round = play(game());
        answer(round, true);
        // state(1, 253) left two words of level 1, so two right answers finish it.
        answer(round, true);   // the level's last two words: the round ends and the level goes up

        // Point 255, level 2, animation points 0 at level 2, and the round counted once.
        assertEquals("255 2 0 2 1", saved("point", "level", "animationPt", "animationLv", "pastEncounter"));
        assertEquals(2, ((ListView) round.findViewById(R.id.listViewRankEnd)).getAdapter().getCount());
        // A member gets no register prompt at the end screen.
        assertNull(dialog(round, GameLeagEndDialog.class));
        until(() -> "255".equals(Host.server().member(email).optJSONObject("game").optString("point")));
        JSONObject uploaded = Host.server().member(email).getJSONObject("game");
        assertEquals("2", uploaded.getString("level"));
        assertEquals("1", uploaded.getString("pastEncounter"));
        // The uploaded pastSumVoc matches the local one with double quotes replaced by single
        // quotes.
        assertEquals(prefs.getString("pastSumVoc", "").replace("\"", "'"), uploaded.getString("pastSumVoc"));
    }

    @Test
    public void endScreenRowOpensTheWordCard() throws Exception {
        GameLeagActivity round = lastWord(true);
        String word = row(round, 0, R.id.textViewRankEndVoc);
        ListView list = round.findViewById(R.id.listViewRankEnd);
        // Clicking the first end-screen row opens the word card for that word.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        View card = dialog(round, GameEndDialog.class).getDialog().getWindow().getDecorView();
        String[] entry = dictionary.get(word);
        // The card shows the word, KK, part of speech and definition, checked against dictionary
        // fields 3, 1 and 4.
        assertEquals(word + entry[3] + entry[1] + entry[4], text(card, R.id.textViewGameEndVoc) + text(card, R.id.textViewGameEndKK)
                + text(card, R.id.textViewGameEndPoS) + text(card, R.id.textViewGameEndDef));
        // Tapping the KK row speaks the word through TextToSpeech.
        card.findViewById(R.id.linearLayoutGameEndKK).performClick();
        assertEquals(word, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void guestIsAskedToRegister() throws Exception {
        // A wrong answer on the level's last word ends the guest's round and brings up the
        // register prompt.
        GameLeagActivity round = lastWord(false);
        GameLeagEndDialog prompt = dialog(round, GameLeagEndDialog.class);
        assertFalse(prompt.isCancelable());
        ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(AccCreateActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void helpReturnsToTheGameSection() {
        MainActivity main = (MainActivity) game().requireActivity();
        // Help is chosen from the main options menu.
        shadowOf(main).clickMenuItem(R.id.help);
        Intent intent = next();
        assertEquals(GameHelpActivity.class.getName(), intent.getComponent().getClassName());
        GameHelpActivity help = Robolectric.buildActivity(GameHelpActivity.class, intent).setup().get();
        assertEquals("字彙聯盟是什麼?", help.getSupportActionBar().getTitle().toString());
        // Back finishes the help screen and starts MainActivity again, which reopens on the game
        // section.
        help.onBackPressed();
        assertTrue(help.isFinishing());
        Fragment section = Robolectric.buildActivity(MainActivity.class, next()).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.content_main);
        assertTrue(section instanceof GameLeagFragment);
    }

    @Test
    public void allWordsDoneShowsTheGGDialog() throws Exception {
        // Level 25 with no word lists saved: Play shows the all-done dialog rather than starting a
        // round.
        prefs.edit().putString("level", "25").putString("point", "6366").commit();
        GameLeagFragment game = game();
        game.getView().findViewById(R.id.buttonRankPlay).performClick();
        GameGGDialog gg = dialog(game.requireActivity(), GameGGDialog.class);
        assertEquals("還剩單字0個，皆已完成！", ((TextView) gg.getDialog().findViewById(android.R.id.message)).getText().toString());
        Dialog ggDialog = gg.getDialog();
        ((AlertDialog) ggDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> shadowOf(ggDialog).hasBeenDismissed());

        // The same state as a member: the dialog appears again and no round is started.
        member();
        GameLeagFragment memberGame = game();
        memberGame.getView().findViewById(R.id.buttonRankPlay).performClick();
        until(() -> dialog(memberGame.requireActivity(), GameGGDialog.class) != null);
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    // The status screen opened before the words are loaded (the GameDictionary table empty)
    @Test
    public void statusScreenWithTheWordsNotLoaded() throws Exception {
        state(3, 10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        realm.beginTransaction();
        // The words are removed after MainActivity has loaded them, so the section opens with an
        // empty table.
        realm.delete(GameDictionary.class);
        realm.commitTransaction();
        try {
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_game, 0);
            until(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof GameLeagFragment);
            View view = main.getSupportFragmentManager().findFragmentById(R.id.content_main).getView();
            // With no words the point text is the saved pref as it stands, and the gauge sweep is
            // 0.
            assertEquals(prefs.getString("point", ""), text(view, R.id.textViewRankPt));
            List<Float> sweeps = new ArrayList<>();
            view.findViewById(R.id.viewRank).draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
                    sweeps.add(sweep);
                }
            });
            assertEquals(0f, sweeps.get(2), 0f);
            view.findViewById(R.id.buttonRankPlay).performClick();
            // Play refuses with the reinstall toast.
            assertEquals("初始有誤，請刪除重新下載本應用程式", ShadowToast.getTextOfLatestToast());
        } finally {
            // The words are reloaded so that later tests find the table filled.
            main.loadDictionary();
        }
    }

    // A member leaves the status screen before the token check answers, with the reply and with an error
    @Test
    public void leavingBeforeTheTokenCheckAnswers() throws Exception {
        member();
        for (boolean serverDown : new boolean[] {false, true}) {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                    new Intent(context, MainActivity.class).putExtra("gameRankEnd", "1")).setup();
            until(() -> true);
            GameLeagFragment game = (GameLeagFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.content_main);
            // Log size before the tap, so only requests from this pass are searched.
            int asked = Host.server().requestLog().size();
            if (serverDown) {
                // Binds a free port and releases it at once, so standin.port names a port with
                // nothing listening.
                try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
                    System.setProperty("standin.port", "" + closed.getLocalPort());
                }
            }
            try {
                game.getView().findViewById(R.id.buttonRankPlay).performClick();
                Dialog spinner = ShadowDialog.getLatestDialog();
                spinner.onBackPressed();   // the spinner is cancelable
                assertFalse(spinner.isShowing());
                // The activity is destroyed while the token check is still in flight.
                main.get().onBackPressed();
                main.pause().stop().destroy();
                if (!serverDown) {
                    Host.waitFor(() -> Host.server().requestLog().subList(asked, Host.server().requestLog().size()).stream().anyMatch(r -> r.toLowerCase().contains("/member/tokencheck")));
                }
                // Two seconds of frames so the reply or the error arrives after teardown; the pass
                // succeeds if nothing throws.
                for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) {
                    until(() -> true);   // the answer comes in
                }
            } finally {
                System.setProperty("standin.port", "" + Host.server().port());
            }
        }
    }
}
