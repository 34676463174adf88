/*
 * Entry choice screen with texts in the stored language. One button opens login, the text opens
 * account creation, and the other button or back opens MainActivity without logging in. None of
 * these finish this activity, and back is replaced so it never simply closes the screen.
 */
package com.bellevik.pete.amc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AccIntro2Activity extends AppCompatActivity {

    /**
     * Login label, create-account label and later label, chosen once in onCreate.
     */
    String language, language1, language2;
    Button buttonLogIn, buttonLater;
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_intro2);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SharedPreferences sharedPreferences = getSharedPreferences("MyData", Context.MODE_PRIVATE);
        String number = sharedPreferences.getString("language", "0");
        if (number.equals("0")) {
            language = "登入";
            language1 = "註冊帳號";
            language2 = "試用（登入後可使用完整功能）";
        } else {
            language = "LOGIN";
            language1 = "Create an Account";
            language2 = "MAYBE LATER";
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();
        buttonLogIn = findViewById(R.id.buttonLogIn);
        buttonLater = findViewById(R.id.buttonLater);
        textView = findViewById(R.id.textViewCreate);

        buttonLogIn.setText(language);
        textView.setText(language1);
        buttonLater.setText(language2);

        buttonLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AccLoginActivity.class);
                startActivity(intent);
            }
        });
        buttonLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // Opens the main screen without logging in; back builds the same intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Account creation is reached by tapping the text view, not a button.
                Intent intent = new Intent(getApplicationContext(), AccCreateActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so instead of closing this screen it opens MainActivity the
        // same way as the later button.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
