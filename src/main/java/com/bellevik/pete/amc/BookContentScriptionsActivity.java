/*
 * Plays one day's lesson audio beside its English and Chinese text, for the book and day named in
 * the launching intent. onCreate resets playback preferences, derives subscriber status from
 * stored purchase data, sets labels and listeners, loads text and subtitles synchronously in
 * loadTextData, then runs setReadRunnableData, which swaps a new player into the static
 * MediaplayService.mediaPlayer on a background task and builds the progress runnable. Once play is
 * pressed, that runnable reposts itself every 200 ms to update times, seek bar and highlighted
 * sentence, looping one sentence when the range preference is One. The analysis button swaps in
 * the analysis audio; leaving releases the player and stops the service.
 */
package com.bellevik.pete.amc;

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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bellevik.pete.amc.Service.BuyService;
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
import java.net.URLDecoder;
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

public class BookContentScriptionsActivity extends AppCompatActivity {
    /**
     * Progress callback posted on handler; null until the read task's background step assigns it,
     * and replaced whenever the reading or analysis audio is swapped in, so removeCallbacks must
     * be given the current instance.
     */
    Runnable runnable;
    /**
     * Created during activity construction on the main thread, so every postDelayed tick of the
     * runnable runs on the UI thread and may touch views.
     */
    Handler handler = new Handler();
    /**
     * Last position read from the shared player, in milliseconds; the analysis button sets it to 0
     * and the post-execute steps turn it into the start time label.
     */
    int currentPosition;

    // 字體大小
    int font;
    //儲存
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;


    TextView textViewStart, textViewEnd, textView_txt4;
    SeekBar seekBar;
    ImageButton imageButton;
    Button buttonSwitch, buttonEng, buttonChi, buttonAna, buttonFont, nav_subscriptions_btn, nav_subscriptions_msg, buttonSpeed, buttonOne, buttonRepeat;

    String language, language1, language2, language3, language5, language6, language9_on, language9_off, lang縮放_小, lang縮放_中, lang縮放_大, lang速度_06, lang速度_08, lang速度_1, lang速度_12, lang速度_14, langRange_All, langRange_One;

    int switchSetting, engSetting, chiSetting;

    /**
     * Counts ASCII and full-width colons in the English text; above 5, the displayed English and
     * Chinese text are rebuilt from the subtitle lines instead of the text files.
     */
    int colon;      //原檔是否有冒號

    /**
     * 0 while the reading audio is loaded, 1 while the analysis audio is loaded; setOneplayData
     * refuses single-sentence mode when it is 1.
     */
    int ana;

    /**
     * audioRead, valueAudioAnalysis, engURL, chiURL and srtURL come from the day's JSON entry in
     * loadTextData; each is looked up first as a file under popoDir and otherwise fetched over
     * HTTPS.
     */
    String bookContentAPI, popoDir, book, year, month, day, bookIds, srt, english, chinese, chiURL, engURL, srtURL,
            audioRead, valueAudioAnalysis, srtPattern3, boldedEng, boldedChi;
    Bundle bundle;

    /**
     * englishP keeps each raw English line so the runnable can tell whether a subtitle sentence
     * starts a paragraph; chineseP keeps Chinese lines with their newline.
     */
    ArrayList<String> englishP = new ArrayList<String>();
    ArrayList<String> chineseP = new ArrayList<String>();

    boolean downloaded;

    /**
     * These three lists are filled in step from the subtitle file, so index i in each refers to
     * the same subtitle block: its timing line, English line and Chinese line.
     */
    ArrayList<String> arrayListEng = new ArrayList<String>();
    ArrayList<String> arrayListChi = new ArrayList<String>();
    ArrayList<String> arrayListTime = new ArrayList<String>();

    //one語句
    int oneStartTime, oneEndTime, oneIndex;
    /**
     * In-memory copies set in onCreate; the listeners and the runnable read the SharedPreferences
     * keys of the same names instead.
     */
    String mediaStatusSpeed, mediaStatusRange, mediaStatusRepeat;

    RequestQueue requestQueue;
    JsonObjectRequest jsonObjectRequest;

    ProgressDialog progressDialog;
    /**
     * 1 while the user has started playback, 0 while paused or after new audio was loaded.
     */
    int pausePlay;//暫停或播放

    /**
     * Starts MediaplayService in onCreate; the same intent stops it when leaving through the
     * switch button or the back key.
     */
    Intent it;


    /**
     * "Y" only when the stored purchase flag is "Y" and the stored end date is still ahead of now;
     * it decides which labels and extra buttons appear.
     */
    private String currentBuyAmcVipStatus = "";//訂閱狀態

    BuyService buyService;

