/*
 * Shows a prompt asking the user to verify their cell phone, with a "don't remind me" check box
 * and two buttons. The texts come from the "language" preference: "0" or a missing value gives
 * Chinese, and anything else gives English. The send button asks the server through Volley to text
 * a code to the stored email and phone. When the status is "OK", it saves the returned msg as
 * "pin", sets "chance" to "3" and opens AccCreateEmailDialog with the phone. The got-it button
 * only records the check box and closes. The request queue belongs to this dialog and is stopped
 * in onDestroyView.
 */
package com.bellevik.pete.amc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class AccManageDialog extends DialogFragment {

        /**
         * Holds the created AlertDialog: onCreateDialog returns it and the got-it button dismisses
         * it.
         */
        AlertDialog builder;

        TextView textView;
        CheckBox checkBox;
        Button buttonSend;
        Button buttonGotIt;

        /**
         * All six texts are chosen once in onCreateDialog; language4 is the failure toast and
         * language5 the progress message.
         */
        String language;
        String language1;
        String language2;
        String language3;
        String language4;
        String language5;

        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;

        String user;
        String emailUser;
        String phone;

        /**
         * A new progress dialog is made on each send click and stays up until one of the two
         * response callbacks dismisses it.
         */
        ProgressDialog progressDialog;
        RequestQueue requestQueue;
        JsonObjectRequest jsonObjectRequest;

        Activity activity;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // "MyData" is the private preferences file that all three screens read and write.
            sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);

            //判斷使用者語言
            if (sharedPreferences.getString("language", "0").equals("0")) {
                //繁體
                language = "完成手機認證後即可直接享用更多進階實用功能喔！";
                language1 = "先不用再提醒我";
                language2 = "寄送認證碼簡訊";
                language3 = "有收到";
                language4 = "寄送失敗，請檢查您的網路連線！";
                language5 = "請等候";

            } else {
                //英文
                language = "Verify your cell phone number to access all the features!";
                language1 = "Never remind me again";
                language2 = "SEND VERIFICATION TEXT MESSAGE";
                language3 = "I GOT IT";
                language4 = "Failure to send text message. Please check your internet connection!";
                language5 = "Please wait...";
            }

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_acc_manage, null);

            // The dialog has no built-in buttons, so the two buttons in the layout are the only
            // controls in it that act or close it.
            builder = new AlertDialog.Builder(getActivity())
                    .setView(view)
                    .create();

            textView = view.findViewById(R.id.textViewManage);
            checkBox = view.findViewById(R.id.checkBoxManage);
            buttonSend = view.findViewById(R.id.buttonManageSend);
            buttonGotIt = view.findViewById(R.id.buttonGotIt);

            textView.setText(language);
            checkBox.setText(language1);
            buttonSend.setText(language2);
            buttonGotIt.setText(language3);

            //套用顏色
            buttonSend.getBackground().setColorFilter(0x0FFFFFFF, PorterDuff.Mode.MULTIPLY);
            buttonGotIt.getBackground().setColorFilter(0x0FFFFFFF, PorterDuff.Mode.MULTIPLY);

            //取得sharedPreferences值
            sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
            // A missing email or phone becomes an empty string, so the request then carries empty
            // parameters.
            emailUser = sharedPreferences.getString("email","");
            phone = sharedPreferences.getString("phone","");

            //建立requestQueue
            requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());

            buttonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The check box choice is saved as soon as send is pressed, before and
                    // regardless of whether the text message goes out.
                    if(checkBox.isChecked()){

                        editor = sharedPreferences.edit();
                        editor.putString("askAgain","0");
                        editor.apply();
                    }


                    // The progress dialog uses this fragment's theme; the callbacks below close
                    // it.
                    progressDialog = new ProgressDialog(getActivity(), getTheme());
                    progressDialog.setMessage(language5);
                    progressDialog.show();

                    //寄送簡訊
                    jsonObjectRequest = new JsonObjectRequest("https://appapi.learnsite.example/Member/SMSResend?" +
                            "email=" + Uri.encode(emailUser) +
                            "&cellphone=" + Uri.encode(phone), new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // Only the exact status "OK" moves on; any other status
                                        // just closes the progress dialog, and a missing "status"
                                        // key throws into the catch below.
                                        if (response.get("status").toString().equals("OK")) {
                                            //將pin存入sharedPreferences
                                            editor = sharedPreferences.edit();
                                            // The msg value is turned into a string by
                                            // concatenation before it is stored as the pin.
                                            editor.putString("pin", response.get("msg") + "");
                                            editor.putString("chance","3");
                                            editor.apply();

                                            AccCreateEmailDialog accCreateEmailDialog = new AccCreateEmailDialog();
                                            accCreateEmailDialog.show(getFragmentManager(),"default");

                                            // The phone goes to the next dialog in its argument
                                            // bundle under the key "phone".
                                            Bundle bundle =new Bundle();
                                            bundle.putString("phone",phone);
                                            accCreateEmailDialog.setArguments(bundle);

                                        }
                                    }catch (Exception e){

                                        // Any exception is only logged, and execution still
                                        // reaches the progress dialog dismissal below.
                                        Log.d("popoException", e+"");
                                    }

                                    //關閉計時器
                                    if (progressDialog != null && progressDialog.isShowing()){

                                        progressDialog.dismiss();
                                    }
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    Log.d("popoVolleyError", error+"");
                                    // On a network error the stored pin is overwritten with a
                                    // fixed placeholder, replacing any pin saved by an earlier
                                    // successful send.
                                    editor = sharedPreferences.edit();
                                    editor.putString("pin", "尻");
                                    editor.apply();
                                    Toast.makeText(getActivity().getApplicationContext(), language4, Toast.LENGTH_SHORT).show();

                                    //關閉計時器
                                    if (progressDialog != null && progressDialog.isShowing()){

                                        progressDialog.dismiss();
                                    }
                                }
                            });

                    // Nothing is sent until the request joins the queue; the listeners run later
                    // on the main thread.
                    requestQueue.add(jsonObjectRequest);
                }
            });


            buttonGotIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Like send, this saves the choice only when the box is ticked; without a
                    // tick, an earlier "0" stays in place.
                    if(checkBox.isChecked()){

                        editor = sharedPreferences.edit();
                        editor.putString("askAgain","0");
                        editor.apply();
                    }

                    builder.dismiss();
                }
            });

            return builder;

        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Stopping the queue halts its dispatchers, so requests still waiting are not sent
            // once the view is gone.
            requestQueue.stop();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            activity = getActivity();
        }
    }
