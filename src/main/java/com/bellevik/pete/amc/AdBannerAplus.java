/*
 * Shows a description and one button that sends a fixed request to an outside tutoring service. On
 * a tap, a progress dialog opens and a Volley GET is queued. The reply is only logged, and the
 * progress dialog is closed on both success and error. The labels follow the "language"
 * preference, member fields are read from the "MyData" preferences, the screen is locked to
 * portrait and kept on, and the up button closes the screen.
 */
package com.bellevik.pete.amc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class AdBannerAplus extends AppCompatActivity {

    /* 註冊volley區 */
    JsonObjectRequest jsonObjectRequestVerify, jsonObjectRequestLogin, jsonObjectRequestResend, jsonObjectRequestOverrideGame;
    /**
     * Only the verify and login queues are created, in onCreate; onDestroy stops those same two.
     */
    RequestQueue requestQueueVerify, requestQueueLogin, requestQueueResend, requestQueueOverrideGame;
    ProgressDialog progressDialog;
    /* SharedPreferences區 */
    SharedPreferences sharedPreferences;
    String email;
    /* widget區 */
    TextView textViewUser, txtDescription;
    ImageView imageViewCheck;
    TextView textViewEmail, textViewPhone;
    Button buttonAdBannerAplus;
    /* 圖片區 */
    ImageView imageViewProfile;
    /* 其他 */
    String language, language1;
    /**
     * Read from "MyData" in onCreate with defaults, so a user with no stored data still gets
     * values such as portrait "0" and askAgain "1".
     */
    String portrait, user, emailVerification, emailAgain, phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_banner_aplus);

        txtDescription = findViewById(R.id.txtAdBannerDescription);
        // Horizontal scrolling keeps long lines unwrapped, and the vertical scrollbar shows when
        // the text is taller than the view.
        txtDescription.setHorizontallyScrolling(true);
        txtDescription.setVerticalScrollBarEnabled(true);

        Log.d("xxxxxx", "");

        // 顯示的螢幕保持開啟
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //兩種語言
        sharedPreferences = getSharedPreferences("MyData", MODE_PRIVATE);
        // A stored "0", or no value at all, picks the Chinese labels; any other value picks
        // English.
        String SPlanguage = sharedPreferences.getString("language", "0");
        if (SPlanguage.equals("0")) {
            language = "認證手機號碼";
            language1 = "傳輸中...";
        } else {
            language = "VERIFY CELL PHONE NUMBER";
            language1 = "send...";
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//一定要直式
        getSupportActionBar().setTitle("索取體驗課程");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        buttonAdBannerAplus = findViewById(R.id.buttonAdBannerAplus);

        // The queues use the application context, so they do not hold a reference to this
        // activity.
        requestQueueVerify = Volley.newRequestQueue(getApplicationContext());
        requestQueueLogin = Volley.newRequestQueue(getApplicationContext());

        sharedPreferences = getSharedPreferences("MyData",MODE_PRIVATE);

        /* 會員資料區 */
        portrait = sharedPreferences.getString("portrait", "0");
        Integer.parseInt(portrait);
        user = sharedPreferences.getString("name","");//會員名字
        emailVerification = sharedPreferences.getString("phoneVerification","0");
        emailAgain = sharedPreferences.getString("askAgain","1");
        phone = sharedPreferences.getString("phone","");

        buttonAdBannerAplus.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap makes a new progress dialog and replaces the field, so only the latest
                // dialog can be dismissed by the listeners.
                progressDialog = new ProgressDialog(AdBannerAplus.this);
                progressDialog.setMessage(language1);
                progressDialog.show();

                //測試用的URL
                jsonObjectRequestVerify = new JsonObjectRequest("https://www.tutor-service.example/tutor/service/AddEDM.aspx?SourceID=YOUR_SOURCE_ID&FullName=Sample test&CellPhone=0900000000&s=YOUR_SERVICE_KEY" , new Response.Listener<JSONObject>()
                {
                    // Logging sits in its own try, so a reply without "status" is caught and the
                    // dismiss after it still runs.
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("xxxx1", response.toString());
                            Log.d("xxxx2", response.get("status").toString());
                        } catch (Exception e) {
                            Log.d("xxx popoException", "" + e);
                        }
                        // The isShowing check prevents dismissing a dialog that is already closed.
                        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                    }
                } , new Response.ErrorListener()
                {
                    public void onErrorResponse(VolleyError error)
                    {
                        // Network and HTTP failures land here; the user sees a short "錯誤" toast,
                        // and the progress dialog is closed just as on success.
                        Log.d("popoVolleyError", "" + error);
                        Toast.makeText(getApplicationContext(),"錯誤",Toast.LENGTH_SHORT).show();
                        if (progressDialog!=null && progressDialog.isShowing())progressDialog.dismiss();
                    }
                });
                // No body is passed with the URL, so Volley sends a GET, and its default retry
                // policy applies.
                requestQueueVerify.add(jsonObjectRequestVerify);

            }

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queues halts their dispatch threads, so requests still waiting are not
        // delivered after the activity is gone.
        requestQueueVerify.stop();
        requestQueueLogin.stop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This reuses the profile screen's action menu but hides its edit item.
        getMenuInflater().inflate(R.menu.activity_profile_action, menu);
        menu.findItem(R.id.editProfile).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this activity instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.editProfile) {
            Intent intent = new Intent(getApplicationContext(), AccManageEditActivity.class);
            //關閉歷史堆疊,避免編輯資料完成後的返回鍵與舊資料衝突。
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
