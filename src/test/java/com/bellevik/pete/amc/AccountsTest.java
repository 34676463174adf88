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
import android.app.Dialog;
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

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The account jobs, run as a user runs them from the launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = context.getSharedPreferences("MyData", Context.MODE_PRIVATE);
    static int serial;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    // ---- helpers: the user's path through the app ----

    /** The activity the app started last, created and shown. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf((android.app.Application) context).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.waitFor(() -> true);
        return activity;
    }

    /** Launcher → splash → the intro screen. */
    AccIntro2Activity intro() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        Host.waitFor(() -> true);
        next(AccIntro1Activity.class);
        Host.idleFor(2500);
        return next(AccIntro2Activity.class);
    }

    MainActivity main() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        Host.waitFor(() -> true);
        return activity;
    }

    static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        Host.waitFor(() -> true);
    }

    /** The dialog fragment shown last by the activity (the app tags them all "default"). */
    static DialogFragment shown(Activity activity) {
        Host.waitFor(() -> true);
        activity.getFragmentManager().executePendingTransactions();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("default");
    }

    static View dialogView(DialogFragment fragment) {
        return fragment.getDialog().getWindow().getDecorView();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A new member of the stand-in, with a verified phone or not; returns the email. */
    static String member(boolean verified) {
        String email = "acc" + (++serial) + "." + System.nanoTime() + "@mail.example";
        Host.server().addMember(email, "pass1234", "Amy", "0912345678", verified);
        return email;
    }

    /** Logs in on the login screen from the intro; returns the screen. */
    AccLoginActivity logIn(String email, String password) {
        AccIntro2Activity intro = intro();
        click(view(intro, R.id.buttonLogIn), R.id.buttonLogIn);
        AccLoginActivity login = next(AccLoginActivity.class);
        type(login.getWindow().getDecorView(), R.id.editTextEmail, email);
        type(login.getWindow().getDecorView(), R.id.editTextPW, password);
        click(login.getWindow().getDecorView(), R.id.button4RealLogIn);
        return login;
    }

    /** A logged-in member with a verified phone, on MainActivity. */
    MainActivity loggedIn() throws Exception {
        logIn(member(true), "pass1234");
        Host.waitFor(() -> "1".equals(prefs.getString("phoneVerification", "")) && prefs.contains("point"));
        return next(MainActivity.class);
    }

    // ---- the jobs ----

    @Test
    public void introOffersLogInCreateAndLater() {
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
        String taken = member(false);
        AccIntro2Activity intro = intro();
        click(intro.getWindow().getDecorView(), R.id.textViewCreate);
        AccCreateActivity create = next(AccCreateActivity.class);
        View form = create.getWindow().getDecorView();
        String email = "new" + System.nanoTime() + "@mail.example";
        type(form, R.id.editTextCreateUser, "Bob");
        type(form, R.id.editTextCreateEmail, email);
        type(form, R.id.editTextCreatePhone, "0812345678");
        click(form, R.id.radioButtonCreateMale);
        click(form, R.id.editTextCreateBirth);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(1990, 2, 5);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("1990/3/5", ((TextView) view(create, R.id.editTextCreateBirth)).getText().toString());
        type(form, R.id.editTextCreatePw, "secret1");
        click(form, R.id.checkBoxPrivacy1);

        click(form, R.id.buttonCreateAcc);
        assertEquals("請確認手機號碼是否正確", toast());
        assertNull(shown(create));

        type(form, R.id.editTextCreatePhone, "0987654321");
        type(form, R.id.editTextCreateEmail, taken);
        click(form, R.id.buttonCreateAcc);
        Host.waitFor(() -> "此電子信箱已有人使用過！".equals(toast()));
        assertEquals("", ((TextView) view(create, R.id.editTextCreateEmail)).getText().toString());
        assertNull(shown(create));

        type(form, R.id.editTextCreateEmail, email);
        click(form, R.id.buttonCreateAcc);
        Host.waitFor(() -> shown(create) instanceof AccCreateDialog);
        AlertDialog confirm = (AlertDialog) shown(create).getDialog();
        assertEquals("0987654321", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> shown(create) instanceof AccCreateEmailDialog);
        assertEquals("1", prefs.getString("identification", ""));
        assertEquals("0", prefs.getString("phoneVerification", ""));
        ((AlertDialog) shown(create).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> shown(create) instanceof AccCreateVerificationDialog);
        View verification = dialogView(shown(create));
        assertEquals("0987654321", ((TextView) verification.findViewById(R.id.editPhone)).getText().toString());

        type(verification, R.id.editTextVerification, "wrong");
        click(verification, R.id.buttonVerifyEmail);
        assertEquals("認證碼不符！您剩下 2 次機會，多次輸入錯誤後認證碼將會無效", toast());
        assertEquals("2", prefs.getString("chance", ""));

        type(verification, R.id.editTextVerification, prefs.getString("pin", ""));
        click(verification, R.id.buttonVerifyEmail);
        Host.waitFor(() -> shadowOf((android.app.Application) context).peekNextStartedActivity() != null);
        next(MainActivity.class);
        assertEquals("1", prefs.getString("identification", ""));
        assertEquals("1", prefs.getString("phoneVerification", ""));
        assertFalse(prefs.getString("token", "").isEmpty());
        assertEquals("Bob", prefs.getString("name", ""));
    }
}
