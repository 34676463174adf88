/*
 * Checks how MainActivity starts and routes under Robolectric, from three kinds of intent: a
 * launcher intent, a plain intent, and an intent carrying the gameRankEnd or settingLanguage
 * extra. Each test builds the activity through start. It then reads either the fragment in
 * R.id.content_main, through section, or the next activity the shadow recorded as started. setUp
 * pauses the Choreographer before any activity is built, so frames run only as the clock moves.
 * choose moves the clock 50 ms after each drawer pick, and Host.waitFor is then given a check for
 * the expected fragment.
 */
package com.bellevik.pete.amc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // The game section re-lays out its views on every layout pass: frames run only as the clock moves.
        ShadowChoreographer.setPaused(true);
    }

    /** A drawer item chosen; the clock moves on a few frames, which the views' layout waits for. */
    static void choose(NavigationView nav, int item) {
        // Fires the item through the menu's action handling, as a tap in the drawer would, without
        // the drawer being opened.
        nav.getMenu().performIdentifierAction(item, 0);
        Host.idleFor(50);
    }

    private MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Host.waitFor(() -> true);
        return activity;
    }

    private Fragment section(MainActivity activity) {
        // Gives null when nothing sits in R.id.content_main. Every instanceof check on the result
        // is then false rather than throwing.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    @Test
    public void launcherStartShowsSplashOverTheBookTabs() {
        // This test and drawerItemsOpenTheirSections differ by intent. From this launcher intent
        // AccIntro1Activity is started; from the plain intent nothing is.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = start(launch);
        assertEquals(AccIntro1Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        TabLayout tabs = activity.findViewById(R.id.tabLayoutBook);
        // The tabs are checked in order, and the first tab's fragment must be the one placed in
        // R.id.content_tab.
        assertEquals(3, tabs.getTabCount());
        assertEquals("A+", tabs.getTabAt(0).getText());
        assertEquals("4U", tabs.getTabAt(1).getText());
        assertEquals("Digest", tabs.getTabAt(2).getText());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_tab) instanceof BookAPlusFragment);

        // clickMenuItem goes through the activity's options-menu handling. The "tab" extra carries
        // the current tab's text, which is "A+" here because the A+ fragment is the one shown.
        shadowOf(activity).clickMenuItem(R.id.playlist);
        Intent playlist = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookTableActivity.class.getName(), playlist.getComponent().getClassName());
        assertEquals("A+", playlist.getStringExtra("tab"));
    }

    @Test
    public void drawerItemsOpenTheirSections() {
        MainActivity activity = start(new Intent(context, MainActivity.class));
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
        NavigationView nav = activity.findViewById(R.id.nav_view);

        // Each pick is followed by a check for its own fragment before the next pick is made, so
        // the checks follow the order game, money, settings, book.
        choose(nav, R.id.nav_game);
        Host.waitFor(() -> section(activity) instanceof GameLeagFragment);
        choose(nav, R.id.nav_money);
        Host.waitFor(() -> section(activity) instanceof BuyItemFragment);
        choose(nav, R.id.nav_settings_and_support);
        Host.waitFor(() -> section(activity) instanceof MainActivity.ConfigFragment);
        choose(nav, R.id.nav_book);
        Host.waitFor(() -> section(activity) instanceof BookTabFragment);
        // This item starts AccIntro2Activity instead of swapping the section, so it is checked
        // through the started intent rather than through section.
        choose(nav, R.id.nav_person);
        assertEquals(AccIntro2Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void extrasOpenTheGameAndTheSettings() {
        MainActivity game = start(new Intent(context, MainActivity.class).putExtra("gameRankEnd", "1"));
        // The check comes right after start, with no waiting on a condition. The extra therefore
        // has to select GameLeagFragment during setup.
        assertTrue(section(game) instanceof GameLeagFragment);
        shadowOf(game).clickMenuItem(R.id.help);
        assertEquals(GameHelpActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        MainActivity settings = start(new Intent(context, MainActivity.class).putExtra("settingLanguage", "1"));
        assertTrue(section(settings) instanceof MainActivity.ConfigFragment);
    }
}
