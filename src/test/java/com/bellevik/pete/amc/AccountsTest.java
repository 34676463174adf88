/*
 * Drives the account screens under Robolectric the way a user would: the helpers tap through
 * launcher, intro and login, then take each started activity from the shadow application and build
 * it with its intent. Host.setUp runs before every test, and Host's waits let replies and delayed
 * work land between steps. Each test checks the toasts, the dialog fragment tagged "default", the
 * shared "MyData" preferences and the server's recorded members, codes, mails and purchases.
 * call() reaches the same server over plain HTTP, as a member's second device would, to change
 * state behind the app's back.
 */
package com.bellevik.pete.amc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import com.android.volley.RequestQueue;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;


/** The account jobs, run as a user runs them from the launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * A new test instance is made for each test, so these are fetched afresh each time; prefs is
     * the same file the app writes, which is how the tests see what it stored.
     */
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = context.getSharedPreferences("MyData", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        // Runs before every test and before any activity is built, so each screen below starts
        // against the state Host prepares.
        Host.setUp();
    }

    // ---- helpers: the user's path through the app ----

    /** The activity the app started last, created and shown. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T next(Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each start can be
        // taken once; asking for the wrong class fails on the name check below.
        Intent intent = shadowOf((android.app.Application) context).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The started intent is passed on so the activity gets its extras; setup() takes it
        // through create, start, resume and visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // The condition is already true, so this only gives Host.waitFor's own processing a turn
        // before the activity is handed back.
        Host.waitFor(() -> true);
        return activity;
    }

    /** Launcher → splash → the intro screen. */
    AccIntro2Activity intro() {
        // The package's launcher intent, as the home screen sends it; MainActivity is expected to
        // pass a new user on to AccIntro1Activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        Host.waitFor(() -> true);
        next(AccIntro1Activity.class);
        // The clock is moved on 2500 ms so the delayed start of the second intro screen is due
        // before it is taken.
        Host.idleFor(2500);
        return next(AccIntro2Activity.class);
    }

    /**
     * The return type is inferred at the call site, so a wrong target type fails there with a
     * ClassCastException.
     */
    static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Only sets the text; nothing is sent until a button is clicked.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Waiting after every click lets the reply or dialog the click triggers arrive before the
        // next step looks for it.
        Host.waitFor(() -> true);
    }

    /** The dialog fragment shown last by the activity (the app tags them all "default"). */
    static DialogFragment shown(Activity activity) {
        // The wait comes first and executePendingTransactions second, so a show() committed by a
        // reply is in the manager before the lookup; no such fragment gives null, which the tests
        // use to mean "no dialog".
        Host.waitFor(() -> true);
        activity.getFragmentManager().executePendingTransactions();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("default");
    }

    static View dialogView(DialogFragment fragment) {
        // Needs the fragment's dialog to exist already; getDialog() is null before the fragment
        // has created it.
        return fragment.getDialog().getWindow().getDecorView();
    }

    static String toast() {
        // Returns the text of the newest toast since the last ShadowToast.reset, or null if none
        // has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in on the login screen from the intro; returns the screen. */
    AccLoginActivity logIn(String email, String password) {
        AccIntro2Activity intro = intro();
        click(view(intro, R.id.buttonLogIn), R.id.buttonLogIn);
        AccLoginActivity login = next(AccLoginActivity.class);
        type(login.getWindow().getDecorView(), R.id.editTextEmail, email);
        type(login.getWindow().getDecorView(), R.id.editTextPW, password);
        // Only sends the login; callers wait for its outcome themselves, since the reply arrives
        // later.
        click(login.getWindow().getDecorView(), R.id.button4RealLogIn);
        return login;
    }

    /** The member with a verified phone, logged in, on MainActivity. */
    MainActivity loggedIn(String email) {
        // The tests log members in with pass1234, the password addMember is given below.
        logIn(email, "pass1234");
        // Both keys must be stored, the verified flag and "point" from the game data, before
        // MainActivity is taken; waiting for one alone could take it before the login reply is
        // fully written.
        Host.waitFor(() -> "1".equals(prefs.getString("phoneVerification", "")) && prefs.contains("point"));
        return next(MainActivity.class);
    }

    /** A call to the stand-in as the member's other device would make it; returns the reply. */
    static JSONObject call(String path, JSONObject body) throws Exception {
        // A null body leaves this a GET with its query in the path; writing a body switches
        // HttpURLConnection to POST. A reply that is not a success makes getInputStream throw,
        // which fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.example" + path).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The token of a login on the member's other device. */
    static String otherDevice(String email) throws Exception {
        // Each call is a separate login for the member and returns its token from "msg".
        return call("/Member/login?email=" + email + "&password=pass1234", null).getString("msg");
    }

    /** The drawable resource an image view shows. */
    static int image(View root, int id) {
        // Robolectric's shadow remembers which resource id the drawable was loaded from, so tests
        // can compare it with R.drawable or R.mipmap ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The member's profile, from MainActivity's drawer. */
    AccManageActivity profile(MainActivity main) {
        ((NavigationView) view(main, R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_manage_account, 0);
        // performIdentifierAction fires the drawer's item listener as a tap on that entry would.
        return next(AccManageActivity.class);
    }

    boolean started() {
        // peek leaves the intent queued, so this can serve as a wait condition without taking the
        // intent that next() must consume afterwards.
        return shadowOf((android.app.Application) context).peekNextStartedActivity() != null;
    }

    /** A member whose phone is not verified, logged in (NOSMS), on MainActivity. */
    MainActivity unverified() {
        // Host.member(false) gives a member whose phone is not verified.
        String email = Host.member(false);
        logIn(email, "pass1234");
        Host.waitFor(this::started);
        assertEquals("歡迎 Amy!", toast());
        // The login reply for such a member is stored with phoneVerification "0" and the pin value
        // the server sent, checked here against the fixed value expected for it.
        assertEquals("0", prefs.getString("phoneVerification", ""));
        assertEquals("尻", prefs.getString("pin", ""));
        return next(MainActivity.class);
    }

    // ---- the jobs ----

    @Test
    public void introOffersLogInCreateAndLater() {
        // The intro stays open after each tap, so the same decor view is clicked three times and
        // each click's started activity is taken in order.
        AccIntro2Activity intro = intro();
        assertEquals("登入", ((Button) view(intro, R.id.buttonLogIn)).getText().toString());
        click(intro.getWindow().getDecorView(), R.id.buttonLogIn);
        next(AccLoginActivity.class);
        click(intro.getWindow().getDecorView(), R.id.textViewCreate);
        next(AccCreateActivity.class);
        click(intro.getWindow().getDecorView(), R.id.buttonLater);
        next(MainActivity.class);
    }

    @Test
    public void registerVerifiesThePhoneAndLogsIn() throws Exception {
        // An existing member's email, used below to make the server refuse a duplicate sign-up.
        String taken = Host.member(false);
        AccIntro2Activity intro = intro();
        click(intro.getWindow().getDecorView(), R.id.textViewCreate);
        AccCreateActivity create = next(AccCreateActivity.class);
        View form = create.getWindow().getDecorView();
        // nanoTime keeps the address unique, so the sign-up is never refused as a duplicate.
        String email = "new" + System.nanoTime() + "@mail.example";
        type(form, R.id.editTextCreateUser, "Bob");
        type(form, R.id.editTextCreateEmail, email);
        type(form, R.id.editTextCreatePhone, "0812345678");
        click(form, R.id.radioButtonCreateMale);
        click(form, R.id.editTextCreateBirth);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 with day 5 is shown as 1990/3/5.
        datePicker.updateDate(1990, 2, 5);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> true);
        assertEquals("1990/3/5", ((TextView) view(create, R.id.editTextCreateBirth)).getText().toString());
        type(form, R.id.editTextCreatePw, "secret1");
        click(form, R.id.checkBoxPrivacy1);

        // This phone number is refused by the app itself: the toast is there after the click's own
        // short wait, and no dialog opens.
        click(form, R.id.buttonCreateAcc);
        assertEquals("請確認手機號碼是否正確", toast());
        assertNull(shown(create));

        type(form, R.id.editTextCreatePhone, "0987654321");
        type(form, R.id.editTextCreateEmail, taken);
        click(form, R.id.buttonCreateAcc);
        // The duplicate email is refused by the server; the app then clears the email field, as
        // the next line checks.
        Host.waitFor(() -> "此電子信箱已有人使用過！".equals(toast()));
        assertEquals("", ((TextView) view(create, R.id.editTextCreateEmail)).getText().toString());
        assertNull(shown(create));

        type(form, R.id.editTextCreateEmail, email);
        click(form, R.id.buttonCreateAcc);
        // With valid data the app first asks for confirmation in AccCreateDialog, whose message is
        // the phone number.
        Host.waitFor(() -> shown(create) instanceof AccCreateDialog);
        AlertDialog confirm = (AlertDialog) shown(create).getDialog();
        assertEquals("0987654321", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> shown(create) instanceof AccCreateEmailDialog);
        // Right after creation the member counts as signed up (identification "1") but the phone
        // is not yet verified.
        assertEquals("1", prefs.getString("identification", ""));
        assertEquals("0", prefs.getString("phoneVerification", ""));
        ((AlertDialog) shown(create).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> shown(create) instanceof AccCreateVerificationDialog);
        View verification = dialogView(shown(create));
        assertEquals("0987654321", ((TextView) verification.findViewById(R.id.editPhone)).getText().toString());

        type(verification, R.id.editTextVerification, "wrong");
        click(verification, R.id.buttonVerifyEmail);
        // A wrong code leaves two tries, shown both in the toast and in the "chance" preference.
        assertEquals("認證碼不符！您剩下 2 次機會，多次輸入錯誤後認證碼將會無效", toast());
        assertEquals("2", prefs.getString("chance", ""));

        // The code the server recorded for this email is the one the SMS would carry; entering it
        // verifies the phone and moves on to MainActivity.
        type(verification, R.id.editTextVerification, Host.server().smsCode(email));
        click(verification, R.id.buttonVerifyEmail);
        Host.waitFor(this::started);
        next(MainActivity.class);
        assertEquals("1", prefs.getString("identification", ""));
        assertEquals("1", prefs.getString("phoneVerification", ""));
        assertFalse(prefs.getString("token", "").isEmpty());
        assertEquals("Bob", prefs.getString("name", ""));
    }

    /**
     * One purchase runs from today for a year and the amc.subs01 one ended long ago; the game data
     * is written from another device before the app logs in, so the login must fetch it.
     */
    @Test
    public void logInKeepsPurchasesAndGameAndRefusesAWrongPassword() throws Exception {
        String email = Host.member(true);
        Host.server().addPurchase(email, "amcVip12", LocalDate.now() + " 00:00:00", LocalDate.now().plusYears(1) + " 00:00:00");
        Host.server().addPurchase(email, "amc.subs01", "2020-01-01 00:00:00", "2020-02-01 00:00:00");
        call("/Member/overrideGame", new JSONObject().put("token", otherDevice(email)).put("pastSumVoc", "[{'cat':2}]")
                .put("level", "0").put("WrongCount", "").put("point", "42"));

        // A wrong password shows the mismatch toast, clears both fields and starts nothing; the
        // same screen is then used for the right password.
        AccLoginActivity login = logIn(email, "wrong");
        Host.waitFor(() -> "電子信箱（帳號）或密碼不符".equals(toast()));
        assertEquals("", ((TextView) view(login, R.id.editTextEmail)).getText().toString());
        assertEquals("", ((TextView) view(login, R.id.editTextPW)).getText().toString());
        assertFalse(started());

        type(login.getWindow().getDecorView(), R.id.editTextEmail, email);
        type(login.getWindow().getDecorView(), R.id.editTextPW, "pass1234");
        click(login.getWindow().getDecorView(), R.id.button4RealLogIn);
        Host.waitFor(this::started);
        next(MainActivity.class);
        assertEquals("歡迎 Amy!", toast());
        assertEquals("1", prefs.getString("phoneVerification", ""));
        // The stored token must be the server's current token for the member, that is the app's
        // own login rather than the other device's.
        assertEquals(Host.server().token(email), prefs.getString("token", ""));
        assertEquals("0912345678", prefs.getString("phone", ""));
        // The active amcVip12 purchase gives "Y"; the expired amc.subs01 one leaves buy_subs01
        // empty.
        assertEquals("Y", prefs.getString("buy_amcVip", ""));
        assertEquals("", prefs.getString("buy_subs01", ""));
        // The single-quoted list from the other device comes back stored as standard JSON, level
        // "0" as "1", and the empty WrongCount as "0".
        assertEquals("[{\"cat\":2}]", prefs.getString("pastSumVoc", ""));
        assertEquals("1", prefs.getString("level", ""));
        assertEquals("0", prefs.getString("wrongCount", ""));
        assertEquals("42", prefs.getString("point", ""));
    }

    /**
     * The mailed password is the one used to log in at the end.
     */
    @Test
    public void forgotPasswordMailsThePasswordToAKnownEmailOnly() throws Exception {
        String email = Host.member(true);
        AccIntro2Activity intro = intro();
        click(intro.getWindow().getDecorView(), R.id.buttonLogIn);
        AccLoginActivity login = next(AccLoginActivity.class);
        click(login.getWindow().getDecorView(), R.id.textViewForget);
        AccForgotActivity forgot = next(AccForgotActivity.class);
        View form = forgot.getWindow().getDecorView();

        // "amy@" is refused by the app before any request: the field is cleared and no dialog
        // opens.
        type(form, R.id.editText4got, "amy@");
        click(form, R.id.button4got);
        assertEquals("請確認電子信箱是否正確", toast());
        assertEquals("", ((TextView) view(forgot, R.id.editText4got)).getText().toString());
        assertNull(shown(forgot));

        type(form, R.id.editText4got, email);
        click(form, R.id.button4got);
        Host.waitFor(() -> shown(forgot) instanceof AccForgotDialog);
        AlertDialog sent = (AlertDialog) shown(forgot).getDialog();
        assertTrue(((TextView) sent.findViewById(android.R.id.message)).getText().toString().contains(email));
        // The server recorded exactly what the dialog claims: a mail to the member's address.
        assertEquals(email, Host.server().forgotMails().get(0).getString("to"));
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> true);
        // Confirming the dialog finishes the forgot screen, which returns the user to the login
        // screen that is still open.
        assertTrue(forgot.isFinishing());

        // The member reads the password from the mail and logs in with it.
        String body = Host.server().forgotMails().get(0).getString("body");
        type(login.getWindow().getDecorView(), R.id.editTextEmail, email);
        // The password is whatever follows the first ": " in the body; for "Your password:
        // abc123\n" that is "abc123" after trim.
        type(login.getWindow().getDecorView(), R.id.editTextPW, body.substring(body.indexOf(": ") + 2).trim());
        click(login.getWindow().getDecorView(), R.id.button4RealLogIn);
        Host.waitFor(this::started);
        next(MainActivity.class);
        assertEquals(Host.server().token(email), prefs.getString("token", ""));
    }

    @Test
    public void resendTheCodeThenVerifyFromTheProfile() throws Exception {
        // Opening the profile of an unverified member brings up the verification dialog by itself,
        // prefilled with the stored phone.
        AccManageActivity manage = profile(unverified());
        String email = prefs.getString("email", "");
        Host.waitFor(() -> shown(manage) instanceof AccCreateVerificationDialog);
        View verification = dialogView(shown(manage));
        assertEquals("0912345678", ((TextView) verification.findViewById(R.id.editPhone)).getText().toString());
        String first = Host.server().smsCode(email);

        click(verification, R.id.buttonResend);
        // Resend must both change the server's code and store the new one as the app's "pin"; the
        // wait holds until both are true.
        Host.waitFor(() -> !first.equals(Host.server().smsCode(email)) && Host.server().smsCode(email).equals(prefs.getString("pin", "")));
        // After one resend the button is hidden.
        assertEquals(View.GONE, verification.findViewById(R.id.buttonResend).getVisibility());

        type(verification, R.id.editTextVerification, Host.server().smsCode(email));
        click(verification, R.id.buttonVerifyEmail);
        Host.waitFor(this::started);
        next(MainActivity.class);
        assertEquals("1", prefs.getString("phoneVerification", ""));
        // Verification is checked on the server record too, not only in the preferences.
        assertTrue(Host.server().member(email).getBoolean("phoneVerified"));
    }

    @Test
    public void profileShowsTheMemberAndChangesNamePasswordAndRemoves() throws Exception {
        String email = Host.member(true);
        // The portrait is changed from another device before the app logs in, so the profile must
        // show the server's value, portrait4.
        call("/Member/overridePortrait?token=" + otherDevice(email) + "&portrait=4", null);
        AccManageActivity manage = profile(loggedIn(email));
        View page = manage.getWindow().getDecorView();
        assertEquals(R.drawable.portrait4, image(page, R.id.imageViewProfile));
        assertEquals("Amy", ((TextView) view(manage, R.id.textViewProfileUser)).getText().toString());
        assertEquals(email, ((TextView) view(manage, R.id.textViewProfileEmail)).getText().toString());
        // Only the first four digits are shown; the other six become asterisks.
        assertEquals("0912******", ((TextView) view(manage, R.id.textViewProfilePhone)).getText().toString());

        // On the profile page this id opens the name dialog, whose editTextModifyPassword_original
        // field is prefilled with the current name.
        click(page, R.id.buttonModifyPasswordSend);
        View name = dialogView(shown(manage));
        assertEquals("Amy", ((TextView) name.findViewById(R.id.editTextModifyPassword_original)).getText().toString());
        type(name, R.id.editTextModifyPassword_original, "Zoe");
        click(name, R.id.buttonModifyPasswordSend);
        // Saving the name starts a new AccManageActivity, which shows the new name; the server
        // record changes too.
        Host.waitFor(this::started);
        assertEquals("Zoe", ((TextView) view(next(AccManageActivity.class), R.id.textViewProfileUser)).getText().toString());
        assertEquals("Zoe", Host.server().member(email).getString("name"));

        click(page, R.id.buttonModifyPassword);
        View password = dialogView(shown(manage));
        type(password, R.id.editTextModifyPassword_original, "wrong");
        type(password, R.id.editTextModifyPassword_newpassword, "newpass1");
        type(password, R.id.editTextModifyPassword_newpassword2, "newpass1");
        click(password, R.id.buttonModifyPasswordSend);
        // A wrong original password is refused by the server, as the toast that follows the reply
        // shows.
        Host.waitFor(() -> "原密碼錯誤".equals(toast()));
        type(password, R.id.editTextModifyPassword_original, "pass1234");
        click(password, R.id.buttonModifyPasswordSend);
        // The success toast has a trailing space, so the exact text is matched.
        Host.waitFor(() -> "修改完成 ".equals(toast()));
        assertEquals("newpass1", Host.server().member(email).getString("password"));

        click(page, R.id.buttonRemoveMember);
        View remove = dialogView(shown(manage));
        type(remove, R.id.editTextRemoveMember_acc, email);
        type(remove, R.id.editTextRemoveMember_phone, "0912345678");
        type(remove, R.id.editTextRemoveMember_reason, "I no longer use the app");
        click(remove, R.id.buttonRemoveMemberSend);
        // Removal sends the user back to the intro and resets identification, token and portrait
        // in the preferences; the server record is gone.
        Host.waitFor(this::started);
        next(AccIntro2Activity.class);
        assertEquals("0", prefs.getString("identification", ""));
        assertEquals("", prefs.getString("token", ""));
        assertEquals("0", prefs.getString("portrait", ""));
        assertNull(Host.server().member(email));
    }

    @Test
    public void editThePhoneRefusesABadNumber() {
        AccManageActivity manage = profile(unverified());
        Host.waitFor(() -> shown(manage) instanceof AccCreateVerificationDialog);
        // The reminder is put off first so the activity's menu can be used.
        click(dialogView(shown(manage)), R.id.buttonVerifyLater);
        shadowOf(manage).clickMenuItem(R.id.editProfile);
        AccManageEditActivity edit = next(AccManageEditActivity.class);

        type(edit.getWindow().getDecorView(), R.id.editTextEditPhone, "0812345678");
        // The bad number is refused with a toast and no activity starts, so the profile is not
        // reopened.
        shadowOf(edit).clickMenuItem(R.id.saveProfile);
        assertEquals("Does your cell phone number look right?", toast());
        assertFalse(started());

        type(edit.getWindow().getDecorView(), R.id.editTextEditPhone, "0922333444");
        shadowOf(edit).clickMenuItem(R.id.saveProfile);
        // A good number is stored at once and a new profile screen shows it masked.
        assertEquals("0922333444", prefs.getString("phone", ""));
        assertEquals("0922******", ((TextView) view(next(AccManageActivity.class), R.id.textViewProfilePhone)).getText().toString());
    }

    @Test
    public void headerPortraitPicksFromTheGrid() throws Exception {
        String email = Host.member(true);
        MainActivity main = loggedIn(email);
        View header = ((NavigationView) view(main, R.id.nav_view)).getHeaderView(0);
        // Before any choice the header shows the default account icon.
        assertEquals(R.mipmap.ic_account_circle_black_24dp, image(header, R.id.imageViewHeader));
        click(header, R.id.imageViewHeader);
        AccHeaderDialog dialog = (AccHeaderDialog) shown(main);
        GridView grid = dialog.getView().findViewById(R.id.gridViewHeader);
        // The grid offers 11 portraits; position 5 shows portrait5.
        assertEquals(11, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(5, null, grid);
        assertEquals(R.drawable.portrait5, image(row, R.id.imageViewHeaderRow));

        // Picking position 5 stores "5" in the preferences, updates the header image and sends it
        // to the server.
        grid.performItemClick(row, 5, 5);
        Host.waitFor(() -> "5".equals(prefs.getString("portrait", "")));
        assertEquals(R.drawable.portrait5, image(header, R.id.imageViewHeader));
        assertEquals("5", Host.server().member(email).getString("portrait"));
    }

    // An unknown email closes the progress dialog and asks the user to check the address.
    @Test
    public void forgotPasswordForAnUnknownEmailSaysSo() {
        AccIntro2Activity intro = intro();
        click(intro.getWindow().getDecorView(), R.id.buttonLogIn);
        AccLoginActivity login = next(AccLoginActivity.class);
        click(login.getWindow().getDecorView(), R.id.textViewForget);
        AccForgotActivity forgot = next(AccForgotActivity.class);
        type(forgot.getWindow().getDecorView(), R.id.editText4got, "nobody" + System.nanoTime() + "@mail.example");
        click(forgot.getWindow().getDecorView(), R.id.button4got);
        // The latest dialog right after the click is the progress dialog shown while the request
        // runs.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof android.app.ProgressDialog);
        Host.settle();
        // After the reply has settled the progress dialog must be gone, as well as the toast
        // shown.
        assertFalse("the progress dialog still shows", progress.isShowing());
        assertEquals("請確認電子信箱是否正確", toast());
        assertNull(shown(forgot));
    }

    // A refused login, then a refused code check, close the progress dialog and say so.
    @Test
    public void verifyAfterThePasswordChangedOnAnotherDeviceSaysSo() throws Exception {
        // Another device verifies the phone with a fresh code and changes the password, so the
        // app's stored password no longer logs in.
        AccManageActivity manage = profile(unverified());
        String email = prefs.getString("email", "");
        Host.waitFor(() -> shown(manage) instanceof AccCreateVerificationDialog);
        View verification = dialogView(shown(manage));
        // On the member's other device: verify the phone, log in and change the password.
        String code = call("/Member/SMSResend?email=" + email + "&cellphone=" + prefs.getString("phone", ""), null).getString("msg");
        assertEquals("OK", call("/Member/SMSCheck?email=" + email + "&code=" + code, null).getString("status"));
        assertEquals("OK", call("/Member/ModifyPas", new JSONObject().put("token", otherDevice(email))
                .put("opas", "pass1234").put("npas", "newpass1")).getString("status"));

        click(verification, R.id.buttonResend);
        // The app's resend produces a new code, stored as "pin", which then passes the code check.
        Host.waitFor(() -> prefs.getString("pin", "").equals(Host.server().smsCode(email)));
        type(verification, R.id.editTextVerification, prefs.getString("pin", ""));
        click(verification, R.id.buttonVerifyEmail);
        // Each press shows its own progress dialog; this first one must close after the refused
        // login.
        android.app.Dialog login = ShadowDialog.getLatestDialog();
        Host.settle();
        assertFalse("the progress dialog still shows after a refused login", login.isShowing());
        assertEquals("登入失敗，請檢查您的網路連線！", toast());

        // The code is spent: a second check is refused.
        click(verification, R.id.buttonVerifyEmail);
        android.app.Dialog check = ShadowDialog.getLatestDialog();
        // The second press must open a new progress dialog, not reuse the first.
        org.junit.Assert.assertNotSame(login, check);
        Host.settle();
        assertFalse("the progress dialog still shows after a refused code", check.isShowing());
        assertEquals("認證失敗，請檢查您的網路連線！", toast());
        assertFalse(started());
        // The preferences still say unverified, although the server verified the phone through the
        // other device.
        assertEquals("0", prefs.getString("phoneVerification", ""));
    }

    /** A member with the given phone, not verified, logged in (NOSMS), on the profile with the reminder put off. */
    AccManageActivity unverifiedProfile(String phone) {
        // A unique address lets each test add its own member with exactly the phone it needs.
        String email = "member.phone." + System.nanoTime() + "@mail.example";
        Host.server().addMember(email, "pass1234", "Amy", phone, false);
        logIn(email, "pass1234");
        Host.waitFor(this::started);
        AccManageActivity manage = profile(next(MainActivity.class));
        Host.waitFor(() -> shown(manage) instanceof AccCreateVerificationDialog);
        // The verification reminder is put off so the profile's menu is reachable.
        click(dialogView(shown(manage)), R.id.buttonVerifyLater);
        return manage;
    }

    // The edit screen opens for a member with no phone; the phone is masked at positions 4-10.
    @Test
    public void editOpensWithoutAPhoneAndThePhoneIsMaskedByPosition() {
        // An empty phone must not stop the edit screen from opening; its phone field simply starts
        // empty.
        AccManageActivity manage = unverifiedProfile("");
        shadowOf(manage).clickMenuItem(R.id.editProfile);
        AccManageEditActivity edit = next(AccManageEditActivity.class);
        assertEquals("", ((TextView) view(edit, R.id.editTextEditPhone)).getText().toString());

        // The mask goes by position: "0912091209" becomes "0912******", so the repeated "0912" at
        // positions 4 to 7 is hidden while the leading one stays.
        type(edit.getWindow().getDecorView(), R.id.editTextEditPhone, "0912091209");
        shadowOf(edit).clickMenuItem(R.id.saveProfile);
        AccManageActivity again = next(AccManageActivity.class);
        assertEquals("0912******", ((TextView) view(again, R.id.textViewProfilePhone)).getText().toString());
    }

    // An empty status page shows the network error (in the name and password dialogs too).
    @Test
    public void anEmptyStatusPageShowsTheNetworkError() throws Exception {
        String email = Host.member(true);
        AccManageActivity manage = profile(loggedIn(email));
        View page = manage.getWindow().getDecorView();
        // The try/finally puts the server back to normal replies even if a wait in the block
        // fails.
        Host.server().setEmptyStatus(true);
        try {
            click(page, R.id.buttonRemoveMember);
            View remove = dialogView(shown(manage));
            type(remove, R.id.editTextRemoveMember_acc, email);
            type(remove, R.id.editTextRemoveMember_phone, "0912345678");
            type(remove, R.id.editTextRemoveMember_reason, "I no longer use the app");
            click(remove, R.id.buttonRemoveMemberSend);
            Host.waitFor(() -> "網路連線異常".equals(toast()));
            // Each dialog is cancelled before the next one opens, and the toasts are reset so the
            // next wait must see a new toast rather than the old one with the same text.
            click(remove, R.id.buttonRemoveMemberCencel);
            ShadowToast.reset();

            click(page, R.id.buttonModifyPasswordSend);
            View name = dialogView(shown(manage));
            type(name, R.id.editTextModifyPassword_original, "Zoe");
            click(name, R.id.buttonModifyPasswordSend);
            Host.waitFor(() -> "網路連線異常".equals(toast()));
            click(name, R.id.buttonMidifyPasswordCencel);
            ShadowToast.reset();

            click(page, R.id.buttonModifyPassword);
            View password = dialogView(shown(manage));
            type(password, R.id.editTextModifyPassword_original, "pass1234");
            type(password, R.id.editTextModifyPassword_newpassword, "newpass1");
            type(password, R.id.editTextModifyPassword_newpassword2, "newpass1");
            click(password, R.id.buttonModifyPasswordSend);
            Host.waitFor(() -> "網路連線異常".equals(toast()));
        } finally {
            Host.server().setEmptyStatus(false);
        }
        // Neither the name nor the password changed on the server.
        assertEquals("Amy", Host.server().member(email).getString("name"));
        assertEquals("pass1234", Host.server().member(email).getString("password"));
    }

    /** Presses the dialog's send, then its cancel at once, before any reply; returns when the reply has come. */
    static void sendThenCancel(Activity activity, View dialog, int send, int cancel) {
        // Both presses happen with no wait between them, so the cancel comes before any reply.
        dialog.findViewById(send).performClick();
        dialog.findViewById(cancel).performClick();
        // Applies the dismissal now so the null check below sees the dialog gone.
        activity.getFragmentManager().executePendingTransactions();
        assertNull(shown(activity));
        // Lets the reply arrive after the dialog has closed; the test passes only if handling it
        // does not crash.
        Host.settle();
    }

    // A reply (in the name dialog too) that comes after the dialog closed does not crash the app.
    @Test
    public void aReplyAfterTheDialogClosedIsIgnored() throws Exception {
        String email = Host.member(true);
        MainActivity main = loggedIn(email);
        AccManageActivity manage = profile(main);
        View page = manage.getWindow().getDecorView();

        click(page, R.id.buttonRemoveMember);
        View remove = dialogView(shown(manage));
        type(remove, R.id.editTextRemoveMember_acc, email);
        type(remove, R.id.editTextRemoveMember_phone, "0912345678");
        type(remove, R.id.editTextRemoveMember_reason, "I no longer use the app");
        sendThenCancel(manage, remove, R.id.buttonRemoveMemberSend, R.id.buttonRemoveMemberCencel);
        // The record is still there after the cancelled removal.
        assertNotNull(Host.server().member(email));

        click(page, R.id.buttonModifyPassword);
        View password = dialogView(shown(manage));
        type(password, R.id.editTextModifyPassword_original, "pass1234");
        type(password, R.id.editTextModifyPassword_newpassword, "newpass1");
        type(password, R.id.editTextModifyPassword_newpassword2, "newpass1");
        sendThenCancel(manage, password, R.id.buttonModifyPasswordSend, R.id.buttonMidifyPasswordCencel);
        assertEquals("pass1234", Host.server().member(email).getString("password"));

        click(page, R.id.buttonModifyPasswordSend);
        View name = dialogView(shown(manage));
        type(name, R.id.editTextModifyPassword_original, "Zoe");
        sendThenCancel(manage, name, R.id.buttonModifyPasswordSend, R.id.buttonMidifyPasswordCencel);
        assertEquals("Amy", Host.server().member(email).getString("name"));

        // The portrait: the request fails (no connection), and the member closes the dialog before its answer is handled.
        View header = ((NavigationView) view(main, R.id.nav_view)).getHeaderView(0);
        click(header, R.id.imageViewHeader);
        AccHeaderDialog dialog = (AccHeaderDialog) shown(main);
        GridView grid = dialog.getView().findViewById(R.id.gridViewHeader);
        String portrait = prefs.getString("portrait", "");
        CountDownLatch answered = new CountDownLatch(1);
        // The listener fires once the request's network step has finished, before its result is
        // handled on the main thread.
        dialog.requestQueueOverridePortrait.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED) {
                answered.countDown();
            }
        });
        // Port 1 makes the portrait request fail to connect; the finally block restores the
        // server's own port for whatever runs afterwards.
        System.setProperty("standin.port", "1");
        try {
            grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
            // The wait is capped at 15 seconds so a request that never finishes fails the test
            // instead of hanging it.
            assertTrue(answered.await(15, TimeUnit.SECONDS));
        } finally {
            System.setProperty("standin.port", String.valueOf(Host.server().port()));
        }
        // Both dialogs are dismissed before the main thread handles the failed answer, so that
        // handler runs with the dialog already closed.
        dialog.progressDialog.dismiss();
        dialog.dismiss();
        main.getFragmentManager().executePendingTransactions();
        Host.waitFor(() -> true);
        // The failed change leaves the stored portrait as it was.
        assertEquals(portrait, prefs.getString("portrait", ""));
    }
}
