/*
 * Shows one lesson of the current month's magazine with a cover image, a description and an audio
 * player, and lets the user step to the previous or next lesson day or open the lesson text.
 * onCreateView reads cached state from the "MyData" preferences and resets the cached data once
 * the stored expiry has passed. It then loads the lesson by one of three routes: downloadedContent
 * when every recorded download has finished, contentOffline when a cached lesson response exists,
 * or contentOnline, which fetches and caches that response. Each of these routes fills the sorted
 * list of lesson days, picks the day to show, copies that lesson's fields into shared fields, and
 * either loads the audio or hides the player. The audio runs on the static MediaPlayer held by
 * MediaplayService, while a Runnable posted on the handler refreshes the time labels and seek bar
 * every 100 ms until its callbacks are removed.
 */
package com.bellevik.pete.amc;

import static com.bellevik.pete.amc.MediaplayService.mediaPlayer;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bellevik.pete.amc.Service.MemberService;
import com.bellevik.pete.amc.Service.NetworkService;
import com.bellevik.pete.amc.Service.StaticClass;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose state lives in mutable fields shared by the view listeners, the Volley response
 * listeners and the progress Runnable. Volley delivers its responses on the main thread, so these
 * callbacks touch views directly. Only getBitmapFromURL runs off the main thread, inside the cover
 * AsyncTask.
 */
public class Book4UFragment extends Fragment {

    /**
     * Bundle keys for the two optional string arguments that newInstance stores and onCreate reads
     * back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    /**
     * Device date split into numbers at view creation. month is 1-based (1 to 12) and is the month
     * used in every content request, every file path and every day-to-weekday conversion.
     */
    int year,month,day;
    /**
     * Three-letter English weekday of today. It is shown in the description only when no saved day
     * overrides the pick.
     */
    String week;
    /**
     * pausePlay is 1 when playback should run and 0 when paused; a freshly loaded player starts by
     * itself only while it is 1. pickADay is the lesson day of the month now shown, and it stays
     * null until a content route has chosen one.
     */
    Integer pausePlay,pickADay;
    boolean isViewShown=false;
    /**
     * Scratch values for the expiry check. The stored expiry string is split into these and
     * rebuilt as gregorianCalendarED, which is then compared with the current time held in
     * gregorianCalendar.
     */
    int gregorianYear,gregorianMonth,gregorianDayint;
    GregorianCalendar gregorianCalendar,gregorianCalendarED;
    Calendar gregorianDay;
    String gregorianMonthString;
    boolean isExpired;
    /**
     * arrayListDaysInit turns true after arrayListDays has been filled once, so later loads on the
     * same fragment do not add the days a second time. downloaded is set in onCreateView when
     * every known download id has finished, and it selects the downloaded* methods for loading,
     * next and previous.
     */
    boolean arrayListDaysInit = false,playerPrepared =false,downloaded=false;
    /**
     * Current position and duration split into minutes and seconds by the progress Runnable. For
     * example, 125300 ms gives 2 and 5, which is shown as 2:05.
     */
    int min,sec,duration,minDur,secDur;
    /**
     * Service instance stored when a binding delivers the LocalBinder. The player itself is the
     * static mediaPlayer, not this field.
     */
    private MediaplayService mpService = null;
    /**
     * Intent that starts MediaplayService in onCreateView. The same Intent stops the service when
     * the downloaded branch opens the content screen.
     */
    Intent it;
    /**
     * Fields of the lesson being shown. valueAudioAnalysis is its audio URL, srt decides whether
     * the lesson text can be opened, apiDay holds the HTML for the bold coloured day number, and
     * unit, engTitle and chiTitle fill the description. The fourU* strings and expirationDate
     * mirror the preference entries of the same names. pickADayString is a day saved under
     * "pickADay" that overrides the chosen day for one load.
     */
    String description,apiDay,unit,engTitle,chiTitle,valueAudioAnalysis,srt,pickADayString,expirationDate,fourUIds,fourUCoverAPI,fourUContentAPI,pickedWeek;
    /**
     * One queue and one request per kind of call. Each call builds a fresh queue with
     * Volley.newRequestQueue before adding its request.
     */
    RequestQueue requestQueueCover,requestQueueDescription,requestQueueNext,requestQueuePre,requestQueueRefresh;
    JsonObjectRequest jsonObjectRequestCover,jsonObjectRequestDescription,jsonObjectRequestNext,jsonObjectRequestPre,jsonObjectRequestRefresh;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Playback position in milliseconds. The progress Runnable reads it and uses it as the seek
     * bar progress, because the bar's maximum is set to the duration in milliseconds.
     */
    Integer currentPosition;
    /**
     * Lesson days of the current month in ascending order, collected from the "date" of every
     * content entry. Next and previous move by index in this list.
     */
    ArrayList<Integer> arrayListDays;
    /**
     * Screen size in pixels, used to size the cover to half the width and nine twentieths of the
     * height.
     */
    float widthX,heightY;
    /**
     * runnable is the current progress poller. Each audio load replaces it, and
     * removeCallbacks(runnable) is called before a new source is loaded so that the old poller
     * stops reposting.
     */
    Runnable runnable;
    Handler handler;

    /**
     * A single shared dialog reference. Each load makes a new dialog, which is dismissed on error,
     * when the lesson has no audio, or when the player reports that it is prepared.
     */
    ProgressDialog progressDialog;

    ImageView imageViewBook,imageViewNext,imageViewPre,imageViewNext_2,imageViewPre_2,imageAdBanner4u;
    ImageButton imageButton;
    TextView textViewYM,textViewDescription,textViewStart,textViewEnd,textViewContent,seekBarTitle;
    SeekBar seekBar;
    RelativeLayout relativeLayoutInner,relativeLayoutPlayer,relativeLayoutPlayer_2;
    /**
     * UI strings chosen in onCreateView from the stored language: the first set when "language" is
     * "0" or missing, the English set otherwise. freeTrial holds the trial counter text read from
     * preferences.
     */
    String language,language1,language2,language3,language4,language5,language6,language7,language8,freeTrial;

    /**
     * The framework recreates fragments through this no-argument constructor, so arguments have to
     * travel through newInstance.
     */
    public Book4UFragment() {
    }

    /**
     * Only logs; nothing here pauses the player.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d("Book4UFragment=","onStop  mediaplay pause");
    }

    /**
     * Like onStop, this only writes a log line.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d("Book4UFragment=","onPause mediaplay pause");
    }

    /**
     * Puts both arguments in a Bundle set with setArguments. The framework restores that Bundle
     * when it recreates the fragment, and onCreate copies the values back.
     */
    public static Book4UFragment newInstance(String param1, String param2) {
        Book4UFragment fragment = new Book4UFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the arguments only when a Bundle was set. A fragment built with the bare constructor
     * keeps both values null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    /**
     * When a bind succeeds, the binder is cast to MediaplayService.LocalBinder to reach the
     * running service. Disconnection only logs and leaves mpService as it was.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            mpService = ((MediaplayService.LocalBinder) binder).getService();

        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d("xxx","onServiceDisconnected()"+className.getClassName());
        }
    };

/**
 * Builds the view, replaces the shared player and starts the service, loads cached state and
 * checks the expiry, picks the load route, and wires the gesture, seek bar, play and next/previous
 * listeners. The new MediaPlayer is created before the route runs because prepareMediaPlayer sets
 * a data source on it.
 */
@Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,           Bundle savedInstanceState)    {

    // mediaPlayer is a static field shared across fragment instances. A player left by an earlier
    // view is therefore released, freeing its native resources, before a new one is made.
    if (mediaPlayer !=null){
        mediaPlayer.release();
        mediaPlayer=null;
    }

    // Keeping the start Intent in a field lets the same Intent stop the service later.
    it = new Intent(getContext(), MediaplayService.class);
    getContext().startService(it);
    mediaPlayer= new MediaPlayer();


    // The private "MyData" file holds the language, the cached API responses, download ids,
    // expiry, trial counter, token and the one-shot saved day.
    sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);

    // Language "0", which is also the default when the key is unset, selects the first string set;
    // any other value selects the English strings.
    if (sharedPreferences.getString("language", "0").equals("0")) {
        language = "月 月刊";
        language1 = "請檢查您的網路連線！";
        language2 = "下一課";
        language3 = "上一課";
        language4 = "這是最後一課！";
        language5 = "這是第一課！";
        language6 = "位於清單裡，您可以下載當月收聽內容來跳過等待時間！";
        language7 = "播放課文";
        language8 = "本課只提供講解";
    }else {
        language = "(month) Magazine";
        language1 = "Please check your internet connection!";
        language2 = "Next";
        language3 = "Previous";
        language4 = "End of the playlist!";
        language5 = "Beginning of the playlist";
        language6 = "You can skip the loading time by downloading the content located in the playlist!";
        language7 = "Click for content!";
        language8 ="This lesson only provides Analysis";
    }

    View view = inflater.inflate(R.layout.fragment_book_4u, container, false);

    textViewYM = view.findViewById(R.id.textViewBook4UYM);
    textViewDescription = view.findViewById(R.id.textViewBook4UDescription);
    textViewStart = view.findViewById(R.id.textViewBook4UStart);
    textViewEnd = view.findViewById(R.id.textViewBook4UEnd);
    textViewContent = view.findViewById(R.id.textViewBook4UContent);
    imageViewBook = view.findViewById(R.id.imageViewBook4U);
    imageButton = view.findViewById(R.id.imageButtonBook4U);
    imageViewPre = view.findViewById(R.id.imageViewBook4UPrevious);
    imageViewPre_2 = view.findViewById(R.id.imageViewBook4UPrevious_2);
    imageViewNext = view.findViewById(R.id.imageViewBook4UNext);
    imageViewNext_2 = view.findViewById(R.id.imageViewBook4UNext_2);
    imageAdBanner4u = view.findViewById(R.id.imageAdBanner4u);
    relativeLayoutInner = view.findViewById(R.id.relativeLayoutBook4UInner);
    relativeLayoutPlayer = view.findViewById(R.id.relativeLayoutBook4UPlayer);
    relativeLayoutPlayer_2 = view.findViewById(R.id.relativeLayoutBook4UPlayer_2);
    seekBarTitle = view.findViewById(R.id.seekBarTitle);
    seekBar = view.findViewById(R.id.seekBarBook4U);

    // The text button defaults to the "open content" label until a lesson's srt says otherwise.
    textViewContent.setText(language7);

    // Formats today as eight digits followed by the English three-letter weekday, so fixed
    // substrings give the year (0..4), month (4..6), day (6..8) and weekday (8..11). A value
    // ending in "0507Tue" gives month 5, day 7 and week "Tue". Locale.ENGLISH keeps the weekday at
    // three Latin letters.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddEEE", Locale.ENGLISH);
    String dateForDevice = sdf.format(new Date());
    year = Integer.parseInt(dateForDevice.substring(0,4));
    month = Integer.parseInt(dateForDevice.substring(4,6));
    day = Integer.parseInt(dateForDevice.substring(6,8));
    week = dateForDevice.substring(8,11);
    // apiDay starts empty here. contentOnline, contentOffline and downloadedContent append to it
    // without clearing it first.
    apiDay="";
    pausePlay=0;


