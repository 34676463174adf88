/*
 * Shows one day's lesson text with its English and Chinese subtitles and plays either its reading
 * or its analysis audio, highlighting the sentence being spoken. onCreate reads settings and
 * membership from the MyData preferences and labels and gates the controls. It then calls
 * loadTextData, which fills the subtitle lists and full texts from downloaded files or over HTTPS,
 * and setReadRunnableData, whose background task builds a player for the reading audio and a 200
 * ms ticker. The shared static mediaPlayer, the ticker in runnable and the handler callbacks are
 * replaced together whenever the audio switches between reading and analysis. Button handlers flip
 * int flags such as pausePlay, ana and switchSetting, which the ticker and a layout listener read
 * to decide what to highlight and where to scroll.
 */
package com.bellevik.pete.amc;

import static com.bellevik.pete.amc.MediaplayService.mediaPlayer;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bellevik.pete.amc.Service.MemberService;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookContentActivity extends AppCompatActivity {
    //    定義廣告
    ConstraintLayout cl_ad;
    /**
     * Ad panel views. The panel is hidden in onCreate, and its close button also starts playback
     * with the current ticker.
     */
    Button btn_ad_close;
    ImageView iv_ad;
//    廣告結束

    Handler handler = new Handler();
    Button buttonSwitch, buttonEng, buttonChi, buttonAna, buttonFont,
            buttonSpeed, buttonOne, buttonRepeat;
    ImageButton imageButton;
    LinearLayout linearLayout;
    ScrollView scrollView, scrollViewEng, scrollViewChi;
    TextView textViewEng, textViewChi, textViewEngSwitch, textViewChiSwitch,
            textViewStart, textViewEnd;
    /**
     * switchSetting, engSetting and chiSetting are 1 while their view is shown and 0 once their
     * button hides it. pausePlay is 1 while playback runs, and ana is 1 while the analysis audio
     * is loaded. currentPosition is the player position in milliseconds, rewritten by the ticker
     * on each run. font is a text size in sp.
     */
    int switchSetting, engSetting, chiSetting, font,
            pausePlay, ana, currentPosition;
    boolean downloaded = false;
    String year, month, day, bookIds, book, bookContentAPI, valueAudioAnalysis,
            engURL, chiURL, srtURL, srt, english, chinese, boldedEng, boldedChi,
            srtPattern3, audioRead;
    /**
     * Parallel lists filled from the subtitle file. Entry k of each holds the time line, the
     * English line and the Chinese line of the same subtitle block, so one index selects both
     * texts for a time range.
     */
    ArrayList<String> arrayListEng = new ArrayList<>();
    ArrayList<String> arrayListChi = new ArrayList<>();
    ArrayList<String> arrayListTime = new ArrayList<>();
 String popoDir = Environment.getExternalStorageDirectory() + "/Android/data/com.bellevik.pete.amc/files/Download/";

/**
 * Settings and membership come from the private MyData preferences. The range, repeat and speed
 * handlers reread the stored strings on each press rather than using fields, so the stored values
 * decide the current state.
 */
SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    JsonObjectRequest jsonObjectRequest;
    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    SeekBar seekBar;
    Runnable runnable;
    Bundle bundle;
    Intent it;

    //translate
    String language, language1, language2, language3, language5, language6,
            lang縮放_小, lang縮放_中, lang縮放_大,
            lang速度_06, lang速度_08, lang速度_1,
            lang速度_12, lang速度_14,
            langRange_One, langRange_All,
            language9_on, language9_off;
    //translate
    int colon = 0;
    /**
     * Time range in milliseconds and list index of the sentence captured for single-sentence
     * playback. All three at zero means no sentence is held, and the ticker then ignores the
     * range.
     */
    int oneStartTime = 0;
    int oneEndTime = 0;
    int oneIndex = 0;

    /**
     * Assigned only in onCreate; the handlers read and write the preference keys of the same names
     * instead.
     */
    String mediaStatusSpeed;
    String mediaStatusRange;
    String mediaStatusRepeat;
    /**
     * Becomes Y only when the stored purchase flag is Y and the stored end day is still ahead. It
     * decides which labels and which extra buttons (speed, range, repeat) appear.
     */
    private String currentBuyAmcVipStatus = "";
    /**
     * englishP holds each raw line of the English file and is used to find which subtitle
     * sentences open a paragraph; chineseP collects the Chinese file's lines.
     */
    ArrayList<String> englishP = new ArrayList<>();
    ArrayList<String> chineseP = new ArrayList<>();
    /**
     * Raised by any failed read in loadTextData; once true it stays true for this activity and
     * keeps the controls disabled.
     */
    boolean flagNetworkError = false;

    @Override
    public void onStop() {
        // Only logs. Nothing here pauses the shared player or removes the ticker, so audio keeps
        // running while the activity is in the background.
        super.onStop();
        Log.d("BookContentActivity=", "onStop  mediaplay pause");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("BookContentActivity=", "onPause mediaplay pause");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_content);
//        重建mediaplayer start
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Starts MediaplayService, which owns the static mediaPlayer field. The back key stops it
        // again through this same intent.
        it = new Intent(BookContentActivity.this, MediaplayService.class);
        startService(it);
//        重建mediaplayer end
        mediaPlayer = new MediaPlayer();
//        定義
        sharedPreferences = getSharedPreferences("MyData", Context.MODE_PRIVATE);
        // Every launch resets font to 14, speed to 1 and range to All. Repeat is written N and
        // then Y, so it ends as Y both in preferences and in mediaStatusRepeat.
        editor = sharedPreferences.edit();
        editor.putString("font", "14");
        editor.putString("mediaStatusSpeed", "1");
        editor.putString("mediaStatusRange", "All");
        editor.putString("mediaStatusRepeat", "N");
        editor.apply();
//        定義參數
        font = Integer.parseInt(sharedPreferences.getString("font", "14"));
        mediaStatusSpeed = "1";
        mediaStatusRange = "All";
        mediaStatusRepeat = "N";
        editor.putString("mediaStatusRepeat", "Y");
        mediaStatusRepeat = "Y";
        editor.apply();
//        定義參數
//        判斷VIP日期+會員狀態
        if ("Y".equals(sharedPreferences.getString("buy_amcVip", ""))) {
            // parse reads only the leading yyyy-MM-dd and ignores the trailing text, so date1 is
            // local midnight at the start of the end day. VIP status holds only while the present
            // time is before that instant. A missing end value falls back to the 1970 default and
            // leaves the status empty.
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
//            日期 字串轉date timestamp
            Date date1 = null;
            try {
                date1 = sdf.parse(sharedPreferences.getString("buy_vipTimeEnd", "1970-01-01 23:59:59").substring(0, 10) + " 23:59:59");
                Date date3 = new Date();
                if (date1.getTime() > date3.getTime()) {
                    currentBuyAmcVipStatus = "Y";
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
//            日期 字串轉date timestamp
        }
//        判斷VIP日期
//    language start
        if (sharedPreferences.getString("language", "0").equals("0")) {
            language = "關閉英文";
            language1 = "關閉中文";
            language5 = "請檢查您的網路連線！";
            language6 = "位於清單裡，您可以下載當月收聽內容來跳過等待時間！";
            if ("Y".equals(currentBuyAmcVipStatus)) {
                language2 = "播放\n(課文朗讀)";
                language3 = "播放\n(課文講解)";
                lang縮放_小 = "字級縮放\n(小)";
                lang縮放_中 = "字級縮放\n(中)";
                lang縮放_大 = "字級縮放\n(大)";
                lang速度_06 = "速度\n(0.6x)";
                lang速度_08 = "速度\n(0.8x)";
                lang速度_1 = "速度\n(1x)";
                lang速度_12 = "速度\n(1.2x)";
                lang速度_14 = "速度\n(1.4x)";
                langRange_One = "播放範圍\n(單句)";
                langRange_All = "播放範圍\n(全文)";
                language9_on = "重複\n" + "(ON)";
                language9_off = "重複\n" + "(OFF)";
            } else {
                language2 = "課文講解";
                language3 = "課文朗讀";
                lang縮放_小 = "字級縮放";
            }
        } else {
            language = "English";
            language1 = "Chinese";
            language5 = "Please check your internet connection!";
            language6 = "You can skip the loading time by downloading the content located in the playlist!";
            if ("Y".equals(currentBuyAmcVipStatus)) {
                language2 = "Play\n" + "(Content)";
                language3 = "Play\n" + "(Analysis)";
                lang縮放_小 = "Font\n" + "(small)";
                lang縮放_中 = "Font\n" + "(Medium)";
                lang縮放_大 = "Font\n" + "(Large)";
                lang速度_06 = "Speed\n(0.6x)";
                lang速度_08 = "Speed\n(0.8x)";
                lang速度_1 = "Speed\n(1x)";
                lang速度_12 = "Speed\n(1.2x)";
                lang速度_14 = "Speed\n(1.4x)";
                langRange_One = "Range\n(Sentence)";
                langRange_All = "Single\n(All)";
                language9_on = "Repeat\n" + "(On)";
                language9_off = "Repeat\n" + "(Off)";
            } else {
                language2 = "Analysis";
                language3 = "Content";
                lang縮放_小 = "Font";
            }
        }
    //    language end

        getSupportActionBar().hide();
        sharedPreferences = getSharedPreferences("MyData", Context.MODE_PRIVATE);
//    廣告
        cl_ad = findViewById(R.id.cl_ad_book_content);
        btn_ad_close = findViewById(R.id.btn_ad_book_content);
        iv_ad = findViewById(R.id.iv_ad_book_content);
//    廣告

        buttonSwitch = findViewById(R.id.buttonBookContentSwitch);
        buttonEng = findViewById(R.id.buttonBookContentEng);
        buttonChi = findViewById(R.id.buttonBookContentChi);
        buttonAna = findViewById(R.id.buttonBookContentAna);
        buttonFont = findViewById(R.id.buttonBookContentFont);
        buttonSpeed = findViewById(R.id.buttonBookContentSpeed);
        buttonOne = findViewById(R.id.buttonBookContentOne);
        buttonRepeat = findViewById(R.id.buttonBookContentRepeat);
        //=======================================================================
        //================  調整廣告的顯示與隱藏        =================================
        cl_ad.setVisibility(View.GONE);
//        END 調整廣告的顯示與隱藏     ================================================================
//        依VIP狀態顯示或隱藏按鈕
        if ("Y".equals(currentBuyAmcVipStatus)) {
            buttonSpeed.setVisibility(View.VISIBLE);
            buttonOne.setVisibility(View.VISIBLE);
            buttonRepeat.setVisibility(View.VISIBLE);
//          歸零RANGE
            editor = sharedPreferences.edit();
            editor.putString("mediaStatusRange", "");
            editor.apply();
            //    文字
            buttonOne.setText(langRange_All);
            // Right after the clear, this check sees an empty value, so the label ends as the All
            // text.
            if (sharedPreferences.getString("mediaStatusRange", "").equals("One")) {
                buttonOne.setText(langRange_One);
            } else {
                buttonOne.setText(langRange_All);
            }
            // Repeat was stored as Y earlier in onCreate, so this shows the on label.
            if (sharedPreferences.getString("mediaStatusRepeat", "").equals("Y")) {
                buttonRepeat.setText(language9_on);
            } else {
                buttonRepeat.setText(language9_off);
            }
        } else {
            buttonSpeed.setVisibility(View.GONE);
            buttonOne.setVisibility(View.GONE);
            buttonRepeat.setVisibility(View.GONE);
        }
        linearLayout = findViewById(R.id.linearLayoutBookContentSwitch);
        scrollViewEng = findViewById(R.id.scrollViewBookContentEng);
        scrollViewChi = findViewById(R.id.scrollViewBookContentChi);
        textViewEngSwitch = findViewById(R.id.textViewBookContentSwitchEng);
        textViewChiSwitch = findViewById(R.id.textViewBookContentSwitchChi);
        scrollView = findViewById(R.id.scrollViewBookContent);
        textViewEng = findViewById(R.id.textViewBookContentEng);
        textViewChi = findViewById(R.id.textViewBookContentChi);
        textViewStart = findViewById(R.id.textViewBookContentTimeStart);
        textViewEnd = findViewById(R.id.textViewBookContentTimeEnd);
        seekBar = findViewById(R.id.seekBarBookContent);
        imageButton = findViewById(R.id.imageButtonBookContent);
//        文字
        buttonEng.setText(language);
        buttonChi.setText(language1);
        buttonAna.setText(language2);
        buttonFont.setText(lang縮放_小);
//        定義IDS
        bundle = getIntent().getExtras();
        year = bundle.getString("year");
        month = bundle.getString("month");
        day = bundle.getString("day");
        book = bundle.getString("book");
        switchSetting = 1;
        engSetting = 1;
        chiSetting = 1;
        pausePlay = 0;
        imageButton.setImageDrawable(ContextCompat.getDrawable(BookContentActivity.this, R.drawable.ic_btn_play));
        ana = 0;
//        切換IDS
        switch (book) {
            case "digest":
                bookIds = sharedPreferences.getString("digestIds", "");
                bookContentAPI = sharedPreferences.getString("digestContentAPI", "");
                break;
            case "eng4u":
                bookIds = sharedPreferences.getString("fourUIds", "");
                bookContentAPI = sharedPreferences.getString("fourUContentAPI", "");
                break;
            case "aplus":
                bookIds = sharedPreferences.getString("aPlusIds", "");
                bookContentAPI = sharedPreferences.getString("aPlusContentAPI", "");
                break;
        }
        // The controls stay disabled until loadTextData finishes every read. The analysis button
        // is also hidden until an analysis audio URL is found.
        srt = "";
        english = "";
        chinese = "";
        // Matches one non-empty line together with its newline. Blank lines between subtitle
        // blocks produce no match, which keeps exactly one match per text line of a block.
        srtPattern3 = ".+?\\n";
        buttonSwitch.setEnabled(false);
        buttonEng.setEnabled(false);
        buttonChi.setEnabled(false);
        buttonAna.setEnabled(false);
        buttonFont.setEnabled(false);
        imageButton.setEnabled(false);
        seekBar.setEnabled(false);
        buttonAna.setVisibility(View.GONE);
//        切換 SET UI
        textViewEng.setTextSize(TypedValue.COMPLEX_UNIT_SP, font);
        textViewChi.setTextSize(TypedValue.COMPLEX_UNIT_SP, font);
        textViewEngSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, font);
        textViewChiSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, font);
//        load txt
        loadTextData();
        // Shows the first subtitle sentence in the single-sentence views until the ticker replaces
        // it.
        if (arrayListEng != null && arrayListEng.size() > 0 ) {
            textViewEng.setText(arrayListEng.get(0));
            textViewChi.setText(arrayListChi.get(0));
        }
//        read Runable Setting start
        setReadRunnableData();
        //        seekbar SET UI
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mediaPlayer != null && fromUser)
                    mediaPlayer.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        //        trigger
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is allowed for a logged-in member or while MemberService's free-trial
                // count is at most 5; otherwise a toast explains the limit and nothing starts.
                MemberService memberService = new MemberService(sharedPreferences);
