/*
 * Shows a non-cancellable dialog where a newly created member enters the SMS verification code and
 * can request a new one, with every step sharing state through the "MyData" preferences file and
 * the fragment's fields. A match with the locally stored pin starts a chain of three backend
 * calls: SMSCheck, then login, then overrideGame, and each call runs only when the previous one
 * answered with status "OK". Login stores the token and profile, and overrideGame uploads the
 * saved game progress and restarts MainActivity as the only task. Resend stores the code returned
 * by the server as the new pending pin and hides itself for sixty seconds behind a countdown
 * button, while each wrong entry uses up one of the stored chances.
 */
package com.bellevik.pete.amc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class AccCreateVerificationDialog extends DialogFragment {
    TextView textView;
    EditText editText, editPhone;
    Button buttonEmail, buttonLater, buttonResend, buttonResend2;

    /**
     * UI strings picked once in onCreateDialog; a stored "language" of "0" selects the Chinese set
     * and any other value the English set.
     */
    String language, language1, language2, language3, language4, language5, language6, language7, language8, language9, language10, language11, language12, language13;
    /**
     * Values copied from preferences when the dialog is built; pin is also re-read on every verify
     * click, and token and the progress values are read in overrideGame.
     */
    String pin, email, pw, phone, point, pastSumVoc, pastArrayListVoc, pastArrayListRightVoc, level, pastEncounter, wrongCount, token, user;
    /**
     * chance counts the wrong entries still allowed and is persisted as a string under "chance";
     * point2int is the numeric form of point sent in the overrideGame body.
     */
    int chance, point2int;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * One request and one queue per backend call, so the nested callbacks can each add to their
     * own queue.
     */
    JsonObjectRequest jsonObjectRequestVerify, jsonObjectRequestLogin, jsonObjectRequestResend, jsonObjectRequestOverrideGame;
    RequestQueue requestQueueVerify, requestQueueLogin, requestQueueResend, requestQueueOverrideGame;
    /**
     * Shared by every request: each new call replaces it, and every ending branch dismisses it
     * only after checking it is non-null and still showing.
     */
    ProgressDialog progressDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        // A missing "language" key falls back to "0", so Chinese is the default.
        String language0 = sharedPreferences.getString("language", "0");

        if (language0.equals("0")) {
            language = "完成手機認證後即可直接享用更多進階實用功能喔！";
            language1 = "認證碼";
            language2 = "認證手機號碼";
            language3 = "稍候再認證";
            language4 = "登入失敗，請檢查您的網路連線！";
            language5 = "認證失敗，請檢查您的網路連線！";
            language6 = "每支手機只能取得2次認證碼，如果還是無法完成認證，請來信help@contact.example與客服中心聯繫";
            language7 = "認證碼不符！您剩下 ";
            language8 = " 次機會，多次輸入錯誤後認證碼將會無效";
            language9 = "認證成功!\n歡迎您加入示範學堂 ";
            language10 = "帳號初始失敗，請檢查您的網路連線！";
            language11 = "請等候...";
            language12 = "補寄認證碼";
            language13 = "秒後可重新發送";
        } else {
            language = "Verify your cell phone number to access all the features!";
            language1 = "Verification Code";
            language2 = "VERIFY MY CELL PHONE NUMBER";
            language3 = "MAYBE LATER";
            language4 = "Failure to log in to account. Please check your internet connection!";
            language5 = "Failure to verify account. Please check your internet connection!";
            language6 = "Mobile phone number can only obtain 2 authentication code. If you are still unable to complete the certification, please contact help@contact.example ";
            language7 = "Invalid code! You have ";
            language8 = " chance(s) left before the code is invalid.";
            language9 = "Successfully Verified!\nWelcome ";
            language10 = "Failure to initialize account. Please check your internet connection!";
            language11 = "Please wait...";
            language12 = "Resend";
            language13 = " seconds to Resend";
        }

        // Inflated with no parent because the AlertDialog builder attaches the view through
        // setView.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_acc_create_verification, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
        // Replaces the default window background with a transparent one so that only the inflated
        // layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        textView = view.findViewById(R.id.textViewVerification);
        editText = view.findViewById(R.id.editTextVerification);
        editPhone = view.findViewById(R.id.editPhone);
        buttonEmail = view.findViewById(R.id.buttonVerifyEmail);
        buttonLater = view.findViewById(R.id.buttonVerifyLater);
        buttonResend = view.findViewById(R.id.buttonResend);
        buttonResend2 = view.findViewById(R.id.buttonResend2);


        textView.setText(language);
        editText.setHint(language1);
        editText.requestFocus();
        buttonEmail.setText(language2);
        buttonLater.setText(language3);
        buttonResend.setText(language12);
        buttonResend2.setText(language12);
        // The second resend button only appears while the countdown runs; see onTick below.
        buttonResend2.setVisibility(View.GONE);


        sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        // "尻" marks that no verification code is pending
        pin = sharedPreferences.getString("pin", "尻");
        email = sharedPreferences.getString("email", "");
        pw = sharedPreferences.getString("password", "");
        user = sharedPreferences.getString("name", "");
        phone = sharedPreferences.getString("phone", "");
        editPhone.setText(phone);
        // A missing key gives 0, so with nothing stored the first wrong entry goes straight to the
        // final branch; parseInt throws if the stored text is not an integer, and this class only
        // ever writes chance + "".
        chance = Integer.parseInt(sharedPreferences.getString("chance", "0"));


        requestQueueVerify = Volley.newRequestQueue(getActivity().getApplicationContext());
        requestQueueLogin = Volley.newRequestQueue(getActivity().getApplicationContext());
        requestQueueResend = Volley.newRequestQueue(getActivity().getApplicationContext());
        requestQueueOverrideGame = Volley.newRequestQueue(getActivity().getApplicationContext());


        buttonEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-read on each click because the resend callbacks write the stored pin; the
                // resend error path writes the sentinel only to preferences and not to the field,
                // and this read brings the two back in line.
                pin = sharedPreferences.getString("pin", "尻");
                if (editText.getText().toString().equals(pin)) {
                    progressDialog = new ProgressDialog(getActivity(), getTheme());
                    progressDialog.setMessage(language11);
                    progressDialog.show();
                    // Uri.encode escapes the email and code so characters such as "@" or "+"
                    // survive as query parameters.
                    jsonObjectRequestVerify = new JsonObjectRequest("https://backend.example/Member/SMSCheck?email=" + Uri.encode(email) + "&code=" + Uri.encode(pin),
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.d("popo1","Verify");
                                    try {
                                        // A missing "status" key makes get throw a JSONException,
                                        // which the catch below only logs.
                                        if (response.get("status").toString().equals("OK")) {

                                            // Login runs only after the SMS check succeeds, using
                                            // the email and password saved in preferences.
                                            jsonObjectRequestLogin = new JsonObjectRequest("https://backend.example/Member/login?email=" + Uri.encode(email) + "&password=" + Uri.encode(pw),
                                                    new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject response) {
                                                            Log.d("popo2","Login");
                                                            try {
                                                                if (response.get("status").toString().equals("OK")) {
                                                                    // Every key is read before apply, so if any of
                                                                    // "msg", "name" or "cellphone" is missing, get
                                                                    // throws and none of these edits is written.
                                                                    editor = sharedPreferences.edit();
                                                                    editor.putString("phoneVerification", "1");
                                                                    // Resetting the pin to the sentinel means the code
                                                                    // just used cannot pass the check again.
                                                                    editor.putString("pin", "尻");
                                                                    editor.putString("token", response.get("msg") + "");
                                                                    editor.putString("name", response.get("name") + "");
                                                                    editor.putString("phone", response.get("cellphone") + "");
                                                                    editor.apply();
                                                                    // apply updates the in-memory preferences at once,
                                                                    // so overrideGame reads the token stored just above
                                                                    // even before the disk write ends.
                                                                    overrideGame();
                                                                } else {
                                                                    Toast.makeText(getActivity().getApplicationContext(), language4, Toast.LENGTH_SHORT).show();
                                                                    if (progressDialog != null && progressDialog.isShowing()) {
                                                                        progressDialog.dismiss();
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                Log.d("popoException", "" + e);
                                                            }

                                                        }
                                                    }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    Log.d("popoVolleyError", "" + error);
                                                    Toast.makeText(getActivity().getApplicationContext(), language4, Toast.LENGTH_SHORT).show();
                                                    if (progressDialog != null && progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                }
                                            });
                                            requestQueueLogin.add(jsonObjectRequestLogin);
                                        } else {
                                            Toast.makeText(getActivity().getApplicationContext(), language5, Toast.LENGTH_SHORT).show();
                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.d("popoException", "" + e);
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("popoVolleyError", "" + error);
                            Toast.makeText(getActivity().getApplicationContext(), language5, Toast.LENGTH_SHORT).show();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                    requestQueueVerify.add(jsonObjectRequestVerify);
                } else {
                    // Wrong code: either no code is pending, or one chance is used up, or the last
                    // chance is gone.
                    if (pin.equals("尻")) {
                        Toast.makeText(getActivity().getApplicationContext(), language6, Toast.LENGTH_SHORT).show();
                    } else if (chance > 1) {
                        chance -= 1;
                        editor = sharedPreferences.edit();
                        editor.putString("chance", chance + "");
                        editor.apply();
                        Toast.makeText(getActivity().getApplicationContext(), language7 + chance + language8, Toast.LENGTH_SHORT).show();
                        // Clears the field so the next attempt starts empty.
                        editText.setText("");
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), language6, Toast.LENGTH_SHORT).show();
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Out of chances: the pending code is dropped, so only a resend can give a
                        // new one.
                        editor.putString("pin", "尻");
                        editor.apply();
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);
                        // finishAffinity closes this activity and those below it in the task,
                        // leaving the newly started MainActivity on its own.
                        ActivityCompat.finishAffinity(getActivity());
                    }
                }
            }
        });

        buttonResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String phone_No = editPhone.getText().toString();
                // Resets the allowed attempts in memory only; the value reaches preferences at the
                // next wrong entry, through the write in the verify branch.
                chance = 3;

                progressDialog = new ProgressDialog(getActivity(), getTheme());
                progressDialog.setMessage(language5);
                progressDialog.show();
                // The phone number comes from the editable field, so the user can correct it
                // before asking for a new code.
                jsonObjectRequestResend = new JsonObjectRequest("https://backend.example/Member/SMSResend?email=" + Uri.encode(email) + "&cellphone=" + Uri.encode(phone_No),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    if (response.get("status").toString().equals("OK")) {
                                        // The server returns the new code in "msg"; it is kept in
                                        // the field and in preferences so the verify click can
                                        // compare locally.
                                        pin = response.get("msg").toString();
                                        editor = sharedPreferences.edit();
                                        editor.putString("pin", pin);
                                        editor.apply();
                                    } else {
                                        // On a non-OK status the server's own "msg" text is shown
                                        // to the user.
                                        Toast.makeText(getActivity().getApplicationContext(), response.get("msg").toString(), Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    Log.d("popoException", "" + e);
                                }
                                // Placed after the try block so the progress dialog is dismissed
                                // on both status branches and also after a parse exception.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("popoVolleyError", "" + error);
                        // A network failure drops any pending code, so the next verify click
                        // reports that no code is available.
                        editor = sharedPreferences.edit();
                        editor.putString("pin", "尻");
                        editor.apply();
                        Toast.makeText(getActivity().getApplicationContext(), language4, Toast.LENGTH_LONG).show();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
                requestQueueResend.add(jsonObjectRequestResend);

                // Count Down Timer
                new CountDownTimer(60000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        buttonResend2.setText(language12 + "(" + (millisUntilFinished / 1000) + language13 + ")");
                        // Swapping the buttons on each tick keeps Resend hidden and unclickable
                        // until onFinish restores it.
                        buttonResend.setVisibility(View.GONE);
                        buttonResend2.setVisibility(View.VISIBLE);
                    }

                    public void onFinish() {
                        buttonResend2.setText(language12);
                        buttonResend.setVisibility(View.VISIBLE);
                        buttonResend2.setVisibility(View.GONE);
                    }
                }.start();
            }
        });

        buttonLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When arguments are present, the dialog is dismissed only if "trial" is "1"; any
                // other value leaves the click with no effect.
                if (getArguments() != null) {
                    if (getArguments().getString("trial").equals("1")) {
                        AccCreateVerificationDialog.this.dismiss();
                    }
                } else {
                    // With no arguments, "later" restarts MainActivity as the only activity in the
                    // task.
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    ActivityCompat.finishAffinity(getActivity());
                }
            }
        });

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Back presses and touches outside do not close the dialog, so it closes only through the
        // branches in the click handlers.
        setCancelable(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Sends the locally saved game progress under the token that login has just stored, then on an
     * "OK" status shows a welcome message and restarts MainActivity. It is called only from the
     * login success branch, which has already written the token.
     */
    void overrideGame() {
        token = sharedPreferences.getString("token", "");
        // Missing progress falls back to "[]" for the three lists, "1" for level and "0" for the
        // counters and points.
        pastSumVoc = sharedPreferences.getString("pastSumVoc", "[]");
        pastArrayListVoc = sharedPreferences.getString("pastArrayListVoc", "[]");
        pastArrayListRightVoc = sharedPreferences.getString("pastArrayListRightVoc", "[]");
        level = sharedPreferences.getString("level", "1");
        pastEncounter = sharedPreferences.getString("pastEncounter", "0");
        wrongCount = sharedPreferences.getString("wrongCount", "0");
        point = sharedPreferences.getString("point", "0");
        // Throws NumberFormatException if the stored "point" value is not an integer string.
        point2int = Integer.parseInt(point);


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            // Double quotes in pastSumVoc become single quotes; every list goes into the body as a
            // JSON string value, not as a nested array.
            jsonObject.put("pastSumVoc", pastSumVoc.replace("\"", "'"));
            jsonObject.put("pastArrayListVoc", pastArrayListVoc);
            jsonObject.put("pastArrayListRightVoc", pastArrayListRightVoc);
            jsonObject.put("level", level);
            jsonObject.put("pastEncounter", pastEncounter);
            // The body key is "WrongCount", capitalised unlike the preference key "wrongCount".
            jsonObject.put("WrongCount", wrongCount);
            jsonObject.put("point", point2int);

        } catch (JSONException e) {
            // On a JSONException the request below is still sent with whichever keys were already
            // added.
            Log.d("popoJSONException", "" + e);
        }


        // Because the JSONObject body is not null, Volley sends this request as a POST.
        jsonObjectRequestOverrideGame = new JsonObjectRequest("https://backend.example/Member/overrideGame",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // optString returns an empty string for a missing key, so a missing
                            // status goes to the failure branch instead of throwing.
                            if (response.optString("status").equals("OK")) {

                                Log.d("popo3", "overrideGame: " + response.get("status"));
                                // Logs only whether a token is present, not its value.
                                Log.d("popo3", "token: " + (token.isEmpty() ? "empty" : "set"));
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // user was read when the dialog was built, so the welcome shows
                                // the name stored then and not the one login has just saved.
                                Toast.makeText(getActivity().getApplicationContext(), language9 + user + "!", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                startActivity(intent);
                                ActivityCompat.finishAffinity(getActivity());
                            } else {
                                // The dismissal is placed after the toast, so the failure message
                                // appears whether or not the progress dialog was still showing.
                                Toast.makeText(getActivity().getApplicationContext(), language10, Toast.LENGTH_SHORT).show();
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        } catch (Exception e) {
                            Log.d("popoException", "" + e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("popoVolleyError", "" + error);
                // Network failure of the upload shows the same account setup message as a non-OK
                // status.
                Toast.makeText(getActivity().getApplicationContext(), language10, Toast.LENGTH_SHORT).show();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        requestQueueOverrideGame.add(jsonObjectRequestOverrideGame);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns focus to the code field each time the fragment resumes, as onCreateDialog does
        // on first display.
        editText.requestFocus();
    }
}
