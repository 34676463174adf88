/*
 * Splash screen that acts after 2500 ms or on a tap anywhere on the intro layout. If the stored
 * "identification" is "0" (the default when unset), it opens AccIntro2Activity; otherwise it goes
 * back. Back only finishes the screen for identification "1", so with "0" the user can leave only
 * through the next screen.
 */
package com.bellevik.pete.amc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

public class AccIntro1Activity extends AppCompatActivity {

    RelativeLayout relativeLayout;
    String identification;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Created with the activity on the main thread, so the delayed runnable runs on the UI thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_intro1);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();

        sharedPreferences = getSharedPreferences("MyData", Context.MODE_PRIVATE);
        identification = sharedPreferences.getString("identification", "0");

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (identification.equals("0")) {
                    Intent intent = new Intent(getApplicationContext(), AccIntro2Activity.class);
                    startActivity(intent);
                } else {
                    onBackPressed();
                }
            }
        }, 2500);

        relativeLayout = findViewById(R.id.intro);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the pending timer so that a tap followed by the timeout does not open
                // the next screen twice.
                handler.removeCallbacksAndMessages(null);
                if (identification.equals("0")) {
                    Intent intent = new Intent(getApplicationContext(), AccIntro2Activity.class);
                    startActivity(intent);
                } else {
                    onBackPressed();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Values other than "0" and "1" also leave back doing nothing, so the timer's back call
        // would not close the screen.
        if (identification.equals("1")) {
            super.onBackPressed();
        }
        //don't do anything when identification == 0
    }

}
