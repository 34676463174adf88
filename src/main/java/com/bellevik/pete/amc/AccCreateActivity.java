/*
 * Builds the account sign-up form, validates its fields one after another, and asks a web service
 * whether the email is already taken before handing the data to AccCreateDialog. onCreate picks
 * Chinese or English texts from the saved "language" preference and wires the listeners: email
 * autocomplete, the user-name character filter, gender mapping, the birth date picker and the
 * terms popup. The create button drives everything else: the first failed check shows a toast,
 * scrolls to the field and stops. Only when every check passes is a Volley request queued. The
 * birth date and gender are shared through the year/month/day and gender fields that the listeners
 * fill.
 */
package com.bellevik.pete.amc;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AccCreateActivity extends AppCompatActivity implements AccCreateDialog.OnCompleteListener{
    /**
     * Domains for the email autocomplete; each one is appended to whatever the user typed up to
     * and including "@", and the adapter keeps this order.
     */
    private static final String[] domain_source = {"service.example","gmail.com", "hotmail.com","icloud.com","msa.hinet.net","msn.com",
    "outlook.com","qq.com","seed.net.tw","kimo.com","kimo.com.tw","sina.com","yahoo.com","yahoo.com.tw",
            "ms10.url.com.tw","ms11.url.com.tw","ms12.url.com.tw","ms13.url.com.tw","ms14.url.com.tw","ms15.url.com.tw","ms16.url.com.tw",
            "ms17.url.com.tw","ms18.url.com.tw","ms19.url.com.tw","ms20.url.com.tw","ms21.url.com.tw","ms22.url.com.tw",
            "ms23.url.com.tw","ms24.url.com.tw","ms25.url.com.tw","ms26.url.com.tw","ms27.url.com.tw","ms28.url.com.tw",
            "ms29.url.com.tw","ms30.url.com.tw","ms31.url.com.tw","ms32.url.com.tw","ms33.url.com.tw","ms34.url.com.tw",
            "ms35.url.com.tw","ms36.url.com.tw","ms37.url.com.tw","ms38.url.com.tw","ms39.url.com.tw","ms40.url.com.tw",
            "ms41.url.com.tw","ms42.url.com.tw","ms43.url.com.tw","ms44.url.com.tw","ms45.url.com.tw","ms46.url.com.tw",
            "ms47.url.com.tw","ms48.url.com.tw","ms49.url.com.tw","ms50.url.com.tw","ms51.url.com.tw","ms52.url.com.tw",
            "ms53.url.com.tw","ms54.url.com.tw","ms55.url.com.tw","ms56.url.com.tw","ms57.url.com.tw","ms58.url.com.tw",
            "ms59.url.com.tw","ms60.url.com.tw","ms61.url.com.tw","ms62.url.com.tw","ms63.url.com.tw","ms64.url.com.tw",
            "ms65.url.com.tw","ms66.url.com.tw","ms67.url.com.tw","ms68.url.com.tw","ms69.url.com.tw","ms70.url.com.tw",
            "ms71.url.com.tw","ms72.url.com.tw","ms73.url.com.tw","ms74.url.com.tw","ms75.url.com.tw","ms76.url.com.tw",
            "ms77.url.com.tw","ms78.url.com.tw","ms79.url.com.tw","ms80.url.com.tw","ms81.url.com.tw","ms82.url.com.tw",
            "ms83.url.com.tw","ms84.url.com.tw","ms85.url.com.tw","ms86.url.com.tw","ms87.url.com.tw","ms88.url.com.tw",
            "ms89.url.com.tw","ms90.url.com.tw","ms10.hinet.net","ms11.hinet.net","ms12.hinet.net",
            "ms13.hinet.net","ms14.hinet.net","ms15.hinet.net","ms16.hinet.net","ms17.hinet.net","ms18.hinet.net",
            "ms19.hinet.net","ms20.hinet.net","ms21.hinet.net","ms22.hinet.net","ms23.hinet.net","ms24.hinet.net",
            "ms25.hinet.net","ms26.hinet.net","ms27.hinet.net","ms28.hinet.net","ms29.hinet.net","ms30.hinet.net",
            "ms31.hinet.net","ms32.hinet.net","ms33.hinet.net","ms34.hinet.net","ms35.hinet.net","ms36.hinet.net",
            "ms37.hinet.net","ms38.hinet.net","ms39.hinet.net","ms40.hinet.net","ms41.hinet.net","ms42.hinet.net",
            "ms43.hinet.net","ms44.hinet.net","ms45.hinet.net","ms46.hinet.net","ms47.hinet.net","ms48.hinet.net",
            "ms49.hinet.net","ms50.hinet.net","ms51.hinet.net","ms52.hinet.net","ms53.hinet.net","ms54.hinet.net",
            "ms55.hinet.net","ms56.hinet.net","ms57.hinet.net","ms58.hinet.net","ms59.hinet.net","ms60.hinet.net",
            "ms61.hinet.net","ms62.hinet.net","ms63.hinet.net","ms64.hinet.net","ms65.hinet.net","ms66.hinet.net",
            "ms67.hinet.net","ms68.hinet.net","ms69.hinet.net","ms70.hinet.net","ms71.hinet.net","ms72.hinet.net",
            "ms73.hinet.net","ms74.hinet.net","ms75.hinet.net","ms76.hinet.net","ms77.hinet.net","ms78.hinet.net",
            "ms79.hinet.net","ms80.hinet.net","ms81.hinet.net","ms82.hinet.net","ms83.hinet.net","ms84.hinet.net",
            "ms85.hinet.net","ms86.hinet.net","ms87.hinet.net","ms88.hinet.net","ms89.hinet.net","ms90.hinet.net"};
    /**
     * Static, so it is shared by every instance; the email TextWatcher replaces it on each change
     * that contains "@".
     */
    private static String[] domainList = {""};
    /**
     * Texts for hints, labels and toasts, filled once in onCreate in either Chinese or English.
     */
    String language, language1, language2, language3, language4, language5, language6,
            language7, language8, language9, language10, language11, language11a, language12, language13, language14, language15, language16, language17,
            language18, language19, language20, language21;
    EditText editTextUser, editTextPhone, editTextBirth, editTextPw, editTextRePw;
    RadioButton radioButtonMale, radioButtonFemale, radioButton;
    RadioGroup radioGroup;
    Button button;
    int year, month, day;
    /**
     * A final field with a constant initializer, so it can serve as the case label in
     * onCreateDialog.
     */
    final int dialogId = 0;
    /**
     * Holds "M" or "F" once a radio button is checked, and null before that; it is sent to
     * AccCreateDialog as is.
     */
    String gender;
    JsonObjectRequest jsonObjectRequest;
    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    ScrollView scrollView;
    Spinner spnIntroducer;
    CheckBox checkBoxPrivacy;
    TextView textViewPrivacyTxt;
    /**
     * Characters that the user-name field refuses; inputFilter looks up typed text in this string.
     */
    String blockCharSet = "\u5c3b,.@&%=+-*/()!?'\":;_#^\\[]{}<>|$\u00a3\u20ac\u00a5\u2026~\u00b7`\u00a7\u00a4\u00a1\u00bf'\":;_\uff1f\uff01\uff1a\uff1b\u3001\u2026\u201c\u201d\uff08\uff09.+*=-/@<>#^\u00a3$\u20ac\u00a5\u00a7\u00a4\u00bf\\|[]{}&\uff5e\uff40_\u00b1\u00d7\u00f7\u00b7%\u00a9\u3014\u3015\u300c\u300d\u300a\u300b\u2014\u2030\u203b\u2116\u2018\u2019\u2103\u2109\u02c7\u02ca\u02cb\u02d9\u2032\u2033\u2105\u2121\u00b0\u25a0\u25a1\u25b2\u25b3\u25c6\u25c7\u25cb\u25ce\u25cf\u2605\u2606\u2299\u2640\u2642\u3008\u3009\u300e\u300f\u3010\u3011\u3016\u3017\uff07\u3003\uff0d~\uff3f\uffe0\uffe3\uff0a\uff0e\u2248\u2260\u2264\u2265\u2190\u2191\u2192\u2193\u00a1\u00a8\u2488\u2489\u248a\u248b\u248c\u248d\u248e\u248f\u2490\u2491,.!?:;\u2026\u2026";
    /**
     * Attached only to editTextUser; returning "" drops the inserted text and returning null keeps
     * it unchanged.
     */
    private final InputFilter inputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // The check treats the whole inserted text as one substring, so typing a single listed
            // character drops it. On a deletion the source is empty and "" is contained in any
            // string, so "" comes back, which equals the empty replacement and leaves deletions
            // working.
            return source != null && blockCharSet.contains("" + source) ? "" : null;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_create);
        // A missing "language" key falls back to "0", and "0" selects Chinese; any other stored
        // value selects English.
        SharedPreferences sharedPreferences = getSharedPreferences("MyData", Context.MODE_PRIVATE);
        String str = sharedPreferences.getString("language", "0");
        if(str.equals("0"))
        {
            // 使用者名稱
            language = "使用者名稱";
            // 電子信箱
            language1 = "電子信箱（帳號）";
            // 手機號碼
            language2 = "手機號碼";
            // 男
            language3 = "男";
            // 女
            language4 = "女";
            // 生日
            language5 = "生日（YYYY/M/D）";
            // 密碼
            language6 = "密碼";
            // 再次輸入密碼
            language7 = "再次輸入密碼";
            // 新建帳號
            language8 = "新建帳號";
            // 使用者名稱為必填欄位
            language9 = "使用者名稱為必填欄位";
            // 電子信箱為必填欄位
            language10 = "電子信箱為必填欄位";
            // 手機號碼為必填欄位
            language11 = "手機號碼為必填欄位";
            // 請確認手機號碼是否正確
            language11a = "請確認手機號碼是否正確";
            // "請確認性別"
            language12 = "請確認性別";
            // 請確認生日是否正確
            language13 = "請確認生日是否正確";
            // 密碼為必填欄位
            language14 = "密碼為必填欄位";
            // 密碼至少四碼！
            language15 = "密碼至少四碼！";
            // 請重輸入密碼!
            language16 = "請重輸入密碼!";
            // 請確認二次輸入的密碼是否一致
            language17 = "請確認二次輸入的密碼是否一致";
            // 此電子信箱已有人使用過！
            language18 = "此電子信箱已有人使用過！";
            // 請檢查您的網路連線！
            language19 = "請檢查您的網路連線！";
            // 下載中，請耐心等候，謝謝
            language20 = "下載中，請耐心等候，謝謝";
            // 請閱讀並同意會員服務條款
            language21 = "請閱讀並同意會員服務條款";
        }else{
            // User Name
            language = "User Name";
            // Email Address（Account）
            language1 = "Email Address (Account)";
            // Cell Phone Number
            language2 = "Cell Phone Number";
            // Male
            language3 = "Male";
            // Female
            language4 = "Female";
            // Birthday YYYY/M/D
            language5 = "Birthday YYYY/M/D";
            // 密碼
            language6 = "Password";
            // Re-enter Password
            language7 = "Re-enter Password";
            // 新建帳號
            language8 = "Create an Account";
            // Does your user name look right?
            language9 = "Does your user name look right?";
            // Is your email address correct?
            language10 = "Is your email address correct?";
            // Is your cell phone number correct?
            language11 = "Is your cell phone number correct?";
            language11a = "Is your cell phone number correct?";
            // Are you a boy or a girl? Professor Oak is asking!
            language12 = "Are you a boy or a girl? Professor Oak is asking!";
            // Is your birth date correct?
            language13 = "Is your birth date correct?";
            // Is your password correct?
            language14 = "Is your password correct?";
            // Your password must be four characters.
            language15 = "Your password must be four characters.";
            // Re-enter your password below!
            language16 = "Re-enter your password below!";
            // Is your password correct?
            language17 = "Is your password correct?";
            // The email has been used!
            language18 = "The email has been used!";
            // Please check your network connection!
            language19 = "Please check your network connection!";
            // 下載中，請耐心等候，謝謝
            language20 = "Please wait...";
            // 請閱讀並同意會員服務條款
            language21 = "Please read and agree";
        }

        // Portrait is locked, so the window is not rotated, which would rebuild the activity and
        // lose the picked date and gender fields.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setTitle("AMC");
        // The window resizes above the keyboard so the scroll view can still reach lower fields,
        // and the keyboard is shown on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        scrollView = findViewById(R.id.scrollViewCreate);
        editTextUser = findViewById(R.id.editTextCreateUser);
        // Kept as a local final because the TextWatcher, the button listener and the network
        // callbacks all read it; it is not stored in a field.
        final AutoCompleteTextView editTextEmail = findViewById(R.id.editTextCreateEmail);
        editTextPhone = findViewById(R.id.editTextCreatePhone);
        editTextBirth = findViewById(R.id.editTextCreateBirth);
        editTextPw = findViewById(R.id.editTextCreatePw);
        radioButtonMale = findViewById(R.id.radioButtonCreateMale);
        radioButtonFemale = findViewById(R.id.radioButtonCreateFemale);
        radioGroup = findViewById(R.id.radioGroupCreate);
        button = findViewById(R.id.buttonCreateAcc);
        checkBoxPrivacy = findViewById(R.id.checkBoxPrivacy1);
        textViewPrivacyTxt = findViewById(R.id.textViewPrivacyTxt);
        editTextUser.setHint(language);
        editTextEmail.setHint(language1);
        editTextPhone.setHint(language2);
        editTextBirth.setHint(language5);
        editTextPw.setHint(language6);
        radioButtonMale.setText(language3);
        radioButtonFemale.setText(language4);
        button.setText(language8);

        editTextEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Under two characters the suggestions adapter is removed so no dropdown shows.
                // Text without "@" falls through the empty branch and keeps the last adapter.
                if (editTextEmail.getText().toString().length() < 2) {
                    editTextEmail.setAdapter(null);
                } else if (editTextEmail.getText().toString().indexOf("@") < 0) {
                } else {
                    // Takes everything up to and including the first "@". For example, "amy@g"
                    // gives "amy@", and the suggestions become "amy@" plus each domain.
                    String partial = editTextEmail.getText().toString().substring(0, editTextEmail.getText().toString().indexOf("@") + 1);

                    // A fresh array on every change, so suggestions always carry the current
                    // prefix and never an older one.
                    domainList = new String[domain_source.length];

                    for (int i = 0; i < domain_source.length; i++) {
                        domainList[i] = partial + domain_source[i];
                    }

                    // The AutoCompleteTextView filters these full addresses against the typed
                    // text, so only entries that start with it appear.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(AccCreateActivity.this, android.R.layout.simple_dropdown_item_1line, domainList);
                    editTextEmail.setAdapter(adapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Only the user name gets the character filter; the email, phone and password fields
        // accept anything.
        editTextUser.setFilters(new InputFilter[]{inputFilter});
        // One queue for the activity's lifetime, used by the create button's availability check.
        requestQueue = Volley.newRequestQueue(this);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Moves the form toward its end after a choice, toward the fields that follow the
                // gender row.
                scrollView.smoothScrollTo(0, scrollView.getBottom());
                radioButton = findViewById(checkedId);
                // The label text is the basis for the mapping. The labels were set from
                // language3/language4, so in either language one of the cases below matches and
                // gender ends up "M" or "F".
                gender = radioButton.getText() + "";
                switch (gender)
                {
                    case "男":
                    case "Male":
                        gender = "M";
                        break;
                    case "女":
                    case "Female":
                        gender = "F";
                        break;
                }
            }
        });

        // These seed the date picker with today's date; Calendar.MONTH is zero-based, as
        // DatePickerDialog expects.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // disable keyboard
        editTextBirth.setFocusable(false);
        // The field cannot take focus, so a tap here opens the picker instead of the keyboard. Its
        // text changes only through onDateSet.
        editTextBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deprecated managed-dialog API; it reaches onCreateDialog with this id to
                // build the picker.
                showDialog(dialogId);
            }
        });

        textViewPrivacyTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater inflater = LayoutInflater.from(AccCreateActivity.this);
                // Inflated with a null parent because AlertDialog supplies its own container for
                // the view.
                View v = inflater.inflate(R.layout.activity_acc_create_pop, null);
                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(AccCreateActivity.this);
                alert_confirm.setView(v);
                // Not cancelable, so only the close button dismisses the terms popup; its handler
                // just logs.
                alert_confirm.setCancelable(false).setPositiveButton(
                        "關閉",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("xxxxxxx", "OK");
                            }
                        });
                AlertDialog alert = alert_confirm.create();
                alert.show();

                // Resizing runs after show() so it applies to the window that is already on
                // screen. For example, on a 1080×2340 screen the popup becomes 918×2106 pixels.
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                alert.getWindow().setLayout((int) (width * 0.85), (int) (height * 0.9));
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String s = editTextPhone.getText().toString();
                // Exactly ten digits starting with "09"; "0912345678" passes, while "912345678"
                // and "09123456789" fail.
                Pattern pattern = Pattern.compile("^09[0-9]{8}$");
                Matcher matcher = pattern.matcher(s);

                // Emptiness is tested before the pattern, so a blank field shows language11 rather
                // than the format message language11a.
                if (editTextPhone.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), language11, Toast.LENGTH_SHORT).show();
                    scrollView.smoothScrollTo(0, editTextPhone.getTop());
                    editTextPhone.requestFocus();
                    return;
                }

                if(!matcher.matches()){
                    // Each failed check toasts, scrolls the field into view and focuses it; the
                    // phone checks leave through return, and the later checks are nested else
                    // branches.
                    Toast.makeText(getApplicationContext(), language11a, Toast.LENGTH_SHORT).show();
                    scrollView.smoothScrollTo(0, editTextPhone.getTop());
                    editTextPhone.requestFocus();
                    return;
                }

                // 1. 使用者名稱檢查
                if(editTextUser.getText().toString().isEmpty())
                {
                    // The user name must be non-empty, and the input filter has already removed
                    // refused characters.
                    Toast.makeText(getApplicationContext(), language9, Toast.LENGTH_SHORT).show();
                    scrollView.smoothScrollTo(0, editTextUser.getTop());
                    editTextUser.requestFocus();
                }
                else{
                    // 2. email檢查
                    if(!isValidEmail(editTextEmail.getText().toString()))
                    {
                        // Delegates to isValidEmail, the same test used wherever an email address
                        // is accepted here.
                        Toast.makeText(getApplicationContext(), language10, Toast.LENGTH_SHORT).show();
                        scrollView.smoothScrollTo(0, editTextEmail.getTop());
                        editTextEmail.requestFocus();
                    }
                    else{
                        // 3. 性別檢查
                        if(radioGroup.getCheckedRadioButtonId() == -1)
                        {
                            // -1 means no radio button in the group is checked yet, which is also
                            // when gender is still null.
                            Toast.makeText(getApplicationContext(), language12, Toast.LENGTH_SHORT).show();
                            scrollView.smoothScrollTo(0, radioGroup.getTop());
                            radioGroup.requestFocus();
                        }
                        else{
                            // 4. 生日檢查
                            if(editTextBirth.getText().toString().length() < 8)
                            {
                                // A date written by onDateSet is at least eight characters long:
                                // the shortest, such as "1990/3/7", has exactly eight. An empty
                                // field fails, so this check in effect demands a date picked
                                // through the dialog.
                                Toast.makeText(getApplicationContext(), language13, Toast.LENGTH_SHORT).show();
                                scrollView.smoothScrollTo(0, editTextBirth.getTop());
                                editTextBirth.requestFocus();
                            }
                            else{
                                // 5.1 密碼1空白檢查
                                if(editTextPw.getText().toString().isEmpty())
                                {
                                    // The blank-password check runs first, so an empty password
                                    // gets language14 rather than the length message.
                                    Toast.makeText(getApplicationContext(), language14, Toast.LENGTH_SHORT).show();
                                    scrollView.smoothScrollTo(0, editTextPw.getTop());
                                    editTextPw.requestFocus();
                                }
                                else{
                                    // 5.2 密碼1長度檢查
                                    if(editTextPw.getText().toString().length() < 4)
                                    {
                                        // Passwords of three or fewer characters stop here; four
                                        // is the minimum accepted.
                                        Toast.makeText(getApplicationContext(), language15, Toast.LENGTH_SHORT).show();
                                        scrollView.smoothScrollTo(0, editTextPw.getTop());
                                        editTextPw.requestFocus();
                                    }
                                    else{
                                        if (!checkBoxPrivacy.isChecked())
                                        {
                                            // The terms checkbox is the last gate before any
                                            // network traffic; unlike the checks above, it only
                                            // toasts and does not scroll or move focus.
                                            Toast.makeText(getApplicationContext(), language21, Toast.LENGTH_SHORT).show();
                                        }
                                        else{
                                            // The progress dialog stays up until one of the two
                                            // Volley listeners dismisses it.
                                            progressDialog = new ProgressDialog(AccCreateActivity.this);
                                            progressDialog.setMessage(language20);
                                            progressDialog.show();
                                            // The email is URI-encoded so characters such as "+"
                                            // or "@" survive in the query string. With no body
                                            // this constructor sends a GET, and the callbacks run
                                            // on the main thread.
                                            jsonObjectRequest = new JsonObjectRequest("https://appapi.service.example/Member/CheckUserName?email=" + Uri.encode(editTextEmail.getText().toString()), new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject response) {
                                                    // A "msg" of "NO" means the address is free; any
                                                    // other value is treated as already used. A missing
                                                    // key throws and ends up in the catch below.
                                                    try {
                                                        // 此電子信箱還未有人使用過！
                                                        if (response.get("msg").toString().equals("NO"))
                                                        {
                                                            // Arguments are attached right after show(); the
                                                            // fragment transaction commits later, so the dialog
                                                            // sees them when it is created. The birth date goes
                                                            // as year/month/day with a 1-based month, taken from
                                                            // what onDateSet stored.
                                                            AccCreateDialog accCreateDialog = new AccCreateDialog();
                                                            accCreateDialog.show(getFragmentManager(), "default");

                                                            Bundle args = new Bundle();
                                                            args.putString("name", editTextUser.getText().toString());
                                                            args.putString("email", editTextEmail.getText().toString());
                                                            args.putString("phone", editTextPhone.getText().toString());
                                                            args.putString("gender", gender);
                                                            args.putString("year", year + "");
                                                            args.putString("month", month + "");
                                                            args.putString("day", day + "");
                                                            args.putString("password", editTextPw.getText().toString());
                                                            // The introducer is always sent as "0";
                                                            // spnIntroducer is never read here.
                                                            args.putString("introducer", "0");
                                                            accCreateDialog.setArguments(args);
                                                        }
                                                        // 此電子信箱已有人使用過！
                                                        else{
                                                            // On a taken address the email field is cleared and
                                                            // the form scrolls back to the top so the user can
                                                            // enter another one.
                                                            Toast.makeText(getApplicationContext(), language18, Toast.LENGTH_SHORT).show();
                                                            scrollView.smoothScrollTo(0, scrollView.getTop());
                                                            editTextEmail.setText("");
                                                        }
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        // A malformed response is only logged; the user sees
                                                        // no message, but the progress dialog is still
                                                        // dismissed below.
                                                        Log.d("popoException", e + "");
                                                    }
                                                    // Dismissal runs after the try/catch, so it happens
                                                    // on success, on an address that is taken and on a
                                                    // parsing error.
                                                    if (progressDialog != null && progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    // 請檢查您的網路連線
                                                    Toast.makeText(getApplicationContext(), language19, Toast.LENGTH_SHORT).show();
                                                    // Any Volley failure, such as no connection, a
                                                    // timeout or an error status, is reported with the
                                                    // same network message.
                                                    if (progressDialog != null && progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                }
                                            });
                                            // Queuing starts the request; nothing cancels it if
                                            // the activity closes first.
                                            requestQueue.add(jsonObjectRequest);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only dialogId produces a dialog; any other id returns null, which the managed-dialog API
        // treats as no dialog.
        switch (id)
        {
            case dialogId:
                // The listener and the starting date come from this activity's fields, so the
                // picker writes its result back through onDateSetListener.
                return new DatePickerDialog(this, onDateSetListener, year, month, day);

        }
        return null;
    }

    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int y, int m, int d) {
            year = y;
            // DatePicker reports zero-based months, so 1 is added; March arrives as 2 and is
            // stored and shown as 3.
            month = m + 1;
            day = d;
            // The field reads, for example, "1990/3/7", with no zero padding, which is why the
            // birth check measures length rather than a fixed format.
            editTextBirth.setText(year + "/" + month + "/" + day);
        }
    };

    @Override
    public void onComplete(String s) {
        // Called back by AccCreateDialog through OnCompleteListener, so the form is back at its
        // top once the dialog reports completion.
        scrollView.smoothScrollTo(0, scrollView.getTop());
    }

    /**
     * Static and free of activity state, so other classes can reuse it. A null target is rejected
     * here before Android's EMAIL_ADDRESS pattern is applied.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    public void onBackPressed() {
        // When the "trial" extra is "1", back opens MainActivity and finishes every activity of
        // this task, leaving MainActivity as the task's only screen. When the extra holds any
        // other value, back does nothing.
        if(getIntent().getStringExtra("trial") != null){
            if(getIntent().getStringExtra("trial").equals("1"))
            {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                ActivityCompat.finishAffinity(this);
            }
        }
        else{
            // Without a "trial" extra, back behaves normally and returns to the previous screen.
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow goes through onBackPressed, so it follows the same "trial"
            // rules as the hardware back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