    //單例服務
    private MediaplayService mpService;
    /**
     * Receives the service instance through its LocalBinder when a binding connects; disconnection
     * is only logged.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mpService = ((MediaplayService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d("xxx", "onServiceDisconnected()" + componentName.getClassName());
        }
    };



    @Override
    public void onStop() {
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
        setContentView(R.layout.activity_book_content_scriptions);

        // Any player left by an earlier screen is released first, so the static field holds one
        // fresh instance for this screen.
        if (MediaplayService.mediaPlayer != null) {
            MediaplayService.mediaPlayer.release();
            MediaplayService.mediaPlayer = null;
        }
        it = new Intent(this, MediaplayService.class);
        startService(it);
        // A bare player with no data source; setReadRunnableData resets it and replaces it with
        // one built by MediaPlayer.create.
        MediaplayService.mediaPlayer = new MediaPlayer();


        buyService = new BuyService(this);
        buyService.buyInit();


        //記錄大小
        sharedPreferences = getSharedPreferences("MyData", Context.MODE_PRIVATE);
        // These defaults are written on every creation, so font size, speed, range and repeat
        // start from the same values each time the screen opens.
        editor = sharedPreferences.edit();
        editor.putString("font", "14");
        editor.putString("mediaStatusSpeed", "1");
        editor.putString("mediaStatusRange", "All");
        editor.putString("mediaStatusRepeat", "N");
        editor.apply();

        // Always 14 here, since the value was just written above.
        font = Integer.parseInt(sharedPreferences.getString("font", "14"));

        mediaStatusSpeed = "1";
        mediaStatusRange = "All";
        mediaStatusRepeat = "N";
        // Overwrites the "N" written above, so repeat starts switched on and the repeat button
        // first shows its on label.
        editor.putString("mediaStatusRepeat", "Y");
        mediaStatusRepeat = "Y";
        editor.apply();


        // Subscriber status needs both the purchase flag and an end date later than now.
        if ("Y".equals(sharedPreferences.getString("buy_amcVip", ""))) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // Only the first ten characters (the date) are kept; the "yyyy-MM-dd" pattern
                // parses that prefix and ignores the appended time, so the end is midnight at the
                // start of that day. The default value lies in the past, so a missing key gives no
                // subscription.
                Date d = format.parse(sharedPreferences.getString("buy_vipTimeEnd", "1970-01-01 23:59:59").substring(0, 10) + " 23:59:59");
                Date vipTimeEnd = d;
                Date currentTime = new Date();
                if (vipTimeEnd.getTime() > currentTime.getTime()) {//訂閱日期正確
                    currentBuyAmcVipStatus = "Y";
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        // Language "0" selects Chinese labels and anything else English; non-subscribers get only
        // the analysis, content and font labels, so the speed, range and repeat labels stay null
        // for them, matching their hidden buttons.
        if (sharedPreferences.getString("language", "0").equals("0")) {
            language = "英文";
            language1 = "中文";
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
                language9_on = "重複\n(ON)";
                language9_off = "重複\n(OFF)";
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
                //訂閱功能
                language2 = "Play\n(Content)";
                language3 = "Play\n(Analysis)";
                lang縮放_小 = "Font\n(small)";
                lang縮放_中 = "Font\n(Medium)";
                lang縮放_大 = "Font\n(Large)";
                lang速度_06 = "Speed\n(0.6x)";
                lang速度_08 = "Speed\n(0.8x)";
                lang速度_1 = "Speed\n(1x)";
                lang速度_12 = "Speed\n(1.2x)";
                lang速度_14 = "Speed\n(1.4x)";
                langRange_One = "Range\n(Sentence)";
                langRange_All = "Range\n(All)";
                language9_on = "Repeat\n(On)";
                language9_off = "Repeat\n(Off)";
            } else {
                //無訂閱功能
                language2 = "Analysis";
                language3 = "Content";
                lang縮放_小 = "Font";

            }
        }

        //隱藏ActionBar
        getSupportActionBar().hide();
        //儲存
        sharedPreferences = getSharedPreferences("MyData", Context.MODE_PRIVATE);

        //取得XML物件
        buttonSwitch = findViewById(R.id.buttonBookContentSwitch);
        buttonEng = findViewById(R.id.buttonBookContentEng);
        buttonChi = findViewById(R.id.buttonBookContentChi);
        buttonAna = findViewById(R.id.buttonBookContentAna);
        buttonFont = findViewById(R.id.buttonBookContentFont);
        buttonSpeed = findViewById(R.id.buttonBookContentSpeed);
        buttonOne = findViewById(R.id.buttonBookContentOne);
        buttonRepeat = findViewById(R.id.buttonBookContentRepeat);
        // Both view fields are looked up by the same id, so they refer to one view.
        nav_subscriptions_btn = findViewById(R.id.nav_subscriptions_btn);

        nav_subscriptions_msg = findViewById(R.id.nav_subscriptions_btn);
        // Speed, range and repeat controls exist only for subscribers.
        if ("Y".equals(currentBuyAmcVipStatus)) {
            buttonSpeed.setVisibility(View.VISIBLE);
            buttonOne.setVisibility(View.VISIBLE);
            buttonRepeat.setVisibility(View.VISIBLE);

            // Clearing the range preference here means the check below always falls to the "All"
            // label; the runnable treats "" like "All", looping only on "One".
            editor = sharedPreferences.edit();
            editor.putString("mediaStatusRange", "");
            editor.apply();
            // 播放範圍文字顯示
            // 文字顯示全部or單句
            buttonOne.setText(langRange_All);

            //播放範圍文字顯示
            if (sharedPreferences.getString("mediaStatusRange", "").equals("One")) {
                buttonOne.setText(langRange_One);
            } else {
                buttonOne.setText(langRange_All);
            }

            //重複播放開啟or關閉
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


        textViewStart = findViewById(R.id.textViewBookContentTimeStart);
        textViewEnd = findViewById(R.id.textViewBookContentTimeEnd);
        textView_txt4 = findViewById(R.id.nav_subscriptions_txt4);
        seekBar = findViewById(R.id.seekBarBookContent);
        imageButton = findViewById(R.id.imageButtonBookContent);

        // buttonAna shows language2 while the reading audio is loaded and language3 while the
        // analysis audio is loaded.
        buttonAna.setText(language2);
        buttonFont.setText(lang縮放_小);

        //取得資料
        bundle = getIntent().getExtras();
        // The intent must carry these extras; day is matched against the content entries in
        // loadTextData and book picks which stored content is loaded.
        year = bundle.getString("year");
        month = bundle.getString("month");
        day = bundle.getString("day");
        book = bundle.getString("book");


        //初始狀態
        switchSetting = 1;
        engSetting = 1;
        chiSetting = 1;
        pausePlay = 0;
        imageButton.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_media_play));
        ana = 0;

        MemberService memberService = new MemberService(sharedPreferences);

        // Non-subscribers see the days left of a 30-day free period: a checkfree30day result of 12
        // shows 18, and 35 gives -5, clamped to 0.
        if (memberService.checkHasSubscriptions()) {
            textView_txt4.setText("您已訂閱完成");
            nav_subscriptions_btn.setVisibility(View.GONE);
            nav_subscriptions_msg.setVisibility(View.GONE);
        } else {
            // This local int shadows the day field only inside this block; the field still holds
            // the day string that loadTextData matches.
            int day = 30 - memberService.checkfree30day();
            if (day < 0) {
                day = 0;
            }
            textView_txt4.setText("您可瀏覽字幕時間剩" + day + "天");
        }


        // book must be non-null, since a switch on a null String throws NullPointerException; any
        // value other than these three leaves bookIds and bookContentAPI null.
        switch (book) {
            case "digest":
                bookIds = sharedPreferences.getString("digestIds", "");
                bookContentAPI = sharedPreferences.getString("digestContentAPI", "");
                break;
            case "aplus":
                bookIds = sharedPreferences.getString("aPlusIds", "");
                bookContentAPI = sharedPreferences.getString("aPlusContentAPI", "");
                break;
            case "eng4u":
                bookIds = sharedPreferences.getString("fourUIds", "");
                bookContentAPI = sharedPreferences.getString("fourUContentAPI", "");
                break;
        }


        popoDir = Environment.getExternalStorageDirectory() + "/Android/data/com.bellevik.pete.amc/files/Download/";
        srt = "";
        english = "";
        chinese = "";
        downloaded = false;

        // Lazily matches one non-empty line up to its newline; an empty line cannot match because
        // "." needs at least one character and does not match a newline.
        srtPattern3 = ".+?\\n";
        // Controls stay disabled until loadTextData finishes without an IO error; the analysis
        // button stays hidden unless the day's entry names analysis audio. loadTextData must run
        // before setReadRunnableData, which reads audioRead.
        buttonSwitch.setEnabled(false);
        buttonEng.setEnabled(false);
        buttonChi.setEnabled(false);
        buttonAna.setEnabled(false);
        buttonFont.setEnabled(false);
        imageButton.setEnabled(false);
        seekBar.setEnabled(false);
        buttonAna.setVisibility(View.GONE);

        //載入文字資料
        loadTextData();

        //註冊Runnable
        setReadRunnableData();


        // Only drags by the user seek; the runnable's own setProgress calls report fromUser false,
        // so they do not feed back into seekTo. Progress is in milliseconds because the max is set
        // to the duration.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (MediaplayService.mediaPlayer != null && fromUser) {
                    MediaplayService.mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //login 驗證
                MemberService memberService = new MemberService(sharedPreferences);
                // Playback is allowed when logged in or while the free-trial count is at most 5;
                // otherwise only the toast is shown.
                if (memberService.hasLogin().equals("Y") || memberService.checkfreeTrial() <= 5) {
                    // Toggles on pausePlay: pausing also removes the progress callback so the
                    // labels stop updating.
                    if (pausePlay == 1) {
                        //Pause
                        pausePlay = 0;
                        imageButton.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_media_play));
                        MediaplayService.mediaPlayer.pause();
                        handler.removeCallbacks(runnable);
                    } else {
                        // Ad-free buyers and subscribers take the same start path: the progress
                        // dialog is shown, the player started and the runnable run at once on the
                        // UI thread, after which it reposts itself every 200 ms.
                        if ("Y".equals(sharedPreferences.getString("buy_adsClearn", ""))) {
                            //Play
                            if (MediaplayService.mediaPlayer == null) {
                                return;
                            }
                            progressDialog = new ProgressDialog(BookContentScriptionsActivity.this);
                            progressDialog.setMessage("wait...");
                            progressDialog.show();
                            pausePlay = 1;
                            imageButton.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_media_pause));
                            MediaplayService.mediaPlayer.start();
                            runOnUiThread(runnable);
                        } else {
                            if ("Y".equals(currentBuyAmcVipStatus)) {
                                //訂閱
                                if (MediaplayService.mediaPlayer == null) {
                                    return;
                                }
                                progressDialog = new ProgressDialog(BookContentScriptionsActivity.this);
                                progressDialog.setMessage("wait...");
                                progressDialog.show();
                                pausePlay = 1;
                                imageButton.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_media_pause));
                                MediaplayService.mediaPlayer.start();
                                runOnUiThread(runnable);
                            } else {
                                progressDialog = new ProgressDialog(BookContentScriptionsActivity.this);
                                progressDialog.setMessage("wait...");
                                progressDialog.show();
                                pausePlay = 1;
                                imageButton.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_media_pause));
                                if (MediaplayService.mediaPlayer == null) {
                                    return;
                                }
                                MediaplayService.mediaPlayer.start();
                                // runnable is assigned by the read task's background step, so a
                                // press before that step finishes only shows a toast while the
                                // audio starts without progress updates.
                                if(runnable==null){
                                    // 播放進度尚未準備好
                                    Toast.makeText(getApplicationContext(), "wait...", Toast.LENGTH_LONG).show();
                                }else{
                                    runOnUiThread(runnable);
                                }

                            }
                        }
                    }

                } else {
                    // Shown when neither logged in nor within the free-trial count.
                    Toast.makeText(getApplicationContext(), "OOPS! 試用額度已滿\n歡迎您登入或免費註冊完成驗證後, 即可直接享用更多進階實用功能喔！", Toast.LENGTH_LONG).show();
                }
            }
        });

        buttonSwitch.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        buttonSwitch.setTextColor(getResources().getColor(R.color.white));
        buttonSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Releasing the player, removing the callback and stopping the service all happen
                // before MainActivity is started, so no player outlives this screen.
                if (MediaplayService.mediaPlayer != null) {
                    MediaplayService.mediaPlayer.release();
                    MediaplayService.mediaPlayer = null;
                }
                handler.removeCallbacks(runnable);
                stopService(it);
                Intent intent = new Intent(BookContentScriptionsActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        buttonEng.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        buttonEng.setTextColor(getResources().getColor(R.color.white));
        buttonChi.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        buttonChi.setTextColor(getResources().getColor(R.color.white));

        //analysis

        buttonAna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog = new ProgressDialog(BookContentScriptionsActivity.this);
                progressDialog.setMessage("wait...");
                progressDialog.show();
                pausePlay = 0;
                imageButton.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_media_play));

                // The running player is stopped and reset before the swap; the task that follows
                // resets it again in either case.
                if (MediaplayService.mediaPlayer.isPlaying()) {
                    MediaplayService.mediaPlayer.stop();
                    MediaplayService.mediaPlayer.reset();
                    handler.removeCallbacks(runnable);
                }
                // Resetting the position makes the post-execute step show 0:00 for the new audio.
                currentPosition = 0;

                // Switching to analysis hides the range button for subscribers, since
                // single-sentence mode does not apply to the analysis audio; switching back shows
                // it again.
                if (ana == 0) {
                    //有訂閱
                    if ("Y".equals(currentBuyAmcVipStatus)) {
                        buttonOne.setVisibility(View.GONE);
                    }

                    //顯示課文分析
                    setAnalysisRunnableData();
                    ana = 1;
                } else {
                    if ("Y".equals(currentBuyAmcVipStatus)) {
                        buttonOne.setVisibility(View.VISIBLE);
                    }

                    //顯示課文內容
                    setReadRunnableData();
                    ana = 0;
                }
            }
        });


        // 縮放字體
        buttonFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps 14 to 20 to 26; the next step reaches 32, which is past 30 and wraps to
                // 14.
                font += 6;
                if (font > 30) {
                    font = 14;
                }
                //語系
                if ("Y".equals(currentBuyAmcVipStatus)) {
                    if (sharedPreferences.getString("language", "0").equals("0")) {
                        String s = "大";
                        if (font == 14) {
                            s = "小";
                        } else if (font == 20) {
                            s = "中";
                        }
                        buttonFont.setText("字級縮放\n(" + s + ")");
                    } else {
                        String s = "Large";
                        if (font == 14) {
                            s = "small";
                        } else if (font == 20) {
                            s = "medium";
                        }
                        buttonFont.setText("Font\n(" + s + ")");
                    }
                }

                // The new size is stored under "font" for every user, with or without a
                // subscription.
                editor = sharedPreferences.edit();
                editor.putString("font", font + "");
                editor.apply();


            }
        });

        // 播放範圍
        buttonOne.setOnClickListener(new View.OnClickListener() {//播放範圍
            @Override
            public void onClick(View view) {

                Log.d("xxxx mediaStatusRange", "================================");
                Log.d("xxxx mediaStatusRange=", sharedPreferences.getString("mediaStatusRange", "") + "");
                // Toggles between "One" and "All"; a cleared value ("") counts as not One, so the
                // first press selects One.
                if (sharedPreferences.getString("mediaStatusRange", "").equals("One")) {

                    editor = sharedPreferences.edit();
                    editor.putString("mediaStatusRange", "All");
                    editor.apply();

                    //有訂閱
                    if ("Y".equals(currentBuyAmcVipStatus)) {
                        buttonOne.setText(langRange_All);
                    }
                    // Zeroing the three values tells the runnable that no sentence is selected.
                    oneIndex = 0;
                    oneStartTime = 0;
                    oneEndTime = 0;

                    Log.d("xxxx toAll=", "xxx");
                } else {

                    editor = sharedPreferences.edit();
                    editor.putString("mediaStatusRange", "One");
                    editor.apply();
                    //有訂閱
                    if ("Y".equals(currentBuyAmcVipStatus)) {
                        buttonOne.setText(langRange_One);
                    }
                    // Captures the subtitle around the current position; if the position falls in
                    // a gap between subtitles, the values stay zero from the last switch to All
                    // and playback continues without looping.
                    setOneplayData();
                    Log.d("xxxx toOne=", "xxx");
                    Log.d("xxxx oneIndex=", oneIndex + "");
                    Log.d("xxxx oneStartTime=", oneStartTime + "");
                    Log.d("xxxx oneEndTime=", oneEndTime + "");
                }

            }
        });

        // 播放速度
        buttonSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A stored value that does not parse keeps the speed at 1.
                float ms = 1;
                try {
                    ms = Float.parseFloat(sharedPreferences.getString("mediaStatusSpeed", "1"));
                } catch (Exception e) {
                }

                // Cycles 1 to 1.2 to 1.4 to 0.6 to 0.8 and back to 1; any other stored value
                // restarts at 1. Exact float comparison holds because the stored text comes from
                // the same float values, e.g. 1.2f stored as "1.2" parses back to 1.2f.
                if (ms == 1.0f) {
                    ms = 1.2f;
                    buttonSpeed.setText(lang速度_12);
                } else if (ms == 1.2f) {
                    ms = 1.4f;
                    buttonSpeed.setText(lang速度_14);
                } else if (ms == 1.4f) {
                    ms = 0.6f;
                    buttonSpeed.setText(lang速度_06);
                } else if (ms == 0.6f) {
                    ms = 0.8f;
                    buttonSpeed.setText(lang速度_08);
                } else if (ms == 0.8f) {
                    ms = 1f;
                    buttonSpeed.setText(lang速度_1);
                } else {
                    ms = 1f;
                    buttonSpeed.setText(lang速度_1);
                }
                editor = sharedPreferences.edit();
                editor.putString("mediaStatusSpeed", "" + ms);
                editor.apply();

                // Setting a non-zero speed can start playback, so the player is paused again when
                // the screen is in its paused state.
                MediaplayService.mediaPlayer.setPlaybackParams(MediaplayService.mediaPlayer.getPlaybackParams().setSpeed(ms));
                if (pausePlay == 0) {
                    MediaplayService.mediaPlayer.pause();
                }

            }
        });

        // 重複播放
        buttonRepeat.setOnClickListener(new View.OnClickListener() {//循環按鈕
            @Override
            public void onClick(View view) {
                // Toggles the repeat preference between "Y" and "", and applies it to the current
                // player; the audio tasks read the same preference when they create a new player.
                if (sharedPreferences.getString("mediaStatusRepeat", "").equals("Y")) {
                    editor = sharedPreferences.edit();
                    editor.putString("mediaStatusRepeat", "");
                    editor.apply();

                    //有訂閱
                    if ("Y".equals(currentBuyAmcVipStatus)) {
                        buttonRepeat.setText(language9_off);
                    }
                    MediaplayService.mediaPlayer.setLooping(false);
                } else {
                    editor = sharedPreferences.edit();
                    editor.putString("mediaStatusRepeat", "Y");
                    editor.apply();

                    //有訂閱
                    if ("Y".equals(currentBuyAmcVipStatus)) {
                        buttonRepeat.setText(language9_on);
                    }
                    MediaplayService.mediaPlayer.setLooping(true);
                }
            }
        });


        //購買
        nav_subscriptions_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("XXX", "canBuy: " + BuyService.canBuy);

                // canBuy is a static flag on BuyService; when false no request is made.
                if (!BuyService.canBuy) {
                    Toast.makeText(getApplicationContext(), "您的設備不支援購買功能", Toast.LENGTH_SHORT).show();
                } else {
                    //四碼、手機認證通過
                    if (sharedPreferences.getString("identification", "0").equals("1")
                            && sharedPreferences.getString("phoneVerification", "0").equals("1")) {
                        // The status request runs off the main thread; only a "Y" status opens the
                        // purchase flow for the subscription product, and any other result,
                        // including the empty result on failure, shows a network error toast.
                        new HttpTask() {
                            @Override
                            protected void onPostExecute(String result) {
                                super.onPostExecute(result);
                                if ("Y".equals(result)) {
                                    buyService.gotoBuy("amc.subs01");
                                } else {
                                    Toast.makeText(getApplicationContext(), "網路連線異常", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }.execute("https://appapi.service.example/appstatus.html");
                    } else {
                        Toast.makeText(getApplicationContext(), "請重新登入", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

    }


    /**
     * Reads only the first line of the response, parses it as JSON and returns its "status" value;
     * a bad URL, IO failure or JSON that does not parse returns "".
     */
    private class HttpTask extends AsyncTask<String, Void, String> {//背景執行緒,抓取資料
        @Override
        protected String doInBackground(String... params) {
            String result = "";

            try {
                URL url = new URL(params[0]);
                BufferedReader buff = new BufferedReader(new InputStreamReader(url.openStream()));
                String line = buff.readLine();
                JSONObject jsonObject = new JSONObject(line);
                result = jsonObject.getString("status");

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

    }


    /**
     * Blocks while downloading and decoding; returns null when an IOException occurs or when the
     * data does not decode to an image.
     */
    private static Bitmap getBitmapFromURL(String imageUrl) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream input = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    //監聽返回鍵
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key does the same teardown as the switch button: release the shared player,
        // remove the progress callback, stop the service and return to MainActivity. Both paths
        // return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (MediaplayService.mediaPlayer != null) {
                MediaplayService.mediaPlayer.release();
                MediaplayService.mediaPlayer = null;
            }

