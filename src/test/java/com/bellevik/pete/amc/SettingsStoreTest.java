package com.bellevik.pete.amc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.function.Predicate;

import javax.mail.internet.MimeMessage;

/** Settings, support and the store, from MainActivity's drawer, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = context.getSharedPreferences("MyData", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** MainActivity with the drawer item chosen, the section's fragment shown. */
    MainActivity section(int item) {
        // setup() takes the activity through create, start and resume, so the drawer menu exists
        // before the item is chosen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The condition already holds, so this just idles the main looper once and runs the
        // fragment transaction the menu action posted.
        Host.waitFor(() -> true);
        return activity;
    }

    static ListFragment settingsList(MainActivity activity, int id) {
        Fragment config = activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        // The settings section's fragment in content_main holds the settings and support lists as
        // its own child fragments.
        return (ListFragment) config.getChildFragmentManager().findFragmentById(id);
    }

    static void tap(ListFragment fragment, int position) {
        ListView list = fragment.getListView();
        // A fresh row view is built for the position and passed with the position as both index
        // and id, as the list's item listener receives it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.waitFor(() -> true);
    }

    /** Logs in on the login screen, as the member. */
    String logIn(String email) {
        AccLoginActivity login = Robolectric.buildActivity(AccLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editTextPW)).setText("pass1234");
        login.findViewById(R.id.button4RealLogIn).performClick();
        // Login answers come back asynchronously, so this waits until the prefs hold this member's
        // email and a "point" entry.
        Host.waitFor(() -> email.equals(prefs.getString("email", "")) && prefs.contains("point"));
        return email;
    }

    @Test
    public void languageRowSwitchesAndReopensTheSettings() {
        MainActivity activity = section(R.id.nav_settings_and_support);
        ListFragment settings = settingsList(activity, R.id.fragmentSettings);
        // Row 0 offers the other language: "English" while Chinese is in use.
        assertEquals("English", ((TextView) settings.getListView().getAdapter().getView(0, null, null).findViewById(R.id.title)).getText().toString());
        tap(settings, 0);
        // Tapping it stores "1" and restarts MainActivity with the choice as the "settingLanguage"
        // extra, finishing the current one.
        assertEquals("1", prefs.getString("language", ""));
        Intent reopen = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopen.getComponent().getClassName());
        assertEquals("1", reopen.getStringExtra("settingLanguage"));
        assertTrue(activity.isFinishing());

        // The new activity is built from the recorded intent, so its row 0 now offers 中文, and
        // tapping that stores "0".
        MainActivity english = Robolectric.buildActivity(MainActivity.class, reopen).setup().get();
        ListFragment again = settingsList(english, R.id.fragmentSettings);
        assertEquals("中文", ((TextView) again.getListView().getAdapter().getView(0, null, null).findViewById(R.id.title)).getText().toString());
        tap(again, 0);
        assertEquals("0", prefs.getString("language", ""));
    }

    @Test
    public void supportLinksOpenTheirPages() {
        MainActivity activity = section(R.id.nav_settings_and_support);
        ListFragment support = settingsList(activity, R.id.fragmentSupport);
        tap(support, 0);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        // Support rows 0 and 1 open ACTION_VIEW intents to fixed pages.
        assertEquals("https://www.school-site.example/about.aspx", about.getDataString());
        tap(support, 1);
        assertEquals("https://www.facebook.com/samplepage", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void mailToSupportReachesTheSmtpServer() throws Exception {
        MainActivity guest = section(R.id.nav_settings_and_support);
        tap(settingsList(guest, R.id.fragmentSupport), 2);
        // A guest tapping row 2 gets a toast asking them to register and verify a phone, and
        // nothing is started.
        assertEquals("請註冊和驗證您的電話號碼!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(guest).getNextStartedActivity());

        int port;
        // Binding port 0 and closing the socket yields a free port for GreenMail to bind next.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        smtp.start();
        // The app's mail send is pointed at the local server through these system properties,
        // which stay set for the rest of the JVM.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(port));
        try {
            // A member with a verified phone is needed for row 2 to open ConfigEmailActivity.
            String email = logIn(Host.member(true));
            MainActivity member = section(R.id.nav_settings_and_support);
            tap(settingsList(member, R.id.fragmentSupport), 2);
            Intent intent = shadowOf(member).getNextStartedActivity();
            assertEquals(ConfigEmailActivity.class.getName(), intent.getComponent().getClassName());
            ConfigEmailActivity mail = Robolectric.buildActivity(ConfigEmailActivity.class, intent).setup().get();
            ((EditText) mail.findViewById(R.id.editTextFavoriteSubject)).setText("Audio");
            mail.findViewById(R.id.buttonFavoriteSend).performClick();
            // With only a subject and no body, a toast refuses the send and the SMTP server
            // receives nothing.
            assertEquals("沒有內容!", ShadowToast.getTextOfLatestToast());
            assertEquals(0, smtp.getReceivedMessages().length);

            ((EditText) mail.findViewById(R.id.editTextFavoriteBody)).setText("The lesson does not play.");
            mail.findViewById(R.id.buttonFavoriteSend).performClick();
            // The activity finishes once the mail is sent, so waiting on isFinishing idles until
            // then.
            Host.waitFor(() -> mail.isFinishing());
            assertEquals("信件已送出", ShadowToast.getTextOfLatestToast());
            MimeMessage sent = smtp.getReceivedMessages()[0];
            // The subject is the member's email, the member's name "Amy" and the typed subject,
            // joined by spaces.
            assertEquals(email + " Amy Audio", sent.getSubject());
            assertTrue(((String) sent.getContent()).contains("The lesson does not play."));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            smtp.stop();
        }
    }

    @Test
    public void storeAsksGuestsToLogInAndMembersGetTheVipOffer() throws Exception {
        MainActivity guest = section(R.id.nav_money);
        BuyItemFragment store = (BuyItemFragment) guest.getSupportFragmentManager().findFragmentById(R.id.content_main);
        // For a guest both store rows only ask for a new login.
        tap(store, 0);
        assertEquals("請重新登入", ShadowToast.getTextOfLatestToast());
        tap(store, 1);
        assertEquals("請重新登入", ShadowToast.getTextOfLatestToast());

        String email = logIn(Host.member(true));
        MainActivity member = section(R.id.nav_money);
        BuyItemFragment memberStore = (BuyItemFragment) member.getSupportFragmentManager().findFragmentById(R.id.content_main);
        tap(memberStore, 0);
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_adclearn_buy));
        // Dismissed so that the later wait can tell the VIP dialog apart from this one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        tap(memberStore, 1);
        // The latest dialog can still be the dismissed one, so the wait is on isShowing rather
        // than on a non-null dialog.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog vip = ShadowAlertDialog.getLatestAlertDialog();
        vip.findViewById(R.id.btn_amcvip_buy).performClick();
        // the app's reports go out in parallel: take the cancel report, whichever arrives last
        Predicate<JSONObject> cancelled = b -> b.optString("dataStr").contains("使用者取消");
        Host.waitFor(() -> Host.server().buys().stream().anyMatch(cancelled));
        // Several reports may arrive, and only the first one carrying the cancel text is checked.
        JSONObject cancel = Host.server().buys().stream().filter(cancelled).findFirst().get();
        // The cancel report names the VIP title with "(msg)" appended and status "N", and no
        // buy_amcVip pref is written.
        assertEquals(Host.server().vipTitle() + "(msg)", cancel.getString("buyItem"));
        assertEquals("N", cancel.getString("status"));
        assertFalse(prefs.contains("buy_amcVip"));

        Host.server().addPurchase(email, Host.server().vipTitle(), "2026-01-01 00:00:00", "2099-01-01 00:00:00");
        tap(memberStore, 1);
        Host.waitFor(() -> "您已購買不需再購買，請重新登入即可".equals(ShadowToast.getTextOfLatestToast()));

        // apply() updates the in-memory prefs at once, so the next tap sends the "expired" token
        // and is told to log in again.
        prefs.edit().putString("token", "expired").apply();
        tap(memberStore, 1);
        Host.waitFor(() -> "請重新登入".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void boughtItemsAreListed() throws Exception {
        String email = Host.member(true);
        // Purchases are added before login so the login answer carries them, and adsClearn becomes
        // buy_adsClearn "Y".
        Host.server().addPurchase(email, "adsClearn", "2026-01-01 00:00:00", "2099-01-01 00:00:00");
        Host.server().addPurchase(email, "amcVip12", "2026-02-03 00:00:00", "2099-02-03 00:00:00");
        logIn(email);
        assertEquals("Y", prefs.getString("buy_adsClearn", ""));

        MainActivity activity = section(R.id.nav_money);
        // For a member who owns ad removal, row 0 switches content_main to the bought-items list
        // instead of opening the dialog.
        tap((BuyItemFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main), 0);
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof BuyFragment);
        RecyclerView list = activity.findViewById(R.id.rcvHasBuy);
        // Without a measure and layout the RecyclerView creates no child views, and getChildAt
        // would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(2, list.getAdapter().getItemCount());
        // Ad removal shows as a permanent item; amcVip12 shows as the yearly plan with the date
        // parts of its start and end.
        assertEquals("60元/永久無廣告", ((TextView) list.getChildAt(0).findViewById(R.id.hasbuyRow)).getText().toString());
        assertEquals("一年180元/\n期限：2026-02-03 ~ 2099-02-03", ((TextView) list.getChildAt(1).findViewById(R.id.hasbuyRow)).getText().toString());
    }
}