//                已登入或試用次數不超過5則可播放
                if (memberService.hasLogin().equals("Y") || memberService.checkfreeTrial() <= 5) {

                    // pausePlay 1 means playing. This branch pauses and removes the ticker, so the
                    // time labels and seek bar stop updating until play is pressed again.
                    if (pausePlay == 1) {
                        pausePlay = 0;
                        imageButton.setImageDrawable(ContextCompat.getDrawable(BookContentActivity.this,
                                R.drawable.ic_btn_play));
                        mediaPlayer.pause();
                        handler.removeCallbacks(runnable);
                    } else {
                        // Three routes start playback: the ad-free purchase flag, VIP status, and
                        // everyone else. The first two refuse to start until the audio task has
                        // built the ticker, showing a wait toast instead.
                        if ("Y".equals(sharedPreferences.getString("buy_adsClearn", ""))) {
                            if (runnable == null) {
                                Toast.makeText(getApplicationContext(), "wait...", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The wait dialog stays up until the ticker's first run dismisses it.
                            progressDialog = new ProgressDialog(BookContentActivity.this);
                            progressDialog.setMessage("wait...");
                            progressDialog.show();
                            pausePlay = 1;
                            imageButton.setImageDrawable(ContextCompat.getDrawable(BookContentActivity.this,
                                    R.drawable.ic_btn_pause));
                            mediaPlayer.start();
                            // runOnUiThread runs the ticker at once, and the ticker then reposts
                            // itself every 200 ms until its callbacks are removed.
                            runOnUiThread(runnable);
                        } else if ("Y".equals(currentBuyAmcVipStatus)) {
                            if (runnable == null) {
                                Toast.makeText(getApplicationContext(), "wait...", Toast.LENGTH_LONG).show();
                                return;
                            }
                            progressDialog = new ProgressDialog(BookContentActivity.this);
                            progressDialog.setMessage("wait...");
                            progressDialog.show();
                            pausePlay = 1;
                            imageButton.setImageDrawable(ContextCompat.getDrawable(BookContentActivity.this,
                                    R.drawable.ic_btn_pause));
                            mediaPlayer.start();
                            runOnUiThread(runnable);

                        } else {
                            progressDialog = new ProgressDialog(BookContentActivity.this);
                            progressDialog.setMessage("wait...");
                            progressDialog.show();
                            pausePlay = 1;
                            imageButton.setImageDrawable(ContextCompat.getDrawable(BookContentActivity.this,
                                    R.drawable.ic_btn_pause));
                            // Only this branch guards against a missing player; the other
                            // branches check only the ticker, which the audio task sets once it
                            // has made a player.
                            if (mediaPlayer == null) {
                                return;
                            }
                            mediaPlayer.start();
                            if (runnable == null) {
                                Toast.makeText(
                                        getApplicationContext(),
                                        "wait...",
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                            runOnUiThread(runnable);
                        }
                    }
                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            "OOPS! 試用額度已滿\n歡迎您登入或免費註冊完成驗證後, 即可直接享用更多進階實用功能喔！",
                            Toast.LENGTH_SHORT).show();
                }
            }

        });
