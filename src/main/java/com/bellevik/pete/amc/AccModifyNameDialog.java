/*
 * Offers a dialog for changing the user's name, filled in from the stored "name". Send with blank
 * text, after trimming, shows a prompt. Otherwise an HttpTask first fetches a status page in the
 * background, and only if its "status" is "Y" is a Volley POST with the token and new name sent.
 * On "OK" the trimmed name is saved, AccManageActivity starts and the dialog closes; "NOACCESS"
 * and other statuses show toasts. The callbacks check getActivity() first, because they can run
 * after the fragment is detached. The queue is built on first use and stopped in onDestroy.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AccModifyNameDialog extends DialogFragment {

    Button buttonModify;
    Button buttonCancel;
    TextView textView;
    EditText editText;

    String language;
    String language1;
    String language2;
    String language3;
    String language4;
    String language5;
    String language6;
    String language7;
    String language8;
    String language9;
    String language10;
    String language11;
    String language12;
    String language13;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * Stays null until a send passes the status check, then is reused for later sends; onDestroy
     * checks for null because of this.
     */
    RequestQueue requestQueueModifyName;
    JsonObjectRequest jsonObjectRequestModifyName;

    ProgressDialog progressDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //判斷使用者語言
        sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        // A "language" of "0" or a missing value gives Chinese, and any other value gives English;
        // language3 is the prompt for empty input.
        if (sharedPreferences.getString("language", "0").equals("0")) {
            //繁體
            language = "更改姓名";
            language1 = "送出";
            language2 = "取消";
            language3 = "請輸入資料";

        } else {
            //英文
            language = "Change Name";
            language1 = "Send";
            language2 = "Cencel";
            language3 = "Please enter information";
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_acc_modifyname, null);
        AlertDialog builder = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
        //背景透明化
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        textView = view.findViewById(R.id.textViewModifyPassword);
        editText = view.findViewById(R.id.editTextModifyPassword_original);
        buttonModify = view.findViewById(R.id.buttonModifyPasswordSend);
        buttonCancel = view.findViewById(R.id.buttonMidifyPasswordCencel);

        textView.setText(language);
        buttonModify.setText(language1);
        buttonCancel.setText(language2);

        // Pre-fills the current stored name, or nothing if none is saved.
        editText.setText(sharedPreferences.getString("name",""));

        buttonModify.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Trimming makes input of only spaces count as empty; for example "   " becomes ""
                // and shows language3.
                if (editText.getText().toString().trim().equals("")) {

                    //通知輸入資料
                    Toast.makeText(getActivity(), language3, Toast.LENGTH_SHORT).show();

                } else {

                    // The status page is fetched off the main thread; onPostExecute then runs on
                    // the main thread, where it can touch views.
                    new HttpTask() {
                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            // The task may finish after the fragment is detached, and without an
                            // activity there is no context for toasts or the queue.
                            if (getActivity() == null) return;

                            // Comparing from the literal copes with any result; the empty string a
                            // failed fetch returns falls to the network error toast.
                            if ("Y".equals(s)) {

                                final JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("token", sharedPreferences.getString("token", ""));
                                    jsonObject.put("newname", editText.getText());
                                } catch (JSONException e) {
                                    Log.d("popoJSONException", e + "");
                                    Toast.makeText(getActivity(), "資料錯誤，請重新登入", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // Built lazily on the first send that passes, so repeated sends
                                // share one queue.
                                if (requestQueueModifyName == null) requestQueueModifyName = Volley.newRequestQueue(getActivity().getApplicationContext());

                                // Because a JSON body is given, Volley sends this as a POST.
                                jsonObjectRequestModifyName = new JsonObjectRequest("https://appapi.learnsite.example/Member/ModifyName", jsonObject, new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(JSONObject response) {
                                        Log.d("xxxx ", response + "");
                                        try {
                                            if (response.get("status").toString().equals("OK")) {

                                                editor = sharedPreferences.edit();
                                                editor.putString("name", editText.getText().toString().trim());
                                                editor.apply();

                                                // The dialog may have closed while the request was out:
                                                // the new name is kept all the same, and no more is shown.
                                                if (getActivity() == null) return;
                                                // The intent is built from the application context
                                                // held by the Facebook SDK rather than from the
                                                // activity.
                                                Intent intent = new Intent(FacebookSdk.getApplicationContext(), AccManageActivity.class);
                                                startActivity(intent);
                                                dismiss();

                                            } else if (getActivity() == null) {
                                                return;
                                            } else if (response.get("status").toString().equals("NOACCESS")) {

                                                //通知資料錯誤，請先重新登入
                                                Toast.makeText(getActivity().getApplicationContext(), "資料錯誤，請先重新登入", Toast.LENGTH_LONG).show();

                                            } else {

                                                //通知系統異常，請稍後再使用
                                                Toast.makeText(getActivity().getApplicationContext(), "系統異常，請稍後再使用", Toast.LENGTH_LONG).show();
                                            }

                                        } catch (Exception e) {

                                            // Any exception, such as a missing "status" key, is
                                            // logged and then shown as a general error if the
                                            // fragment is still attached.
                                            Log.d("popoException", e + "");
                                            if (getActivity() == null) return;
                                            Toast.makeText(getActivity().getApplicationContext(), "系統異常 ", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }, new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Volley may report the error after the dialog has gone,
                                        // so the toast is skipped when there is no activity.
                                        if (getActivity() == null) return;
                                        //通知系統異常
                                        Toast.makeText(getActivity().getApplicationContext(), "系統異常", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                // The POST starts only once it joins the queue; its callbacks run
                                // later on the main thread.
                                requestQueueModifyName.add(jsonObjectRequestModifyName);

                            } else {
                                //通知連線異常
                                Toast.makeText(getActivity(), "網路連線異常", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }.execute("https://appapi.learnsite.example/appstatus.html");


                }

            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Cancel closes the dialog without contacting the server or changing the stored
                // name.
                dismiss();
            }
        });

        return builder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The queue exists only if a send got past the status check, so it may still be null here.
        if (requestQueueModifyName != null) requestQueueModifyName.stop();
    }

    private class HttpTask extends AsyncTask<String, Void, String> {

        /**
         * Reads only the first line of the page, parses it as a JSON object and returns its
         * "status" string. A bad URL, an I/O failure, an empty page or a JSON error all return "",
         * which the caller treats as a network failure.
         */
        @Override
        protected String doInBackground(String... params) {

            URL url;
            String response = "";

            try {
                url = new URL(params[0]);
                BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                String line = reader.readLine();
                reader.close();
                // An empty page gives a null first line, which returns "" instead of parsing.
                if (line == null) return response;
                JSONObject jsonObject = new JSONObject(line);
                // getString throws when "status" is missing; the catch below leaves response as
                // "".
                response = jsonObject.getString("status");

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return response;
        }
    }

}