    widthX = getResources().getDisplayMetrics().widthPixels;
    heightY = getResources().getDisplayMetrics().heightPixels;
    // The header shows the year, a space, the month number and the language suffix, such as the
    // year followed by "5" and the suffix.
    textViewYM.setText(year+" "+month+language);

    pickADayString = sharedPreferences.getString("pickADay","");
    fourUIds = sharedPreferences.getString("fourUIds","");
    fourUCoverAPI = sharedPreferences.getString("fourUCoverAPI","");
    fourUContentAPI = sharedPreferences.getString("fourUContentAPI","");
    expirationDate = sharedPreferences.getString("expirationDate","");

    // The expiry string is year, then a two-digit zero-based month, then the day (see the block
    // below). Substring 4..6 therefore goes straight into the zero-based month field of
    // GregorianCalendar.
    if (!expirationDate.isEmpty()) {//check expired
        gregorianYear = Integer.parseInt(expirationDate.substring(0, 4));
        gregorianMonth = Integer.parseInt(expirationDate.substring(4, 6));
        gregorianDayint = Integer.parseInt(expirationDate.substring(6, 8));
        // A stored month part of "04" with day "31" becomes day 31 of month index 4 (May), at
        // midnight. after() is true once the current time has passed that instant.
        gregorianCalendarED = new GregorianCalendar(gregorianYear, gregorianMonth,gregorianDayint);
        gregorianCalendar = new GregorianCalendar();
        isExpired = gregorianCalendar.after(gregorianCalendarED);
        // When expired, the cached responses, download ids and saved day are emptied in these
        // fields and the downloads folder is deleted recursively. The next block then writes a
        // fresh expiry, and with no ids or cached response the content is fetched online. Only
        // expirationDate is written back to preferences; the other keys keep their stored text.
        if (isExpired){
            expirationDate="";
            pickADayString ="";
            fourUIds="";
            fourUCoverAPI="";
            fourUContentAPI="";
            File delete = new File(Environment.getExternalStorageDirectory(),"/Android/data/com.bellevik.pete.amc/files/Download");
            deletePopo(delete);
        }
    }

    //長度= 0  create
   if ( (expirationDate == null) || (expirationDate.equals(""))){

        // The expiry is built from the current month. gregorianMonth is month minus one, the
        // zero-based index GregorianCalendar expects, and it is written into the string zero-based
        // and padded. For month 5, the index is 4, the text is "04", and the day is
        // getActualMaximum of that calendar month, 31, so the string is the year plus "0431".
        // Month 1 gives "00".
        gregorianYear=year;
        gregorianMonth=month-1;
        gregorianDay = new GregorianCalendar(gregorianYear,gregorianMonth,1);
        gregorianMonthString = (""+gregorianMonth).length()<2?("0"+gregorianMonth):gregorianMonth+"";
        expirationDate=year+gregorianMonthString+gregorianDay.getActualMaximum(Calendar.DATE);
        //put expired date in SharedPreferences!!
        editor = sharedPreferences.edit();
        // apply() writes to disk in the background, but the in-memory value is visible to later
        // reads at once.
        editor.putString("expirationDate",expirationDate+"");
        editor.apply();

    }


    // The download ids were stored as a list's text, such as "[12, 34]". Stripping the brackets
    // and splitting on ", " yields the id strings, and an empty piece, as "[]" produces, is
    // skipped. With no stored ids this whole block is skipped and downloaded stays as it was.
    if (!fourUIds.isEmpty()){

        String fourUIdsSub = fourUIds.replace("[","").replace("]","");
        ArrayList<String> fourUIdsArrayList = new ArrayList<>(Arrays.asList(fourUIdsSub.split(", ")));

        //count downloads that are not finished
        int countDownloading=0;
        for (int i=0; i < fourUIdsArrayList.size();i++) {
            if (fourUIdsArrayList.get(i)!=null && fourUIdsArrayList.get(i).length() > 0 ){
                // Each id is looked up in the system DownloadManager. An id it no longer knows
                // gives an empty cursor and is not counted, so it does not hold the downloaded
                // flag back.
                long fourUIdsLong = Long.parseLong(fourUIdsArrayList.get(i));
                DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(fourUIdsLong);
                Cursor c = downloadManager.query(query);

               if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = c.getInt(columnIndex);
                    // Pending, running, paused and failed all count as unfinished. A set of ids is
                    // therefore marked downloaded only when every entry the DownloadManager still
                    // knows has succeeded.
                    if (status == DownloadManager.STATUS_PENDING
                            || status == DownloadManager.STATUS_RUNNING
                            || status == DownloadManager.STATUS_PAUSED
                            || status == DownloadManager.STATUS_FAILED) {
                        countDownloading = countDownloading+1;
                    }
                }
                c.close();
            }
        }

       //countDownloading ==0 means every download has finished successfully
        if (countDownloading==0){
            downloaded=true;
        }
    }

    // A refresh icon stands in until a cover image is set.
    imageViewBook.setImageDrawable(getResources().getDrawable(R.mipmap.ic_refresh_black_24dp));

    //read from downloaded
    String fileCover=Environment.getExternalStorageDirectory()
            + "/Android/data/com.bellevik.pete.amc/files/Download"
            + "/appapi.english4u.net/Content/MediaRes/eng4u/"+year+"/"+month+"/cover.jpg";
    // A cover already saved by a download, stored under the downloads folder by year and month, is
    // shown from disk; otherwise loadCover fetches it. The size uses integer steps: (int)widthX /
    // 10 * 5 turns 1080 px into 540, and (int)heightY / 20 * 9 turns 1920 px into 864.
    if (new File(fileCover).exists()){
        imageViewBook.setImageURI(Uri.parse(Environment.getExternalStorageDirectory()
                + "/Android/data/com.bellevik.pete.amc/files/Download"
                + "/appapi.english4u.net/Content/MediaRes/eng4u/"+year+"/"+month+"/cover.jpg"));
        imageViewBook.getLayoutParams().width= (int)widthX / 10 * 5;
        imageViewBook.getLayoutParams().height =  (int)heightY / 20 * 9;
    }else{
        loadCover();
    }

    // handler and arrayListDays are created once per fragment instance. On a later onCreateView
    // they are kept along with arrayListDaysInit, so the day list is not refilled. Both sides of &
    // are evaluated, which changes nothing for two null checks.
    if (handler ==null & arrayListDays ==null) {
        handler = new Handler();
        arrayListDays = new ArrayList<>();
    }

    // Route choice: finished downloads read the cached response and local files; otherwise a
    // cached response is parsed without any network call, and the server is asked only when
    // nothing is cached. contentOnline stores its response, so the next view creation takes the
    // offline route.
    if (downloaded){
        downloadedContent();
    }else {
        if ( (fourUContentAPI ==null) || (fourUContentAPI.equals(""))){
            contentOnline();
        }else{
            contentOffline();
        }
    }


    //---------------------gesture start---------------------

    view.setOnTouchListener(new BookGestureListener(getContext()) {
        // Swipes on the whole view get empty handlers, so they have no effect.
        @Override
        public void onSwipeRight() {
        }
        @Override
        public void onSwipeLeft() {
        }

    });

    // Tapping the inner layout opens the lesson text screen. Swipes here do nothing.
    relativeLayoutInner.setOnTouchListener(new BookGestureListener(getContext()) {
        @Override
        public void onSwipeRight() {

        }
        @Override
        public void onSwipeLeft() {

        }
        @Override
        public void onClick() {
            // A lesson whose srt is empty or blank has no text to open, so only the language8
            // notice appears.
            if(srt==null || srt.trim().length() == 0){
                Toast.makeText(getContext(), language8,Toast.LENGTH_SHORT).show();
            }else {
                // The dialog covers the moment before either a dialog or the content screen
                // appears.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("wait...");
                progressDialog.show();
                // Both branches reset the play button, pause playback, count the trial the same
                // way and pass the same Bundle. They differ in what happens to the player, the
                // poller and the service before the screen changes.
                if (downloaded){
                    pausePlay=0;
                    imageButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_play));
                    if (mediaPlayer !=null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    // The trial dialog or the content screen follows at once.
                    if (progressDialog !=null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }


                    // For a user whose "identification" and "phoneVerification" are both "0", each
                    // tap adds one to the stored "freeTrial" counter. Once the counter passes 10,
                    // the trial dialog replaces the content screen: a stored "10" becomes "11", 11
                    // > 10, and the method returns. The re-read sees the new value because apply()
                    // updates memory at once.
                    if (sharedPreferences.getString("identification","0").equals("0") & (sharedPreferences.getString("phoneVerification","0").equals("0"))) {
                        freeTrial = sharedPreferences.getString("freeTrial", "0");
                        int int_freeTrial = Integer.parseInt(freeTrial);
                        int_freeTrial++;
                        editor = sharedPreferences.edit();
                        editor.putString("freeTrial",""+int_freeTrial);
                        editor.apply();

                        if (Integer.parseInt(sharedPreferences.getString("freeTrial","0"))>10){
                            new MainTrialDialog().show(getActivity().getFragmentManager(),"default");
                            return;
                        }
                    } else if (sharedPreferences.getString("identification","0").equals("1") & (sharedPreferences.getString("phoneVerification","0").equals("0"))) {
                        // With "identification" "1" but no phone verification, the same counter
                        // runs, and past 10 the account verification dialog is shown with a
                        // "trial" argument of "1". Any other combination, such as a verified
                        // phone, skips counting.
                        freeTrial = sharedPreferences.getString("freeTrial", "0");
                        int int_freeTrial = Integer.parseInt(freeTrial);
                        int_freeTrial++;
                        editor = sharedPreferences.edit();
                        editor.putString("freeTrial",""+int_freeTrial);
                        editor.apply();

                        if (Integer.parseInt(sharedPreferences.getString("freeTrial","0"))>10){
                            AccCreateVerificationDialog accCreateVerificationDialog = new AccCreateVerificationDialog();
                            accCreateVerificationDialog.show(getActivity().getFragmentManager(),"default");
                            Bundle bundle = new Bundle();
                            bundle.putString("trial","1");
                            accCreateVerificationDialog.setArguments(bundle);
                            return;
                        }
                    }


                    // The content screen receives year and month as text, the shown lesson day
                    // from pickADay (the text "null" if no day was picked) and a fixed book key.
                    Bundle bundle = new Bundle();
                    bundle.putString("year", "" + year);
                    bundle.putString("month", "" + month);
                    bundle.putString("day", "" + pickADay);
                    bundle.putString("book", "eng4u");
                    // On the downloaded path the shared player is released and cleared, and its
                    // progress polling stopped before leaving, along with the service. On the other
                    // path below the player is only paused.
                    if (mediaPlayer !=null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    handler.removeCallbacks(runnable);
                    getContext().stopService(it);

                    // StaticClass.hasSubscriptionsVersion selects which content activity starts;
                    // both receive the same Bundle.
                    if (!StaticClass.hasSubscriptionsVersion) {
                        Intent intent = new Intent(getContext(), BookContentActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(FacebookSdk.getApplicationContext(), BookContentScriptionsTmpActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }else{
                    pausePlay=0;
                    imageButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_play));
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    if (progressDialog !=null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                    // Same trial counting as the downloaded branch: both flags "0" counts toward
                    // the trial dialog, and identification "1" without phone verification counts
                    // toward the verification dialog.
                    if (sharedPreferences.getString("identification","0").equals("0") & (sharedPreferences.getString("phoneVerification","0").equals("0"))) {
                        freeTrial = sharedPreferences.getString("freeTrial", "0");
                        int int_freeTrial = Integer.parseInt(freeTrial);
                        int_freeTrial++;
                        editor = sharedPreferences.edit();
                        editor.putString("freeTrial",""+int_freeTrial);
                        editor.apply();

                        if (Integer.parseInt(sharedPreferences.getString("freeTrial","0"))>10){
                            new MainTrialDialog().show(getActivity().getFragmentManager(),"default");
                            return;
                        }
                    } else if (sharedPreferences.getString("identification","0").equals("1") & (sharedPreferences.getString("phoneVerification","0").equals("0"))) {
                        freeTrial = sharedPreferences.getString("freeTrial", "0");
                        int int_freeTrial = Integer.parseInt(freeTrial);
                        int_freeTrial++;
                        editor = sharedPreferences.edit();
                        editor.putString("freeTrial",""+int_freeTrial);
                        editor.apply();

                        if (Integer.parseInt(sharedPreferences.getString("freeTrial","0"))>10){
                            AccCreateVerificationDialog accCreateVerificationDialog = new AccCreateVerificationDialog();
                            accCreateVerificationDialog.show(getActivity().getFragmentManager(),"default");
                            Bundle bundle = new Bundle();
                            bundle.putString("trial","1");
                            accCreateVerificationDialog.setArguments(bundle);
                            return;
                        }
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("year", "" + year);
                    bundle.putString("month", "" + month);

                    bundle.putString("day", "" + pickADay);
                    bundle.putString("book", "eng4u");

                    if (!StaticClass.hasSubscriptionsVersion) {
                        Intent intent = new Intent(getContext(), BookContentActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(FacebookSdk.getApplicationContext(), BookContentScriptionsTmpActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        }
    });

    //---------------------gesture end---------------------


    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
           // Only user drags seek. The poller's own setProgress calls arrive with fromUser false,
           // so they do not feed back into seekTo. Progress is in milliseconds because the bar's
           // maximum is the duration.
           if (mediaPlayer !=null &&fromUser)
                mediaPlayer.seekTo(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    });

    imageButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The button does nothing while no player exists, such as after onDestroy cleared it.
            if (mediaPlayer ==null){
                return;
            }

            // Playback is allowed when MemberService.hasLogin returns "Y" or checkfreeTrial
            // returns 5 or less. Otherwise the player is paused, the button shows play, and the
            // trial dialog and a notice appear.
            MemberService memberService = new MemberService(sharedPreferences);
            if (memberService.hasLogin().equals("Y") || memberService.checkfreeTrial() <=5 ) {
                // pausePlay toggles between 1 (start, icon shows pause) and 0 (pause, icon shows
                // play). The seek bar maximum is set again on start so that it matches the source
                // now loaded.
                if (pausePlay == 0) {
                    pausePlay = 1;
                    imageButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_pause));
                    mediaPlayer.start();
                    seekBar.setMax(mediaPlayer.getDuration());
                } else {
                    pausePlay = 0;
                    imageButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_play));
                    mediaPlayer.pause();
                }
            }else {
                pausePlay=0;
                imageButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_play));
                mediaPlayer.pause();
                new MainTrialDialog().show(getActivity().getFragmentManager(),"default");
                Toast.makeText(getContext(), "OOPS! 試用額度已滿\n" + "歡迎您登入或免費註冊完成驗證後, 即可直接享用更多進階實用功能喔！",Toast.LENGTH_SHORT).show();
            }
        }
    });

    // Used by both next buttons. The player is stopped if it is playing, then reset to its idle
    // state, which prepareMediaPlayer needs before it can set a new data source. The old poller is
    // removed so it stops updating the labels. The downloaded route then reads the cached
    // response; otherwise the month is requested again.
    View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (mediaPlayer ==null){
                return;
            }

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                handler.removeCallbacks(runnable);
            }else{
                mediaPlayer.reset();
                handler.removeCallbacks(runnable);
            }

            if (downloaded){
                downloadedNext();
            }else{
                requestQueueNext();
            }
       }
    };
    imageViewNext.setOnClickListener(nextListener);
    imageViewNext_2.setOnClickListener(nextListener);

    // Mirror of the next listener that moves to the previous lesson day, with the same stop, reset
    // and poller removal first.
    View.OnClickListener previousListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (mediaPlayer ==null){
                return;
            }

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                handler.removeCallbacks(runnable);
            }else{
                mediaPlayer.reset();
                handler.removeCallbacks(runnable);
            }

            if (downloaded){
                downloadedPre();
            }else{
                requestQueuePre();
            }
        }
    };
    imageViewPre.setOnClickListener(previousListener);
    imageViewPre_2.setOnClickListener(previousListener);

    //set Ad
    new AdBannerService().setImage(imageAdBanner4u,Book4UFragment.this,"4U");

    return view;

}

