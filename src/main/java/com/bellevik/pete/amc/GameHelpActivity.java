/*
 * Shows the help screen for the vocabulary league with a styled action bar, keeps the screen on,
 * and titles it in the stored language; "0" or an unset key gives Chinese. Pressing back does not
 * simply pop this activity. It starts MainActivity with a "gameRankEnd" extra and finishes the
 * current task's activities.
 */
package com.bellevik.pete.amc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class GameHelpActivity extends AppCompatActivity {

    String language;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_help);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.appbar_bg));
        // The screen stays on only while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SharedPreferences sharedPreferences = this.getSharedPreferences("MyData", Context.MODE_PRIVATE);
        language = sharedPreferences.getString("language","0");
        if (language.equals("0")){
            language = "字彙聯盟是什麼?";
        }else {
            language = "What is League of Vocabulary?";
        }
        getSupportActionBar().setTitle(language);
    }

    @Override
    public void onBackPressed() {
        // Marks the new MainActivity with gameRankEnd=1. finishAffinity then finishes this
        // activity and those beneath it in the task with the same affinity.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("gameRankEnd", "1");
        startActivity(intent);
        ActivityCompat.finishAffinity(this);
    }
}
