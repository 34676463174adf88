/*
 * Lets a user request a password email. Prompts are in Chinese or English, depending on the stored
 * "language" preference. The typed address is checked locally, and only a well-formed one is sent
 * as a GET to the ForgetPassword endpoint through a Volley queue. A progress dialog covers the
 * request, and the callback that handles the reply dismisses it; an "OK" status opens
 * AccForgotDialog with the address, and that dialog's button finishes this activity. Back and the
 * up arrow share one path, which depends on the launching intent's "trial" extra.
 */
package com.bellevik.pete.amc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class AccForgotActivity extends AppCompatActivity {

    ScrollView scrollView;
    EditText editText;
    TextView textView;
    Button button;
    /**
     * Texts for the hint, the notice, the button, the invalid-address toast and the
     * network-failure toast, in that order; all are set in onCreate before any listener can read
     * them.
     */
    String language, language1, language2, language3, language4;
    RequestQueue requestQueue;
    JsonObjectRequest jsonObjectRequest;
    /**
     * A new dialog is created on each send, so only the latest one is reachable here; every
     * callback checks that it is non-null and showing before dismissing it.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_forgot);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A missing "language" key reads as "0", so Chinese is the default; any other stored value
        // selects English.
        SharedPreferences sharedPreferences = getSharedPreferences("MyData", Context.MODE_PRIVATE);
        String number = sharedPreferences.getString("language", "0");
        if (number.equals("0")) {
            language = "電子信箱";
            language1 = "您將會收到一封密碼查詢的電子信件";
            language2 = "送出查詢";
            language3 = "請確認電子信箱是否正確";
            language4 = "送信失敗，請檢查您的網路連線！";
        } else {
            language = "Email Address";
            language1 = "A password request will be sent to your email.";
            language2 = "Send";
            language3 = "Is your email address correct?";
            language4 = "Failure to send email. Please check your internet connection!";
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setTitle("AMC");
        scrollView = findViewById(R.id.scrollView4got);
        editText = findViewById(R.id.editText4got);
        textView = findViewById(R.id.textViewForgot);
        button = findViewById(R.id.button4got);

        editText.setHint(language);
        textView.setText(language1);
        button.setText(language2);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Scrolls the view to its bottom before each change to the field's text.
                scrollView.scrollTo(0, scrollView.getBottom());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // One queue serves every send from this screen; each click that passes validation adds one
        // request to it.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry fails the pattern too, so nothing is sent; the field is cleared
                // so the user retypes the whole address.
                if (!isValidEmail(editText.getText().toString())) {
                    Toast.makeText(getApplicationContext(), language3, Toast.LENGTH_LONG).show();
                    editText.setText("");
                } else {
                    progressDialog = new ProgressDialog(AccForgotActivity.this);
                    progressDialog.setMessage("請稍後...");
                    progressDialog.show();

                    jsonObjectRequest = new JsonObjectRequest("https://api.example/Member/ForgetPassword?email=" + Uri.encode(editText.getText().toString()), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A status of "OK" shows the sent dialog; any other status (an
                                // unknown email) asks the user to check the address. A missing
                                // "status" key (which throws and is logged) leaves the progress
                                // dialog showing.
                                if (response.get("status").toString().equals("OK")) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // The dialog shows the address it receives through its "email"
                                    // argument.
                                    AccForgotDialog accForgotDialog = new AccForgotDialog();
                                    accForgotDialog.show(getFragmentManager(), "default");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("email", editText.getText().toString());
                                    accForgotDialog.setArguments(bundle);
                                } else {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    Toast.makeText(getApplicationContext(), language3, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Log.d("popoException", "" + e);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Reached for failures such as no connection, a timeout, an error HTTP
                            // status or a body that is not JSON; the toast blames the connection
                            // in every case.
                            Log.d("popoVolleyError", "" + error);
                            Toast.makeText(getApplicationContext(), language4, Toast.LENGTH_SHORT).show();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                    requestQueue.add(jsonObjectRequest);
                }
            }
        });
    }

    /**
     * Returns false for null; otherwise the whole text must match the platform's EMAIL_ADDRESS
     * pattern, so surrounding spaces make it fail.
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
        // With no "trial" extra, the default back behaviour finishes this screen.
        if (getIntent().getStringExtra("trial") != null) {
            // With trial "1", login is reopened in trial mode and finishAffinity removes this
            // activity and those below it in the task; any other value makes back do nothing.
            if (getIntent().getStringExtra("trial").equals("1")) {
                Intent intent = new Intent(getApplicationContext(), AccLoginActivity.class);
                intent.putExtra("trial", "1");
                startActivity(intent);
                ActivityCompat.finishAffinity(this);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow is routed through onBackPressed, so both take the same
        // trial-aware path.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
