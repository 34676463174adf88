/*
 * Signs a member in. The button sends the typed email and password to the login endpoint, and the
 * reply's status picks one of three paths. On "OK", the profile, token and still-valid purchases
 * go into the shared "MyData" preferences, then fetchGame posts that token to load saved game
 * progress before opening MainActivity. On "NOSMS", the profile is stored as unverified and
 * MainActivity opens at once; any other status clears the fields. The progress dialog opened on
 * click is shared by both requests and is dismissed by whichever callback ends the flow.
 */
package com.bellevik.pete.amc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccLoginActivity extends AppCompatActivity {
    EditText editTextEmail, editTextPW;
    TextView textView;
    Button button;
    /**
     * Display strings chosen once in onCreate from the saved language: language4 prefixes the
     * welcome toast, language5 to language7 are the failure toasts and language8 is the progress
     * message.
     */
    String language, language1, language2, language3, language4, language5, language6, language7, language8;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * email and pw are captured at click time and read again inside the response callback, so the
     * email stored is the one that was sent.
     */
    String email, pw, user, token;
    JsonObjectRequest jsonObjectRequest, jsonObjectRequestFetchGame;
    /**
     * Each request has its own queue, created once per activity and reused on every click.
     */
    RequestQueue requestQueue, requestQueueFetchGame;
    /**
     * Replaced on every click; the callbacks dismiss whichever dialog this field holds when they
     * run.
     */
    ProgressDialog progressDialog;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_login);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A missing language key falls back to "0", so the Chinese strings are the default and any
        // other stored value selects English.
        sharedPreferences = getSharedPreferences("MyData", Context.MODE_PRIVATE);// 讀取之前輸入語言
        String checkLanguage = sharedPreferences.getString("language", "0");

        if (checkLanguage.equals("0")) {
            language = "電子信箱";
            language1 = "密碼";
            language2 = "忘記密碼";
            language3 = "登入";
            language4 = "歡迎 ";
            language5 = "電子信箱（帳號）或密碼不符";
            language6 = "登入失敗，請檢查您的網路連線！";
            language7 = "初始失敗，請檢查您的網路連線！";
            language8 = "請等候";
        } else {
            language = "Email Address";
            language1 = "Password";
            language2 = "Forget Password";
            language3 = "LOGIN";
            language4 = "Welcome ";
            language5 = "Invalid Email or Password.";
            language6 = "Failure to log to in account. Please check your internet connection!";
            language7 = "Failure to initialize. Please check your internet connection!";
            language8 = "Please wait...";
        }

        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setTitle("AMC");
        // Resizes the layout for the soft keyboard and asks for the keyboard to be shown when the
        // window takes focus, so the email field can be typed into at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        editTextEmail = findViewById(R.id.editTextEmail);
        editTextPW = findViewById(R.id.editTextPW);
        textView = findViewById(R.id.textViewForget);
        button = findViewById(R.id.button4RealLogIn);

        editTextEmail.setHint(language);
        editTextPW.setHint(language1);
        textView.setText(language2);
        button.setText(language3);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), AccForgotActivity.class);
                // The forgot-password screen is always opened with trial set to "1".
                intent.putExtra("trial", "1");
                startActivity(intent);
            }
        });

        sharedPreferences = getSharedPreferences("MyData", Context.MODE_PRIVATE);
        requestQueue = Volley.newRequestQueue(this);
        requestQueueFetchGame = Volley.newRequestQueue(this);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = editTextEmail.getText().toString();
                pw = editTextPW.getText().toString();

                progressDialog = new ProgressDialog(AccLoginActivity.this);
                progressDialog.setMessage(language8);
                progressDialog.show();

                // The credentials are sent as URL query parameters with the no-body Volley
                // constructor, so this is a GET. Uri.encode keeps reserved characters inside one
                // value; for example, the password a&b is sent as a%26b instead of splitting the
                // query.
                jsonObjectRequest = new JsonObjectRequest("https://api.vocabapp.example/Member/login?email="
                        + Uri.encode(email) + "&password=" + Uri.encode(pw),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // A reply without a status key throws here and ends in the
                                    // outer catch, which only logs.
                                    if (response.get("status").toString().equals("OK")) {
                                        editor = sharedPreferences.edit();
                                        // identification "1" marks a signed-in member, and
                                        // phoneVerification "1" a verified phone;
                                        // AccManageActivity reads phoneVerification to choose its
                                        // layout.
                                        editor.putString("identification", "1");
                                        editor.putString("phoneVerification", "1");
                                        // The "" + prefix turns any JSON value into its string
                                        // form; a JSON null, for example, is stored as the text
                                        // "null".
                                        editor.putString("name", "" + response.get("name"));
                                        editor.putString("email", "" + email);
                                        editor.putString("phone", "" + response.get("cellphone"));
                                        // Stored as text and later parsed by AccManageActivity as
                                        // an index into its portrait array.
                                        editor.putString("portrait", "" + response.get("portrait"));
                                        // The session token arrives in the msg field; fetchGame
                                        // reads it back from preferences instead of taking it as
                                        // an argument.
                                        editor.putString("token", "" + response.get("msg"));
                                        editor.putString("createDate", "" + response.get("createDate"));
                                        // Clears any saved support-message draft for the newly
                                        // signed-in member.
                                        editor.putString("supportSubject", "");
                                        editor.putString("supportBody", "");

                                        /*╔════════════════════════╗
                                        ║  Firebase Analystics   ║
                                        ╚════════════════════════╝*/
                                        Log.d("xxxxxxxx", "firebase xxxxxx");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("email", email);
                                        firebaseAnalytics.logEvent("Amc_Android_Login", bundle);

                                        /*╔════════════════════════╗
                                        ║  AppsFlyer             ║
                                        ╚════════════════════════╝*/
                                        Log.d("xxxxx appsflyer", "登入xxx");
                                        Map<String, Object> eventValue = new HashMap<String, Object>();
                                        eventValue.put("Amc_Android_Login", "Amc_Android_Login");
                                        // Sends the AppsFlyer LOGIN event; both listener callbacks
                                        // only log, so a failed send does not affect the login.
                                        AppsFlyerLib.getInstance().logEvent(getApplicationContext(), AFInAppEventType.LOGIN, eventValue, new AppsFlyerRequestListener() {
                                            @Override
                                            public void onSuccess() {
                                                Log.d("xxxxx appsflyer", "登入成功 Event sent successfully");
                                            }
                                            @Override
                                            public void onError(int errorCode, @NonNull String errorDesc) {
                                                Log.d("xxxxx appsflyer", "登入失敗 Event failed to be sent:\n" +
                                                        " Error code: " + errorCode + "\n"
                                                        + " Error description: " + errorDesc);
                                            }
                                        });

                                        // Purchased items: subscription, ad removal and VIP with their validity
                                        try {
                                            // A missing buyItem key, a malformed array or an entry
                                            // without os, title, s or e throws into the catch at
                                            // the end of this block. The remaining entries are
                                            // then skipped, but apply and fetchGame still run, and
                                            // flags already put stay in the editor.
                                            String x = response.get("buyItem").toString();
                                            // The raw purchase array is kept as text alongside the
                                            // individual flags derived below.
                                            editor.putString("buyItems", x);
                                            JSONArray data = new JSONArray(x);
                                            // Each entry is checked against all three purchase
                                            // kinds independently, so one entry can set more than
                                            // one flag, and a later matching entry overwrites the
                                            // dates of an earlier one.
                                            for (int i = 0; i < data.length(); i++) {
                                                String os = data.getJSONObject(i).getString("os");
                                                String title = data.getJSONObject(i).getString("title");
                                                String s = data.getJSONObject(i).getString("s");
                                                String e = data.getJSONObject(i).getString("e");
                                                // A subscription counts only when the entry is from
                                                // Android and its title contains amc.subs01.
                                                if (os.equals("Android") && (title.contains("amc.subs01"))) {
                                                    Date cTime, sTime;
                                                    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                    // Only the first ten characters of e, the date part,
                                                    // are kept and 23:59:59 is appended, so an end of
                                                    // yyyy-MM-dd plus any time stays valid through the
                                                    // last second of that day; an e shorter than ten
                                                    // characters throws to the outer catch.
                                                    sTime = timeFormat.parse(data.getJSONObject(i).getString("e").substring(0,10) + " 23:59:59");
                                                    cTime = new Date();
                                                    // Strictly later than now; an end time equal to the
                                                    // current millisecond does not count.
                                                    if (sTime.getTime() > cTime.getTime()) {
                                                        editor.putString("buy_subs01", "Y");
                                                        editor.putString("buy_subs01_TimeStart", data.getJSONObject(i).getString("s"));
                                                        editor.putString("buy_subs01_TimeEnd", data.getJSONObject(i).getString("e"));
                                                    }
                                                }
                                                // Ad removal needs an exact title match and has no
                                                // expiry check.
                                                if ("adsClearn".equals(title)) {
                                                    editor.putString("buy_adsClearn", "Y");
                                                }
                                                // VIP matches any title containing amcVip, on any
                                                // os.
                                                if (title.indexOf("amcVip") >= 0) {
                                                    Date cTime, sTime;
                                                    // With this date-only pattern, parse reads the first
                                                    // ten characters and ignores the appended time, so
                                                    // here the cutoff is the start of the end day.
                                                    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd");
                                                    // The ParseException is caught locally, so a bad VIP
                                                    // date skips only that entry's VIP flag and the loop
                                                    // continues.
                                                    try {
                                                        sTime = timeFormat.parse(data.getJSONObject(i).getString("e").substring(0,10) + " 23:59:59");
                                                        cTime = new Date();
                                                        if (sTime.getTime() > cTime.getTime()) {
                                                            editor.putString("buy_amcVip", "Y");
                                                            editor.putString("buy_vipTimeStart", data.getJSONObject(i).getString("s"));
                                                            editor.putString("buy_vipTimeEnd", data.getJSONObject(i).getString("e"));
                                                        }
                                                    } catch (ParseException ep) {
                                                        ep.printStackTrace();
                                                    }
                                                }
                                            }
                                        } catch (Exception e1) {
                                            e1.getMessage();
                                            Log.d("xxx AccLoginActivity", e1.getMessage());
                                        }
                                        // apply updates the in-memory preferences immediately,
                                        // which is what lets fetchGame, called next, read the
                                        // token back; calling fetchGame before this line would
                                        // send an empty token.
                                        editor.apply();
                                        fetchGame();
                                    } else if (response.get("status").toString().equals("NOSMS")) {  //驗證手機與無法發送簡訊情況
                                        editor = sharedPreferences.edit();
                                        editor.putString("identification", "1");
                                        editor.putString("phoneVerification", "0");
                                        editor.putString("name", "" + response.get("name"));
                                        editor.putString("email", "" + email);
                                        editor.putString("phone", "" + response.get("cellphone"));
                                        // The password is taken from the field again here rather
                                        // than from pw.
                                        editor.putString("password", "" + editTextPW.getText());
                                        editor.putString("pin", "尻");
                                        // chance starts at "3" on each sign-in through this
                                        // branch.
                                        editor.putString("chance", "3");
                                        editor.putString("supportSubject", "");
                                        editor.putString("supportBody", "");
                                        editor.apply();

                                        /*╔════════════════════════╗
                                        ║  Firebase Analystics   ║
                                        ╚════════════════════════╝*/
                                        Bundle bundle = new Bundle();
                                        bundle.putString("email", email);
                                        firebaseAnalytics.logEvent("Amc_Android_Login", bundle);

                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        Toast.makeText(getApplicationContext(), language4 + response.get("name") + "!", Toast.LENGTH_SHORT).show();
                                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                        startActivity(i);
                                        // finishAffinity closes this activity and those below it
                                        // in the task, so back from MainActivity does not return
                                        // to the login screen.
                                        ActivityCompat.finishAffinity(AccLoginActivity.this);
                                    } else {// Invalid Email or Password.
                                        editTextEmail.setText("");
                                        editTextPW.setText("");

                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        Toast.makeText(getApplicationContext(), language5, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Log.d("popoException", e + "");
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("popoVolleyError", error + "");
                                Toast.makeText(getApplicationContext(), language6, Toast.LENGTH_SHORT).show();
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                requestQueue.add(jsonObjectRequest);
            }
        });
    }

    /**
     * Second step of a successful login, and it must run after the login editor has been applied.
     * It posts the stored token as a JSON body to fetchGame and, on status OK, copies the saved
     * progress into preferences, then welcomes the member by stored name and opens MainActivity.
     */
    void fetchGame() {
        token = sharedPreferences.getString("token", "");

        JSONObject postParam = new JSONObject();
        try {
            postParam.put("token", token);
        } catch (JSONException e) {
            Log.d("popoJSONException", e + "");
        }

        // Passing a non-null body makes Volley send this as a POST.
        jsonObjectRequestFetchGame = new JsonObjectRequest("https://api.vocabapp.example/Member/fetchGame", postParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only status OK is handled; other statuses leave the screen as it is.
                            if (response.get("status").toString().equals("OK")) {
                                Log.d("popofg", "fetchGame OK");

                                editor = sharedPreferences.edit();
                                // Single quotes become double quotes, so text such as {'a':1} is
                                // stored as {"a":1}.
                                editor.putString("pastSumVoc", response.get("pastSumVoc").toString().replace("'", "\""));
                                editor.putString("pastArrayListVoc", "" + response.get("pastArrayListVoc"));
                                editor.putString("pastArrayListRightVoc", "" + response.get("pastArrayListRightVoc"));
                                // A level sent as the string "0" is stored as "1"; any other value
                                // is stored as received.
                                if (response.get("level").equals("0")) {
                                    editor.putString("level", "1");
                                } else {
                                    editor.putString("level", "" + response.get("level"));
                                }
                                editor.putString("pastEncounter", "" + response.get("pastEncounter"));
                                // An empty WrongCount is stored as "0"; note that the reply key
                                // and the preference key differ in case.
                                if (response.get("WrongCount").equals("")) {
                                    editor.putString("wrongCount", "0");
                                } else {
                                    editor.putString("wrongCount", "" + response.get("WrongCount"));
                                }
                                editor.putString("point", "" + response.get("point"));
                                editor.apply();

                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // The name shown comes from preferences, where the login reply put
                                // it.
                                user = sharedPreferences.getString("name", "");
                                Toast.makeText(getApplicationContext(), language4 + user + "!", Toast.LENGTH_SHORT).show();
                                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(i);
                                ActivityCompat.finishAffinity(AccLoginActivity.this);
                            }
                        } catch (Exception e) {
                            Log.d("popoException", e + "");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("popoVolleyError", error + "");
                        // Uses the initialization message rather than the login one, since the
                        // login itself already succeeded.
                        Toast.makeText(getApplicationContext(), language7, Toast.LENGTH_SHORT).show();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
        requestQueueFetchGame.add(jsonObjectRequestFetchGame);
    }

    @Override
    public void onBackPressed() {
        // When the intent carries trial "1", back opens MainActivity and clears the task instead
        // of returning to the previous screen. Without the extra, the default back handling runs,
        // and any other trial value does neither.
        if (getIntent().getStringExtra("trial") != null) {
            if (getIntent().getStringExtra("trial").equals("1")) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                ActivityCompat.finishAffinity(this);
            }
        } else { //trial == null
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home arrow is routed through onBackPressed, so it follows the same trial
        // rule as the back key.
        switch (item.getItemId()){
            case android.R.id.home :
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
