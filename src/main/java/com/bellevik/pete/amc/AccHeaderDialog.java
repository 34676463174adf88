/*
 * Shows a grid of avatar images and saves the one the user taps. The tapped grid position is sent
 * with the stored token to the overridePortrait endpoint. On an "OK" status it is written to
 * preferences as "portrait" and passed to the host activity through OnCompleteListener before the
 * dialog closes. The host must implement that interface, since onAttach casts to it. A progress
 * dialog covers each request, each callback outcome dismisses it, and the queue is stopped when
 * the view is destroyed.
 */
package com.bellevik.pete.amc;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class AccHeaderDialog extends DialogFragment {

    private OnCompleteListener onCompleteListener;
    /**
     * Grid positions map to these resources: position 0 is the default account icon and 1 to 10
     * are the portraits. The position itself is the portrait number sent and stored, so reordering
     * this array changes what saved numbers mean.
     */
    int images[] = {R.mipmap.ic_account_circle_black_24dp, R.drawable.portrait1, R.drawable.portrait2, R.drawable.portrait3, R.drawable.portrait4, R.drawable.portrait5, R.drawable.portrait6, R.drawable.portrait7, R.drawable.portrait8, R.drawable.portrait9, R.drawable.portrait10};
    GridView gridView;
    String email, token, portrait, language;
    /**
     * Last tapped position, read later by the response callback; a second tap before the reply
     * overwrites it.
     */
    int index;
    RequestQueue requestQueueOverridePortrait;
    JsonObjectRequest jsonObjectRequestOverridePortrait;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        String number = sharedPreferences.getString("language", "0");
        if (number.equals("0")) {
            language = "選個頭像吧!";
        } else {
            language = "Pick a user pic!";
        }

        View view = inflater.inflate(R.layout.dialog_header, null);
        gridView = view.findViewById(R.id.gridViewHeader);
        getDialog().setTitle(language);
        AccHeaderAdapter accHeaderAdapter = new AccHeaderAdapter(getActivity(), images);
        gridView.setAdapter(accHeaderAdapter);

        // Re-reads the same "MyData" file through the application context; a missing token becomes
        // an empty string in the URL.
        sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");

        requestQueueOverridePortrait = Volley.newRequestQueue(getActivity().getApplicationContext());

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                index = position;
                progressDialog = new ProgressDialog(getActivity(), getTheme());
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage("Stuffed crust King Kai!");
                progressDialog.show();

                // The portrait parameter is the grid position, e.g. tapping the third cell sends
                // portrait=2.
                jsonObjectRequestOverridePortrait = new JsonObjectRequest("https://api.example/Member/overridePortrait?token=" + token + "&portrait=" + index, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("popopo", index + " " + response);
                        try {
                            if (response.get("status").toString().equals("OK")) {
                                // The preference is written first and then read back, so the
                                // listener gets the same string, e.g. "2".
                                editor = sharedPreferences.edit();
                                editor.putString("portrait", index + "");
                                editor.apply();
                                portrait = sharedPreferences.getString("portrait", "0");

                                // Notifies the host before dismiss(), while the dialog is still
                                // attached.
                                onCompleteListener.onComplete(portrait);
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                dismiss();
                            } else {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // Any status other than "OK" is treated as an expired login; the
                                // grid stays open so another pick can be made.
                                Toast.makeText(getActivity().getApplicationContext(), "Please re-login your account!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A missing "status" key lands here: the progress dialog closes with
                            // no message and the grid stays open.
                            Log.d("popoException", "" + e);
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("popoVolleyError", "" + error);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The fragment may have been detached by the time the error arrives; with
                        // no activity the toast is skipped.
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity().getApplicationContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                    }
                });
                requestQueueOverridePortrait.add(jsonObjectRequestOverridePortrait);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the queue halts its dispatchers, so requests still waiting in it are not sent
        // after the dialog's view is gone.
        requestQueueOverridePortrait.stop();
    }

    /**
     * Implemented by the host activity to receive the saved portrait number as a string.
     */
    public interface OnCompleteListener {
        public void onComplete(String portrait);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            onCompleteListener = (OnCompleteListener) activity;
        } catch (final ClassCastException e) {
            // Rethrown with the activity's description so the failing host can be identified in
            // the crash.
            throw new ClassCastException(activity.toString());
        }
    }
}