//        btn_ad_close
        btn_ad_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //=======================================================================
                //================  調整廣告的顯示與隱藏        =================================
                cl_ad.setVisibility(View.GONE);
//        END 調整廣告的顯示與隱藏     ================================================================

                progressDialog = new ProgressDialog(BookContentActivity.this);
                progressDialog.setMessage("wait...");
                progressDialog.show();
                pausePlay = 1;
                imageButton.setImageDrawable(ContextCompat.getDrawable(BookContentActivity.this,
                        R.drawable.ic_btn_pause));
                mediaPlayer.start();
                runOnUiThread(runnable);
            }
        });
//                        switch trigger
        linearLayout.setVisibility(View.GONE);
        buttonSwitch.setBackground(getResources().getDrawable(R.drawable.appbar_bg));
        buttonSwitch.setTextColor(getResources().getColor(R.color.white));
        buttonSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // switchSetting 1 shows the single-sentence scroll view. 0 shows the two full-text
                // panes, which the ticker highlights and the layout listener scrolls. The button's
                // colours invert to mark the full-text state.
                if (switchSetting == 1) {
                    buttonSwitch.setBackgroundColor(getResources().getColor(R.color.white));
                    buttonSwitch.setTextColor(getResources().getColor(R.color.colorPrimary));
                    scrollView.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                    // Resets the panes to the plain texts. The ticker replaces them with
                    // highlighted HTML on its next run while a sentence is active.
                    textViewEngSwitch.setText(english);
                    textViewChiSwitch.setText(chinese);
                    switchSetting = 0;
                } else {
                    buttonSwitch.setBackground(getResources().getDrawable(R.drawable.appbar_bg));
                    buttonSwitch.setTextColor(getResources().getColor(R.color.white));
                    scrollView.setVisibility(View.VISIBLE);
                    linearLayout.setVisibility(View.GONE);
                    textViewEngSwitch.setText(english);
                    textViewChiSwitch.setText(chinese);
                    switchSetting = 1;
                }
            }
        });
//        English trigger
        buttonEng.setBackground(getResources().getDrawable(R.drawable.appbar_bg));
        buttonEng.setTextColor(getResources().getColor(R.color.white));
        buttonEng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides both the English sentence view and the English full-text pane. While
                // engSetting is 0 the layout listener skips scrolling the English pane.
                if (engSetting == 1) {
                    buttonEng.setBackgroundColor(getResources().getColor(R.color.white));
                    buttonEng.setTextColor(getResources().getColor(R.color.colorPrimary));
                    textViewEng.setVisibility(View.GONE);
                    scrollViewEng.setVisibility(View.GONE);
                    engSetting = 0;
                } else {
                    buttonEng.setBackground(getResources().getDrawable(R.drawable.appbar_bg));
                    buttonEng.setTextColor(getResources().getColor(R.color.white));
                    textViewEng.setVisibility(View.VISIBLE);
                    scrollViewEng.setVisibility(View.VISIBLE);
                    engSetting = 1;
                }
            }
        });
//        Chinese trigger
        buttonChi.setBackground(getResources().getDrawable(R.drawable.appbar_bg));
        buttonChi.setTextColor(getResources().getColor(R.color.white));
        buttonChi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for the Chinese views. chiSetting 0 stops the layout listener from
                // scrolling the Chinese pane.
                if (chiSetting == 1) {
                    buttonChi.setBackgroundColor(getResources().getColor(R.color.white));
                    buttonChi.setTextColor(getResources().getColor(R.color.colorPrimary));
                    textViewChi.setVisibility(View.GONE);
                    scrollViewChi.setVisibility(View.GONE);
                    chiSetting = 0;
                } else {
                    buttonChi.setBackground(getResources().getDrawable(R.drawable.appbar_bg));
                    buttonChi.setTextColor(getResources().getColor(R.color.white));
                    textViewChi.setVisibility(View.VISIBLE);
                    scrollViewChi.setVisibility(View.VISIBLE);
                    chiSetting = 1;
                }
            }
        });
