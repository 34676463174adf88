/*
 * Builds the book-content ad dialog and starts a background fetch of ad data. onCreateDialog first
 * reads the "language" preference and fills the shared text fields with Chinese or English
 * strings. It then inflates the ad layout into an AlertDialog. Next it starts an AsyncTask that
 * downloads a JSON array and checks that its first object has "img" and "link". The dialog is
 * returned at once, so the fetch finishes only after the dialog has been created.
 */
package com.bellevik.pete.amc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookContentAdDialog extends DialogFragment {

    /**
     * Request queues and requests for the login, resend, verify and override-game calls.
     */
    RequestQueue requestQueueLogin, requestQueueResend, requestQueueVerify, requestQueueOverrideGame;
    JsonObjectRequest jsonObjectRequestLogin, jsonObjectRequestResend, jsonObjectRequestVerify, jsonObjectRequestOverrideGame;
    /**
     * Handle to the "MyData" preferences file, read in onCreateDialog for the language choice.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * Localized UI texts, filled once per onCreateDialog call from whichever language branch is
     * chosen.
     */
    String promptText,
            verificationCodeLabel,
            verifyButtonText,
            laterButtonText,
            loginFailedMessage,
            verifyFailedMessage,
            codeLimitMessage,
            invalidCodePrefix,
            invalidCodeSuffix,
            verifySuccessMessage,
            initFailedMessage,
            pleaseWaitMessage,
            resendButtonText,
            resendCountdownSuffix;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // 讀取語言設定
        sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        // A missing "language" key defaults to "0", which selects the Chinese texts below; any
        // other stored value selects English.
        String languageString = sharedPreferences.getString("language", "0");

        // 語言設定為中文
        if (languageString.equals("0")) {

            promptText = "完成手機認證後即可直接享用更多進階實用功能喔！";

            verificationCodeLabel = "認證碼";

            verifyButtonText = "認證手機號碼";

            laterButtonText = "稍候再認證";

            loginFailedMessage = "登入失敗，請檢查您的網路連線！";

            verifyFailedMessage = "認證失敗，請檢查您的網路連線！";

            codeLimitMessage = "每支手機只能取得2次認證碼，如果還是無法完成認證，請來信support@mail.example與客服中心聯繫";

            // The prefix and suffix go on either side of a remaining-attempts count, for example
            // prefix + 2 + suffix.
            invalidCodePrefix = "認證碼不符！您剩下 ";

            invalidCodeSuffix = " 次機會，多次輸入錯誤後認證碼將會無效";

            verifySuccessMessage = "認證成功!\n歡迎您加入空中美語 ";

            initFailedMessage = "帳號初始失敗，請檢查您的網路連線！";

            pleaseWaitMessage = "請等候...";

            resendButtonText = "補寄認證碼";

            resendCountdownSuffix = "秒後可重新發送";

        } else {

            // English texts, used for every language value other than "0".
            promptText = "Verify your cell phone number to access all the features!";

            verificationCodeLabel = "Verification Code";

            verifyButtonText = "VERIFY MY CELL PHONE NUMBER";

            laterButtonText = "MAYBE LATER";

            loginFailedMessage = "Failure to log in to account. Please check your internet connection!";

            verifyFailedMessage = "Failure to verify account. Please check your internet connection!";

            codeLimitMessage = "Mobile phone number can only obtain 2 authentication code. If you are still unable to complete the certification, please contact support@mail.example ";

            invalidCodePrefix = "Invalid code! You have ";

            invalidCodeSuffix = " chance(s) left before the code is invalid.";

            verifySuccessMessage = "Successfully Verified!\nWelcome ";

            initFailedMessage = "Failure to initialize account. Please check your internet connection!";

            pleaseWaitMessage = "Please wait...";

            resendButtonText = "Resend";

            resendCountdownSuffix = " seconds to Resend";

        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The view is inflated with no parent because the AlertDialog built below takes ownership
        // of it through setView.
        View view = inflater.inflate(R.layout.dialog_bookcontent_ad, null);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();

        // doInBackground runs on a worker thread and does the network and parsing work.
        // onPostExecute then receives its result on the UI thread, so the Toast is shown from
        // there.
        AsyncTask<String, Void, JSONObject> jsonObject_task = new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... strings) {
                try {
                    URL url = new URL(strings[0]);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(url.openStream()));
                    // Only the first line of the response is read, so the whole JSON array must
                    // arrive on a single line. An empty response yields null.
                    String jsonStr = bufferedReader.readLine();
                    bufferedReader.close();
                    if (jsonStr == null) {
                        return null;
                    }
                    // The payload must be a JSON array; only its first element is used.
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // getString throws JSONException when a key is missing, so an object without
                    // "img" or "link" falls into the catch below and ends as a null result.
                    String img = jsonObject.getString("img");
                    String link = jsonObject.getString("link");

                    if (img != null && link != null)
                        return jsonObject;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Every failure path reaches this line: a bad URL, an I/O error, bad JSON or
                // missing keys.
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                // A non-null result means the fetch and key checks succeeded.
                if (jsonObject != null) {
                    try {
                        String img = jsonObject.getString("img");
                        String link = jsonObject.getString("link");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // getActivity() is null if the fragment detached before the fetch
                    // completed; there is then no screen to tell.
                    if (getActivity() == null) {
                        return;
                    }
                    // A network-error toast is shown only when the fetch produced no usable
                    // object.
                    Toast.makeText(getActivity(), "網路連線異常", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // execute is called on the UI thread. The dialog below is returned without waiting, so the
        // result arrives asynchronously.
        jsonObject_task.execute("https://adv.app.example/app.ashx?id=1&func=get");

        return dialog;
    }

}