/**
 * Fetches the current month's lesson data with the stored token, caches the raw response under
 * "fourUContentAPI", and shows the lesson for the chosen day. The progress dialog stays up until
 * the lesson turns out to have no audio, the player reports prepared, or an error occurs.
 */
private void contentOnline(){

    // A missing token is sent as an empty value.
    String tokenString = sharedPreferences.getString("token","");


    // Setup the progress dialog
    progressDialog = new ProgressDialog(getContext());
    // Show the progress dialog
    progressDialog.setMessage(language6);
    progressDialog.show();

    // A fresh request queue per call. The listeners below run on the main thread, so they update
    // views directly.
    requestQueueDescription = Volley.newRequestQueue(getContext());
    jsonObjectRequestDescription = new JsonObjectRequest("https://appapi.english4u.net/MagazineData2.ashx?magname=eng4u&year=" + year + "&month=" + month +"&token="+ tokenString,

            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    // The response is cached before it is parsed, so contentOffline later reads
                    // exactly this text, even if parsing fails now.
                    editor=sharedPreferences.edit();
                    editor.putString("fourUContentAPI", response+"");
                    editor.apply();

                    try {
                        // Expected shape: "unitArray" holds units, each with "unit", "engTitle",
                        // "chiTitle" and a "content" array whose entries carry "date",
                        // "audioAnalysis" and "srt".
                        JSONArray jsonArray = response.getJSONArray("unitArray");


                        // Days are collected only on the first load of this fragment. Each content
                        // entry's "date" is parsed as an int, and the list is sorted so that next
                        // and previous can step by index.
                        if (arrayListDaysInit == false) {
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObjectDetail = jsonArray.getJSONObject(i);
                                JSONArray content = jsonObjectDetail.getJSONArray("content");

                                //get all date to arrayListDays
                                for (int j = 0; j < content.length(); j++) {
                                    JSONObject datejsonObject = content.getJSONObject(j);
                                    String AdateAPI = datejsonObject.get("date").toString();
                                    arrayListDays.add(Integer.parseInt(AdateAPI));
                                }

                            }
                            Collections.sort(arrayListDays);
                        }
                        arrayListDaysInit = true;

                        // On the 1st, when the 1st has no lesson, the first date in the sorted
                        // list is taken.
                        if (!arrayListDays.contains(day)&day==1){
                            pickADay=arrayListDays.get(0);
                        }else if(!arrayListDays.contains(day)){
                            for (int i = 0; i < arrayListDays.size(); i++) {
                                if(arrayListDays.get(i)>day){
                                    if (i==0){
                                        pickADay=arrayListDays.get(i);
                                        break;
                                    }else{
                                        pickADay=arrayListDays.get(i-1);
                                        break;
                                    }
                                }else{
                                    if (i==arrayListDays.size()-1){
                                        pickADay=arrayListDays.get(i);
                                    }
                                }
                            }
                        }else{
                            // Today has a lesson, so today is shown.
                            pickADay=day;
                        }


                        //!!get set date in a month

                        for (int i = 0; i < jsonArray.length(); i++) {

                            // Every key of every content entry is checked. An entry matches when
                            // any of its values, as text, equals the chosen day, such as a "date"
                            // of 7 for pickADay 7. When several entries match, the last one in
                            // document order supplies the lesson fields.
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            JSONArray content = jsonObject.getJSONArray("content");

                            for (int j = 0; j < content.length(); j++) {//content ArrayList
                                JSONObject jsonObjectInner = content.getJSONObject(j);
                                Iterator<?> keys = jsonObjectInner.keys();

                                while (keys.hasNext()) {//content Object
                                    String k = (String) keys.next();
                                    // A saved day from preferences replaces the computed pick. It
                                    // is applied inside the loop, before each comparison, so it
                                    // wins for every entry.
                                    if (!pickADayString.isEmpty()){
                                        pickADay = Integer.parseInt(pickADayString);
                                    }
                                    if (jsonObjectInner.get(k).toString().equals(pickADay + "")) {

                                        valueAudioAnalysis = jsonObjectInner.get("audioAnalysis").toString();
                                        unit = jsonObject.get("unit").toString();
                                        engTitle = jsonObject.get("engTitle").toString();
                                        chiTitle = jsonObject.get("chiTitle").toString();
                                        srt = jsonObjectInner.get("srt").toString();
                                        if(srt==null || srt.trim().length() == 0){
                                            textViewContent.setText(language8);
                                        }else {
                                            textViewContent.setText(language7);
                                        }

                                        // Reads the same unit's content again and appends a bold
                                        // coloured day tag to apiDay for each entry dated
                                        // pickADay, building on the value apiDay already holds.
                                        JSONArray jsonArrayDate = response.getJSONArray("unitArray");
                                        JSONArray content2 = jsonArrayDate.getJSONObject(i).getJSONArray("content");
                                        for (int l = 0; l < content2.length(); l++) {//content ArrayList
                                            JSONObject jsonObjectInner2 = content2.getJSONObject(l);
                                            String AdateAPI2 = jsonObjectInner2.get("date").toString();
                                            if (AdateAPI2.equals(pickADay+"")) {
                                                apiDay =  apiDay+  "<font color=\"#3F51B5\"><b>" + jsonObjectInner2.get("date").toString() + "</b></font> ";
                                            }
                                        }
                                    }
                                }
                            }

                        }


                        //description

                        if (!pickADayString.isEmpty()){
                            // With a saved day, the weekday is computed for that day. Day and
                            // month are padded to two digits, so 7 and 5 become "07" and "05"; the
                            // text day/month/year is parsed, and its weekday is formatted as three
                            // English letters. Without a saved day, today's weekday from
                            // onCreateView is used.
                            String dayForSDF = (""+pickADay).length() <2 ? ("0"+pickADay):(pickADay+"");
                            String monthForSDF = (""+month).length() <2 ? ("0"+month):(month+"");

                            String dateForSDF = dayForSDF+"/"+monthForSDF+"/"+year;
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH);
                            Date date = sdf.parse(dateForSDF);
                            SimpleDateFormat todayEEESDF = new SimpleDateFormat("EEE",Locale.ENGLISH);
                            String todayEEE = todayEEESDF.format(date);

                            description = "Unit " + unit + " - date " + apiDay + " ("+ todayEEE +")" + "\n" + engTitle + "\n" + chiTitle;
                        }else {
                            description = "Unit " + unit + " - date " +apiDay + " (" + week + ")" + "\n" +  engTitle +  "\n" + chiTitle;
                        }
                        // Newlines become <br/> because Html.fromHtml treats them as plain
                        // whitespace. The HTML also renders apiDay's bold coloured day. Unit "3"
                        // and day 7 give "Unit 3 - date 7 (Tue)" with the two titles on the lines
                        // below.
                        textViewDescription.setText(Html.fromHtml(description.replace("\n","<br/>")));

                        // An empty audio URL means the lesson has no audio. The play button,
                        // player row and seek title are hidden, the alternate row is shown, and
                        // the dialog is dismissed here because no onPrepared will do it. Otherwise
                        // prepareMediaPlayer loads the audio, and the dialog closes once the
                        // player is prepared.
                        if (valueAudioAnalysis.isEmpty()) {
                            imageButton.setVisibility(View.GONE);
                            relativeLayoutPlayer.setVisibility(View.GONE);
                            relativeLayoutPlayer_2.setVisibility(View.VISIBLE);
                            seekBarTitle.setVisibility(View.GONE);
                            if (progressDialog !=null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                        } else  {

                            imageButton.setVisibility(View.VISIBLE);
                            relativeLayoutPlayer.setVisibility(View.VISIBLE);
                            relativeLayoutPlayer_2.setVisibility(View.GONE);
                            seekBarTitle.setVisibility(View.VISIBLE);

                            // Arriving with a saved day starts playback by itself: pausePlay 1
                            // makes onPrepared call start().
                            if (!pickADayString.isEmpty()){
                                pausePlay = 1;
                                imageButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_pause));
                            }
                            prepareMediaPlayer();
                        }

                        // The saved day is cleared from preferences once used, so it overrides the
                        // pick for this load only. pickADayString in memory keeps its value.
                        editor=sharedPreferences.edit();
                        editor.putString("pickADay", "");
                        editor.apply();


                    } catch (Exception e) {
                        //error

                        Log.d("popoException",""+e);
                        // Any JSON, number or date parse error ends the load with a log line and
                        // the dialog dismissed, and the views keep what they showed before.
                        if (progressDialog !=null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    //error
                    Log.d("popoVolleyError",""+error);
                    // Network or server errors close the dialog and show the connection notice.
                    if (progressDialog !=null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getContext(), language1,Toast.LENGTH_SHORT).show();
                }
            });
    // Nothing is sent until the request is added to its queue.
    requestQueueDescription.add(jsonObjectRequestDescription);


}

