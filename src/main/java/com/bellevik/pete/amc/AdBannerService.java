/*
 * Shows a rotating promotional banner for one of three product lines and collects a contact form
 * from it. setImage binds the view and fragment, picks a random slot from 0 to 2 and calls
 * changeData, which sets that slot's banner image and source id and installs a click listener.
 * Clicking opens a non-cancelable dialog prefilled from saved preferences; submit validates name,
 * phone and email, then posts them with the slot's source id through a Volley queue. currentTitle
 * and currentIndex are shared state that select the entry in every parallel array, so setImage
 * must run before anything else.
 */
package com.bellevik.pete.amc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AdBannerService {

    /**
     * Banner images per product line, indexed by currentIndex, so these arrays and the title,
     * description and source id arrays below must each keep three entries in matching order.
     */
    int[] imageAplus = {R.drawable.adbanner_plus01, R.drawable.adbanner_plus02, R.drawable.adbanner_plus03};
    int[] image4u = {R.drawable.adbanner_4u01, R.drawable.adbanner_4u02, R.drawable.adbanner_4u03};
    int[] imageEd = {R.drawable.adbanner_ed01, R.drawable.adbanner_ed02, R.drawable.adbanner_ed03};

    ImageView imageView;
    Fragment fragment;
    String[] titleAplus = {"帶你放膽說英語！", "讓你英聽大躍進！", "幫你開竅抓重點！"};
    String[] title4u = {"帶你放膽說英語！", "讓你英聽大躍進！", "幫你開竅抓重點！"};
    String[] titleEd = {"帶你放膽說英語！", "讓你英聽大躍進！", "幫你開竅抓重點！"};
    String[] descriptionAplus = {"學校總是要你背單字記文法，那找誰練習英語對話呢？晨星學苑陪你一起開口說英文，隨時糾正發音補充常用會話詞彙，輕鬆培養你開口說英語的自信，口說英語成為你的強項，聽說讀寫同時併進，紮實英語基本功！",
            "總是抓不準英語聽力測驗的重點？不論是聽不懂句子的意思，還是無法消化外師口音，晨星學苑帶您透過大量發音、語調的模仿練習，培養英文語感，針對弱項加強，釐清聽力盲點，英聽測驗根本一片小蛋糕。",
            "學校考試超級多，上課進度跟不上，雜誌讀過忘光光？學英文難道只能靠記文法及背單字？晨星學苑幫你抓準學習重點，透過大量英語會話練習自然學會文法運用及常用字彙，有問題即時發問，線上真人家教即時解說陪您學習，英文學習路上不孤單！"};
    String[] description4u = {"學校總是要你背單字記文法，那找誰練習英語對話呢？晨星學苑陪你一起開口說英文，隨時糾正發音補充常用會話詞彙，輕鬆培養你開口說英語的自信，口說英語成為你的強項，聽說讀寫同時併進，紮實英語基本功！",
            "總是抓不準英語聽力測驗的重點？不論是聽不懂句子的意思，還是無法消化外師口音，晨星學苑帶您透過大量發音、語調的模仿練習，培養英文語感，針對弱項加強，釐清聽力盲點，英聽測驗根本一片小蛋糕。",
            "學校考試超級多，上課進度跟不上，雜誌讀過忘光光？學英文難道只能靠記文法及背單字？晨星學苑幫你抓準學習重點，透過大量英語會話練習自然學會文法運用及常用字彙，有問題即時發問，線上真人家教即時解說陪您學習，英文學習路上不孤單！"};
    String[] descriptionEd = {"學校總是要你背單字記文法，那找誰練習英語對話呢？晨星學苑陪你一起開口說英文，隨時糾正發音補充常用會話詞彙，輕鬆培養你開口說英語的自信，口說英語成為你的強項，聽說讀寫同時併進，紮實英語基本功！",
            "總是抓不準英語聽力測驗的重點？不論是聽不懂句子的意思，還是無法消化外師口音，晨星學苑帶您透過大量發音、語調的模仿練習，培養英文語感，針對弱項加強，釐清聽力盲點，英聽測驗根本一片小蛋糕。",
            "學校考試超級多，上課進度跟不上，雜誌讀過忘光光？學英文難道只能靠記文法及背單字？晨星學苑幫你抓準學習重點，透過大量英語會話練習自然學會文法運用及常用字彙，有問題即時發問，線上真人家教即時解說陪您學習，英文學習路上不孤單！"};

    /**
     * Sent as SourceID with a submission; entry i belongs with image i of the same line.
     */
    String[] SourceIdAplus = {"b27613e5-87c0-467f-a18e-1a2df63aaaf8","160be42e-ac2f-40eb-a3d9-86a1c539bd15","563f950d-6ead-4e9c-94ad-22ac98641eaa"};
    String[] SourceId4u = {"abd323a7-2caa-445d-9862-829d9eb06e6e","f02df5c0-e90b-4018-a7ee-443c47195c35","7765352e-50e3-4777-b96a-2cbb2b1bd5e3"};
    String[] SourceIdEd = {"067fdff8-4077-4e2d-b9f7-db4878711c94","0640324b-cf66-49ef-b19c-a80b9c3331be","7edf0ca0-c636-470f-a8fb-2a4a5570d846"};
    /**
     * Selects which line's arrays are used: APLUS, 4U or ED. Any other value leaves the image and
     * source id as they were.
     */
    String currentTitle = "";
    /**
     * Stays -1 until setImage picks a slot; the runnable's increment would turn -1 into 0.
     */
    int currentIndex = -1;

    /**
     * Rotation period in milliseconds: 1000 * 60 * 60 = 3,600,000, which is one hour.
     */
    private int TIME = 1000 * 60 * 60;
    Handler handler = new Handler();
    String currentSourceId = "";

    SharedPreferences sharedPreferences;
    String user, email, phone;
    ProgressDialog progressDialog;

    Runnable runnable = new Runnable() {
        public void run() {
            try {
                // Rescheduling comes before the update, so an exception thrown by changeData,
                // which the catch only prints, does not stop the cycle.
                handler.postDelayed(this, TIME);
                currentIndex++;
                // Wraps back to the first slot, for example 2 becomes 3 and then 0.
                if (currentIndex > 2) currentIndex = 0;
                changeData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Created in setImage from the fragment's context; every submission is added to this queue.
     */
    RequestQueue requestQueueVerify;
    JsonObjectRequest jsonObjectRequestVerify;

    ImageView imageviewCancle;

    /**
     * Needs a fragment attached to an activity, since it reads the fragment's context and the
     * activity's preferences.
     */
    public void setImage(ImageView iview, Fragment myfragment, final String title) {

        fragment = myfragment;
        imageView = iview;
        currentTitle = title;

        requestQueueVerify = Volley.newRequestQueue(fragment.getContext());
        // Math.random() is in [0,1), so the product stays below 3 and the cast gives 0, 1 or 2;
        // for example 0.7 * 3 = 2.1 becomes 2.
        currentIndex = (int) (Math.random() * 3);
        Log.d("xxxx current", String.valueOf(currentIndex));
        changeData();

        // These are read after changeData, yet the popup still prefills them because the click
        // listener reads the fields when clicked, not when installed. Missing keys give empty
        // strings.
        sharedPreferences = fragment.getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        user = sharedPreferences.getString("name", "");
        email = sharedPreferences.getString("email", "");
        phone = sharedPreferences.getString("phone", "");

    }

    /**
     * Requires currentIndex in 0..2, otherwise the array access throws.
     */
    private void changeData() {
        if (currentTitle.equals("APLUS")) {
            imageView.setImageResource(imageAplus[currentIndex]);
            currentSourceId = SourceIdAplus[currentIndex];
        } else if (currentTitle.equals("4U")) {
            imageView.setImageResource(image4u[currentIndex]);
            currentSourceId = SourceId4u[currentIndex];
        } else if (currentTitle.equals("ED")) {
            imageView.setImageResource(imageEd[currentIndex]);
            currentSourceId = SourceIdEd[currentIndex];
        }
        imageView.setOnClickListener(null);
        // The listener is replaced on every call, so the popup always shows the title and
        // description of the slot current at click time.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("xxxx", "aaa");
                // The layout is inflated anew on each click, so every popup starts with fresh
                // fields.
                LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
                View view = inflater.inflate(R.layout.adbanner_pop, null);
                TextView textViewTitle = view.findViewById(R.id.textViewAdBannerTitle);
                TextView textViewDescription = view.findViewById(R.id.textViewAdBannerDescription);

                // If the title matches none of the three lines, the text views keep whatever the
                // layout defines.
                if (currentTitle.equals("APLUS")) {
                    textViewTitle.setText(titleAplus[currentIndex]);
                    textViewDescription.setText(descriptionAplus[currentIndex]);
                } else if (currentTitle.equals("4U")) {
                    textViewTitle.setText(title4u[currentIndex]);
                    textViewDescription.setText(description4u[currentIndex]);
                } else if (currentTitle.equals("ED")) {
                    textViewTitle.setText(titleEd[currentIndex]);
                    textViewDescription.setText(descriptionEd[currentIndex]);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                builder.setView(view);

                // 取得表單欄位
                final EditText userInputName = view.findViewById(R.id.editTextAdBannerName);
                final EditText userInputPhone = view.findViewById(R.id.editTextAdBannerPhone);
                final EditText userInputEmail = view.findViewById(R.id.editTextAdBannerEmail);
                Button buttonSubmit = view.findViewById(R.id.buttonAdbannerSubmit);
                ImageView imageCancel = view.findViewById(R.id.imageviewAdbannerClose);

                userInputName.setText(user);
                userInputEmail.setText(email);
                userInputPhone.setText(phone);


                // Back presses and outside touches are ignored; the dialog closes only through the
                // close image or a successful submit.
                builder.setCancelable(false);
                final AlertDialog dialog = builder.create();
                dialog.show();
                // Called after show; replaces the window's default background with a transparent
                // one.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                buttonSubmit.setOnClickListener(null);
                buttonSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Checks run in order and stop at the first failure, which shows a toast
                        // and focuses that field.
                        if (userInputName.getText().toString().trim().equals("")) {
                            Toast toast = Toast.makeText(fragment.getActivity(), "請輸入姓名", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 400);
                            toast.show();
                            userInputName.requestFocus();
                        } else if (userInputPhone.getText().toString().trim().equals("") || !userInputPhone.getText().toString().startsWith("09") || userInputPhone.getText().toString().trim().length() != 10) {
                            Toast toast = Toast.makeText(fragment.getActivity(), "請輸入手機", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 400);
                            toast.show();
                            userInputPhone.requestFocus();
                        } else if (userInputEmail.getText().toString().trim().equals("") || userInputEmail.getText().toString().trim().indexOf("@") <= 0) {
                            Toast toast = Toast.makeText(fragment.getActivity(), "請輸入Email", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 400);
                            toast.show();
                            userInputEmail.requestFocus();
                        } else {
                            // 上傳
                            progressDialog = new ProgressDialog(fragment.getContext());
                            progressDialog.setMessage("傳輸中...");
                            progressDialog.show();

                            // Values go into final locals for getParams; the source id is the one
                            // current at submit time, which a rotation may have changed since the
                            // popup opened.
                            final String argSource = getBig5string(currentSourceId);
                            final String argName = getBig5string(userInputName.getText().toString().trim());
                            final String argCellPhone = getBig5string(userInputPhone.getText().toString().trim());
                            final String argEmail = getBig5string(userInputEmail.getText().toString().trim());
                            Log.d("xxxxxxx", "OK");

                            StringRequest request = new StringRequest(Request.Method.POST,
                                    "https://www.tutor-service.example/tutor/service/addedm_Sync.aspx",

                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            Log.d("xxx", response);
                                            // The screen was left before the reply came.
                                            if (fragment.getActivity() == null) return;
                                            // Success requires "OK" anywhere in the response,
                                            // the first character included. On failure the form
                                            // stays open so the user can correct it.
                                            if (response.indexOf("OK") >= 0) {
                                                Toast toast = Toast.makeText(fragment.getActivity(), "資料已送出 將有專人與您聯絡", Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.CENTER, 0, 400);
                                                toast.show();
                                                // Only success closes the form; the progress dialog
                                                // is closed below in both branches.
                                                dialog.dismiss();
                                            } else {
                                                Toast toast = Toast.makeText(fragment.getActivity(), "資料異常 請確認資料無誤", Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.CENTER, 0, 400);
                                                toast.show();
                                            }

                                            // Reached only while the activity still exists,
                                            // because the early return above skips it otherwise.
                                            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // On a network error the form stays open, so the user
                                            // can send again.
                                            if (fragment.getActivity() == null) return;

                                            Toast toast = Toast.makeText(fragment.getActivity(), "傳輸異常 ，請確認您的網路可連線，或請與客服人員聯絡", Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER, 0, 400);
                                            toast.show();
                                            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                                        }
                                    }
                            ) {
                                // 用於此次request時，傳遞的元素data。
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {

                                    // Volley form-encodes this map as the POST body.
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("SourceID", argSource);
                                    params.put("FullName", argName);
                                    params.put("CellPhone", argCellPhone);
                                    params.put("Email", argEmail);
                                    return params;
                                }
                            };

                            // A 30,000 ms timeout with 0 retries means the request is sent once,
                            // and a timeout reaches the error listener.
                            request.setRetryPolicy(new DefaultRetryPolicy(
                                    30000,
                                    0,
                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            requestQueueVerify.add(request);
                        }


                    }
                });

                imageCancel.setOnClickListener(null);
                imageCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    //將字串以 UTF-8 做 URL 編碼，失敗時回傳空字串
    public String getUrlEncode(String strinput) {
        // Every Java platform must support UTF-8, so the empty-string fallback is not expected in
        // practice.
        String output = "";
        try {
            output = URLEncoder.encode(strinput, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return output;
    }

    //以 big5 編碼來回轉換字串，big5 無法表示的字元會被替換
    public String getBig5string(String strinput) {
        try {
            // If strinput is null or the charset lookup fails, the exception is printed and the
            // argument is returned as given.
            strinput = new String(strinput.getBytes("big5"), "big5");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strinput;
    }
}
