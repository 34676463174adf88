/*
 * Shows a dialog for changing the account password, with its labels and hints picked by a stored
 * language setting. The send button checks the three fields locally, then fetches a status page on
 * a background task. Only when that page reports "Y" does it post the stored token and the old and
 * new passwords as JSON through Volley, and then report the server's status code in a toast. The
 * Volley request queue is created on the first send that passes the status check and stopped in
 * onDestroy. Each asynchronous callback checks getActivity() first, because it may run after the
 * fragment has detached.
 */
package com.bellevik.pete.amc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DialogFragment whose onCreateDialog builds the whole UI and wires both buttons; all later work
 * happens inside those click handlers.
 */
public class AccModifyPasswordDialog extends DialogFragment {
    JsonObjectRequest jsonObjectRequestModifyPassword;
    RequestQueue requestQueueModifyPassword;
    ProgressDialog progressDialog;
    TextView textViewOriginal, textViewNewPassword, textViewNewPassword2, textViewModifyPassword;
    Button buttonModify, buttonCancel;
    EditText editTextOriginal, editTextNewPassword, editTextNewPassword2;
    /**
     * onCreateDialog fills the localized texts before it labels the views, and the click handler
     * reads them again later for its toasts.
     */
    String user, pw, email, phone, pin, token, title, sendButtonText, cancelButtonText, originalPasswordHint, newPasswordHint,
            newPasswordAgainHint, originalPasswordError, passwordLengthError,
            language8, language9, language10, language11, language12, language13;
    /**
     * Assigned in onCreateDialog and read again inside the status callback for the token, so
     * onCreateDialog must run before any send.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The private "MyData" preferences file supplies both the language code and the login
        // token.
        sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        // A missing key defaults to "0" and gives the Chinese texts; any other stored value,
        // whatever it is, selects English.
        if (sharedPreferences.getString("language", "0").equals("0")) {
            title = "更改密碼";
            sendButtonText = "送出";
            cancelButtonText = "取消";
            originalPasswordHint = "請輸入原密碼";
            newPasswordHint = "請輸入新密碼";
            newPasswordAgainHint = "請再次輸入新密碼";
            originalPasswordError = "原密碼錯誤";
            passwordLengthError="密碼至少4碼";

        } else {
            title = "Change Password";
            sendButtonText = "Send";
            cancelButtonText = "Cencel";
            originalPasswordHint = "Please enter original password";
            newPasswordHint = "Please enter new password";
            newPasswordAgainHint = "Please enter new password again";
            originalPasswordError = "Original password error";
            passwordLengthError="Password must be four characters";
        }
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View view = layoutInflater.inflate(R.layout.dialog_acc_modifypassword, null);
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(view).create();
        //只是把對話方塊的背景設為透明
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        textViewModifyPassword = view.findViewById(R.id.textViewModifyPassword);
        editTextOriginal = view.findViewById(R.id.editTextModifyPassword_original);
        editTextNewPassword = view.findViewById(R.id.editTextModifyPassword_newpassword);
        editTextNewPassword2 = view.findViewById(R.id.editTextModifyPassword_newpassword2);

        buttonModify = view.findViewById(R.id.buttonModifyPasswordSend);
        buttonCancel = view.findViewById(R.id.buttonMidifyPasswordCencel);

        buttonModify.setText(sendButtonText);
        buttonCancel.setText(cancelButtonText);
        textViewModifyPassword.setText(title);
        editTextOriginal.setHint(originalPasswordHint);
        editTextNewPassword.setHint(newPasswordHint);
        editTextNewPassword2.setHint(newPasswordAgainHint);


        buttonModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Checks run in order and the first failure wins: it shows its message, focuses
                // that field and sends nothing. For example, an original password of "   " trims
                // to "" and stops at this first branch.
                if (editTextOriginal.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(), originalPasswordHint, Toast.LENGTH_SHORT).show();
                    editTextOriginal.requestFocus();
                } else if (editTextNewPassword.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(),newPasswordHint, Toast.LENGTH_SHORT).show();
                    editTextNewPassword.requestFocus();
                }else if(editTextNewPassword.getText().toString().trim().length()<4){
                    Toast.makeText(getActivity(), passwordLengthError, Toast.LENGTH_SHORT).show();
                    editTextNewPassword.requestFocus();

                } else if (editTextNewPassword2.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(), newPasswordAgainHint, Toast.LENGTH_SHORT).show();
                    editTextNewPassword2.requestFocus();
                } else if (!editTextNewPassword.getText().toString().equals(editTextNewPassword2.getText().toString())) {
                    Toast.makeText(getActivity(), "兩次新密碼不一致", Toast.LENGTH_SHORT).show();
                    editTextNewPassword2.requestFocus();
                } else {
                    // 先確認伺服器狀態，再送出修改密碼請求
                    new HttpTask() {
                        @Override
                        protected void onPostExecute(String onLine) {
                            super.onPostExecute(onLine);
                            // The fragment may have been dismissed while the status page was
                            // loading; without this return the later getActivity() calls would
                            // fail.
                            if (getActivity() == null) return;
                            if ("Y".equals(onLine)) {
                                JSONObject postData = new JSONObject();
                                    try {
                                        // If no token is stored, an empty string is sent and the
                                        // server's reply decides the outcome.
                                        postData.put("token", sharedPreferences.getString("token", ""));
                                        postData.put("opas",editTextOriginal.getText());
                                        postData.put("npas", editTextNewPassword.getText() );
                                    } catch (JSONException e) {
                                        Log.d("popoJSONException", "" + e);
                                        Toast.makeText(getActivity(), "資料錯誤，請重新登入", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                // The request queue is created on the first send that passes the
                                // status check, and stopped when the dialog is destroyed.
                                if (requestQueueModifyPassword == null) requestQueueModifyPassword = Volley.newRequestQueue(getActivity().getApplicationContext());

                                String modifyPasswordUrl = "https://api.lingua-app.example/Member/ModifyPas";
                                // Passing a non-null JSON body to this constructor makes Volley
                                // send a POST with that object as its body.
                                jsonObjectRequestModifyPassword = new JsonObjectRequest(modifyPasswordUrl, postData, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        if (getActivity() == null) return;
                                        Log.d("xxxx ", "" + response);
                                        try {
                                            // Only "OK" dismisses the dialog; every other status
                                            // leaves it open with the fields intact so the user
                                            // can correct them and send again.
                                            if (response.get("status").toString().equals("OK")) {
                                                Toast.makeText(getActivity().getApplicationContext(), "修改完成 ", Toast.LENGTH_LONG).show();
                                                dismiss();

                                            } else if (response.get("status").toString().equals("NOACCESS")) {
                                                Toast.makeText(getActivity().getApplicationContext(), "資料異常，請先重新登入", Toast.LENGTH_LONG).show();

                                            } else if (response.get("status").toString().equals("PASERR")) {
                                                Toast.makeText(getActivity().getApplicationContext(),originalPasswordError , Toast.LENGTH_LONG).show();

                                            } else if (response.get("status").toString().equals("FailKeyword")) {
                                                Toast.makeText(getActivity().getApplicationContext(), "密碼包含禁用字", Toast.LENGTH_LONG).show();

                                            }else{
                                                Toast.makeText(getActivity().getApplicationContext(), "系統異常，請稍後再使用", Toast.LENGTH_LONG).show();
                                            }
                                        } catch (Exception e) {
                                            Log.d("popoException", "" + e);
                                            Toast.makeText(getActivity().getApplicationContext(), "系統異常 ", Toast.LENGTH_LONG).show();

                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        // Covers failures at the transport or HTTP level, where no
                                        // JSON reply reaches onResponse.
                                        if (getActivity() == null) return;
                                        Toast.makeText(getActivity().getApplicationContext(), "系統異常", Toast.LENGTH_SHORT).show();
                                    }
                                }


                                );

                                // Each send builds a new request and queues it; the field only
                                // keeps the most recent one.
                                requestQueueModifyPassword.add(jsonObjectRequestModifyPassword);

                            } else {
                                // Any result other than "Y" lands here, including the empty string
                                // that HttpTask returns when the fetch fails.
                                Toast.makeText(getActivity(), "網路連線異常", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }.execute("https://api.lingua-app.example/appstatus.html");
                }
            }

        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog without contacting the server.
                dismiss();
            }
        });
        return alertDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads so no queued request is processed after the
        // fragment is gone; it is null if no send ever passed the status check.
        if (requestQueueModifyPassword != null) requestQueueModifyPassword.stop();
    }

    /**
     * Inner non-static task that reads the first line of a URL and extracts its "status" field.
     */
    private class HttpTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            URL url;
            BufferedReader bufferedReader;
            // Stays "" and is returned as is when the URL cannot be opened or read.
            String onLine = "";
            try {
                url = new URL(urls[0]);
                bufferedReader = new BufferedReader(new InputStreamReader(url.openStream()));
                // Only the first line is read, so the status JSON must fit on that line.
                onLine = bufferedReader.readLine();
                bufferedReader.close();
                // An empty response yields "", which the caller treats as not online.
                if (onLine == null) return "";
                JSONObject jsonobject = new JSONObject(onLine);
                // If the line is not JSON or has no "status" key, a JSONException is thrown and
                // onLine still holds the raw line. That line is returned unchanged and compared
                // against "Y" as is.
                onLine = jsonobject.getString("status");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }catch (JSONException jsone) {
                jsone.printStackTrace();
            }

            // One of three values is returned here: the parsed status, the unparsed first line, or
            // "".
            return onLine;
        }


    }
    }