/**
 * Parses the lesson response cached by contentOnline, with no network call, and shows the chosen
 * day as contentOnline does. This route runs when that cache exists but the downloads are not
 * complete.
 */
private void contentOffline(){


        progressDialog = new ProgressDialog(getContext());
        // Show the progress dialog
        progressDialog.setMessage(language6);
        progressDialog.show();

        try {

        // An empty or malformed cache throws JSONException here, which the catch below handles.
        JSONObject json = new JSONObject(fourUContentAPI);
        JSONArray jsonArray = json.getJSONArray("unitArray");

        // Same one-time day collection and sort as contentOnline.
        if (arrayListDaysInit == false) {
        for (int i = 0; i < jsonArray.length(); i++) {

        JSONObject jsonObjectDetail = jsonArray.getJSONObject(i);
        JSONArray content = jsonObjectDetail.getJSONArray("content");

        //get all date
        for (int j = 0; j < content.length(); j++) {
        JSONObject datejsonObject = content.getJSONObject(j);
        String AdateAPI = datejsonObject.get("date").toString();
        arrayListDays.add(Integer.parseInt(AdateAPI));
        }

        }
        Collections.sort(arrayListDays);
        }
        arrayListDaysInit = true;

        // Same day choice as contentOnline: today if it has a lesson, otherwise the latest earlier
        // lesson day, or the first lesson day when none is earlier or today is the 1st.
        if (!arrayListDays.contains(day)&day==1){
        pickADay=arrayListDays.get(0);
        }else if(!arrayListDays.contains(day)){
        for (int i = 0; i < arrayListDays.size(); i++) {
        if(arrayListDays.get(i)>day){
        if (i==0){
        pickADay=arrayListDays.get(i);
        break;
        }else{
        pickADay=arrayListDays.get(i-1);
        break;
        }
        }else{
        if (i==arrayListDays.size()-1){
        pickADay=arrayListDays.get(i);
        }
        }
        }
        }else{
        pickADay=day;
        }

        // Matching works as in contentOnline: any value equal to the day text selects the entry,
        // and the last match sets the fields.
        for (int i = 0; i < jsonArray.length(); i++) {

        JSONObject jsonObject = jsonArray.getJSONObject(i);
        JSONArray content = jsonObject.getJSONArray("content");


        for (int j = 0; j < content.length(); j++) {//content ArrayList
        JSONObject jsonObjectInner = content.getJSONObject(j);
        Iterator<?> keys = jsonObjectInner.keys();

        while (keys.hasNext()) {//content Object
        String k = (String) keys.next();
        // The saved day from preferences replaces the computed pick before every comparison.
        if (!pickADayString.isEmpty()){
        pickADay = Integer.parseInt(pickADayString);
        }
        if (jsonObjectInner.get(k).toString().equals(pickADay + "")) {

        valueAudioAnalysis = jsonObjectInner.get("audioAnalysis").toString();
        unit = jsonObject.get("unit").toString();
        engTitle = jsonObject.get("engTitle").toString();
        chiTitle = jsonObject.get("chiTitle").toString();
        srt = jsonObjectInner.get("srt").toString();
        if(srt==null || srt.trim().length() == 0){
        textViewContent.setText(language8);
        }else {
        textViewContent.setText(language7);
        }


        // Adds the coloured day tag for each entry of this unit dated pickADay.
        JSONArray jsonArrayDate = json.getJSONArray("unitArray");
        JSONArray content2 = jsonArrayDate.getJSONObject(i).getJSONArray("content");
        for (int l = 0; l < content2.length(); l++) {//content ArrayList
        JSONObject jsonObjectInner2 = content2.getJSONObject(l);
        String AdateAPI2 = jsonObjectInner2.get("date").toString();
        if (AdateAPI2.equals(pickADay+"")) {
        apiDay =  apiDay+  "<font color=\"#3F51B5\"><b>" + jsonObjectInner2.get("date").toString() + "</b></font> ";

        }
        }
        }
        }
        }

        }

        //description
        if (!pickADayString.isEmpty()){
        // The weekday of the saved day comes from the day/month/year text, padded to two digits
        // each.
        String dayForSDF = (""+pickADay).length() <2 ? ("0"+pickADay):(pickADay+"");
        String monthForSDF = (""+month).length() <2 ? ("0"+month):(month+"");

        String dateForSDF = dayForSDF+"/"+monthForSDF+"/"+year;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH);
        Date date = sdf.parse(dateForSDF);
        SimpleDateFormat todayEEESDF = new SimpleDateFormat("EEE",Locale.ENGLISH);
        String todayEEE = todayEEESDF.format(date);

        description = "Unit " + unit + " - date " + apiDay + " ("+ todayEEE +")" + "\n" + engTitle + "\n" + chiTitle;
        }else {
        description = "Unit " + unit + " - date " +apiDay + " (" + week + ")" + "\n" + engTitle + "\n" + chiTitle;
        }
        textViewDescription.setText(Html.fromHtml(description.replace("\n","<br/>")));

        // No audio: the player is hidden and the dialog closed here, since no prepared callback
        // will follow.
        if (valueAudioAnalysis.isEmpty()) {
        imageButton.setVisibility(View.GONE);
        relativeLayoutPlayer.setVisibility(View.GONE);
        relativeLayoutPlayer_2.setVisibility(View.VISIBLE);
        seekBarTitle.setVisibility(View.GONE);
        if (progressDialog !=null && progressDialog.isShowing()){
        progressDialog.dismiss();
        }
        } else {

        imageButton.setVisibility(View.VISIBLE);
        relativeLayoutPlayer.setVisibility(View.VISIBLE);
        relativeLayoutPlayer_2.setVisibility(View.GONE);
        seekBarTitle.setVisibility(View.VISIBLE);

        // A saved day makes playback start once prepared.
        if (!pickADayString.isEmpty()){
        pausePlay = 1;
        imageButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_pause));
        }
        prepareMediaPlayer();
        }

        // Consumes the saved day so that it applies to this load only.
        editor=sharedPreferences.edit();
        editor.putString("pickADay", "");
        editor.apply();


        } catch (Exception e) {

        // Any failure closes the dialog and passes the context to NetworkService.checkNetwork,
        // whatever the cause.
        Log.d("popoException",""+e);
        if (progressDialog !=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        //no internet
        NetworkService networkService = new NetworkService();
        networkService.checkNetwork(getContext());

        }

}

    /**
     * Forwards the Uri only when a listener is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * When the fragment leaves its activity, the shared player is released and the poller callback
     * removed.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        if (mediaPlayer !=null) {
            mediaPlayer.release();
            handler.removeCallbacks(runnable);
        }

    }

    /**
     * Fetches the year's cover list with the stored token, finds the entry whose "month" equals
     * the current month, and downloads that cover image on a background thread into imageViewBook.
     * It runs when no downloaded cover file exists, from downloadedCover when the file is missing,
     * and from refresh.
     */
    void loadCover(){

        String tokenString = sharedPreferences.getString("token","");


        requestQueueCover = Volley.newRequestQueue(getContext());
        jsonObjectRequestCover = new JsonObjectRequest("https://appapi.english4u.net/CoverData2.ashx?magname=eng4u&year=" + year+"&token="+ tokenString,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Each "magArray" entry is scanned key by key. Only the "month" key
                            // holding the current month's number, such as "5", starts a download.
                            JSONArray jsonArray = response.getJSONArray("magArray");
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Iterator<?> keys = jsonObject.keys();
                                while (keys.hasNext()) {
                                    String k = (String) keys.next();
                                    if (k.equals("month") && jsonObject.get(k).toString().equals(month + "")) {


                                        String coverString = jsonObject.get("cover").toString();
                                        // http links are switched to https before downloading.
                                        String httpsCover = coverString.replace("http://","https://");
                                        // The AsyncTask runs getBitmapFromURL off the main thread
                                        // and sets the result in onPostExecute on the main thread.
                                        // A failed download yields null, which clears the image.
                                        new AsyncTask<String,Void,Bitmap>() {
                                            @Override
                                            protected Bitmap doInBackground(String... params) {
                                                return getBitmapFromURL(params[0]);
                                            }

                                            @Override
                                            protected void onPostExecute(Bitmap bitmap) {
                                                imageViewBook.setImageBitmap(bitmap);
                                                super.onPostExecute(bitmap);
                                            }
                                        }.execute(httpsCover);

                                        // Same half-width, nine-twentieths-height sizing as the
                                        // downloaded cover.
                                        imageViewBook.getLayoutParams().width= (int)widthX / 10 * 5;
                                        imageViewBook.getLayoutParams().height = (int)heightY / 20 * 9;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            //some error

                            Log.d("popoException",""+e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("popoVolleyError",""+error);
                // The Toast is wrapped because getActivity() returns null once the fragment has
                // detached before the response arrives; any exception is dropped.
                try {
                    Toast.makeText(getActivity(), language1,Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                }
            }
        });
        requestQueueCover.add(jsonObjectRequestCover);

    }


    /**
     * Loads valueAudioAnalysis into the shared player, which must be idle (new or reset) for
     * setDataSource. Callers ensure this by creating the player in onCreateView or calling reset
     * in the next, previous and refresh paths. Preparation is asynchronous: onPrepared closes the
     * dialog, starts playback if pausePlay is 1, turns on looping, sets the seek bar maximum and
     * starts the 100 ms progress poller.
     */
    void prepareMediaPlayer(){
        try {
            String playUrl;
            playUrl = valueAudioAnalysis;
            if (!downloaded) {
                String intendPath = Environment.getExternalStorageDirectory()
                        + "/Android/data/com.bellevik.pete.amc/files/Download" + "/";
                File f = new File(intendPath + valueAudioAnalysis.replace("http://", ""));
                if (f.exists()) {
                    playUrl = intendPath + valueAudioAnalysis.replace("http://", "");
                }
            }
            // A remote source triggers NetworkService.checkNetwork and is switched from http to
            // https. A local path does not start with "http" and is used as it is.
            if(playUrl.startsWith("http")) {
                NetworkService networkService = new NetworkService();
                networkService.checkNetwork(getContext());
                playUrl = playUrl.replace("http://", "https://");
            }
            mediaPlayer.setDataSource(playUrl);
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                    public void onPrepared(MediaPlayer mp) {

                        if (progressDialog !=null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }

                        playerPrepared = true;

                        if(pausePlay==1) {
                            mediaPlayer.start();
                        }

                        // Looping makes the lesson restart at its end instead of stopping.
                        mediaPlayer.setLooping(true);
                        seekBar.setMax(mediaPlayer.getDuration());



                        // The poller runs on the main thread. It reads the position, formats both
                        // times as m:ss through twoNumSec, moves the seek bar and reposts itself
                        // every 100 ms. It stops reposting when the player is null or
                        // getCurrentPosition throws, and otherwise keeps going until
                        // removeCallbacks is called.
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                               playerPrepared = true;
                                if (mediaPlayer == null) {
                                    return;
                                }

                                try {
                                    currentPosition = mediaPlayer.getCurrentPosition();
                                }catch (Exception e){
                                    //deal with none-prepare
                                    return;
                                }
                                // Position 125300 ms is 125 s, so 2 minutes and 5 seconds, shown
                                // as 2:05.
                                min = currentPosition / 1000 / 60;
                                sec = currentPosition / 1000 % 60;
                                duration = mediaPlayer.getDuration();
                                minDur = (duration / 1000) / 60;
                                secDur = (duration / 1000) % 60;
                                textViewStart.setText(min + ":" + twoNumSec(sec));
                                textViewEnd.setText(minDur + ":" + twoNumSec(secDur));
                                seekBar.setProgress(currentPosition);
                                handler.postDelayed(this, 100);
                            }
                        };
                        try {
                            // The catch covers getActivity() returning null when the fragment
                            // detached before preparation finished; in that case the poller never
                            // starts.
                            getActivity().runOnUiThread(runnable);
                        }catch (Exception e){
                            Log.d(" 4u 1337", "run: xxxxx "+e.getMessage()
                            );
                        }

                    }
                });

        } catch (IOException e) {
            // setDataSource throws IOException for a source it cannot open. The dialog closes and
            // the connection notice shows. Other exceptions are not caught here and reach the
            // caller.
            Log.d("popoIOException",""+e);
            if (progressDialog !=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            Toast.makeText(getContext(), language1,Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Moves to the next lesson day by requesting the month again and rebuilding the lesson fields
     * from the fresh response. arrayListDays from the first load decides which day comes next. The
     * next listener has already reset the player and removed the poller.
     */
    void requestQueueNext(){


        String tokenString = sharedPreferences.getString("token","");



        progressDialog = new ProgressDialog(getContext());
        // Show the progress dialog
        progressDialog.setMessage(language6);
        progressDialog.show();

        // The time labels go back to 0:00 while the next lesson loads.
        textViewStart.setText("0:00");
        textViewEnd.setText("0:00");

        requestQueueNext = Volley.newRequestQueue(getContext());
        jsonObjectRequestNext = new JsonObjectRequest("https://appapi.english4u.net/MagazineData2.ashx?magname=eng4u&year=" + year + "&month=" + month+"&token="+ tokenString,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // arrayListDays is created in onCreateView; this check guards a response
                        // that arrives without it.
                        if(arrayListDays == null){
                            return;
                        }

                        try {
                            // Finds the current day's index and steps one forward. At the last day
                            // the end-of-list notice shows and pickADay stays, so the same lesson
                            // reloads. If the current day is not in the list, pickADay is
                            // unchanged. Days [2, 3, 5] with current 3 move to 5, while current 5
                            // stays at 5.
                            for (int i = 0; i < arrayListDays.size(); i++) {
                                // Both sides are Integer, so == compares objects. Autoboxed values
                                // from -128 to 127 share cached instances, so equal day numbers in
                                // that range match.
                                if  (arrayListDays.get(i) == pickADay){
                                    if ((i+1)>arrayListDays.size()-1){
                                        Toast.makeText(getContext(), language4,Toast.LENGTH_SHORT).show();
                                    }else {
                                        pickADay=arrayListDays.get(i+1);
                                    }
                                    break;
                                }
                            }

                            JSONArray jsonArray = response.getJSONArray("unitArray");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                JSONArray content = jsonObject.getJSONArray("content");

                                for (int j = 0; j < content.length(); j++) {//content ArrayList
                                    JSONObject jsonObjectInner = content.getJSONObject(j);
                                    Iterator<?> keys = jsonObjectInner.keys();

                                    while (keys.hasNext()) {//content Object
                                        String k = (String) keys.next();
                                        if ((jsonObjectInner.get(k).toString().equals(pickADay+""))) {
                                            valueAudioAnalysis = jsonObjectInner.get("audioAnalysis").toString();
                                            unit = jsonObject.get("unit").toString();
                                            engTitle = jsonObject.get("engTitle").toString();
                                            chiTitle = jsonObject.get("chiTitle").toString();
                                            srt = jsonObjectInner.get("srt").toString();
                                            if(srt==null || srt.trim().length() == 0){
                                                textViewContent.setText(language8);
                                            }else {
                                                textViewContent.setText(language7);
                                            }

                                            // apiDay is cleared for each match here, so only the
                                            // new day's tag remains.
                                            apiDay="";
                                            JSONArray jsonArrayDate = response.getJSONArray("unitArray");
                                            JSONArray content2 = jsonArrayDate.getJSONObject(i).getJSONArray("content");
                                            for (int l = 0; l < content2.length(); l++) {//content ArrayList
                                                JSONObject jsonObjectInner2 = content2.getJSONObject(l);
                                                String AdateAPI = jsonObjectInner2.get("date").toString();
                                                if (AdateAPI.equals(pickADay + "")) {
                                                    apiDay =  apiDay+  "<font color=\"#3F51B5\"><b>" + jsonObjectInner2.get("date").toString() + "</b></font> ";
                                                }
                                            }

                                        }
                                    }
                                }
                            }

                            //description
                            String dayForSDF = (""+pickADay).length() <2 ? ("0"+pickADay):(pickADay+"");
                            // The weekday is always computed for pickADay here, since stepping
                            // leaves today's date behind.
                            String monthForSDF = (""+month).length() <2 ? ("0"+month):(month+"");

                            String dateForSDF = dayForSDF+"/"+monthForSDF+"/"+year;
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH);
                            Date date = sdf.parse(dateForSDF);
                            SimpleDateFormat todayEEESDF = new SimpleDateFormat("EEE",Locale.ENGLISH);
                            String todayEEE = todayEEESDF.format(date);

                            String description = "Unit " + unit + " - date " +apiDay + " ("+ todayEEE +")" + "\n" + engTitle + "\n" + chiTitle;
                            textViewDescription.setText(Html.fromHtml(description.replace("\n","<br/>")));

                            if (valueAudioAnalysis.isEmpty()) {
                                imageButton.setVisibility(View.GONE);
                                relativeLayoutPlayer.setVisibility(View.GONE);
                                relativeLayoutPlayer_2.setVisibility(View.VISIBLE);
                                seekBarTitle.setVisibility(View.GONE);
                                if (progressDialog !=null && progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                }
                            } else {
                                imageButton.setVisibility(View.VISIBLE);
                                relativeLayoutPlayer.setVisibility(View.VISIBLE);
                                relativeLayoutPlayer_2.setVisibility(View.GONE);
                                seekBarTitle.setVisibility(View.VISIBLE);

                                // prepareMediaPlayer sets the new source on the player that the
                                // listener reset.
                                prepareMediaPlayer();
                            }

                        } catch (Exception e) {

                            // Parse errors only close the dialog; the banner is still refreshed
                            // below.
                            Log.d("popoException",""+e);
                            if (progressDialog !=null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                        }

                        //add ad
                        new AdBannerService().setImage(imageAdBanner4u,Book4UFragment.this,"4U");


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("popoVolleyError",""+error);
                if (progressDialog !=null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                Toast.makeText(getContext(), language1,Toast.LENGTH_SHORT).show();
            }
        });
        requestQueueNext.add(jsonObjectRequestNext);

    }

    /**
     * Mirror of requestQueueNext that steps back one lesson day. At the first day the
     * beginning-of-list notice shows, and the same lesson reloads.
     */
    void requestQueuePre(){


        String tokenString = sharedPreferences.getString("token","");



        progressDialog = new ProgressDialog(getContext());
        // Show the progress dialog
        progressDialog.setMessage(language6);
        progressDialog.show();

        textViewStart.setText("0:00");
        textViewEnd.setText("0:00");



        requestQueuePre = Volley.newRequestQueue(getContext());
        jsonObjectRequestPre = new JsonObjectRequest("https://appapi.english4u.net/MagazineData2.ashx?magname=eng4u&year=" + year + "&month=" + month+"&token="+ tokenString,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                        // Days [2, 3, 5] with current 5 move to 3; current 2 stays at 2 with the
                        // notice. The == comparison on Integer objects works as in
                        // requestQueueNext.
                        for (int i = 0; i < arrayListDays.size(); i++) {
                            if  (arrayListDays.get(i) == pickADay){
                                if ((i-1)<0){
                                    Toast.makeText(getContext(), language5,Toast.LENGTH_SHORT).show();
                                }else {
                                    pickADay=arrayListDays.get(i-1);
                                }
                                break;
                            }
                        }


                        JSONArray jsonArray = response.getJSONArray("unitArray");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            JSONArray content = jsonObject.getJSONArray("content");

                            for (int j = 0; j < content.length(); j++) {//content ArrayList
                                JSONObject jsonObjectInner = content.getJSONObject(j);
                                Iterator<?> keys = jsonObjectInner.keys();

                                while (keys.hasNext()) {//content Object
                                    String k = (String) keys.next();
                                    if ((jsonObjectInner.get(k).toString().equals(pickADay+""))) {

                                        valueAudioAnalysis = jsonObjectInner.get("audioAnalysis").toString();
                                        unit = jsonObject.get("unit").toString();
                                        engTitle = jsonObject.get("engTitle").toString();
                                        chiTitle = jsonObject.get("chiTitle").toString();
                                        srt = jsonObjectInner.get("srt").toString();
                                        if(srt==null || srt.trim().length() == 0){
                                            textViewContent.setText(language8);
                                        }else {
                                            textViewContent.setText(language7);
                                        }

                                        // Cleared so that only the newly chosen day's tag is
                                        // shown.
                                        apiDay="";
                                        JSONArray jsonArrayDate = response.getJSONArray("unitArray");
                                        JSONArray content2 = jsonArrayDate.getJSONObject(i).getJSONArray("content");
                                        for (int l = 0; l < content2.length(); l++) {//content ArrayList
                                            JSONObject jsonObjectInner2 = content2.getJSONObject(l);
                                            String AdateAPI = jsonObjectInner2.get("date").toString();
                                            if (AdateAPI.equals(pickADay + "")) {
                                                apiDay =  apiDay+  "<font color=\"#3F51B5\"><b>" + jsonObjectInner2.get("date").toString() + "</b></font> ";
                                            }
                                        }

                                    }
                                }
                            }
                        }


                        //description
                        String dayForSDF = (""+pickADay).length() <2 ? ("0"+pickADay):(pickADay+"");
                        // Weekday of pickADay, from the padded day/month/year text.
                        String monthForSDF = (""+month).length() <2 ? ("0"+month):(month+"");

                        String dateForSDF = dayForSDF+"/"+monthForSDF+"/"+year;
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH);
                        Date date = sdf.parse(dateForSDF);
                        SimpleDateFormat todayEEESDF = new SimpleDateFormat("EEE",Locale.ENGLISH);
                        String todayEEE = todayEEESDF.format(date);

                        String description = "Unit " + unit + " - date " + apiDay + " ("+ todayEEE +")"  + "\n" + engTitle + "\n" + chiTitle;
                        textViewDescription.setText(Html.fromHtml(description.replace("\n","<br/>")));

                        if (valueAudioAnalysis.isEmpty()) {
                            imageButton.setVisibility(View.GONE);
                            relativeLayoutPlayer.setVisibility(View.GONE);
                            relativeLayoutPlayer_2.setVisibility(View.VISIBLE);
                            seekBarTitle.setVisibility(View.GONE);
                            if (progressDialog !=null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                        } else {
                            imageButton.setVisibility(View.VISIBLE);
                            relativeLayoutPlayer.setVisibility(View.VISIBLE);
                            relativeLayoutPlayer_2.setVisibility(View.GONE);
                            seekBarTitle.setVisibility(View.VISIBLE);

                            prepareMediaPlayer();
                        }

                        } catch (Exception e) {
                            Log.d("popoException",""+e);
                            if (progressDialog !=null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                        }
                        //add ad
                        new AdBannerService().setImage(imageAdBanner4u,Book4UFragment.this,"4U");


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("popoVolleyError",""+error);
                if (progressDialog !=null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                Toast.makeText(getContext(), language1,Toast.LENGTH_SHORT).show();
            }
        });
        requestQueuePre.add(jsonObjectRequestPre);

    }


    /**
     * Reloads the cover and the current lesson from the server. It checks connectivity first,
     * resets the player and poller, and then requests the month. pickADay is recomputed only when
     * no day has been chosen yet, so a refresh keeps the lesson now shown.
     */
    void refresh(){

        // Without a network only the notice is shown, and nothing is reset.
        if (haveNetworkConnection()==false){
            Toast.makeText(getContext(), language1, Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(language6);
        progressDialog.show();
        loadCover();

        String tokenString = sharedPreferences.getString("token","");


        // Reset returns the player to idle so that prepareMediaPlayer can set the source again,
        // and the old poller is removed.
        mediaPlayer.reset();
        handler.removeCallbacks(runnable);

            requestQueueRefresh = Volley.newRequestQueue(getContext());
            jsonObjectRequestRefresh = new JsonObjectRequest("https://appapi.english4u.net/MagazineData2.ashx?magname=eng4u&year=" + year + "&month=" + month+"&token="+ tokenString,

                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                JSONArray jsonArray = response.getJSONArray("unitArray");

                                // A day already chosen is kept; the day list is filled and a day
                                // picked only on a first load.
                                if(pickADay == null) {

                                    if (arrayListDaysInit == false) {
                                        for (int i = 0; i < jsonArray.length(); i++) {

                                            JSONObject jsonObjectDetail = jsonArray.getJSONObject(i);
                                            JSONArray content = jsonObjectDetail.getJSONArray("content");

                                            //get all date
                                            for (int j = 0; j < content.length(); j++) {
                                                JSONObject datejsonObject = content.getJSONObject(j);
                                                String AdateAPI = datejsonObject.get("date").toString();
                                                arrayListDays.add(Integer.parseInt(AdateAPI));
                                            }

                                        }
                                        Collections.sort(arrayListDays);
                                    }
                                    arrayListDaysInit = true;

                                    if (!arrayListDays.contains(day)&day==1){
                                        pickADay=arrayListDays.get(0);
                                    }else if(!arrayListDays.contains(day)){
                                        for (int i = 0; i < arrayListDays.size(); i++) {
                                            if(arrayListDays.get(i)>day){
                                                if (i==0){
                                                    pickADay=arrayListDays.get(i);
                                                    break;
                                                }else{
                                                    pickADay=arrayListDays.get(i-1);
                                                    break;
                                                }
                                            }else{
                                                if (i==arrayListDays.size()-1){
                                                    pickADay=arrayListDays.get(i);
                                                }
                                            }
                                        }
                                    }else{
                                        pickADay=day;
                                    }

                                }


                                // Matching by day text, as in the other routes, sets the lesson
                                // fields.
                                for (int i = 0; i < jsonArray.length(); i++) {


                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    JSONArray content = jsonObject.getJSONArray("content");


                                    for (int j = 0; j < content.length(); j++) {//content ArrayList
                                        JSONObject jsonObjectInner = content.getJSONObject(j);
                                        Iterator<?> keys = jsonObjectInner.keys();

                                        while (keys.hasNext()) {//content Object
                                            String k = (String) keys.next();
                                            if ((jsonObjectInner.get(k).toString().equals(pickADay + ""))) {

                                                valueAudioAnalysis = jsonObjectInner.get("audioAnalysis").toString();
                                                unit = jsonObject.get("unit").toString();
                                                engTitle = jsonObject.get("engTitle").toString();
                                                chiTitle = jsonObject.get("chiTitle").toString();
                                                srt = jsonObjectInner.get("srt").toString();
                                                if(srt==null || srt.trim().length() == 0){
                                                    textViewContent.setText(language8);
                                                }else {
                                                    textViewContent.setText(language7);
                                                }



                                                // Cleared so that only this day's tag is shown.
                                                apiDay="";

                                                JSONArray jsonArrayDate = response.getJSONArray("unitArray");
                                                JSONArray content2 = jsonArrayDate.getJSONObject(i).getJSONArray("content");
                                                for (int l = 0; l < content2.length(); l++) {//content ArrayList
                                                    JSONObject jsonObjectInner2 = content2.getJSONObject(l);
                                                    String AdateAPI = jsonObjectInner2.get("date").toString();
                                                    if (AdateAPI.equals(pickADay + "")) {
                                                        apiDay =  apiDay+  "<font color=\"#3F51B5\"><b>" + jsonObjectInner2.get("date").toString() + "</b></font> ";
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }

                                //description
                                String dayForSDF = (""+pickADay).length() <2 ? ("0"+pickADay):(pickADay+"");
                                // The weekday is always that of pickADay.
                                String monthForSDF = (""+month).length() <2 ? ("0"+month):(month+"");

                                String dateForSDF = dayForSDF+"/"+monthForSDF+"/"+year;
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                                Date date = sdf.parse(dateForSDF);
                                SimpleDateFormat todayEEESDF = new SimpleDateFormat("EEE",Locale.ENGLISH);
                                String todayEEE = todayEEESDF.format(date);

                                description = "Unit " + unit + " - date " + apiDay + " ("+ todayEEE +")" + "\n" + engTitle + "\n" + chiTitle;
                                textViewDescription.setText(Html.fromHtml(description.replace("\n","<br/>")));

                                // No audio hides the player and closes the dialog; otherwise the
                                // dialog closes when the player is prepared.
                                if (valueAudioAnalysis.isEmpty()) {
                                    imageButton.setVisibility(View.GONE);
                                    relativeLayoutPlayer.setVisibility(View.GONE);
                                    relativeLayoutPlayer_2.setVisibility(View.VISIBLE);
                                    seekBarTitle.setVisibility(View.GONE);
                                    if (progressDialog !=null && progressDialog.isShowing()){
                                        progressDialog.dismiss();
                                    }
                                } else  {

                                    imageButton.setVisibility(View.VISIBLE);
                                    relativeLayoutPlayer.setVisibility(View.VISIBLE);
                                    relativeLayoutPlayer_2.setVisibility(View.GONE);
                                    seekBarTitle.setVisibility(View.VISIBLE);

                                    prepareMediaPlayer();
                                }



                            } catch (Exception e) {

                                Log.d("popoRefresh",""+e);
                                if (progressDialog !=null && progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                }
                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("popoVolleyError",""+error);
                    if (progressDialog !=null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getContext(), language1,Toast.LENGTH_SHORT).show();
                }
            });
            requestQueueRefresh.add(jsonObjectRequestRefresh);

        }



    /**
     * Opens an HTTP connection and decodes the whole stream into a Bitmap. An I/O failure returns
     * null, and decodeStream also returns null for data it cannot decode. It is static and touches
     * no views, so it can run on the AsyncTask's background thread.
     */
    private static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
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
     * Pads a number below 10 with a leading zero, so 5 gives "05" and 12 gives "12". It is used
     * for seconds, which range from 0 to 59.
     */
    String twoNumSec(int x){
        String i = x+"";
        return (i.length()<2?("0"+x):x+"");
    }


    /**
     * True when a network reported by the ConnectivityManager with the type name WIFI or MOBILE is
     * connected. Other types, such as ethernet, do not count. The Wi-Fi name is only logged.
     */
    private boolean haveNetworkConnection() {
        boolean haveWIFI = false;
        boolean haveMobile = false;
        ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
        for (NetworkInfo ni : networkInfos) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected()){
                    haveWIFI = true;
                    WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    Log.d("popoSSID", "WIFI SSID: " + wifiInfo.getSSID());

                }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected()){
                    haveMobile = true;
                    Log.d("popoSSID", "MOBILE");
                }
        }
        return haveWIFI||haveMobile;
    }

    /**
     * Reads the cover list cached under "fourUCoverAPI", finds the current month's entry and shows
     * its downloaded cover file, falling back to loadCover when the file is missing.
     */
    void downloadedCover(){
        try {
            JSONArray jsonArrayCover = new JSONObject(fourUCoverAPI).getJSONArray("magArray");

            for (int i = 0; i < jsonArrayCover.length(); i++) {

                JSONObject jsonObjectCover = jsonArrayCover.getJSONObject(i);
                Iterator<?> keys = jsonObjectCover.keys();

                while (keys.hasNext()) {
                    String k = (String) keys.next();
                    // Like loadCover, this acts only on the "month" key whose value is the current
                    // month's number.
                    if (k.equals("month") && jsonObjectCover.get(k).toString().equals(month + "")) {

                        String coverString = jsonObjectCover.get("cover").toString();
                        String fileName=Environment.getExternalStorageDirectory()
                        + "/Android/data/com.bellevik.pete.amc/files/Download" + "/"+coverString.replace("http://","");
                        if (new File(fileName).exists()) {
                            imageViewBook.setImageURI(Uri.parse(Environment.getExternalStorageDirectory()
                            + "/Android/data/com.bellevik.pete.amc/files/Download" + "/"+coverString.replace("http://","")));
                            imageViewBook.getLayoutParams().width= (int)widthX / 10 * 5;
                            imageViewBook.getLayoutParams().height = (int)heightY / 20 * 9;
                        }else {
                            loadCover();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // An empty or malformed cache only logs, and the placeholder image stays.
            Log.d("popoJSONException",""+e);
        }
    }

    /**
     * Shows the chosen day from the cached response once all downloads have finished. Day choice,
     * matching and the description follow contentOnline, but the audio is opened synchronously
     * with MediaPlayer.create, from the local file when it exists and otherwise from the https
     * URL, and the poller starts at once. No progress dialog is used on this route.
     */
    void downloadedContent(){

        try {
            JSONObject json = new JSONObject(fourUContentAPI);
            JSONArray jsonArray = json.getJSONArray("unitArray");

            if (arrayListDaysInit == false) {
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObjectDetail = jsonArray.getJSONObject(i);
                    JSONArray content = jsonObjectDetail.getJSONArray("content");

                    //get all date
                    for (int j = 0; j < content.length(); j++) {
                        JSONObject datejsonObject = content.getJSONObject(j);
                        String AdateAPI = datejsonObject.get("date").toString();
                        arrayListDays.add(Integer.parseInt(AdateAPI));
                    }

                }
                Collections.sort(arrayListDays);
            }
            arrayListDaysInit = true;

            // Today if it has a lesson, otherwise the latest earlier lesson day, or the first one
            // when none is earlier or today is the 1st.
            if (!arrayListDays.contains(day)&day==1){
                pickADay=arrayListDays.get(0);
            }else if(!arrayListDays.contains(day)){
                for (int i = 0; i < arrayListDays.size(); i++) {
                    if(arrayListDays.get(i)>day){
                        if (i==0){
                            pickADay=arrayListDays.get(i);
                            break;
                        }else{
                            pickADay=arrayListDays.get(i-1);
                            break;
                        }
                    }else{
                        if (i==arrayListDays.size()-1){
                            pickADay=arrayListDays.get(i);
                        }
                    }
                }
            }else{
                pickADay=day;
            }

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JSONArray content = jsonObject.getJSONArray("content");


                for (int j = 0; j < content.length(); j++) {//content ArrayList
                    JSONObject jsonObjectInner = content.getJSONObject(j);
                    Iterator<?> keys = jsonObjectInner.keys();

                    while (keys.hasNext()) {//content Object
                        String k = (String) keys.next();
                        // The saved day overrides the pick before every comparison.
                        if (!pickADayString.isEmpty()){
                            pickADay = Integer.parseInt(pickADayString);
                        }
                        if (jsonObjectInner.get(k).toString().equals(pickADay + "")) {

                            valueAudioAnalysis = jsonObjectInner.get("audioAnalysis").toString();
                            unit = jsonObject.get("unit").toString();
                            engTitle = jsonObject.get("engTitle").toString();
                            chiTitle = jsonObject.get("chiTitle").toString();
                            srt = jsonObjectInner.get("srt").toString();
                            if(srt==null || srt.trim().length() == 0){
                                textViewContent.setText(language8);
                            }else {
                                textViewContent.setText(language7);
                            }


                            JSONArray jsonArrayDate = json.getJSONArray("unitArray");
                            JSONArray content2 = jsonArrayDate.getJSONObject(i).getJSONArray("content");
                            for (int l = 0; l < content2.length(); l++) {//content ArrayList
                                JSONObject jsonObjectInner2 = content2.getJSONObject(l);
                                String AdateAPI2 = jsonObjectInner2.get("date").toString();
                                if (AdateAPI2.equals(pickADay+"")) {

                                    apiDay =  apiDay+  "<font color=\"#3F51B5\"><b>" + jsonObjectInner2.get("date").toString() + "</b></font> ";

                                }
                            }
                        }
                    }
                }

            }

            //description
            if (!pickADayString.isEmpty()){
                // The weekday comes from the padded day/month/year text. If parsing fails,
                // pickedWeek keeps its previous value (null on first use), which then appears as
                // text in the description.
                String dayForSDF = (""+pickADay).length() <2 ? ("0"+pickADay):(pickADay+"");
                String monthForSDF = (""+month).length() <2 ? ("0"+month):(month+"");

                String dateForSDF = dayForSDF+"/"+monthForSDF+"/"+year;
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH);
                try {
                    Date date = sdf.parse(dateForSDF);
                    SimpleDateFormat todayEEESDF = new SimpleDateFormat("EEE",Locale.ENGLISH);
                    pickedWeek = todayEEESDF.format(date);
                } catch (ParseException e) {
                    Log.d("popoParseException",""+e);
                }

                description = "Unit " + unit + " - date " + apiDay + " ("+ pickedWeek +")" + "\n" + engTitle + "\n" + chiTitle;
            }else {
                description = "Unit " + unit + " - date " +apiDay + " (" + week + ")" + "\n" + engTitle + "\n" + chiTitle;
            }
            textViewDescription.setText(Html.fromHtml(description.replace("\n","<br/>")));


            // No audio hides the player. There is no dialog to close on this route.
            if (valueAudioAnalysis.isEmpty()) {
                imageButton.setVisibility(View.GONE);
                relativeLayoutPlayer.setVisibility(View.GONE);
                relativeLayoutPlayer_2.setVisibility(View.VISIBLE);
                seekBarTitle.setVisibility(View.GONE);
            } else {

                imageButton.setVisibility(View.VISIBLE);
                relativeLayoutPlayer.setVisibility(View.VISIBLE);
                relativeLayoutPlayer_2.setVisibility(View.GONE);
                seekBarTitle.setVisibility(View.VISIBLE);

                if (!pickADayString.isEmpty()){
                    pausePlay = 1;
                    imageButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_pause));
                }
                //read downloaded
                String intendPath = Environment.getExternalStorageDirectory()
                        + "/Android/data/com.bellevik.pete.amc/files/Download" + "/";

                String playUrl;
                File f = new File(intendPath + valueAudioAnalysis.replace("http://", ""));
                if(f.exists()) { //檢查有沒有
                    playUrl = intendPath + valueAudioAnalysis.replace("http://", "");
                } else  {
                    playUrl = valueAudioAnalysis.replace("http://", "https://");
                }

                // MediaPlayer.create returns a player that is already prepared, or null when the
                // source cannot be opened. A local path becomes a file Uri, and a remote one is
                // parsed as it is. The result replaces the player made in onCreateView.
                if(playUrl.startsWith("http")) {
                    mediaPlayer = MediaPlayer.create(getActivity(), Uri.parse(playUrl));
                }else {
                    mediaPlayer = MediaPlayer.create(getActivity(), Uri.fromFile(new File(playUrl)));
                }

                playerPrepared = true;
                // A null player ends the method here, before the poller is made and before the
                // saved day is cleared from preferences.
                if (mediaPlayer == null) {
                    return;
                }

                if(pausePlay==1) {

                    mediaPlayer.start();
                }
                mediaPlayer.setLooping(true);
                seekBar.setMax(mediaPlayer.getDuration());


                // Same 100 ms poller as in prepareMediaPlayer, started at once because the player
                // is already prepared.
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        playerPrepared = true;
                        if (mediaPlayer == null) {
                            return;
                        }
                        try {
                            currentPosition = mediaPlayer.getCurrentPosition();
                        }catch (Exception e){
                            //deal with none-prepare
                            return;
                        }
                        min = currentPosition / 1000 / 60;
                        sec = currentPosition / 1000 % 60;
                        duration = mediaPlayer.getDuration();
                        minDur = (duration / 1000) / 60;
                        secDur = (duration / 1000) % 60;
                        textViewStart.setText(min + ":" + twoNumSec(sec));
                        textViewEnd.setText(minDur + ":" + twoNumSec(secDur));
                        seekBar.setProgress(currentPosition);
                        handler.postDelayed(this, 100);
                    }
                };
                getActivity().runOnUiThread(runnable);

            }

            // Consumes the saved day so that it applies to this load only.
            editor=sharedPreferences.edit();
            editor.putString("pickADay", "");
            editor.apply();


        } catch (JSONException e) {
            // Only JSON errors are caught here.
            Log.d("popoJSONException",""+e);
        }
    }

    /**
     * Next-day step for the downloaded route. It uses the same index step as requestQueueNext, but
     * reads the lesson from the cached response and opens the audio with MediaPlayer.create
     * instead of prepareAsync.
     */
    void downloadedNext(){

        try {

            JSONObject json = new JSONObject(fourUContentAPI);

                // Moves one day forward in the sorted list, or shows the end-of-list notice and
                // reloads the same day. The == on Integer objects matches equal days from -128 to
                // 127.
                for (int i = 0; i < arrayListDays.size(); i++) {
                    if  (arrayListDays.get(i) == pickADay){
                        if ((i+1)>arrayListDays.size()-1){
                            Toast.makeText(getContext(), language4,Toast.LENGTH_SHORT).show();
                        }else {
                            pickADay=arrayListDays.get(i+1);
                        }
                    break;
                }
            }


            JSONArray jsonArray = json.getJSONArray("unitArray");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JSONArray content = jsonObject.getJSONArray("content");

                for (int j = 0; j < content.length(); j++) {//content ArrayList
                    JSONObject jsonObjectInner = content.getJSONObject(j);
                    Iterator<?> keys = jsonObjectInner.keys();

                    while (keys.hasNext()) {//content Object
                        String k = (String) keys.next();
                        if ((jsonObjectInner.get(k).toString().equals(pickADay+""))) {
                            valueAudioAnalysis = jsonObjectInner.get("audioAnalysis").toString();
                            unit = jsonObject.get("unit").toString();
                            engTitle = jsonObject.get("engTitle").toString();
                            chiTitle = jsonObject.get("chiTitle").toString();
                            srt = jsonObjectInner.get("srt").toString();
                            if(srt==null || srt.trim().length() == 0){
                                textViewContent.setText(language8);
                            }else {
                                textViewContent.setText(language7);
                            }

                            // Cleared so that only the new day's tag is shown.
                            apiDay="";
                            JSONArray jsonArrayDate = json.getJSONArray("unitArray");
                            JSONArray content2 = jsonArrayDate.getJSONObject(i).getJSONArray("content");
                            for (int l = 0; l < content2.length(); l++) {//content ArrayList
                                JSONObject jsonObjectInner2 = content2.getJSONObject(l);
                                String AdateAPI = jsonObjectInner2.get("date").toString();
                                if (AdateAPI.equals(pickADay + "")) {
                                    apiDay =  apiDay+  "<font color=\"#3F51B5\"><b>" + jsonObjectInner2.get("date").toString() + "</b></font> ";
                                }
                            }

                        }
                    }
                }

            }

            //description

            String dayForSDF = (""+pickADay).length() <2 ? ("0"+pickADay):(pickADay+"");
            String monthForSDF = (""+month).length() <2 ? ("0"+month):(month+"");

            String dateForSDF = dayForSDF+"/"+monthForSDF+"/"+year;
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH);
            // A parse failure keeps the previous pickedWeek.
            try {
                Date date = sdf.parse(dateForSDF);
                SimpleDateFormat todayEEESDF = new SimpleDateFormat("EEE",Locale.ENGLISH);
                pickedWeek = todayEEESDF.format(date);
            } catch (ParseException e) {
                Log.d("popoParseException",""+e);
            }

            String description = "Unit " + unit + " - date " + apiDay + " ("+ pickedWeek +")" + "\n" + engTitle + "\n" + chiTitle;
            textViewDescription.setText(Html.fromHtml(description.replace("\n","<br/>")));

            if (valueAudioAnalysis.isEmpty()) {
                imageButton.setVisibility(View.GONE);
                relativeLayoutPlayer.setVisibility(View.GONE);
                relativeLayoutPlayer_2.setVisibility(View.VISIBLE);
                seekBarTitle.setVisibility(View.GONE);
            } else {

                imageButton.setVisibility(View.VISIBLE);
                relativeLayoutPlayer.setVisibility(View.VISIBLE);
                relativeLayoutPlayer_2.setVisibility(View.GONE);
                seekBarTitle.setVisibility(View.VISIBLE);

                 //read downloaded
                String intendPath = Environment.getExternalStorageDirectory()
                        + "/Android/data/com.bellevik.pete.amc/files/Download" + "/";

                // A local file is preferred, and the https URL is the fallback.
                String playAudio;
                File f = new File(intendPath + valueAudioAnalysis.replace("http://", ""));
                if(f.exists()) { //檢查有沒有
                    playAudio = intendPath + valueAudioAnalysis.replace("http://", "");
                } else  {
                    playAudio = valueAudioAnalysis.replace("http://", "https://");
                }

                // The old player, reset by next/pre, is released before the new one replaces it.
                mediaPlayer.release();
                if(playAudio.startsWith("http")) {
                    mediaPlayer = MediaPlayer.create(getActivity(), Uri.parse(playAudio));
                }else {
                    mediaPlayer = MediaPlayer.create(getActivity(), Uri.fromFile(new File(playAudio)));
                }

                // A null result from create stops here, before any poller is started.
                playerPrepared = true;
                if (mediaPlayer == null) {
                    return;
                }
                if(pausePlay==1) {
                    mediaPlayer.start();
                }

                mediaPlayer.setLooping(true);


                seekBar.setMax(mediaPlayer.getDuration());

                // This poller reads the position without a null check first. A null player makes
                // getCurrentPosition throw a NullPointerException, which the catch turns into a
                // stop.
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        playerPrepared = true;
                        try {
                            currentPosition = mediaPlayer.getCurrentPosition();
                        }catch (Exception e){
                            //deal with none-prepare
                            return;
                        }
                        min = currentPosition / 1000 / 60;
                        sec = currentPosition / 1000 % 60;
                        duration = mediaPlayer.getDuration();
                        minDur = (duration / 1000) / 60;
                        secDur = (duration / 1000) % 60;
                        textViewStart.setText(min + ":" + twoNumSec(sec));
                        textViewEnd.setText(minDur + ":" + twoNumSec(secDur));
                        seekBar.setProgress(currentPosition);
                        handler.postDelayed(this, 100);
                    }
                };
                getActivity().runOnUiThread(runnable);

            }


        } catch (JSONException e) {
            Log.d("popoJSONException",""+e);
        }

    }

    /**
     * Previous-day step for the downloaded route, the mirror of downloadedNext: it steps back one
     * index, or shows the beginning-of-list notice at the first day.
     */
    void downloadedPre(){
        try {

            JSONObject json = new JSONObject(fourUContentAPI);

                // Days [2, 3, 5] with current 5 move to 3; current 2 stays with the notice.
                for (int i = 0; i < arrayListDays.size(); i++) {
                    if  (arrayListDays.get(i) == pickADay){
                        if ((i-1)<0){
                            Toast.makeText(getContext(), language5,Toast.LENGTH_SHORT).show();
                        }else {
                            pickADay=arrayListDays.get(i-1);
                        }
                    break;
                }
            }

            JSONArray jsonArray = json.getJSONArray("unitArray");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JSONArray content = jsonObject.getJSONArray("content");

                for (int j = 0; j < content.length(); j++) {//content ArrayList
                    JSONObject jsonObjectInner = content.getJSONObject(j);
                    Iterator<?> keys = jsonObjectInner.keys();

                    while (keys.hasNext()) {//content Object
                        String k = (String) keys.next();
                        if ((jsonObjectInner.get(k).toString().equals(pickADay+""))) {

                            valueAudioAnalysis = jsonObjectInner.get("audioAnalysis").toString();
                            unit = jsonObject.get("unit").toString();
                            engTitle = jsonObject.get("engTitle").toString();
                            chiTitle = jsonObject.get("chiTitle").toString();
                            srt = jsonObjectInner.get("srt").toString();
                            if(srt==null || srt.trim().length() == 0){
                                textViewContent.setText(language8);
                            }else {
                                textViewContent.setText(language7);
                            }


                            // Cleared so that only the new day's tag is shown.
                            apiDay="";
                            JSONArray jsonArrayDate = json.getJSONArray("unitArray");
                            JSONArray content2 = jsonArrayDate.getJSONObject(i).getJSONArray("content");
                            for (int l = 0; l < content2.length(); l++) {//content ArrayList
                                JSONObject jsonObjectInner2 = content2.getJSONObject(l);
                                String AdateAPI = jsonObjectInner2.get("date").toString();
                                if (AdateAPI.equals(pickADay + "")) {
                                    apiDay =  apiDay+  "<font color=\"#3F51B5\"><b>" + jsonObjectInner2.get("date").toString() + "</b></font> ";
                                }
                            }

                        }
                    }
                }
            }


            //description
            String dayForSDF = (""+pickADay).length() <2 ? ("0"+pickADay):(pickADay+"");
            String monthForSDF = (""+month).length() <2 ? ("0"+month):(month+"");

            String dateForSDF = dayForSDF+"/"+monthForSDF+"/"+year;
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH);
            // A parse failure keeps the previous pickedWeek in the description.
            try {
                Date date = sdf.parse(dateForSDF);
                SimpleDateFormat todayEEESDF = new SimpleDateFormat("EEE",Locale.ENGLISH);
                pickedWeek = todayEEESDF.format(date);
            } catch (ParseException e) {
                Log.d("popoParseException",""+e);
            }

            String description = "Unit " + unit + " - date " + apiDay + " ("+ pickedWeek +")" + "\n" + engTitle + "\n" + chiTitle;
            textViewDescription.setText(Html.fromHtml(description.replace("\n","<br/>")));

            if (valueAudioAnalysis.isEmpty()) {
                imageButton.setVisibility(View.GONE);
                relativeLayoutPlayer.setVisibility(View.GONE);
                relativeLayoutPlayer_2.setVisibility(View.VISIBLE);
                seekBarTitle.setVisibility(View.GONE);
            } else {

                imageButton.setVisibility(View.VISIBLE);
                relativeLayoutPlayer.setVisibility(View.VISIBLE);
                relativeLayoutPlayer_2.setVisibility(View.GONE);
                seekBarTitle.setVisibility(View.VISIBLE);



                //read download content
                String intendPath = Environment.getExternalStorageDirectory()
                        + "/Android/data/com.bellevik.pete.amc/files/Download" + "/";

                String audioPlay;
                File f = new File(intendPath + valueAudioAnalysis.replace("http://", ""));
                if(f.exists()) { //檢查有沒有
                    audioPlay = intendPath + valueAudioAnalysis.replace("http://", "");
                } else  {
                    audioPlay = valueAudioAnalysis.replace("http://", "https://");
                }

                // The player that the previous listener reset is released before create supplies a
                // prepared replacement.
                mediaPlayer.release();
                if(audioPlay.startsWith("http")) {
                    mediaPlayer = MediaPlayer.create(getActivity(), Uri.parse(audioPlay));
                }else {
                    mediaPlayer = MediaPlayer.create(getActivity(), Uri.fromFile(new File(audioPlay)));
                }

                // A null result from create stops here, before looping, the seek bar maximum and
                // the poller are set.
                playerPrepared = true;
                if (mediaPlayer == null) {
                    return;
                }
                if(pausePlay==1) {
                    mediaPlayer.start();
                }

                mediaPlayer.setLooping(true);


                seekBar.setMax(mediaPlayer.getDuration());

                // Same 100 ms poller for the new player, started at once since create has already
                // prepared it.
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        playerPrepared = true;
                        try {
                            currentPosition = mediaPlayer.getCurrentPosition();
                        }catch (Exception e){
                            //deal with none-prepare
                            return;
                        }
                        min = currentPosition / 1000 / 60;
                        sec = currentPosition / 1000 % 60;
                        duration = mediaPlayer.getDuration();
                        minDur = (duration / 1000) / 60;
                        secDur = (duration / 1000) % 60;
                        textViewStart.setText(min + ":" + twoNumSec(sec));
                        textViewEnd.setText(minDur + ":" + twoNumSec(secDur));
                        seekBar.setProgress(currentPosition);
                        handler.postDelayed(this, 100);
                    }
                };
                getActivity().runOnUiThread(runnable);

            }



        }catch (JSONException e) {
            Log.d("popoJSONException",""+e);
        }

    }

    /**
     * Releases the shared player if one is still referenced and clears the static field, so a
     * later click or onCreateView sees null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer !=null) {
            Log.d("Book4UFragment xxx", "onDestory xxxxx");
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Callback an activity can implement to receive a Uri from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Deletes a file or a whole directory tree. Children go first because File.delete removes a
     * directory only when it is empty. Return values are ignored, so a file that cannot be deleted
     * is left in place.
     */
    void deletePopo(File file) {
        if (file.isDirectory())
            for (File child : file.listFiles())
                deletePopo(child);
        file.delete();
    }

}