//        Analysis a read trigger
        buttonAna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching audio stops the player and sets currentPosition to 0 before the new
                // task runs, so the time labels start from zero, and pausePlay 0 means the user
                // must press play again.
                progressDialog = new ProgressDialog(BookContentActivity.this);
                progressDialog.setMessage("wait...");
                progressDialog.show();
                pausePlay = 0;
                imageButton.setImageDrawable(ContextCompat.getDrawable(BookContentActivity.this,
                        R.drawable.ic_btn_play));
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    handler.removeCallbacks(runnable);
                }
                currentPosition = 0;
                //        from read to ana
                if (ana == 0) {
                    if ("Y".equals(currentBuyAmcVipStatus)) {
                        buttonOne.setVisibility(View.GONE);
                    }
                    setAnalysisRunnableData();
                    ana = 1;
//        from ana to read
                } else {
                    if ("Y".equals(currentBuyAmcVipStatus)) {
                        buttonOne.setVisibility(View.VISIBLE);
                    }
                    setReadRunnableData();
                    ana = 0;
                }
            }
        });
        //        Font trigger
        buttonFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Font cycles through 14, 20 and 26 sp: 26 + 6 = 32 exceeds 30 and wraps to 14. A
                // size of 26 falls to the default case, which gives the large label.
                font = font + 6;
                if (font > 30) {
                    font = 14;
                }
                if ("Y".equals(currentBuyAmcVipStatus)) {
                    //    字體縮放

                    if (sharedPreferences.getString("language", "0").equals("0")) {
                        String fontPrint = "小";
                        switch (font) {
                            case 14:
                                fontPrint = "小";
                                break;
                            case 20:
                                fontPrint = "中";
                                break;
                            default:
                                fontPrint = "大";
                                break;
                        }
                        buttonFont.setText("字級縮放\n(" + fontPrint + ")");
                    } else {
                        String fontPrint = "small";
                        switch (font) {
                            case 14:
                                fontPrint = "small";
                                break;
                            case 20:
                                fontPrint = "medium";
                                break;
                            default:
                                fontPrint = "Large";
                                break;
                        }
                        buttonFont.setText("Font\n(" + fontPrint + ")");
                    }
                }
                // The new size is saved, but onCreate overwrites it with 14 on the next launch.
                editor = sharedPreferences.edit();
                editor.putString("font", (font + ""));
                editor.apply();

                textViewEng.setTextSize(TypedValue.COMPLEX_UNIT_SP, font);
                textViewChi.setTextSize(TypedValue.COMPLEX_UNIT_SP, font);
                textViewEngSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, font);
                textViewChiSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, font);
            }
        });
        //        One trigger
        buttonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("xxxx mediaStatusRange", "================================");
                Log.d("xxxx mediaStatusRange=", sharedPreferences.getString("mediaStatusRange", "") + "");
                // Toggles the stored range between One and All, which the ticker reads on every
                // run. Going to All clears the captured sentence. Going to One calls
                // setOneplayData, so the loop covers whichever sentence is playing at the moment
                // of the press.
                if (sharedPreferences.getString("mediaStatusRange", "").equals("One")) {
                    editor = sharedPreferences.edit();
                    editor.putString("mediaStatusRange", "All");
                    editor.apply();
                    if ("Y".equals(currentBuyAmcVipStatus)) {
                        buttonOne.setText(langRange_All);
                    }
                    //  RANGE
                    oneIndex = 0;
                    oneStartTime = 0;
                    oneEndTime = 0;
                    Log.d("xxxx toAll=", "xxx");

                } else {
                    editor = sharedPreferences.edit();
                    editor.putString("mediaStatusRange", "One");
                    editor.apply();
                    if ("Y".equals(currentBuyAmcVipStatus)) {
                        buttonOne.setText(langRange_One);
                    }
                    //        get marker
                    setOneplayData();
                    Log.d("xxxx toOne=", "xxx");
                    Log.d("xxxx oneIndex=", oneIndex + "");
                    Log.d("xxxx oneStartTime=", oneStartTime + "");
                    Log.d("xxxx oneEndTime=", oneEndTime + "");

                }
            }
        });
        //        Speed trigger
        buttonSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //    播放速度調整
                float spVote = 1;
                try {
                    spVote = Float.parseFloat(sharedPreferences.getString("mediaStatusSpeed", "1"));
                } catch (Exception e) {

                }
                if (spVote == 1) {
                    buttonSpeed.setText(lang速度_12);
                    spVote = 1.2f;
                } else if (spVote == 1.2f) {
                    buttonSpeed.setText(lang速度_14);
                    spVote = 1.4f;
                } else if (spVote == 1.4f) {
                    buttonSpeed.setText(lang速度_06);
                    spVote = 0.6f;
                } else if (spVote == 0.6f) {
                    buttonSpeed.setText(lang速度_08);
                    spVote = 0.8f;
                } else if (spVote == 0.8f) {
                    buttonSpeed.setText(lang速度_1);
                    spVote = 1f;
                } else {
                    buttonSpeed.setText(lang速度_1);
                    spVote = 1f;
                }

                editor = sharedPreferences.edit();
                editor.putString("mediaStatusSpeed", spVote + "");
                editor.apply();
                // Setting a non-zero speed on a paused MediaPlayer also starts it, so a paused
                // player is paused again to keep it in line with the play button.
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(spVote));
                if (pausePlay == 0) {
                    mediaPlayer.pause();
                }

                //    END 播放速度調整
            }
        });
        //        Repeat trigger
        buttonRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //    單曲循環
                if (sharedPreferences.getString("mediaStatusRepeat", "").equals("Y")) {
                    editor = sharedPreferences.edit();
                    editor.putString("mediaStatusRepeat", "");
                    editor.apply();
                    if ("Y".equals(currentBuyAmcVipStatus)) {
                        buttonRepeat.setText(language9_off);
                    }
                    mediaPlayer.setLooping(false);
                } else {
                    editor = sharedPreferences.edit();
                    editor.putString("mediaStatusRepeat", "Y");
                    editor.apply();
                    if ("Y".equals(currentBuyAmcVipStatus)) {
                        buttonRepeat.setText(language9_on);
                    }
                    mediaPlayer.setLooping(true);
                }

            }
        });
