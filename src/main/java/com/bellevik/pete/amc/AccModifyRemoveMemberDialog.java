/*
 * Shows a dialog where a signed-in user asks for their account to be removed. Send checks the
 * entered account and phone against the email and phone stored in the "MyData" preferences, and
 * requires a reason of at least 10 characters. If all checks pass, HttpTask fetches a status page
 * off the main thread. Only when that status is "Y" does a Volley request post the token, source
 * and reason. On an "OK" reply the stored account fields are reset, the dialog closes and
 * AccIntro2Activity starts; Cancel only dismisses.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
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

public class AccModifyRemoveMemberDialog extends DialogFragment {
    /* 註冊volley區 */
    RequestQueue requestQueueRemoveMember;
    /**
     * Both the queue and the request are rebuilt on every Send that passes the status check, so
     * each holds only the latest removal request.
     */
    JsonObjectRequest jsonObjectRequestRemoveMember;
    ProgressDialog progressDialog;
    /* SharedPreferences區 */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Read once in onCreateDialog; the Send checks compare input with spEmail and spPhone, so
     * stored values changed later are not seen until the dialog is built again.
     */
    String token;
    String spEmail;
    String spPhone;
    /* widget區 */
    TextView textViewModifyPassword, textViewRemoveMember_acc, textViewRemoveMember_phone, textViewRemoveMember_reason;
    EditText editTextRemoveMember_acc, editTextRemoveMember_phone, editTextRemoveMember_reason;
    Button buttonRemoveMemberSend, buttonRemoveMemberCencel;

    public AccModifyRemoveMemberDialog() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_acc_modify_remove_member_dialog, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing keys come back as "". If no email is stored, any non-empty account typed in can
        // never equal spEmail, so Send always stops at the "帳號錯誤" toast.
        sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token","");
        spEmail = sharedPreferences.getString("email","");
        spPhone = sharedPreferences.getString("phone","");

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.fragment_acc_modify_remove_member_dialog,null);

        // The dialog wraps a freshly inflated view with a null parent, and every widget lookup and
        // listener below is bound to that view.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
        //去掉背景灰色
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // These lookups must run on the view passed to setView, or the listeners would sit on
        // widgets the dialog never shows.
        editTextRemoveMember_acc = view.findViewById(R.id.editTextRemoveMember_acc);
        editTextRemoveMember_phone = view.findViewById(R.id.editTextRemoveMember_phone);
        editTextRemoveMember_reason = view.findViewById(R.id.editTextRemoveMember_reason);
        buttonRemoveMemberSend = view.findViewById(R.id.buttonRemoveMemberSend);
        buttonRemoveMemberCencel = view.findViewById(R.id.buttonRemoveMemberCencel);

        // Checks run in a fixed order: account, then phone, then reason. The first failure shows a
        // toast, focuses that field and returns, so no network call is made.
        buttonRemoveMemberSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(editTextRemoveMember_acc.getText().toString().trim().equals("")){
                    Toast.makeText(getActivity(),"請輸入帳號",Toast.LENGTH_LONG).show();
                    editTextRemoveMember_acc.requestFocus();
                    return;
                }else if(!editTextRemoveMember_acc.getText().toString().trim().equals(spEmail)){
                    Toast.makeText(getActivity(),"帳號錯誤",Toast.LENGTH_LONG).show();
                    editTextRemoveMember_acc.requestFocus();
                    return;
                }

                if(editTextRemoveMember_phone.getText().toString().trim().equals("")){
                    Toast.makeText(getActivity(),"請輸入電話",Toast.LENGTH_LONG).show();
                    editTextRemoveMember_phone.requestFocus();
                    return;
                }else if(!editTextRemoveMember_phone.getText().toString().trim().equals(spPhone)){
                    Toast.makeText(getActivity(),"電話錯誤",Toast.LENGTH_LONG).show();
                    editTextRemoveMember_phone.requestFocus();
                    return;
                }

                if(editTextRemoveMember_reason.getText().toString().trim().equals("")){
                    Toast.makeText(getActivity(),"請輸入刪除原因",Toast.LENGTH_LONG).show();
                    editTextRemoveMember_reason.requestFocus();
                    return;
                }else if(editTextRemoveMember_reason.getText().toString().trim().length()<10){
                    Toast.makeText(getActivity(),"原因至少10個字",Toast.LENGTH_LONG).show();
                    editTextRemoveMember_reason.requestFocus();
                    return;
                }

                // The status check must finish before the removal is posted. doInBackground runs
                // off the main thread, and this onPostExecute runs back on the main thread.
                new HttpTask()
                {
                    @Override
                    protected void onPostExecute(String result)
                    {
                        super.onPostExecute(result);
                        // The fragment can be detached by the time the task ends; without this
                        // return, getActivity() would be null in the calls below.
                        if (getActivity() == null) return;
                        // HttpTask yields "" on a read failure or an empty reply, which falls to
                        // the "網路連線異常" branch.
                        if("Y".equals(result))
                        {
                            //網路狀態檢查通過
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // The token is read from preferences again at send time rather
                                // than taken from the field filled when the dialog was built.
                                jsonObject.put("token", sharedPreferences.getString("token",""));
                                jsonObject.put("comefrom", "APP");
                                jsonObject.put("reason", editTextRemoveMember_reason.getText());
                            } catch (JSONException e) {
                                Log.d("popoJSONException", "" + e);
                                Toast.makeText(getActivity(),"資料錯誤，請重新登入",Toast.LENGTH_LONG).show();
                                return;
                            }

                            requestQueueRemoveMember = Volley.newRequestQueue(getActivity().getApplicationContext());
                            // Passing a non-null JSON body makes Volley send this request as a
                            // POST.
                            jsonObjectRequestRemoveMember = new JsonObjectRequest("https://api.app.example/Member/RemoveMember2", jsonObject , new Response.Listener<JSONObject>() {
                                public void onResponse(JSONObject response) {
                                    Log.d("xxxx ", "" + response);
                                    try {
                                        // get() throws JSONException when "status" is absent; the
                                        // catch below turns that into the "系統異常" toast.
                                        if (response.get("status").toString().equals("OK"))
                                        {
                                            //成功刪除要歸0
                                            sharedPreferences = FacebookSdk.getApplicationContext().getSharedPreferences("MyData", Context.MODE_PRIVATE);
                                            editor = sharedPreferences.edit();
                                            editor.putString("identification", "0");
                                            editor.putString("phoneVerification", "0");
                                            editor.putString("email", "");
                                            editor.putString("phone", "");
                                            editor.putString("password", "");
                                            editor.putString("gender", "");
                                            editor.putString("year", "");
                                            editor.putString("month", "");
                                            editor.putString("day", "");
                                            editor.putString("pin", "尻");
                                            editor.putString("chance", "0");
                                            editor.putString("token", "");
                                            editor.putString("supportSubject", "");
                                            editor.putString("supportBody", "");
                                            editor.putString("portrait", "0");
                                            editor.putString("askAgain", "1");
                                            editor.putString("name", "");
                                            editor.putString("pastSumVoc", "[]");
                                            editor.putString("pastArrayListVoc", "[]");
                                            editor.putString("pastArrayListRightVoc", "[]");
                                            editor.putString("level", "1");
                                            editor.putString("pastEncounter", "0");
                                            editor.putString("wrongCount", "0");
                                            editor.putString("animationLv", "0");
                                            editor.putString("animationPt", "0");
                                            editor.putString("lostRemain", "0");
                                            editor.putString("point", "0");
                                            editor.putString("buyItems", "");
                                            editor.putString("buy_adsClearn", "");
                                            editor.putString("buy_adsClearn", "");
                                            editor.putString("buy_amcVip", "");
                                            editor.putString("buy_vipTimeStart", "");
                                            editor.putString("buy_vipTimeEnd", "");
                                            // apply() updates the in-memory preferences at once
                                            // and writes to disk in the background.
                                            editor.apply();

                                            // The dialog may have closed while the request was out:
                                            // the account is reset all the same, and no more is shown.
                                            if (getActivity() == null) return;
                                            Toast.makeText(getActivity().getApplicationContext(), "您好：已收到您的帳號刪除申請，系統將會刪除您的帳號和所有資料。  ", Toast.LENGTH_LONG).show();
                                            dismiss();

                                            // The intro screen starts only after the reset and
                                            // dismiss. startActivity on the fragment relies on the
                                            // getActivity() check above.
                                            Intent introActivity = new Intent(FacebookSdk.getApplicationContext(), AccIntro2Activity.class);
                                            startActivity(introActivity);

                                        } else {
                                            if (getActivity() == null) return;
                                            // A "NOACCESS" message becomes a prompt to log in
                                            // again; any other server message is shown as sent.
                                            String failMsg = response.get("msg").toString();
                                            if (failMsg.equals("NOACCESS")) {
                                                Toast.makeText(getActivity().getApplicationContext(), "請重新登入後再操作", Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(getActivity().getApplicationContext(), failMsg, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.d("popoException", "" + e);
                                        if (getActivity() == null) return;
                                        Toast.makeText(getActivity().getApplicationContext(), "系統異常 ", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                public void onErrorResponse(VolleyError error) {
                                    if (getActivity() == null) return;
                                    Toast.makeText(getActivity().getApplicationContext(), "系統異常", Toast.LENGTH_LONG).show();
                                }
                            });
                            // The timeout is 30 seconds with 0 retries, so a slow removal is
                            // posted only once; the 1.0 backoff multiplier has no effect with no
                            // retries.
                            jsonObjectRequestRemoveMember.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
                            requestQueueRemoveMember.add(jsonObjectRequestRemoveMember);
                        }
                        else
                        {
                            Toast.makeText(getActivity(),"網路連線異常",Toast.LENGTH_LONG).show();
                        }
                    }
                }.execute("https://api.app.example/appstatus.html");
            }
        });

        // Cancel only dismisses; no request is sent and the preferences are left as they are.
        buttonRemoveMemberCencel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });

        return dialog;
    }

    /**
     * Fetches a URL and returns the "status" field of the JSON on its first line. It returns "" on
     * a URL or I/O failure, and the raw first line when that line is not JSON or has no "status".
     * For example, a first line of plain Y fails to parse and is returned as "Y".
     */
    private class HttpTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            String string_response = "";
            try
            {
                // A malformed URL throws before anything is read, so the "" set above is returned.
                URL url = new URL(params[0]);
                // Read the first line returned by the server
                BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
                // Only the first line is read, so the status JSON must sit on one line.
                string_response = in.readLine();
                in.close();
                // readLine returns null on an empty body; returning "" here keeps the JSONObject
                // constructor from being handed null.
                if (string_response == null) return "";
                JSONObject jsonObject = new JSONObject(string_response);
                // getString throws JSONException if "status" is missing; that leaves
                // string_response holding the raw line.
                string_response = jsonObject.getString("status");
            }catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }catch (JSONException e)
            {e.printStackTrace();}
            return string_response;
        }
    }
}