            handler.removeCallbacks(runnable);

            stopService(it);
            //前往MainActivity

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            return false;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pads a single-digit value with a leading zero for the seconds label: 7 becomes "07" and 42
     * stays "42".
     */
    String twoNumSec(int i) {
        String str = i + "";
        if (str.length() < 2) {
            str = "0" + str;
        }
        return str;
    }

    /**
     * Keeps every second line of each group of four non-empty lines, which in a block "1",
     * "00:00:01,000 --> 00:00:03,500", "Hello", "你好" is the timing line. A block with more or
     * fewer than four non-empty lines shifts every later block out of step.
     */
    void regexSRTTime(String pattern, String str) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(str);
        int i = 0;
        while (m.find()) {
            if (m.group().length() != 0) {
                i++;
                if (i % 4 == 2) {
                    arrayListTime.add(m.group().trim());
                }
            }
        }
    }

    /**
     * Same counting as regexSRTTime, keeping the third non-empty line of each block, the English
     * sentence.
     */
    void regexSRTEng(String pattern, String str) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(str);
        int i = 0;
        while (m.find()) {
            if (m.group().length() != 0) {
                i++;
                if (i % 4 == 3) {
                    arrayListEng.add(m.group().trim());
                }
            }
        }
    }

    /**
     * Same counting as regexSRTTime, keeping the fourth non-empty line of each block (i % 4 == 0),
     * the Chinese sentence.
     */
    void regexSRTChi(String pattern, String str) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(str);
        int i = 0;
        while (m.find()) {
            if (m.group().length() != 0) {
                i++;
                if (i % 4 == 0) {
                    arrayListChi.add(m.group().trim());
                }
            }
        }
    }


    //oneplay

    void setOneplayData() {

        // A null player leaves the selection unchanged, and a failing position read returns early
        // without changing it.
        if (MediaplayService.mediaPlayer != null) {
            try {
                currentPosition = MediaplayService.mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                return;
            }
            // Analysis audio has no subtitles, so the selection is cleared to zeros.
            if (ana == 1) {//單句播放不能播放講解
                oneIndex = 0;
                oneStartTime = 0;
                oneEndTime = 0;
                return;
            }
            for (int i = 0; i < arrayListTime.size(); i++) {
                // Reads the fixed columns of an SRT timing line; hours are not read. "00:01:23,456
                // --> 00:01:25,789" gives minutes 01 and "23,456" with the comma removed, 23456
                // ms, so the start is 1 * 60000 + 23456 = 83456 ms and the end 85789 ms.
                String startMinute = arrayListTime.get(i).substring(3, 5);
                String startsecond = arrayListTime.get(i).substring(6, 12).replace(",", "");
                String endMinute = arrayListTime.get(i).substring(20, 22);
                String endsecond = arrayListTime.get(i).substring(23, 29).replace(",", "");
                int sM = Integer.parseInt(startMinute);
                int sS = Integer.parseInt(startsecond);
                int eM = Integer.parseInt(endMinute);
                int eS = Integer.parseInt(endsecond);
                int oneStartTime1 = (sM * 60 * 1000) + sS;
                int oneEndTime1 = (eM * 60 * 1000) + eS;

                // The first subtitle whose range contains the position, ends included, is
                // selected; later matches are not checked.
                if (isBetween(currentPosition, oneStartTime1, oneEndTime1)) {
                    oneIndex = i;
                    oneStartTime = oneStartTime1;
                    oneEndTime = oneEndTime1;
                    return;
                }
            }
        }
    }


    void loadTextData() {//查詢當日內容
        try {
            // Walks unitArray, then each unit's content array; an entry is chosen when any of its
            // values, as text, equals the day string, and a later match overwrites an earlier one.
            // On a JSON error the URLs keep their previous values.
            JSONObject jsonObject = new JSONObject(bookContentAPI);//解析大json
            JSONArray jsonArrayUnitArray = jsonObject.getJSONArray("unitArray");//內矩陣
            for (int i = 0; i < jsonArrayUnitArray.length(); i++) {//抓取星期


                JSONObject jsonGetUnitArray = jsonArrayUnitArray.getJSONObject(i);
                JSONArray jsonArrayContent = jsonGetUnitArray.getJSONArray("content");
                for (int j = 0; j < jsonArrayContent.length(); j++) {

                    JSONObject jsonGetContent = jsonArrayContent.getJSONObject(j);

                    for (Iterator iterator = jsonGetContent.keys(); iterator.hasNext(); ) {

                        String key = (String) iterator.next();

                        if (jsonGetContent.get(key).toString().equals(day)) {

                            audioRead = jsonGetContent.get("audioRead").toString();//朗讀
                            valueAudioAnalysis = jsonGetContent.get("audioAnalysis").toString();//課文分析
                            engURL = jsonGetContent.get("english").toString();//英文句
                            chiURL = jsonGetContent.get("chinese").toString();//中文句
                            srtURL = jsonGetContent.get("srt").toString();//時間軸
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.d("popoJSONException", "" + e);

        }

        // Permitting everything on the main thread lets the blocking file and network reads below
        // run here without StrictMode rejecting them.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        //匯入原文

        try {

            String s = URLDecoder.decode(engURL, "UTF-8").replace("http://", "");
            File file = new File(popoDir + s);
            BufferedReader buff;
            if (file.exists()) {
                buff = new BufferedReader(new FileReader(file));

            } else {
                URL url = new URL(engURL.replace("http://", "https://"));
                try {
                    buff = new BufferedReader(new InputStreamReader(url.openStream()));
                } catch (ArrayIndexOutOfBoundsException e) {
                    Toast.makeText(getApplicationContext(), "資料讀取異常...", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // This first read joins lines without separators, only to count colons below, and
            // fills englishP line by line.
            english = "";
            for (String line; (line = buff.readLine()) != null; ) {
                english += line;
                englishP.add(line);
            }
            buff.close();
        } catch (IOException e) {
            flagNetworkError = true;
            Log.d("popoIOException", "" + e);
        }

        // 判斷原文是否有冒號,來選擇採用哪種方法
        char[] chars = english.toCharArray();
        colon = 0;
        // Both the ASCII colon and the full-width colon count.
        for (int i = 0; i < chars.length; i++) {
            String s = chars[i] + "";
            if (chars[i] == ':') {
                colon++;
            } else {
                if (s.equals("：")) {
                    colon++;
                }
            }
        }

        try {
            String s = URLDecoder.decode(srtURL, "UTF-8").replace("http://", "");
            File file = new File(popoDir + s);
            BufferedReader buff;
            if (file.exists()) {
                buff = new BufferedReader(new FileReader(file));
            } else {
                URL url = new URL(srtURL.replace("http://", "https://"));
                buff = new BufferedReader(new InputStreamReader(url.openStream()));
            }
            // Each line gets back the newline readLine removed, which srtPattern3 needs: a final
            // line without a newline would not match.
            srt = "";
            for (String line; (line = buff.readLine()) != null; ) {
                srt = srt + line + "\n";
            }
            buff.close();

            regexSRTTime(srtPattern3, srt);
            regexSRTEng(srtPattern3, srt);
            regexSRTChi(srtPattern3, srt);
        } catch (IOException e) {
            flagNetworkError = true;
            Log.d("popoIOException", "" + e);
        }

        // With more than 5 colons, the English and Chinese text are rebuilt one subtitle line per
        // row from the SRT lists instead of the text files.
        if (colon > 5) {
            english = "";
            for (int i = 0; i < arrayListEng.size(); i++) {

                english = english + arrayListEng.get(i) + "\n";

            }
            chinese = "";
            for (int i = 0; i < arrayListChi.size(); i++) {


                chinese = chinese + arrayListChi.get(i) + "\n";
            }

        } else {

            try {
                String s = URLDecoder.decode(engURL, "UTF-8").replace("http://", "");
                File file = new File(popoDir + s);
                BufferedReader buff;
                if (file.exists()) {
                    buff = new BufferedReader(new FileReader(file));
                } else {
                    URL url = new URL(engURL.replace("http://", "https://"));
                    buff = new BufferedReader(new InputStreamReader(url.openStream()));
                }
                // The English text is read again, this time keeping each line and each blank line
                // as its own row.
                english = "";
                for (String line; (line = buff.readLine()) != null; ) {
                    if (!line.isEmpty()) {
                        english = english + line + "\n";
                    }

                    if (line.isEmpty()) {
                        english = english + "\n";
                    }
                }

                buff.close();
            } catch (IOException e) {
                flagNetworkError = true;
                Log.d("popoIOException", "" + e);
            }
            //匯入中文
            try {
                String s = URLDecoder.decode(chiURL, "UTF-8").replace("http://", "");
                File file = new File(popoDir + s);
                BufferedReader buff;
                if (file.exists()) {
                    buff = new BufferedReader(new FileReader(file));
                } else {
                    URL url = new URL(chiURL.replace("http://", "https://"));
                    buff = new BufferedReader(new InputStreamReader(url.openStream()));
                }
                // Chinese lines and blank lines are kept the same way, and chineseP receives each
                // line with its newline.
                chinese = "";
                for (String line; (line = buff.readLine()) != null; ) {
                    if (!line.isEmpty()) {
                        chinese = chinese + line + "\n";
                        chineseP.add(line + "\n");
                    }

                    if (line.isEmpty()) {
                        chinese = chinese + "\n";
                        chineseP.add("\n");
                    }

                }
                buff.close();
            } catch (IOException e) {
                flagNetworkError = true;
                Log.d("popoIOException", "" + e);
            }

        }

        // Shows the analysis button only when the day's entry named analysis audio.
        if (!valueAudioAnalysis.isEmpty()) {
            buttonAna.setVisibility(View.VISIBLE);
        }

        //顯示訊息
        if (flagNetworkError) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            Toast.makeText(getApplicationContext(), "網路異常...", Toast.LENGTH_LONG).show();
        } else {
            buttonSwitch.setEnabled(true);
            buttonEng.setEnabled(true);
            buttonChi.setEnabled(true);
            buttonAna.setEnabled(true);
            buttonFont.setEnabled(true);
            imageButton.setEnabled(true);
            seekBar.setEnabled(true);
        }

    }

    /**
     * Both ends count, so a position equal to a subtitle's start or end time matches it.
     */
    boolean isBetween(int x, int lower, int upper) {
        return lower <= x && x <= upper;

    }


    /**
     * Set by any IOException in loadTextData and not cleared in the code shown; it decides whether
     * the controls are enabled.
     */
    boolean flagNetworkError = false;

    void setReadRunnableData() {

        // onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker
        // thread; the task ends by dismissing the dialog through RefreshTask.onPostExecute.
        new RefreshTask() {
            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(BookContentScriptionsActivity.this);
                progressDialog.setMessage("wait...");
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {

                Log.d("xxxxx ", "doInBackground: ");
                // Runs on the AsyncTask worker thread. The previous player is reset either way
                // before a new one replaces it, and released once replaced.
                if (MediaplayService.mediaPlayer.isPlaying()) {
                    MediaplayService.mediaPlayer.stop();
                    MediaplayService.mediaPlayer.reset();
                    handler.removeCallbacks(runnable);
                } else {
                    MediaplayService.mediaPlayer.reset();
                    handler.removeCallbacks(runnable);
                }

                String audioRead1 = audioRead;
                // Uses the downloaded file when it exists under popoDir, otherwise the HTTPS form
                // of the URL.
                if (!(new File(popoDir + audioRead.replace("http://", ""))).exists()) {
                    audioRead1 = audioRead.replace("http://", "https://");
                } else {
                    audioRead1 = popoDir + audioRead.replace("http://", "");
                }


                String mPath = audioRead1;
                MediaPlayer previous = MediaplayService.mediaPlayer;

                // MediaPlayer.create prepares the player and returns null on failure; a null
                // result makes setLooping throw, and the catch then returns before runnable is
                // assigned, which the play button's null check covers.
                try {
                    if (mPath.startsWith("http")) {
                        MediaplayService.mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(mPath));
                    } else {
                        MediaplayService.mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.fromFile(new File(mPath)));
                    }
                    previous.release();
                    MediaplayService.mediaPlayer.setLooping("Y".equals(sharedPreferences.getString("mediaStatusRepeat", "")));
                } catch (Exception e) {
                    Log.d("xxxx err", e.getMessage());
                    return "";
                }

                // Built on the worker thread but only run when the play button posts it on the UI
                // thread.
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (MediaplayService.mediaPlayer != null) {
                            try {
                                currentPosition = MediaplayService.mediaPlayer.getCurrentPosition();
                            } catch (Exception e) {
                                return;
                            }
                            // The dialog shown by the play button is dismissed once the position
                            // has moved past 0, which signals that audio has actually started.
                            if (progressDialog != null && progressDialog.isShowing() && currentPosition > 0) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            if (sharedPreferences.getString("mediaStatusRange", "").equals("One")) {
                                //單一播放，到句尾時回到句首
                                if ((oneIndex != 0 || oneStartTime != 0 || oneEndTime != 0) && currentPosition >= oneEndTime) {
                                    MediaplayService.mediaPlayer.seekTo(oneStartTime, MediaPlayer.SEEK_CLOSEST);
                                    currentPosition = MediaplayService.mediaPlayer.getCurrentPosition();
                                    handler.postDelayed(this, 200);
                                    return;
                                }
                            }
                            MediaplayService.mediaPlayer.setVolume(1, 1);


                            // Positions are milliseconds: 83456 shows as 1:23, since 83456 / 1000
                            // = 83 seconds, 83 / 60 = 1 and 83 % 60 = 23.
                            int mCurrentMinute = (currentPosition / 1000) / 60;
                            int mCurrentSecond = (currentPosition / 1000) % 60;
                            int mMaxMinute = (MediaplayService.mediaPlayer.getDuration() / 1000) / 60;
                            int mMaxSecond = (MediaplayService.mediaPlayer.getDuration() / 1000) % 60;
                            textViewStart.setText(mCurrentMinute + ":" + twoNumSec(mCurrentSecond));
                            textViewEnd.setText(mMaxMinute + ":" + twoNumSec(mMaxSecond));


                            // Rebuilds both texts with the sentence under the current position
                            // wrapped in color and bold tags; the subtitle times are parsed as in
                            // setOneplayData.
                            boldedEng = "";
                            boldedChi = "";
                            for (int j = 0; j < arrayListTime.size(); j++) {
                                String startMinute = arrayListTime.get(j).substring(3, 5);
                                String startsecond = arrayListTime.get(j).substring(6, 12).replace(",", "");
                                String endMinute = arrayListTime.get(j).substring(20, 22);
                                String endsecond = arrayListTime.get(j).substring(23, 29).replace(",", "");
                                int sM = Integer.parseInt(startMinute);
                                int sS = Integer.parseInt(startsecond);
                                int eM = Integer.parseInt(endMinute);
                                int eS = Integer.parseInt(endsecond);
                                int oneStartTime1 = (sM * 60 * 1000) + sS;
                                int oneEndTime1 = (eM * 60 * 1000) + eS;

                                if (isBetween(currentPosition, oneStartTime1, oneEndTime1)) {

                                    for (int k = 0; k < arrayListEng.size(); k++) {
                                        // With more than 5 colons, each sentence sits on its own
                                        // line.
                                        if (colon > 5) {
                                            if (j == k) {
                                                boldedEng += "<font color=\"#3F51B5\"><b>" + arrayListEng.get(k) + "</b></font>\n";
                                                boldedChi += "<font color=\"#3F51B5\"><b>" + arrayListChi.get(k) + "</b></font>\n";
                                            } else {

                                                boldedEng += arrayListEng.get(k) + "\n";
                                                boldedChi += arrayListChi.get(k) + "\n";
                                            }
                                        } else {
                                            // 該句是否為原文段落的開頭
                                            boolean check = false;
                                            // Otherwise sentences run together, and a sentence
                                            // that begins one of the English text lines after the
                                            // first gets two newlines before it: if englishP holds
                                            // "Tom went home. He slept." and the sentence is "Tom
                                            // went home.", it starts a new paragraph.
                                            for (int q = 1; q < englishP.size(); q++) {
                                                if (englishP.get(q) != null && englishP.get(q).trim().length() != 0 && englishP.get(q).trim().length() >= arrayListEng.get(k).trim().length()) {
                                                    String str = englishP.get(q).trim().substring(0, arrayListEng.get(k).trim().length());
                                                    if (arrayListEng.get(k).trim().equals(str)) {
                                                        check = true;
                                                    }
                                                }
                                            }
                                            if (j == k) {

                                                boldedEng += (check ? "\n\n" : "") + "<font color=\"#3F51B5\"><b>" + arrayListEng.get(k) + "</b></font>";
                                                boldedChi = boldedChi + (check ? "\n\n" : "") + "<font color=\"#3F51B5\"><b>" + arrayListChi.get(k) + "</b></font>";
                                            } else {

                                                boldedEng += (check ? "\n\n" : "") + arrayListEng.get(k);
                                                boldedChi = boldedChi + (check ? "\n\n" : "") + arrayListChi.get(k);
                                            }
                                        }

                                    }
                                }
                            }
                            seekBar.setProgress(currentPosition);

                        }
                        handler.postDelayed(this, 200);
                    }
                };


                // The base doInBackground returns "", which onPostExecute receives.
                return super.doInBackground(params);
            }


            @Override
            protected void onPostExecute(String result) {
                // The duration is read inside try because the player may be null after a failed
                // create; then dur stays 0 and the seek bar's max is 0.
                buttonAna.setText(language2);
                int mCurrentMinute = (currentPosition / 1000) / 60;
                int mCurrentSecond = (currentPosition / 1000) % 60;
                int dur = 0;
                try {
                    dur = MediaplayService.mediaPlayer.getDuration();
                } catch (Exception e) {
                }
                int mMaxMinute = (dur / 1000) / 60;
                int mMaxSecond = (dur / 1000) % 60;
                textViewStart.setText(mCurrentMinute + ":" + twoNumSec(mCurrentSecond));
                textViewEnd.setText(mMaxMinute + ":" + twoNumSec(mMaxSecond));
                seekBar.setMax(dur);
                seekBar.setProgress(0);

                // The base step dismisses and clears the progress dialog, so it closes once the
                // audio is loaded.
                super.onPostExecute(result);

            }
        }.execute();

    }


    void setAnalysisRunnableData() {

        // No dialog is shown here, since the analysis button already shows one before starting
        // this task.
        new RefreshTask() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(String... params) {
                if (MediaplayService.mediaPlayer.isPlaying()) {
                    MediaplayService.mediaPlayer.stop();
                    MediaplayService.mediaPlayer.reset();
                    handler.removeCallbacks(runnable);
                } else {
                    MediaplayService.mediaPlayer.reset();
                    handler.removeCallbacks(runnable);
                }
                // Same local-file-or-HTTPS choice as for the reading audio, using the analysis
                // URL.
                String valueAudioAnalysis1 = valueAudioAnalysis;
                if (!(new File(popoDir + valueAudioAnalysis.replace("http://", ""))).exists()) {
                    valueAudioAnalysis1 = valueAudioAnalysis.replace("http://", "https://");
                } else {
                    valueAudioAnalysis1 = popoDir + valueAudioAnalysis.replace("http://", "");
                }
                String mPath = valueAudioAnalysis1;
                MediaPlayer previous = MediaplayService.mediaPlayer;

                if (mPath.startsWith("http")) {
                    MediaplayService.mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(mPath));
                } else {
                    MediaplayService.mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.fromFile(new File(mPath)));
                }
                // A null result from create is kept in the static field; onPostExecute checks for
                // it and shows a network toast.
                previous.release();
                if (MediaplayService.mediaPlayer != null) {
                    MediaplayService.mediaPlayer.setLooping("Y".equals(sharedPreferences.getString("mediaStatusRepeat", "")));
                }
                return super.doInBackground(params);
            }

            //執行
            @Override
            protected void onPostExecute(String result) {
                // Loading new audio always leaves the screen paused, so the user must press play
                // again.
                pausePlay = 0;
                imageButton.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_media_play));
                if (MediaplayService.mediaPlayer == null) {
                    Toast.makeText(getApplicationContext(), "網路異常...", Toast.LENGTH_LONG).show();
                    super.onPostExecute(result);
                    return;
                }
                int mCurrentMinute = (currentPosition / 1000) / 60;
                int mCurrentSecond = (currentPosition / 1000) % 60;
                int mMaxMinute = (MediaplayService.mediaPlayer.getDuration() / 1000) / 60;
                int mMaxSecond = (MediaplayService.mediaPlayer.getDuration() / 1000) % 60;
                textViewStart.setText(mCurrentMinute + ":" + twoNumSec(mCurrentSecond));
                textViewEnd.setText(mMaxMinute + ":" + twoNumSec(mMaxSecond));
                seekBar.setMax(MediaplayService.mediaPlayer.getDuration());
                seekBar.setProgress(0);
                buttonAna.setText(language3);

                //進度
                runnable = new Runnable() {//進度
                    @Override
                    public void run() {
                        if (MediaplayService.mediaPlayer != null) {
                            try {
                                currentPosition = MediaplayService.mediaPlayer.getCurrentPosition();
                            } catch (Exception e) {
                                return;
                            }
                            if (progressDialog != null && progressDialog.isShowing() && currentPosition > 0) {
                                progressDialog.dismiss();
                            }

                            int mCurrentMinute = (currentPosition / 1000) / 60;
                            int mCurrentSecond = (currentPosition / 1000) % 60;
                            int mMaxMinute = (MediaplayService.mediaPlayer.getDuration() / 1000) / 60;
                            int mMaxSecond = (MediaplayService.mediaPlayer.getDuration() / 1000) % 60;
                            textViewStart.setText(mCurrentMinute + ":" + twoNumSec(mCurrentSecond));
                            textViewEnd.setText(mMaxMinute + ":" + twoNumSec(mMaxSecond));
                            seekBar.setProgress(currentPosition);

                        }
                        handler.postDelayed(this, 200);

                    }
                };

                // Also set by the analysis button; setting it here keeps it 1 once the analysis
                // audio has been loaded.
                ana = 1;


                super.onPostExecute(result);
            }

        }.execute();
    }


    /**
     * Builds the same plain progress runnable as the analysis task, without subtitle highlighting
     * or sentence looping.
     */
    void runableCreate() {
        runnable = new Runnable() {
            @Override
            public void run() {
                if (MediaplayService.mediaPlayer != null) {
                    try {
                        currentPosition = MediaplayService.mediaPlayer.getCurrentPosition();
                    } catch (Exception e) {
                        return;
                    }
                    if (progressDialog != null && progressDialog.isShowing() && currentPosition > 0) {
                        progressDialog.dismiss();
                    }
                    int mCurrentMinute = (currentPosition / 1000) / 60;
                    int mCurrentSecond = (currentPosition / 1000) % 60;
                    int mMaxMinute = (MediaplayService.mediaPlayer.getDuration() / 1000) / 60;
                    int mMaxSecond = (MediaplayService.mediaPlayer.getDuration() / 1000) % 60;
                    textViewStart.setText(mCurrentMinute + ":" + twoNumSec(mCurrentSecond));
                    textViewEnd.setText(mMaxMinute + ":" + twoNumSec(mMaxSecond));

                    seekBar.setProgress(currentPosition);
                }
                handler.postDelayed(this, 200);

            }
        };
    }

    /**
     * Base task for the audio swaps: the default background step does nothing and returns "", and
     * the post-execute step closes any shown progress dialog and clears the field so later code
     * sees null.
     */
    class RefreshTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

}
