/*
 * Asks the user to confirm the phone number from the fragment arguments and then registers the
 * account. On confirm, it posts the sign-up fields as JSON through Volley. On an "OK" status it
 * saves the profile and the returned msg into the "MyData" preferences, logs sign-up events to
 * Firebase, AppsFlyer and Facebook app events, and opens AccCreateEmailDialog. Other statuses show
 * the server msg, and network errors store a placeholder pin and show a failure toast; the
 * progress dialog is closed in every case. Declining reports an empty string to the host activity,
 * which must implement OnCompleteListener, as onAttach checks.
 */
package com.bellevik.pete.amc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is kept in fields because the button listeners and Volley callbacks created in
 * onCreateDialog run later and read the same values.
 */
public class AccCreateDialog extends DialogFragment {
    AlertDialog builder;
    SharedPreferences sharedPreferences;
    ProgressDialog progressDialog;
    Activity activity;
    RequestQueue requestQueueGet, requestQueuePost;
    JsonObjectRequest jsonObjectRequestGet, jsonObjectRequestPost;
    /**
     * Filled once from the arguments in onCreateDialog, then reused by the request body, the
     * stored profile and the next dialog.
     */
    String user, emailUser, phone, gender, year, month, day, pw, introducer;
    /**
     * Chinese or English texts, picked in onCreateDialog from the stored "language" value.
     */
    String confirmTitle, waitMessage, failureMessage, positiveLabel, negativeLabel;
    SharedPreferences.Editor editor;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Implemented by the host activity; onComplete receives "" when the user says the number is
     * wrong.
     */
    public interface OnCompleteListener {
        void onComplete(String result);
    }
    private OnCompleteListener onCompleteListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When no language has been stored the default "0" applies, so the Chinese texts are used;
        // any other stored value selects English.
        String language = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE).getString("language", "0");
        if (language.equals("0")) {
            confirmTitle="請確認手機號碼是否為";
            waitMessage="建立帳號中，請耐心等候，謝謝";
            failureMessage="建立帳號失敗，請檢查您的網路連線！";
            positiveLabel="發送驗證碼";
            negativeLabel="否";
        } else {
            confirmTitle="Is your cell phone number correct?";
            waitMessage="Please wait...";
            failureMessage="Failure to create account. Please check your internet connection!";
            positiveLabel="Yes";
            negativeLabel="No";
        }
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        // Arguments must be set before the dialog is created, or getArguments() returns null and
        // this throws; a missing key gives a null string.
        user = getArguments().getString("name");
        emailUser = getArguments().getString("email");
        phone = getArguments().getString("phone");
        gender = getArguments().getString("gender");
        year = getArguments().getString("year");
        month = getArguments().getString("month");
        day = getArguments().getString("day");
        pw = getArguments().getString("password");
        introducer = getArguments().getString("introducer");

        // Encodes the phone's bytes in the platform default charset; java.util.Base64 needs
        // Android API 26 or later. The result is sent as "base64phone" and reused as the Firebase
        // user id.
        String base64phone = Base64.getEncoder().encodeToString(phone.getBytes());

        sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        // The two queues are separate, and onDestroy stops both.
        requestQueueGet = Volley.newRequestQueue(getActivity().getApplicationContext());
        requestQueuePost = Volley.newRequestQueue(getActivity().getApplicationContext());
        // Both buttons get null listeners and the real ones are attached in onShow, so a tap does
        // not auto-dismiss the dialog; it stays open while the request runs.
        builder = new AlertDialog.Builder(getActivity())
                .setTitle(confirmTitle)
                .setMessage(phone)
                .setPositiveButton(positiveLabel, null)
                .setNegativeButton(negativeLabel, null)
                .create();
        // getButton returns the buttons only once the dialog is shown, which is why the handlers
        // are wired here.
        builder.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button negativeButton = builder.getButton(AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = builder.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The progress dialog is kept in a field so the response and error
                        // callbacks can dismiss it.
                        progressDialog = new ProgressDialog(getActivity(), getTheme());
                        progressDialog.setMessage(waitMessage);
                        progressDialog.show();

                        // JSONException is only logged, so a failed put still sends the request
                        // with the fields added so far.
                        JSONObject jsonObjectPost = new JSONObject();
                        try {
                            jsonObjectPost.put("email", emailUser);
                            jsonObjectPost.put("password", pw);
                            jsonObjectPost.put("name", user);
                            jsonObjectPost.put("cellphone", phone);
                            jsonObjectPost.put("sex", gender);
                            jsonObjectPost.put("birthYear", year);
                            jsonObjectPost.put("birthMonth", month);
                            jsonObjectPost.put("birthDay", day);
                            jsonObjectPost.put("comefrom", "APP(Android)");
                            jsonObjectPost.put("introducer", introducer);
                            jsonObjectPost.put("base64phone", base64phone);
                        } catch (JSONException e) {
                            Log.d("popoJSONException", "" + e);
                        }
                        // Because a non-null JSON body is passed, Volley sends this as a POST;
                        // both callbacks run on the main thread.
                        jsonObjectRequestPost = new JsonObjectRequest("https://api.example/Member/Register", jsonObjectPost, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d("popore", "" + response);
                                try {
                                    // Only an exact "OK" status counts as success. A missing
                                    // "status" or "msg" key throws and is caught below, so no
                                    // toast appears, but the progress dialog is still dismissed.
                                    if (response.get("status").toString().equals("OK")) {
                                        // Records a registered but not yet phone-verified user,
                                        // with "askAgain" set to "1", empty support drafts and
                                        // "chance" set to "3".
                                        editor = sharedPreferences.edit();
                                        editor.putString("identification", "1");
                                        editor.putString("phoneVerification", "0");
                                        editor.putString("name", user);
                                        editor.putString("email", emailUser);
                                        editor.putString("phone", phone);
                                        editor.putString("askAgain", "1");
                                        editor.putString("password", pw);
                                        editor.putString("gender", gender);
                                        editor.putString("year", year);
                                        editor.putString("month", month);
                                        editor.putString("day", day);
                                        editor.putString("supportSubject", "");
                                        editor.putString("supportBody", "");
                                        // The server's "msg" field on success is stored as text
                                        // under "pin".
                                        editor.putString("pin", response.get("msg") + "");
                                        editor.putString("chance", "3");
                                        // The ENGLISH locale keeps the yyyy/MM/dd digits and
                                        // separators ASCII whatever the device locale is.
                                        String createDate = (new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH)).format(new Date());
                                        editor.putString("createDate",createDate);
                                        // apply() updates the in-memory preferences at once and
                                        // writes to disk in the background.
                                        editor.apply();

                                        //firebase analytics start
                                        Bundle bundle = new Bundle();
                                        bundle.putString("email", emailUser);
                                        firebaseAnalytics.logEvent("Amc_Android_SignUp", bundle);
                                        // The Firebase user id is the Base64 form of the phone,
                                        // not the raw number.
                                        firebaseAnalytics.setUserId(base64phone);

                                        //appsFlyer 開始
                                        Log.d("xxxxx appsflyer", "註冊xxx");
                                        Map < String, Object > eventValue = new HashMap < String, Object > ();
                                        eventValue.put("Amc_Android_SignUp", "Amc_Android_SignUp");
                                        // The listener only logs the outcome; an AppsFlyer failure
                                        // does not change the registration flow.
                                        AppsFlyerLib.getInstance().logEvent(getContext(), "af_complete_registration", eventValue, new AppsFlyerRequestListener() {
                                            @Override
                                            public void onSuccess() {
                                                Log.d("xxxxx appsflyer", "註冊成功 Event sent successfully");
                                            }
                                            @Override
                                            public void onError(int i, String s) {
                                                Log.d("xxxxx appsflyer", "註冊失敗 Event failed to be sent:\n" +
                                                        " Error code: " + i + "\n"
                                                        + " Error description: " + s);
                                            }
                                        });
                                        //appsFlyer 結束

                                        //fb appEvents 開始
                                        AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
                                        Bundle param = new Bundle();
                                        param.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "TWD");
                                        param.putString(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, "1");
                                        // Logs a completed-registration event with value 1.0,
                                        // currency TWD and one item.
                                        logger.logEvent(
                                                AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION,
                                                1.0, param
                                        );
                                        //fb appEvents 結束

                                        AccCreateEmailDialog accCreateEmailDialog = new AccCreateEmailDialog();
                                        // The email dialog builds its message from the "phone"
                                        // argument when its dialog is created; this dialog stays
                                        // open behind it.
                                        accCreateEmailDialog.show(getFragmentManager(), "default");
                                        Bundle bundleEmail = new Bundle();
                                        bundleEmail.putString("phone", phone);
                                        accCreateEmailDialog.setArguments(bundleEmail);
                                    } else {
                                        // Non-OK responses show the server's own "msg" text as a
                                        // long toast.
                                        Toast.makeText(getActivity().getApplicationContext(), response.get("msg").toString(), Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    Log.d("popoException", "" + e);
                                }
                                //若視窗還在開就關閉視窗
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("popoVolleyError", "" + error);
                                // On a network or HTTP error, any earlier stored pin is replaced
                                // with a fixed placeholder value.
                                editor = sharedPreferences.edit();
                                editor.putString("pin", "尻");
                                editor.apply();
                                Toast.makeText(getActivity().getApplicationContext(), failureMessage, Toast.LENGTH_SHORT).show();
                                //若視窗還在開就關閉視窗
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                        // Each tap on the positive button builds and queues a new request.
                        requestQueuePost.add(jsonObjectRequestPost);
                    }
                });
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The host gets "" to signal that the number was rejected, and then only
                        // this dialog is closed.
                        onCompleteListener.onComplete("");
                        builder.dismiss();
                    }
                });
            }
        });
        return builder;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With cancel disabled, back presses and outside touches are ignored, and the dialog
        // closes only through its buttons.
        setCancelable(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queues ends their dispatching, so queued requests are not sent after the
        // fragment is destroyed.
        requestQueueGet.stop();
        requestQueuePost.stop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnCompleteListener; otherwise attaching fails with
            // a ClassCastException whose message is the activity's toString().
            onCompleteListener = (OnCompleteListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString());
        }
    }
}