//                                              END UI

    }

    /**
     * Opens a connection to url and decodes the response into a bitmap, returning null when
     * connecting or reading throws IOException. decodeStream also returns null for data it cannot
     * decode. The call blocks, so it needs a background thread unless the StrictMode policy
     * permits network access.
     */
    private static Bitmap getBitmapFromURL(String url) {
        try {
            HttpURLConnection connection;
            URL urlnew = new URL(url);
            connection = (HttpURLConnection) urlnew
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Captures the subtitle sentence that contains the player's current position into oneIndex,
     * oneStartTime and oneEndTime for single-sentence looping. In analysis mode it clears all
     * three, so the ticker's all-zero check leaves playback alone. Only the first matching
     * sentence counts, and when none matches the fields keep their previous values.
     */
    void setOneplayData() {
        if (mediaPlayer != null) {
            try {
                currentPosition = mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                return;
            }
            if (ana == 1) {
                oneIndex = 0;
                oneStartTime = 0;
                oneEndTime = 0;
            } else {
                for (int k = 0; k < arrayListTime.size(); k++) {
                    // Each time line looks like 00:01:02,345 --> 00:01:05,678. Characters 3 to 5
                    // give the minutes, and 6 to 12 give seconds with milliseconds, whose comma is
                    // removed: 01 and 02345 give 1 × 60000 + 2345 = 62345 ms. The end time uses
                    // characters 20 to 22 and 23 to 29 the same way, giving 65678 ms. Hours are
                    // not read.
                    String timeStartmin = arrayListTime.get(k).substring(3, 5);
                    String timeStartsec = arrayListTime.get(k).substring(6, 12).replace(",", "");
                    String timeEndmin = arrayListTime.get(k).substring(20, 22);
                    String timeEndsec = arrayListTime.get(k).substring(23, 29).replace(",", "");
                    int timeStartIntmin = Integer.parseInt(timeStartmin);
                    int timeStartIntsec = Integer.parseInt(timeStartsec);
                    int timeEndIntmin = Integer.parseInt(timeEndmin);
                    int timeEndIntsec = Integer.parseInt(timeEndsec);
                    int Start = (timeStartIntmin * 60000) + timeStartIntsec;
                    int End = (timeEndIntmin * 60000) + timeEndIntsec;

                    if (isBetween(currentPosition, Start, End)) {
                        oneIndex = k;
                        oneStartTime = Start;
                        oneEndTime = End;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Pads a second count to two digits for the m:ss labels: 7 gives 07 and 42 stays 42.
     * Three-digit values come back unchanged.
     */
    String twoNumSec(int second) {
        String sec = second + "";
        if (sec.length() < 2) {
            sec = "0" + sec;
        }
        return sec;
    }

    /**
     * Counts the lines that regex matches in str and keeps the second of each group of four, which
     * in a file laid out as index, time, English, Chinese is the time line. For a block of 1, a
     * time line, an English line and a Chinese line, the counter runs 1 to 4 and only 2 is kept. A
     * block with a missing or extra line shifts the count for every later block.
     */
    void regexSRTTime(String regex, String str) {
        Pattern pattern1 = Pattern.compile(regex);  //准备转译的正则表达式
        Matcher m1 = pattern1.matcher(str); // 操作的字符串
        int marker = 0;
        while (m1.find()) {
            if (m1.group().length() != 0) {
                marker = marker + 1;
                if (marker % 4 == 2) {
                    arrayListTime.add(m1.group().trim());
                }
            }
        }
    }

    /**
     * Uses the same four-line count as regexSRTTime but keeps position 3, the English line. All
     * three methods must see the same string so that index k lines up across arrayListTime,
     * arrayListEng and arrayListChi.
     */
    void regexSRTEng(String regex, String str) {
        Pattern pattern1 = Pattern.compile(regex);  //准备转译的正则表达式
        Matcher m1 = pattern1.matcher(str); // 操作的字符串
        int marker = 0;
        while (m1.find()) {
            if (m1.group().length() != 0) {
                marker = marker + 1;
                if (marker % 4 == 3) {
                    arrayListEng.add(m1.group().trim());
                }
            }
        }
    }

    /**
     * Keeps the count positions divisible by four, the last line of each block, so the Chinese
     * line of block k lands at index k.
     */
    void regexSRTChi(String regex, String str) {
        Pattern pattern1 = Pattern.compile(regex);  //准备转译的正则表达式
        Matcher m1 = pattern1.matcher(str); // 操作的字符串
        int marker = 0;
        while (m1.find()) {
            if (m1.group().length() != 0) {
                marker = marker + 1;
                if (marker % 4 == 0) {
                    arrayListChi.add(m1.group().trim());
                }
            }
        }
    }

    /**
     * Loads the day's text and subtitles, and must run before setReadRunnableData because the
     * playback task reads audioRead and the lists filled here. The controls stay disabled unless
     * every read succeeds; on any IOException, or when the month holds no entry for the day, it
     * shows a toast and returns with them still off.
     */
    void loadTextData() {
        //            load txt
        try {
            // bookContentAPI is a JSON document whose unitArray entries each hold a content array
            // of lesson objects. An object is chosen when any of its values, read as text, equals
            // the day string, and its five URLs are then copied. When several objects match, the
            // last one wins.
            JSONObject jsonRootObject = new JSONObject(bookContentAPI);
            JSONArray ja_data = jsonRootObject.getJSONArray("unitArray");
            for (int k = 0; k < ja_data.length(); k++) {
                JSONObject jo = ja_data.getJSONObject(k);
                JSONArray ja_data2check = jo.getJSONArray("content");
                for (int ii = 0; ii < ja_data2check.length(); ii++) {
                    JSONObject jo2CheckSearch = ja_data2check.getJSONObject(ii);
                    Iterator<String> iterator = jo2CheckSearch.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (jo2CheckSearch.get(key).toString().equals(day)) {
                            audioRead = jo2CheckSearch.get("audioRead").toString();
                            valueAudioAnalysis = jo2CheckSearch.get("audioAnalysis").toString();
                            engURL = jo2CheckSearch.get("english").toString();
                            chiURL =  jo2CheckSearch.get("chinese").toString();
                            srtURL =  jo2CheckSearch.get("srt").toString();
                        }
                    }
                }
            }

          } catch (JSONException e) {
              Log.d("popoJSONException", "" + e);
        }
        // srtURL stays null when parsing fails or no object matches. All five URLs are assigned
        // together, so a non-null srtURL means the others were set from the same object.
        if (srtURL == null) {
            Toast.makeText(getApplicationContext(), "資料讀取異常...", Toast.LENGTH_LONG).show();
            return;
        }


//START 非JSON
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        BufferedReader reader;
        try {
            String engFileName = Environment.getExternalStorageDirectory() + "/Android/data/com.bellevik.pete.amc/files/Download/";
            String URLeRepalce = java.net.URLDecoder.decode(engURL,"UTF-8").replace("http://","");
            engFileName = engFileName + URLeRepalce ;
            File file = new File(engFileName);
            if(file.exists()) {
                reader = new BufferedReader(new FileReader(file));
            }else{
                URL url = new URL(engURL.replace("http://", "https://"));
                try {
                    reader = new BufferedReader(new InputStreamReader(url.openStream()));
                } catch (ArrayIndexOutOfBoundsException e) {
                    Toast.makeText(getApplicationContext(), "資料讀取異常...", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // This first pass collects every English line into englishP and joins them without
            // separators into english, which is used here only for the colon count below.
            english = "";
            String line;
            while ((line = reader.readLine()) != null) {
                english = english + line;
                englishP.add(line);
            }
            reader.close();
        } catch (IOException e) {
            flagNetworkError = true;
            Log.d("popoIOException", "" + e);
        }
        // Counts ASCII and full-width colons in the English text. More than five selects the
        // subtitle-based layout, with one sentence per line; five or fewer selects the paragraph
        // layout built from the English and Chinese files.
        char chars[] = english.toCharArray();
        colon = 0;
        for (int k = 0; k < chars.length; k++) {
            String c = chars[k] + "";
            if (chars[k] == ':') {
                colon = colon + 1;
            } else if (c.equals("：")) {
                colon = colon + 1;
            }
        }
//        get srt
        try {
            String srtFileName = Environment.getExternalStorageDirectory() + "/Android/data/com.bellevik.pete.amc/files/Download/";
            String URLsrtRepalce = java.net.URLDecoder.decode(srtURL,"UTF-8").replace("http://","");
            srtFileName = srtFileName + URLsrtRepalce ;
            File f = new File(srtFileName);
            if(f.exists()) {
                reader = new BufferedReader(new FileReader(f));
            }else{
                URL url = new URL(srtURL.replace("http://", "https://"));
                reader = new BufferedReader(new InputStreamReader(url.openStream()));
            }
            srt = "";
            String line;
            while ((line = reader.readLine()) != null) {
                srt = srt + line + "\n";
            }
            reader.close();
            // All three passes run over the same srt string, so the lists stay index-aligned.
            regexSRTTime(srtPattern3, srt);
            regexSRTEng(srtPattern3, srt);
            regexSRTChi(srtPattern3, srt);
        } catch (IOException e) {
            flagNetworkError = true;
            Log.d("popoIOException", "" + e);
        }
        if (colon > 5) {

            // In the subtitle-based layout the full texts are rebuilt from the subtitle lines, one
            // per line.
            english = "";
            for (int k = 0; k < arrayListEng.size(); k++) {
                english = english + arrayListEng.get(k) + "\n";
            }
            chinese = "";
            for (int k = 0; k < arrayListChi.size(); k++) {
                chinese = chinese + arrayListChi.get(k) + "\n";
            }

        } else {
//            get english
            try {
                String engFileName = Environment.getExternalStorageDirectory() + "/Android/data/com.bellevik.pete.amc/files/Download/";
                String URLeRepalce = java.net.URLDecoder.decode(engURL,"UTF-8").replace("http://","");
                engFileName = engFileName + URLeRepalce ;
                File file = new File(engFileName);
                if(file.exists()) {
                    reader = new BufferedReader(new FileReader(file));
                }else{
                    URL url = new URL(engURL.replace("http://","https://"));
                    reader = new BufferedReader(new InputStreamReader(url.openStream()));
                }
                // Keeps the file's line breaks, including the blank lines between paragraphs, for
                // the plain full-text view.
                english = "";

                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.isEmpty()) {
                        english = english + line + "\n";
                    }
                    if (line.isEmpty()) {
                        english = english + "\n";
                    }
                }
                reader.close();
            } catch (IOException e) {
                flagNetworkError = true;
                Log.d("popoIOException", "" + e);
            }
//            get chinese
            try {
                String chiFileName = Environment.getExternalStorageDirectory() + "/Android/data/com.bellevik.pete.amc/files/Download/";
                String URLchiRepalce = java.net.URLDecoder.decode(chiURL,"UTF-8").replace("http://","");
                chiFileName = chiFileName + URLchiRepalce ;
                File file = new File(chiFileName);
                if(file.exists()) {
                    reader = new BufferedReader(new FileReader(file));
                }else{
                    URL url = new URL(chiURL.replace("http://","https://"));
                    reader = new BufferedReader(new InputStreamReader(url.openStream()));
                }

                chinese = "";
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.isEmpty()) {
                        chinese = chinese + line + "\n";
                        chineseP.add(line + "\n");
                    }
                    if (line.isEmpty()) {
                        chinese = chinese + "\n";
                        chineseP.add("\n");
                    }

                }
                reader.close();
            } catch (IOException e) {
                flagNetworkError = true;
                Log.d("popoIOException", "" + e);
            }
        }
        // valueAudioAnalysis was assigned along with srtURL, so it is non-null here; an empty
        // value keeps the analysis button hidden.
        if(!valueAudioAnalysis.isEmpty()){
            buttonAna.setVisibility(View.VISIBLE);
        }
        // Any failed read returns here, before the controls are enabled.
        if (flagNetworkError) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            Toast.makeText(
                    getApplicationContext(),
                    "網路異常...",
                    Toast.LENGTH_LONG).show();
            return;
        }


//        啟動功能
        buttonSwitch.setEnabled(true);
        buttonEng.setEnabled(true);
        buttonChi.setEnabled(true);
        buttonAna.setEnabled(true);
        buttonFont.setEnabled(true);
        imageButton.setEnabled(true);
        seekBar.setEnabled(true);
    }

    /**
     * Loads the reading audio on a background task and installs the ticker that drives the time
     * labels, seek bar, single-sentence loop and highlighting. It also adds a layout listener that
     * scrolls the full-text panes. onCreate calls it, and so does the analysis button when
     * switching back to reading. A null audioRead, left when loadTextData found no lesson, makes
     * the task do nothing.
     */
    void setReadRunnableData() {
//        AsyncTask
        RefreshTask read = new RefreshTask() {
            protected String doInBackground(String... message) {
                Log.d("xxxxx ", "doInBackground: ");
                if (audioRead == null) {
                    return "";
                }
                // Resets the old player and removes the old runnable before replacing them, so two
                // tickers never drive the views at once; the old player is released once replaced.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    handler.removeCallbacks(runnable);
                } else {
                    mediaPlayer.reset();
                    handler.removeCallbacks(runnable);
                }
                String url = audioRead;
                // A downloaded copy under popoDir is played from its file; otherwise the address
                // is streamed over HTTPS. MediaPlayer.create prepares the player synchronously and
                // returns null when that fails.
                File file = new File(popoDir+audioRead.replace("http://", ""));
                if(file.exists()){
                    url = popoDir + audioRead.replace("http://", "");
                }else{
                    url = url.replace("http://", "https://");
                }
                // When create returns null, setLooping throws and the catch returns before a new
                // ticker is built. onPostExecute then sees the null player, shows the network
                // message and disables the playback controls.
                MediaPlayer previous = mediaPlayer;
                try {
                    if (url.startsWith("http")) {
                        mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(url));

                    } else {
                        mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.fromFile(new File(url)));
                    }
                    previous.release();
                    mediaPlayer.setLooping(("Y").equals(sharedPreferences.getString("mediaStatusRepeat", "")));
                }catch (Exception err){
                    Log.d("xxxx err",err.getMessage());
                        return "";
                }


                // Dismisses the wait dialog early only if a position was already recorded;
                // otherwise the ticker dismisses it on its first run.
                if (progressDialog != null && progressDialog.isShowing() && (currentPosition > 0)) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                //        200
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            try {
                                currentPosition = mediaPlayer.getCurrentPosition();
                            } catch (Exception e) {
                                return;
                            }

                            //                                  progressDialog load
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            //                                  END progressDialog load
//                            set range
                            String columnStatusRangeNew = sharedPreferences.getString("mediaStatusRange", "");
                            // In single-sentence mode, reaching the end of the marked sentence
                            // jumps back to its start. The all-zero check skips this when
                            // setOneplayData found no sentence. SEEK_CLOSEST lands on the exact
                            // start time rather than the nearest sync frame.
                            if (columnStatusRangeNew.equals("One")) {
                                if ((oneIndex != 0 || oneStartTime != 0 || oneEndTime != 0) && (currentPosition >= oneEndTime)) {
                                    mediaPlayer.seekTo(oneStartTime, MediaPlayer.SEEK_CLOSEST);
                                    currentPosition = mediaPlayer.getCurrentPosition();
                                    handler.postDelayed(this, 200);
                                    return;
                                }
                            }
//                                set range END
//                                聲音恢復
                            mediaPlayer.setVolume(1f, 1f);
//                                聲音恢復 END
                            int currentMinute = (currentPosition / 1000) / 60;
                            int currentSecond = (currentPosition / 1000) % 60;
                            int totalsec = mediaPlayer.getDuration() / 1000;
                            int totalmin = totalsec / 60;
                            int totalMinsec = totalsec % 60;
                            textViewStart.setText(currentMinute + ":" + twoNumSec(currentSecond));
                            textViewEnd.setText(totalmin + ":" + twoNumSec(totalMinsec));
                            boldedEng = "";
                            boldedChi = "";
                            // Subtitle times are parsed again from arrayListTime on every tick, in
                            // the same way as in setOneplayData, and compared with inclusive
                            // bounds.
                            for (int k = 0; k < arrayListTime.size(); k++) {
                                String timeStartmin = arrayListTime.get(k).substring(3, 5);
                                String timeStartsec = arrayListTime.get(k).substring(6, 12).replace(",", "");
                                String timeEndmin = arrayListTime.get(k).substring(20, 22);
                                String timeEndsec = arrayListTime.get(k).substring(23, 29).replace(",", "");
                                int timeStartIntmin = Integer.parseInt(timeStartmin);
                                int timeStartIntsec = Integer.parseInt(timeStartsec);
                                int timeEndIntmin = Integer.parseInt(timeEndmin);
                                int timeEndIntsec = Integer.parseInt(timeEndsec);
                                int Start = (timeStartIntmin * 60000) + timeStartIntsec;
                                int End = (timeEndIntmin * 60000) + timeEndIntsec;
                                if (isBetween(currentPosition, Start, End)) {
                                    //    text switch
                                    textViewEng.setText(arrayListEng.get(k));
                                    textViewChi.setText(arrayListChi.get(k));
                                    for (int eng = 0; eng < arrayListEng.size(); eng++) {
                                        // With more than five colons each sentence goes on its own
                                        // line, and the current one is wrapped in a blue bold font
                                        // tag. Otherwise the sentences run on, and a blank line is
                                        // placed before any sentence that begins one of the
                                        // English file's lines, reproducing the paragraph breaks.
                                        if (colon > 5) {
                                            if (k == eng) {
                                                boldedEng = boldedEng + "<font color=\"#3F51B5\"><b>" + arrayListEng.get(eng) + "</b></font>" + "\n";
                                                boldedChi = boldedChi + "<font color=\"#3F51B5\"><b>" + arrayListChi.get(eng) + "</b></font>" + "\n";
                                            } else {
                                                boldedEng = boldedEng + arrayListEng.get(eng) + "\n";
                                                boldedChi = boldedChi + arrayListChi.get(eng) + "\n";
                                            }
                                        } else {
                                            // 句子是否為段落開頭
                                            boolean findMarker = false;
                                            // A sentence marks a paragraph start when its trimmed
                                            // text is a prefix of some trimmed, non-empty englishP
                                            // line. The search starts at index 1, so the file's
                                            // first line is never checked.
                                            for (int engParag = 1; engParag < englishP.size(); engParag++) {
                                                if (englishP.get(engParag) != null && englishP.get(engParag).trim().length() != 0
                                                        && englishP.get(engParag).trim().length() >= arrayListEng.get(eng).trim().length() &&
                                                        arrayListEng.get(eng).trim().equals(englishP.get(engParag).trim().substring(0, arrayListEng.get(eng).trim().length()))) {
                                                    findMarker = true;
                                                }
                                            }
                                            if (k == eng) {
                                                boldedEng = boldedEng + ((findMarker) ? "\n\n" : "") + "<font color=\"#3F51B5\"><b>" + arrayListEng.get(eng) + "</b></font>";
                                                boldedChi = boldedChi + ((findMarker) ? "\n\n" : "") + "<font color=\"#3F51B5\"><b>" + arrayListChi.get(eng) + "</b></font>";
                                            } else {
                                                boldedEng = boldedEng + ((findMarker) ? "\n\n" : "") + arrayListEng.get(eng) ;
                                                boldedChi = boldedChi + ((findMarker) ? "\n\n" : "") +arrayListChi.get(eng) ;
                                            }
                                        }
                                    }
                                    // Newlines become <br/> so that Html.fromHtml keeps the line
                                    // breaks, since HTML parsing treats a plain newline as
                                    // ordinary whitespace.
                                    textViewEngSwitch.setText(Html.fromHtml(boldedEng.replace("\n", "<br/>")));
                                    textViewChiSwitch.setText(Html.fromHtml(boldedChi.replace("\n", "<br/>")));
                                }
                            }
                            seekBar.setProgress(currentPosition);
                        }
                        handler.postDelayed(this, 200);
                    }
                };
                // On every layout of the English full-text pane, while the full-text view is shown
                // and audio plays, the panes are scrolled so that the line holding the highlighted
                // sentence sits about five lines below the top. Near the start, at a position of
                // up to 999 ms, each pane first jumps back to the top.
                textViewEngSwitch.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (switchSetting == 0) {
                                    if(mediaPlayer == null){
                                        return;
                                    }
                                    if (!mediaPlayer.isPlaying()) {
                                        return;
                                    }
                                    if (engSetting == 1) {
                                        if(textViewEngSwitch.getLayout() == null){
                                            Log.d("xxxxx scroll 00en1", "");
                                            return;
                                        }
                                        if (isBetween(currentPosition, 0, 999)) {
                                            Log.d("xxxxx scroll 00", currentPosition + "");
                                            scrollViewEng.scrollTo(0, 0);
                                        }
                                        int getLineCount = textViewEngSwitch.getLayout().getLineCount();
                                        int lineHeight = textViewEngSwitch.getLineHeight();
                                        View view2 = findViewById(R.id.scrollViewBookContentEng);
                                        int height = view2.getMeasuredHeight();
                                        for (int ii = 1; ii <= getLineCount; ii++) {
                                            int spannableStartIndex = textViewEngSwitch.getLayout().getLineStart(ii - 1);
                                            int spannableEndIndex = textViewEngSwitch.getLayout().getLineStart(ii);
                                            if (boldedEng != null && boldedEng.length() != 0) {
                                                if (spannableEndIndex <= boldedEng.length() && spannableStartIndex <= boldedEng.length()) {
                                                    String line = boldedEng.substring(spannableStartIndex, spannableEndIndex);
                                                    if ((pausePlay == 1) & (ana == 0) & ((lineHeight * ii) > height) &
                                                            (line.contains("</b>"))) {
                                                            scrollViewEng.smoothScrollTo(0, ii * lineHeight - lineHeight * 5);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (chiSetting == 1) {
                                        if(textViewChiSwitch.getLayout() == null){
                                            Log.d("xxxxx scroll 00ch 1", "");
                                            return;
                                        }
                                        if (isBetween(currentPosition, 0, 999)) {
                                            scrollViewChi.scrollTo(0, 0);
                                        }
                                        int getLineCount = textViewChiSwitch.getLayout().getLineCount();
                                        // The Chinese pane's scroll arithmetic uses the English
                                        // view's line height.
                                        int lineHeight = textViewEngSwitch.getLineHeight();
                                        View view2 = findViewById(R.id.scrollViewBookContentChi);
                                        int height = view2.getMeasuredHeight();
                                        for (int ii = 1; ii <= getLineCount; ii++) {
                                            int spannableStartIndex = textViewChiSwitch.getLayout().getLineStart(ii - 1);
                                            int spannableEndIndex = textViewChiSwitch.getLayout().getLineStart(ii);
                                            if (boldedChi != null && boldedChi.length() != 0) {
                                                if (spannableEndIndex <= boldedChi.length() && spannableStartIndex <= boldedChi.length()) {
                                                    String lineChi = boldedChi.substring(spannableStartIndex, spannableEndIndex);
                                                    if ((pausePlay == 1) & (ana == 0) & ((lineHeight * ii) > height) &
                                                            (lineChi.contains("</b>"))) {
                                                            scrollViewChi.smoothScrollTo(0, ii * lineHeight - lineHeight * 5);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        });
                super.doInBackground();
                return "";
            }

            // Runs on the main thread after the audio is ready. It sets the analysis button label
            // and the time labels, and sets the seek bar range to the duration in milliseconds.
            // getDuration on a null player throws and is caught, which leaves the range at 0
            // before the null check reports the failure.
            protected void onPostExecute(String result) {
                //        loading complete
                buttonAna.setText(language2);
                buttonSwitch.setVisibility(View.VISIBLE);
                int currentMinute = (currentPosition / 1000) / 60;
                int currentSecond = (currentPosition / 1000) % 60;
                int totalDuration = 0;
                try {
                    totalDuration = mediaPlayer.getDuration();
                } catch (Exception e) {

                }
                int totalsec = totalDuration / 1000;
                int totalmin = totalsec / 60;
                int totalMinsec = totalsec % 60;
                textViewStart.setText(currentMinute + ":" + twoNumSec(currentSecond));
                textViewEnd.setText(totalmin + ":" + twoNumSec(totalMinsec));
                seekBar.setMax(totalDuration);
                seekBar.setProgress(0);
                if (mediaPlayer == null) {
                    Toast.makeText(getApplicationContext(), language5, Toast.LENGTH_LONG).show();
                    imageButton.setEnabled(false);
                    buttonAna.setEnabled(false);
                    buttonSpeed.setEnabled(false);
                    buttonRepeat.setEnabled(false);
                }
                // The base class then dismisses any wait dialog that is still showing.
                super.onPostExecute(result);
            }
        };
        read.execute();
    }

    /**
     * Loads the analysis audio the same way as the reading audio. Its onPostExecute switches the
     * screen to the full-text panes with plain texts and installs a ticker that updates only the
     * time labels and seek bar, with no highlighting and no single-sentence loop. pausePlay goes
     * back to 0, so the play button must be pressed to start it.
     */
    void setAnalysisRunnableData() {
        RefreshTask anaTask = new RefreshTask() {
            protected String doInBackground(String... message) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    handler.removeCallbacks(runnable);
                } else {
                    mediaPlayer.reset();
                    handler.removeCallbacks(runnable);
                }
                String url = valueAudioAnalysis;

                File file = new File(popoDir+valueAudioAnalysis.replace("http://", ""));
                if(file.exists()){
                    url = popoDir + valueAudioAnalysis.replace("http://", "");
                }else{
                    url = url.replace("http://", "https://");
                }
                // There is no try block here. A null player from create is left for onPostExecute,
                // which shows the network message and disables the controls.
                MediaPlayer previous = mediaPlayer;
                if (url.startsWith("http")) {
                    mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(url));

                } else {
                    mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.fromFile(new File(url)));
                }
                previous.release();
                if (mediaPlayer != null) {
                    mediaPlayer.setLooping(("Y").equals(sharedPreferences.getString("mediaStatusRepeat", "")));
                }
                super.doInBackground();
                return "";
            }

            protected void onPostExecute(String result) {
                pausePlay = 0;
                imageButton.setImageDrawable(ContextCompat.getDrawable(BookContentActivity.this, R.drawable.ic_btn_play));
                if (mediaPlayer == null) {
                    Toast.makeText(getApplicationContext(), language5, Toast.LENGTH_LONG).show();
                    imageButton.setEnabled(false);
                    buttonAna.setEnabled(false);
                    buttonSpeed.setEnabled(false);
                    buttonRepeat.setEnabled(false);
                    super.onPostExecute(result);
                    return;
                }

                //        View loading
                int currentMinute = (currentPosition / 1000) / 60;
                int currentSecond = (currentPosition / 1000) % 60;
                int totalsec = mediaPlayer.getDuration() / 1000;
                int totalmin = totalsec / 60;
                int totalsecRest = totalsec % 60;
                textViewStart.setText(currentMinute + ":" + twoNumSec(currentSecond));
                textViewEnd.setText(totalmin + ":" + twoNumSec(totalsecRest));
                seekBar.setMax(mediaPlayer.getDuration());
                seekBar.setProgress(0);
                //        END View loading
                //        ANA from TO TXT
                buttonAna.setText(language3);
                // The switch button is hidden because the full-text panes are the only view in
                // analysis mode. The layout listener does not scroll in this mode, since it
                // requires ana to be 0.
                buttonSwitch.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                textViewEngSwitch.setText(english);
                textViewChiSwitch.setText(chinese);
//        END ANA from TO TXT
                if (arrayListEng != null && arrayListEng.size() > 0) {
                    textViewEng.setText(arrayListEng.get(0));
                    textViewChi.setText(arrayListChi.get(0));
                }

                //        200
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            try {
                                currentPosition = mediaPlayer.getCurrentPosition();
                            } catch (Exception e) {
                                return;
                            }
                            //                                  progressDialog load
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            //                                  END progressDialog load
                            int currentMinute = (currentPosition / 1000) / 60;
                            int currentSecond = (currentPosition / 1000) % 60;
                            int totalsec = mediaPlayer.getDuration() / 1000;
                            int totalmin = totalsec / 60;
                            int totalMinsec = totalsec % 60;
                            textViewStart.setText(currentMinute + ":" + twoNumSec(currentSecond));
                            textViewEnd.setText(totalmin + ":" + twoNumSec(totalMinsec));
                            seekBar.setProgress(currentPosition);
                        }
                        handler.postDelayed(this, 200);

                    }
                };
                // Marks analysis mode, which the layout listener and setOneplayData check.
                ana = 1;
                super.onPostExecute(result);
            }
        };
        anaTask.execute();
    }

    /**
     * Builds a plain ticker that updates the time labels and seek bar every 200 ms and dismisses
     * the wait dialog once playback has moved past 0, without clearing the field. It only assigns
     * runnable; a caller must run or post it afterwards.
     */
    void runableCreate() {
        runnable = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    try {
                        currentPosition = mediaPlayer.getCurrentPosition();
                    } catch (Exception e) {
                        return;
                    }

                    if (progressDialog != null && progressDialog.isShowing() && (currentPosition > 0)) {
                        progressDialog.dismiss();
                    }

                    int currentMinute = (currentPosition / 1000) / 60;
                    int currentSecond = (currentPosition / 1000) % 60;
                    int totalsec = mediaPlayer.getDuration() / 1000;
                    int totalmin = totalsec / 60;
                    int totalMinsec = totalsec % 60;
                    textViewStart.setText(currentMinute + ":" + twoNumSec(currentSecond));
                    textViewEnd.setText(totalmin + ":" + twoNumSec(totalMinsec));

                    seekBar.setProgress(currentPosition);
                }
                handler.postDelayed(this, 200);

            }
        };
    }


    /**
     * Inclusive at both ends: isBetween(1000, 1000, 2000) and isBetween(2000, 1000, 2000) are both
     * true.
     */
    boolean isBetween(int x, int lower, int upper) {
        return lower <= x && x <= upper;
    }

    /**
     * Background task that opens params[0], parses only the first line of the response as JSON and
     * returns its status field. A URL, read or JSON failure is printed and yields an empty string.
     * params must hold at least one element.
     */
    private class HttpTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String status = "";
            URL oracle;
            try {
                oracle = new URL(params[0]);
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        oracle.openStream()));
                String inputLine = in.readLine();
                JSONObject jsonRootObject = new JSONObject(inputLine);
                status = jsonRootObject.getString("status");
            } catch (MalformedURLException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return status;
        }
    }

    //    defined service
    private MediaplayService mpService = null;
    /**
     * Keeps the MediaplayService instance from its LocalBinder once the service is bound. A
     * disconnect only logs and leaves mpService as it was.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mpService = ((MediaplayService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("xxx", "onServiceDisconnected()" + name.getClassName());
        }
    };

    @Override
    protected void onDestroy() {
        // Removes pending ticker posts, so the 200 ms loop stops touching this activity's views.
        // The player itself is not released here.
        super.onDestroy();
        handler.removeCallbacks(runnable);
    }

    /**
     * Base for both audio tasks. Its doInBackground does nothing, and its onPostExecute dismisses
     * and clears any wait dialog; the subclasses reach both through super.
     */
    class RefreshTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
//        loading complete
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    //    END defined service
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // On back, the shared player is released and nulled, the ticker is removed and
        // MediaplayService is stopped before MainActivity starts and this activity finishes.
        // super.onKeyUp is not called for any key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            handler.removeCallbacks(runnable);
            stopService(it);
            // This local it shadows the field; the field's service intent was used just above to
            // stop the service.
            Intent it = new Intent(BookContentActivity.this, MainActivity.class);
            startActivity(it);
            finish();
        }

        return false;
    }
}
