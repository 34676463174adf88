/*
 * Shows the current month's lesson of the aplus magazine, with its cover, a description and an
 * audio player built on the static MediaplayService.mediaPlayer. onCreateView resets that player,
 * reads cached strings from the MyData preferences and wipes cached data once the stored
 * expiration passes. It then loads the lesson from finished downloads, from cached JSON or from
 * the network. Each loader builds one sorted list of lesson days, settles pickADay, fills the
 * texts and readies the player. Previous and next step pickADay through that list, and a Runnable
 * re-posted every 100 ms keeps the seek bar and time labels in step.
 */
package com.bellevik.pete.amc;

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

public class BookAPlusFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * String state shared by all loaders. aPlusCoverAPI and aPlusContentAPI hold whole JSON
     * responses saved as text. aPlusIds holds a list printed in the form "[12, 34]". apiDay
     * gathers HTML date fragments for the description. week is today's three-letter English
     * weekday. pickedWeek is the weekday of a chosen day. srt decides whether a tap on the lesson
     * may open the content screen: blank or null means analysis only.
     */
    String expirationDate, chiTitle, engTitle, unit, valueAudioAnalysis, description, apiDay, pickedWeek,
            gregorianMonthString, week, pickADayString, aPlusIds, aPlusCoverAPI,
            aPlusContentAPI, freeTrial, srt;
    private String mParam1, mParam2;
    SharedPreferences sharedPreferences;
    /**
     * year, month and day are today's date as plain numbers, with month 1-based (March is 3). The
     * gregorian fields are scratch values used while reading and writing the expiration string.
     * min, sec, minDur and secDur are rewritten on every progress tick.
     */
    int year, month, day, duration, min, sec, minDur, secDur, gregorianYear, gregorianMonth,
            gregorianDayint;
    /**
     * pausePlay is 0 when idle or paused and 1 when playing or when playback should begin as soon
     * as the player is ready. pickADay is the lesson day on screen. It stays null until a loader
     * chooses one, and refresh() checks for that null.
     */
    Integer pausePlay, pickADay;
    /**
     * Screen size in pixels, read once in onCreateView. Every cover-sizing step uses half of
     * widthX and 9/20 of heightY.
     */
    float widthX, heightY;
    ImageButton imageButton;
    ImageView imageViewBook, imageViewPre, imageViewPre_2, imageViewNext_2, imageViewNext, imageAdBannerAPlus;
    /**
     * Each request method assigns a fresh queue from Volley.newRequestQueue on every call, so each
     * field only refers to the queue of the latest call.
     */
    RequestQueue requestQueueCover, requestQueueDescription, requestQueueNext, requestQueuePre,
            requestQueueRefresh;
    JsonObjectRequest jsonObjectRequestCover, jsonObjectRequestDescription, jsonObjectRequestNext,
            jsonObjectRequestPre, jsonObjectRequestRefresh;
    TextView textViewYM, textViewDescription, textViewStart, textViewEnd, textViewContent,
            seekBarTitle;
    SeekBar seekBar;
    /**
     * arrayListDaysInit keeps the day list from being filled twice when a loader runs again.
     * playerPrepared is set to true whenever a player has been readied or its progress is read.
     */
    boolean isViewShown = false, arrayListDaysInit = false, isExpired, playerPrepared = false;
    /**
     * Lesson days of the month, sorted ascending. They are filled once from the "date" field of
     * every content entry of every unit. Next and previous move by index in this list, so its
     * order sets the lesson order.
     */
    ArrayList<Integer> arrayListDays;
    GregorianCalendar gregorianCalendar, gregorianCalendarED;
    Calendar gregorianDay;
    /**
     * runnable is the current progress updater and handler re-posts it. Every place that swaps or
     * drops the player calls handler.removeCallbacks(runnable) so the old updater stops reading
     * it.
     */
    Runnable runnable;
    Handler handler;
    RelativeLayout relativeLayoutInner, relativeLayoutPlayer, relativeLayoutPlayer_2;
    SharedPreferences.Editor editor;
    /**
     * Last playback position read by the progress runnable, in milliseconds.
     */
    Integer currentPosition;
    ProgressDialog progressDialog;
    /**
     * Becomes true only when aPlusIds lists ids and none of them is paused, running, pending or
     * failed in DownloadManager. Once true, navigation reads local files and cached JSON instead
     * of calling the server.
     */
    boolean downloaded = false;
    /**
     * Intent for MediaplayService. It is started in onCreateView and stopped only when the
     * downloaded branch leaves for the content screen.
     */
    Intent it;

    /**
     * UI strings picked by the "language" preference. language is the title suffix and language1
     * the network error. language2 and language3 are the next and previous labels, language4 and
     * language5 the end and start toasts. language6 is the loading message, language7 the content
     * prompt and language8 the analysis-only notice.
     */
    String language, language1, language2, language3, language4, language5, language6, language7, language8;

    /**
     * Only logs. The player is left as it is, so audio can keep going after the fragment is
     * stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d("BookAPlusFragment=", "onStop  mediaplay pause");
    }

    /**
     * Only logs, like onStop. Playback state and the progress runnable are not changed here.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d("BookAPlusFragment=", "onPause mediaplay pause");
    }

    /**
     * onButtonPressed forwards to this listener only while it is non-null. onDetach clears it.
     */
    private OnFragmentInteractionListener mListener;
    public BookAPlusFragment() {
    }

    /**
     * Stores the two strings in the arguments bundle under ARG_PARAM1 and ARG_PARAM2. onCreate
     * reads them back into mParam1 and mParam2.
     */
    public static BookAPlusFragment newInstance(String param1, String param2) {
        BookAPlusFragment fragment = new BookAPlusFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the two argument strings only when arguments exist. Without them, mParam1 and mParam2
     * stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The player is a static field, so one left behind by an earlier instance is released and
        // cleared before the new one is made. This keeps a single player alive at a time.
        if(MediaplayService.mediaPlayer != null){
            MediaplayService.mediaPlayer.release();
            MediaplayService.mediaPlayer = null;
        }

        // The service is started before the player is created. The player is fresh and idle, which
        // is the state prepareMediaPlayer needs for setDataSource. downloadedContent replaces it
        // through MediaPlayer.create instead.
        it = new Intent(getContext(), MediaplayService.class);
        getContext().startService(it);
        MediaplayService.mediaPlayer = new MediaPlayer();

        sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        // Only the stored value "0", also the default when the key is missing, selects the Chinese
        // strings. Any other value selects English.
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
        } else {
            language = "(month) Magazine";
            language1 = "Please check your internet connection!";
            language2 = "Next";
            language3 = "Previous";
            language4 = "End of the playlist!";
            language5 = "Beginning of the playlist!";
            language6 = "You can skip the loading time by downloading the content located in the playlist!";
            language7 = "Click for content";
            language8 = "This lesson only provides Analysis";
        }
        // All view lookups happen before any loader runs, because the loaders and listeners write
        // straight into these fields.
        View view = inflater.inflate(R.layout.fragment_book_aplus, container, false);
        textViewYM = view.findViewById(R.id.textViewBookAPlusYM);
        textViewDescription = view.findViewById(R.id.textViewBookAPlusDescription);
        textViewStart = view.findViewById(R.id.textViewBookAPlusStart);
        textViewEnd = view.findViewById(R.id.textViewBookAPlusEnd);
        textViewContent = view.findViewById(R.id.textViewBookAPlusContent);
        imageViewBook = view.findViewById(R.id.imageViewBookAPlus);
        imageButton = view.findViewById(R.id.imageButtonBookAPlus);
        imageViewPre = view.findViewById(R.id.imageViewBookAPlusPrevious);
        imageViewPre_2 = view.findViewById(R.id.imageViewBookAPlusPrevious_2);
        imageViewNext = view.findViewById(R.id.imageViewBookAPlusNext);
        imageViewNext_2 = view.findViewById(R.id.imageViewBookAPlusNext_2);
        imageAdBannerAPlus = view.findViewById(R.id.imageAdBannerAPlus);
        relativeLayoutInner = view.findViewById(R.id.relativeLayoutBookAPlusInner);
        relativeLayoutPlayer = view.findViewById(R.id.relativeLayoutBookAPlusPlayer);
        relativeLayoutPlayer_2 = view.findViewById(R.id.relativeLayoutBookAPlusPlayer_2);
        seekBarTitle = view.findViewById(R.id.seekBarTitle);
        seekBar = view.findViewById(R.id.seekBarBookAPlus);
        // The content prompt starts as language7 and is switched to language8 by a loader when the
        // chosen lesson has no subtitles.
        textViewContent.setText(language7);

        // The pattern yields eight digits followed by an English weekday such as Tue. The
        // substrings 0–4, 4–6, 6–8 and 8–11 become year, month, day and week. Locale.ENGLISH keeps
        // the weekday three letters long whatever the device language, so the 8–11 cut stays
        // valid.
        String date = new SimpleDateFormat("yyyyMMddEEE", Locale.ENGLISH).format(new Date());
        year = Integer.parseInt(date.substring(0, 4));
        month = Integer.parseInt(date.substring(4, 6));
        day = Integer.parseInt(date.substring(6, 8));
        week = date.substring(8, 11);
        // apiDay starts empty here. contentOnline, contentOffline and downloadedContent append to
        // it without clearing it first.
        apiDay = "";
        pausePlay=0;
        // Read as floats and cast back to int when sizing the cover, e.g. 1080 × 1920 gives
        // (1080/10)*5 = 540 wide and (1920/20)*9 = 864 high.
        widthX = getResources().getDisplayMetrics().widthPixels;
        heightY = getResources().getDisplayMetrics().heightPixels;
        textViewYM.setText(year + " " + month + language);

        // A day stored under "pickADay" overrides today's choice. Each content loader clears that
        // key after use.
        pickADayString = sharedPreferences.getString("pickADay", "");
        aPlusIds = sharedPreferences.getString("aPlusIds", "");
        aPlusCoverAPI = sharedPreferences.getString("aPlusCoverAPI", "");
        aPlusContentAPI = sharedPreferences.getString("aPlusContentAPI", "");
        expirationDate = sharedPreferences.getString("expirationDate", "");
        // Once the stored expiration date has passed, drop the cached data and downloaded files
        if (!expirationDate.isEmpty()) {
            // The stored string starts with yyyy, a 0-based month in two digits and the last day
            // of that month. Parsing it back into GregorianCalendar, whose month argument is
            // 0-based, gives midnight at the start of the last day of the month it was written in.
            // For month 3 the string holds "02" and "31", which reads back as March 31.
            gregorianYear = Integer.parseInt(expirationDate.substring(0, 4));
            gregorianMonth = Integer.parseInt(expirationDate.substring(4, 6));
            gregorianDayint = Integer.parseInt(expirationDate.substring(6, 8));
            gregorianCalendarED = new GregorianCalendar(gregorianYear, gregorianMonth, gregorianDayint);
            gregorianCalendar = new GregorianCalendar();
            // True from that midnight onward, so the cached data is dropped on the month's last
            // day and on any later run.
            isExpired = gregorianCalendar.after(gregorianCalendarED);
            if(isExpired){
                // The local expirationDate is emptied so the block after this one writes a fresh
                // expiration for the current month. The stored key is not cleared here.
                expirationDate = "";
                pickADayString = "";
                aPlusIds = "";
                aPlusCoverAPI = "";
                aPlusContentAPI = "";
                // The whole Download tree under the app's external folder is removed, covering
                // this magazine's files and any others kept there.
                File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.bellevik.pete.amc/files/Download");
                deletePopo(dir);
                // Cached ids and JSON for the aplus, fourU and digest magazines are blanked
                // together, so all three refetch on their next load.
                editor = sharedPreferences.edit();
                editor.putString("aPlusContentAPI", "");
                editor.putString("aPlusCoverAPI", "");
                editor.putString("aPlusIds", "");
                editor.putString("fourUContentAPI", "");
                editor.putString("fourUCoverAPI", "");
                editor.putString("fourUIds", "");
                editor.putString("digestContentAPI", "");
                editor.putString("digestCoverAPI", "");
                editor.putString("digestIds", "");
                editor.apply();
            }
        } if (expirationDate == null || expirationDate.equals("")) {
            gregorianYear = year;
            gregorianMonth = month - 1;
            gregorianDay = new GregorianCalendar(gregorianYear, gregorianMonth, 1);
            gregorianMonthString = gregorianMonth + "";
            if (gregorianMonthString.length() < 2) {
                gregorianMonthString = "0" + gregorianMonth;
            }
            expirationDate = year + "" + gregorianMonthString + gregorianDay.getActualMaximum(Calendar.DAY_OF_MONTH);
            editor = sharedPreferences.edit();
            editor.putString("expirationDate", expirationDate + "");
            editor.apply();
        }

        // aPlusIds is a list's text form, e.g. "[12, 34]". Brackets are stripped and the rest
        // split on ", " to get ["12", "34"]. An empty element from "[]" is skipped by the length
        // check.
        if (!aPlusIds.isEmpty()) {
            String aPlusIdsTrimmed = aPlusIds.replace("[", "");
            aPlusIdsTrimmed = aPlusIdsTrimmed.replace("]", "");
            ArrayList<String> aPlusIdsArray = new ArrayList<>(Arrays.asList(aPlusIdsTrimmed.split(", ")));

            // notDownload counts ids still paused, running, pending or failed. An id with no
            // matching row in DownloadManager, or with any other status such as successful, is not
            // counted.
            int status, notDownload = 0;
            for (int i = 0; i < aPlusIdsArray.size(); i++) {
                if (aPlusIdsArray.get(i) != null && aPlusIdsArray.get(i).length() > 0) {
                    long id = Long.parseLong(aPlusIdsArray.get(i));
                    DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
                    Cursor cursor = downloadManager.query(query);
                    if (cursor.moveToFirst()) {
                        // The column index is looked up by name on every row, so the lookup does
                        // not depend on the order of the cursor's columns.
                        status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_PAUSED
                                || status == DownloadManager.STATUS_RUNNING
                                || status == DownloadManager.STATUS_PENDING
                                || status == DownloadManager.STATUS_FAILED) {
                            notDownload++;
                        }
                    }
                    // Each cursor is closed inside the loop, so every id query releases its cursor
                    // before the next id is queried.
                    cursor.close();
                }
            }
            // Zero unfinished ids switches the whole screen to local mode. One still pending id
            // sends it to the cached or online path instead.
            if(notDownload==0){
                downloaded=true;
            }
        }

        // The refresh icon stays as a placeholder until a cover is set, and stays if loadCover's
        // image download fails.
        imageViewBook.setImageDrawable(getResources().getDrawable(R.mipmap.ic_refresh_black_24dp));
        // The local cover path depends only on year and month, e.g. .../aplus/<year>/3/cover.jpg
        // for March. A file there skips the network request.
        String picSD = Environment.getExternalStorageDirectory() + "/Android/data/com.bellevik.pete.amc/files/Download/appapi.example/Content/MediaRes/aplus/" + year + "/" + month + "/cover.jpg";
        File coverFile = new File(picSD);
        if (coverFile.exists()) {
            imageViewBook.setImageURI(Uri.parse(Environment.getExternalStorageDirectory() + "/Android/data/com.bellevik.pete.amc/files/Download/appapi.example/Content/MediaRes/aplus/" + year + "/" + month + "/cover.jpg"));
            imageViewBook.getLayoutParams().width = (int) widthX / 10 * 5;
            imageViewBook.getLayoutParams().height = (int) heightY / 20 * 9;
        } else {
            loadCover();
        }

        // Uses the non-short-circuit &, so both fields are always tested. On a new instance both
        // are null, and the Handler is created on the main thread because onCreateView runs there.
        if (handler == null & arrayListDays == null) {
            handler = new Handler();
            arrayListDays = new ArrayList<>();
        }

        // Order matters: finished downloads win, then any cached JSON, and only with neither does
        // the network request run. contentOnline saves its response, so a later launch takes the
        // offline path.
        if (downloaded) {
            downloadedContent();
        } else if (aPlusContentAPI != null && !aPlusContentAPI.equals("")) {
            contentOffline();
        } else {
            contentOnline();
        }

        // The root view gets swipe callbacks that do nothing.
        view.setOnTouchListener(new BookGestureListener(getContext()) {
            public void onSwipeRight() {
            }

            public void onSwipeLeft() {
            }
        });

        relativeLayoutInner.setOnTouchListener(new BookGestureListener(getContext()) {
            public void onClick() {
                // A lesson with no subtitle text only shows the language8 toast. One with text
                // goes through the trial check and then opens the content screen.
                if(srt != null && !srt.trim().isEmpty()){
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage("wait...");
                    progressDialog.show();

                    // Both branches pause playback and reset the button to play before the trial
                    // check, so audio is stopped even when the trial dialog ends the click.
                    if (downloaded) {
                        pausePlay = 0;
                        imageButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_play));
                        if (MediaplayService.mediaPlayer != null && MediaplayService.mediaPlayer.isPlaying()) {
                            MediaplayService.mediaPlayer.pause();
                        }
                        // Counter for users with identification and phoneVerification both "0".
                        // Each tap raises freeTrial by one and saves it, then reads it back. A
                        // stored "10" becomes 11, which is over 10, so the trial dialog shows and
                        // no screen opens.
                        if (sharedPreferences.getString("identification", "0").equals("0") & sharedPreferences.getString("phoneVerification", "0").equals("0")) {
                            freeTrial = sharedPreferences.getString("freeTrial", "0");
                            int freeTrialTmp = Integer.parseInt(freeTrial) + 1;
                            editor = sharedPreferences.edit();
                            editor.putString("freeTrial", freeTrialTmp + "");
                            editor.apply();
                            if (Integer.parseInt(sharedPreferences.getString("freeTrial", "0")) > 10) {
                                android.app.DialogFragment mainTrialDialog = new MainTrialDialog();
                                mainTrialDialog.show(getActivity().getFragmentManager(), "default");
                                progressDialog.dismiss();
                                return;
                            }
                        } else if (sharedPreferences.getString("identification", "0").equals("1") & sharedPreferences.getString("phoneVerification", "0").equals("0")) {
                            freeTrial = sharedPreferences.getString("freeTrial", "0");
                            int freeTrialTmp = Integer.parseInt(freeTrial) + 1;
                            editor = sharedPreferences.edit();
                            editor.putString("freeTrial", freeTrialTmp + "");
                            editor.apply();
                            if (Integer.parseInt(sharedPreferences.getString("freeTrial", "0")) > 10) {
                                android.app.DialogFragment accCreateVerificationDialog = new AccCreateVerificationDialog();
                                accCreateVerificationDialog.show(getActivity().getFragmentManager(), "default");
                                Bundle bundle = new Bundle();
                                bundle.putString("trial", "1");
                                accCreateVerificationDialog.setArguments(bundle);
                                progressDialog.dismiss();
                                return;
                            }
                        }

                        // The content screen gets year, month, the chosen day and the book key
                        // "aplus". A null pickADay is passed as the text "null".
                        Bundle bundle = new Bundle();
                        bundle.putString("year", year + "");
                        bundle.putString("month", month + "");
                        bundle.putString("day", pickADay + "");
                        bundle.putString("book", "aplus");

                        // In the downloaded branch, the player is released and cleared, the
                        // progress updates are cancelled and the service is stopped before leaving.
                        // The streaming branch below only pauses.
                        if (MediaplayService.mediaPlayer != null) {
                            MediaplayService.mediaPlayer.release();
                            MediaplayService.mediaPlayer = null;
                        }
                        handler.removeCallbacks(runnable);

                        getContext().stopService(it);
                        // StaticClass.hasSubscriptionsVersion picks which activity gets the
                        // bundle. Both activities receive the same extras.
                        if (!StaticClass.hasSubscriptionsVersion) { //免費版
                            Intent intent = new Intent(getContext(), BookContentActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else { //訂閱版
                            Intent intent = new Intent(FacebookSdk.getApplicationContext(), BookContentScriptionsTmpActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else {
                        // The streaming branch keeps the player and service alive, so the lesson
                        // can resume on return.
                        pausePlay = 0;
                        imageButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_play));
                        // Without a player there is nothing to pause, so the click ends here and the
                        // progress dialog shown above is closed.
                        if (MediaplayService.mediaPlayer == null) {
                            progressDialog.dismiss();
                            return;
                        } else if (MediaplayService.mediaPlayer.isPlaying()) {
                            MediaplayService.mediaPlayer.pause();
                        }

                        // Same trial counting as in the downloaded branch. Both branches share the
                        // single freeTrial key, so taps in either mode add to one total.
                        if (sharedPreferences.getString("identification", "0").equals("0") & sharedPreferences.getString("phoneVerification", "0").equals("0")) {
                            freeTrial = sharedPreferences.getString("freeTrial", "0");
                            int freeTrialTmp = Integer.parseInt(freeTrial) + 1;
                            editor = sharedPreferences.edit();
                            editor.putString("freeTrial", freeTrialTmp + "");
                            editor.apply();
                            if (Integer.parseInt(sharedPreferences.getString("freeTrial", "0")) > 10) {
                                android.app.DialogFragment mainTrialDialog = new MainTrialDialog();
                                mainTrialDialog.show(getActivity().getFragmentManager(), "default");
                                progressDialog.dismiss();
                                return;
                            }
                        } else if (sharedPreferences.getString("identification", "0").equals("1") & sharedPreferences.getString("phoneVerification", "0").equals("0")) {
                            freeTrial = sharedPreferences.getString("freeTrial", "0");
                            int freeTrialTmp = Integer.parseInt(freeTrial) + 1;
                            editor = sharedPreferences.edit();
                            editor.putString("freeTrial", freeTrialTmp + "");
                            editor.apply();
                            if (Integer.parseInt(sharedPreferences.getString("freeTrial", "0")) > 10) {
                                android.app.DialogFragment accCreateVerificationDialog = new AccCreateVerificationDialog();
                                accCreateVerificationDialog.show(getActivity().getFragmentManager(), "default");
                                Bundle bundle = new Bundle();
                                bundle.putString("trial", "1");
                                accCreateVerificationDialog.setArguments(bundle);
                                progressDialog.dismiss();
                                return;
                            }
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("year", year + "");
                        bundle.putString("month", month + "");
                        bundle.putString("day", pickADay + "");
                        bundle.putString("book", "aplus");
                        if (!StaticClass.hasSubscriptionsVersion) { //免費版
                            Intent intent = new Intent(getContext(), BookContentActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else { //訂閱版
                            Intent intent = new Intent(FacebookSdk.getApplicationContext(), BookContentScriptionsTmpActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                    // Reached after an activity was started. Every early return above dismisses
                    // the dialog itself.
                    progressDialog.dismiss();
                }else {
                    Toast.makeText(getContext(),language8,Toast.LENGTH_SHORT).show();
                }
            }

            public void onSwipeRight() {
            }

            public void onSwipeLeft() {
            }
        });

        // The bar's max is set to the duration in milliseconds, so progress maps straight to a
        // seek position. Only user drags seek, which keeps the runnable's setProgress calls from
        // feeding back into seekTo.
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

        // 播放器
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 檢查登入和試用次數
                MemberService memberService = new MemberService(sharedPreferences);
                // Playback is allowed through MemberService's login and trial checks, not through
                // the freeTrial preference count that the lesson tap reads directly.
                String hasLogin = memberService.hasLogin();
                if (hasLogin.equals("Y") || memberService.checkfreeTrial() <= 5) {
                    // 已登入或試用次數 <= 5次，才會允許播放
                    if (pausePlay == 0) {
                        if (MediaplayService.mediaPlayer == null) {
                            return;
                        }
                        pausePlay = 1;
                        imageButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_pause));
                        MediaplayService.mediaPlayer.start();
                        seekBar.setMax(MediaplayService.mediaPlayer.getDuration());
                    } else {
                        pausePlay = 0;
                        imageButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_play));
                        MediaplayService.mediaPlayer.pause();
                    }
                } else {
                    // 顯示試用已滿對話框
                    pausePlay = 0;
                    imageButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_play));
                    if (MediaplayService.mediaPlayer != null) {
                        MediaplayService.mediaPlayer.pause();
                    }
                    android.app.DialogFragment subscribeDialog = new MainTrialDialog();
                    subscribeDialog.show(getActivity().getFragmentManager(), "default");
                    Toast.makeText(getContext(), "OOPS! 試用額度已滿\n歡迎您登入或免費註冊完成驗證後, 即可直接享用更多進階實用功能喔！", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });

        // 前一課
        View.OnClickListener onClickListenerPre = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MediaplayService.mediaPlayer == null) {
                    return;
                } else if (MediaplayService.mediaPlayer.isPlaying()) {
                    MediaplayService.mediaPlayer.stop();
                    MediaplayService.mediaPlayer.reset();
                    handler.removeCallbacks(runnable);
                } else {
                    MediaplayService.mediaPlayer.reset();
                    handler.removeCallbacks(runnable);
                }
                // Downloaded mode steps through the cached JSON and local files. Otherwise the
                // month JSON is fetched again.
                if (downloaded) {
                    downloadedPre();
                } else {
                    requestQueuePre();
                }
            }
        };
        imageViewPre.setOnClickListener(onClickListenerPre);
        imageViewPre_2.setOnClickListener(onClickListenerPre);

        // 下一課
        View.OnClickListener onClickListenerNext = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MediaplayService.mediaPlayer == null) {
                    return;
                } else if (MediaplayService.mediaPlayer.isPlaying()) {
                    MediaplayService.mediaPlayer.stop();
                    MediaplayService.mediaPlayer.reset();
                    handler.removeCallbacks(runnable);
                } else {
                    MediaplayService.mediaPlayer.reset();
                    handler.removeCallbacks(runnable);
                }
                if (downloaded) {
                    downloadedNext();
                } else {
                    requestQueueNext();
                }
            }
        };
        imageViewNext.setOnClickListener(onClickListenerNext);
        imageViewNext_2.setOnClickListener(onClickListenerNext);

        // 獲取廣告資訊
        AdBannerService adBannerService = new AdBannerService();
        adBannerService.setImage(imageAdBannerAPlus, BookAPlusFragment.this, "APLUS");

        return view;
    }

    /**
     * Fragments receive onDestroy before onDetach. By now onDestroy has usually released and
     * cleared the player, so this block runs only if a player is still set.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if (MediaplayService.mediaPlayer != null) {
            MediaplayService.mediaPlayer.release();
            handler.removeCallbacks(runnable);
        }
    }
    /**
     * Passes the Uri on only while a listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Fetches the year's cover list with the saved token and stores the whole response under
     * aPlusCoverAPI. It then shows the cover of the entry whose "month" equals the current month,
     * downloaded in the background.
     */
    void loadCover() {
        String token = sharedPreferences.getString("token", "");
        requestQueueCover = Volley.newRequestQueue(getContext());
        jsonObjectRequestCover = new JsonObjectRequest("https://appapi.example" + "/CoverData2.ashx?" +
                "magname=aplus" +
                "&year=" + year +
                "&token=" + token,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        editor = sharedPreferences.edit();
                        editor.putString("aPlusCoverAPI", "" + response);
                        editor.apply();
                        try {
                            JSONArray magArray = response.getJSONArray("magArray");
                            for (int i = 0; i < magArray.length(); i++) {
                                JSONObject jsonObject = magArray.getJSONObject(i);
                                // Every key is visited but only "month" is acted on. The
                                // comparison is textual, so month 3 matches "3" but not "03".
                                Iterator keys = jsonObject.keys();
                                while (keys.hasNext()) {
                                    String key = (String) keys.next();
                                    if (key.equals("month")) {
                                        if (jsonObject.get(key).toString().equals(month + "")) {
                                            String coverURL = jsonObject.get("cover").toString();
                                            coverURL = coverURL.replace("http://", "https://");

                                            // 執行緒驅動圖片呈現
                                            AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {
                                                @Override
                                                protected Bitmap doInBackground(String... strings) {
                                                    // Runs off the main thread because getBitmapFromURL
                                                    // blocks on the connection. A failed download
                                                    // returns null, and setImageBitmap(null) then clears
                                                    // the image.
                                                    return getBitmapFromURL(strings[0]);
                                                }

                                                @Override
                                                protected void onPostExecute(final Bitmap bitmap) {
                                                    imageViewBook.setImageBitmap(bitmap);
                                                    super.onPostExecute(bitmap);
                                                }
                                            };
                                            task.execute(new String[]{coverURL});
                                            // The size is set right away, before the image
                                            // arrives, with the same half-width and 9/20-height
                                            // rule used in onCreateView.
                                            imageViewBook.getLayoutParams().width = (int) widthX / 10 * 5;
                                            imageViewBook.getLayoutParams().height = (int) heightY / 20 * 9;
                                        }
                                    }
                                }
                            }
                        } catch (Exception popoException) {
                            Log.d("popoException", popoException + "");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError popoVolleyError) {
                        Log.d("popoVolleyError", popoVolleyError + "");
                        // Wrapped so that a failure to build the toast, as when the fragment no
                        // longer has an activity, is only logged.
                        try {
                            Toast.makeText(getActivity(), language1, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Log.d("xxxx", "xxx BookAPlusFragment onErrorResponse: getActivity()");
                        }
                    }
                });
        requestQueueCover.add(jsonObjectRequestCover);
    }

    /**
     * Shows the loading dialog, fetches the month's JSON with the token, saves it as
     * aPlusContentAPI, picks a day, fills the screen and starts preparing audio. The dialog is
     * dismissed on error, on analysis-free lessons, or once the player is prepared.
     */
    private void contentOnline() {
        String token = sharedPreferences.getString("token", "");
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(language6);
        progressDialog.show();
        requestQueueDescription = Volley.newRequestQueue(getContext());
        jsonObjectRequestDescription = new JsonObjectRequest("https://appapi.example" + "/MagazineData2.ashx?" +
                "magname=aplus" +
                "&year=" + year +
                "&month=" + month +
                "&token=" + token,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        editor = sharedPreferences.edit();
                        // Saved before parsing, so even a response that later fails to parse is
                        // what contentOffline will read next time.
                        editor.putString("aPlusContentAPI", "" + response);
                        editor.apply();
                        try {
                            JSONArray unitArray = response.getJSONArray("unitArray");
                            // The list is built only once per fragment. A second call reuses it
                            // even if the response differs.
                            if (!arrayListDaysInit) {
                                for (int i = 0; i < unitArray.length(); i++) {
                                    JSONArray contentArray = unitArray.getJSONObject(i).getJSONArray("content");
                                    for (int j = 0; j < contentArray.length(); j++) {
                                        JSONObject jsonObject = contentArray.getJSONObject(j);
                                        arrayListDays.add(Integer.parseInt(jsonObject.get("date").toString()));
                                    }
                                }
                                Collections.sort(arrayListDays);
                            }
                            arrayListDaysInit = true;
                            // If today is not a lesson day and is the 1st, the first entry is
                            // picked.
                            if (!arrayListDays.contains(day) & day == 1) {
                                pickADay = arrayListDays.get(0);
                            } else if (!arrayListDays.contains(day)) {
                                for (int i = 0; i < arrayListDays.size(); i++) {
                                    if (arrayListDays.get(i) > day) {
                                        if (i == 0) {
                                            pickADay = arrayListDays.get(i);
                                        } else {
                                            pickADay = arrayListDays.get(i - 1);
                                        }
                                        break;
                                    } else if (i == arrayListDays.size() - 1) {
                                        pickADay = arrayListDays.get(i);
                                    }
                                }
                            } else {
                                pickADay = day;
                            }
                            // Each field of each entry is compared as text with the chosen day,
                            // not only "date", and a match copies that entry's audio, subtitle and
                            // unit titles into the fields.
                            for (int i = 0; i < unitArray.length(); i++) {
                                JSONObject jsonObject = unitArray.getJSONObject(i);
                                JSONArray contentArray = jsonObject.getJSONArray("content");
                                for (int j = 0; j < contentArray.length(); j++) {
                                    JSONObject jsonObjectContent = contentArray.getJSONObject(j);
                                    Iterator keys = jsonObjectContent.keys();
                                    while (keys.hasNext()) {
                                        String key = (String) keys.next();
                                        // A day saved under "pickADay" replaces the computed one.
                                        // It is cleared further down, so it only applies to this
                                        // one load.
                                        if (!pickADayString.isEmpty()) {
                                            pickADay = Integer.parseInt(pickADayString);
                                        }
                                        if (jsonObjectContent.get(key).toString().equals(pickADay + "")) {
                                            valueAudioAnalysis = jsonObjectContent.get("audioAnalysis").toString();
                                            unit = jsonObject.get("unit").toString();
                                            engTitle = jsonObject.get("engTitle").toString();
                                            chiTitle = jsonObject.get("chiTitle").toString();
                                            srt = jsonObjectContent.get("srt").toString();
                                            if(srt != null && !srt.trim().isEmpty()){
                                                textViewContent.setText(language7);
                                            }else {
                                                textViewContent.setText(language8);
                                            }
                                            // This loop runs once because of the break, and uses
                                            // the outer index i, so it scans the matched unit's
                                            // entries. For each entry dated pickADay it appends a
                                            // bold, colored date to apiDay.
                                            JSONArray unitArray2 = response.getJSONArray("unitArray");
                                            for (int k = 0; k < unitArray2.length(); k++) {
                                                JSONArray contentArray2 = unitArray2.getJSONObject(i).getJSONArray("content");
                                                for (int i2 = 0; i2 < contentArray2.length(); i2++) {
                                                    JSONObject jsonObjectContent2 = contentArray2.getJSONObject(i2);
                                                    if (jsonObjectContent2.get("date").toString().equals(pickADay + "")) {
                                                        apiDay = apiDay + "<font color=\"#3F51B5\"><b>" + jsonObjectContent2.get("date").toString() + "</b></font> ";
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // With a stored day, the weekday is computed from that day. For day 5
                            // in month 3 the text "05/03/<year>" is parsed and formatted as EEE.
                            // Otherwise today's week string is used.
                            if (!pickADayString.isEmpty()) {
                                String day = pickADay + "";
                                if (day.length() < 2) {
                                    day = "0" + pickADay;
                                }
                                String dateString = day + "/" + (month < 10 ? "0" + month : month) + "/" + year + "";
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                                Date date = sdf.parse(dateString);
                                String dayOfTheWeek = new SimpleDateFormat("EEE", Locale.ENGLISH).format(date);
                                // The format gives e.g. "Unit 3 - date <b>5</b> (Tue)" followed by
                                // the English and Chinese titles on their own lines. Newlines
                                // become <br/> so Html.fromHtml keeps the line breaks alongside
                                // apiDay's markup.
                                description = String.format("Unit %s - date %s (%s)\n%s\n%s", unit, apiDay, dayOfTheWeek, engTitle, chiTitle);
                            } else {
                                description = String.format("Unit %s - date %s (%s)\n%s\n%s", unit, apiDay, week, engTitle, chiTitle);
                            }
                            textViewDescription.setText(Html.fromHtml(description.replace("\n", "<br/>")));
                            // An empty audio link hides the player and shows the other layout, and
                            // the dialog closes here since no prepare will follow. Otherwise
                            // prepareMediaPlayer closes it when the audio is ready.
                            if (valueAudioAnalysis.isEmpty()) {
                                imageButton.setVisibility(View.GONE);
                                relativeLayoutPlayer.setVisibility(View.GONE);
                                relativeLayoutPlayer_2.setVisibility(View.VISIBLE);
                                seekBarTitle.setVisibility(View.GONE);
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            } else {
                                imageButton.setVisibility(View.VISIBLE);
                                relativeLayoutPlayer.setVisibility(View.VISIBLE);
                                relativeLayoutPlayer_2.setVisibility(View.GONE);
                                seekBarTitle.setVisibility(View.VISIBLE);
                                // A day passed in through preferences sets pausePlay to 1 and the
                                // pause icon, so playback starts as soon as the player is
                                // prepared.
                                if(!pickADayString.isEmpty()){
                                    pausePlay = 1;
                                    imageButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_pause));
                                }
                                prepareMediaPlayer();
                            }
                            // Clearing the key makes a passed-in day apply to one load only. Later
                            // loads fall back to today's choice.
                            editor = sharedPreferences.edit();
                            editor.putString("pickADay", "");
                            editor.apply();

                        } catch (Exception popoException) {
                            Log.d("popoException", popoException + "");
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError popoVolleyError) {
                        Log.d("popoVolleyError", popoVolleyError + "");
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The toast is built in a try so a missing context does not crash the
                        // callback.
                        try {
                            Toast.makeText(getContext(), language1, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                });
        requestQueueDescription.add(jsonObjectRequestDescription);
    }

    /**
     * Same flow as contentOnline but parsed from the cached aPlusContentAPI string, without a
     * request. Any failure closes the dialog and hands network checking to NetworkService.
     */
    private void contentOffline() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(language6);
        progressDialog.show();
        try {
            JSONObject response = new JSONObject(aPlusContentAPI);
            JSONArray unitArray = response.getJSONArray("unitArray");
            if (!arrayListDaysInit) {
                for (int i = 0; i < unitArray.length(); i++) {
                    JSONArray contentArray = unitArray.getJSONObject(i).getJSONArray("content");
                    for (int j = 0; j < contentArray.length(); j++) {
                        JSONObject jsonObject = contentArray.getJSONObject(j);
                        arrayListDays.add(Integer.parseInt(jsonObject.get("date").toString()));
                    }
                }
                Collections.sort(arrayListDays);
            }
            arrayListDaysInit = true;
            // Same day choice as in contentOnline, e.g. days [3, 5, 10] with today 7 picks 5.
            if (!arrayListDays.contains(day) & day == 1) {
                pickADay = arrayListDays.get(0);
            } else if (!arrayListDays.contains(day)) {
                for (int i = 0; i < arrayListDays.size(); i++) {
                    if (arrayListDays.get(i) > day) {
                        if (i == 0) {
                            pickADay = arrayListDays.get(i);
                        } else {
                            pickADay = arrayListDays.get(i - 1);
                        }
                        break;
                    } else if (i == arrayListDays.size() - 1) {
                        pickADay = arrayListDays.get(i);
                    }
                }
            } else {
                pickADay = day;
            }
            for (int i = 0; i < unitArray.length(); i++) {
                JSONObject jsonObject = unitArray.getJSONObject(i);
                JSONArray contentArray = jsonObject.getJSONArray("content");
                for (int j = 0; j < contentArray.length(); j++) {
                    JSONObject jsonObjectContent = contentArray.getJSONObject(j);
                    Iterator keys = jsonObjectContent.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        // Same override as in contentOnline: a stored day wins over the computed
                        // one for this load.
                        if (!pickADayString.isEmpty()) {
                            pickADay = Integer.parseInt(pickADayString);
                        }
                        if (jsonObjectContent.get(key).toString().equals(pickADay + "")) {
                            valueAudioAnalysis = jsonObjectContent.get("audioAnalysis").toString();
                            unit = jsonObject.get("unit").toString();
                            engTitle = jsonObject.get("engTitle").toString();
                            chiTitle = jsonObject.get("chiTitle").toString();
                            srt = jsonObjectContent.get("srt").toString();
                            if(srt != null && !srt.trim().isEmpty()){
                                textViewContent.setText(language7);
                            }else {
                                textViewContent.setText(language8);
                            }
                            // Runs once through the matched unit's entries, adding a colored date
                            // for each entry dated pickADay.
                            JSONArray unitArray2 = response.getJSONArray("unitArray");
                            for (int k = 0; k < unitArray2.length(); k++) {
                                JSONArray contentArray2 = unitArray2.getJSONObject(i).getJSONArray("content");
                                for (int i2 = 0; i2 < contentArray2.length(); i2++) {
                                    JSONObject jsonObjectContent2 = contentArray2.getJSONObject(i2);
                                    if (jsonObjectContent2.get("date").toString().equals(pickADay + "")) {
                                        apiDay = apiDay + "<font color=\"#3F51B5\"><b>" + jsonObjectContent2.get("date").toString() + "</b></font> ";
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
            // The weekday follows the stored day when one was given, otherwise today's week
            // string.
            if (!pickADayString.isEmpty()) {
                String day = pickADay + "";
                if (day.length() < 2) {
                    day = "0" + pickADay;
                }
                String dateString = day + "/" + (month < 10 ? "0" + month : month) + "/" + year + "";
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                Date date = sdf.parse(dateString);
                String dayOfTheWeek = new SimpleDateFormat("EEE", Locale.ENGLISH).format(date);
                description = String.format("Unit %s - date %s (%s)\n%s\n%s", unit, apiDay, dayOfTheWeek, engTitle, chiTitle);
            } else {
                description = String.format("Unit %s - date %s (%s)\n%s\n%s", unit, apiDay, week, engTitle, chiTitle);
            }
            textViewDescription.setText(Html.fromHtml(description.replace("\n", "<br/>")));
            // With no audio link the player is hidden and the dialog closed. Otherwise
            // prepareMediaPlayer closes it once prepared.
            if (valueAudioAnalysis.isEmpty()) {
                imageButton.setVisibility(View.GONE);
                relativeLayoutPlayer.setVisibility(View.GONE);
                relativeLayoutPlayer_2.setVisibility(View.VISIBLE);
                seekBarTitle.setVisibility(View.GONE);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } else {
                imageButton.setVisibility(View.VISIBLE);
                relativeLayoutPlayer.setVisibility(View.VISIBLE);
                relativeLayoutPlayer_2.setVisibility(View.GONE);
                seekBarTitle.setVisibility(View.VISIBLE);
                if(!pickADayString.isEmpty()){
                    pausePlay = 1;
                    imageButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_pause));
                }
                prepareMediaPlayer();
            }
            // Clears the stored day after use, as the online path does.
            editor = sharedPreferences.edit();
            editor.putString("pickADay", "");
            editor.apply();
        } catch (Exception e) {
            Log.d("popoException", e + "");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            NetworkService networkService = new NetworkService();
            networkService.checkNetwork(getContext());
        }
    }

    /**
     * Deletes depth-first: children go before their directory, because File.delete fails on a
     * non-empty directory. A plain file or a missing path goes straight to delete.
     */
    void deletePopo(File f) {
        if (f.isDirectory()) {
            for (File c : f.listFiles()) {
                deletePopo(c);
            }
        }
        f.delete();
    }

    void prepareMediaPlayer() {
        String path = valueAudioAnalysis;
        String filepath;
        if (!downloaded) {
            filepath = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/";
            File mediaFile = new File(filepath + valueAudioAnalysis.replace("http://", ""));
            if (mediaFile.exists()) {
                path = filepath + valueAudioAnalysis.replace("http://", "");
            }
        }
        // Only remote paths are checked for network and moved to https. Local paths go straight to
        // setDataSource.
        if (path.startsWith("http")) {

            NetworkService networkService = new NetworkService();
            networkService.checkNetwork(getContext());
            path = path.replace("http://", "https://");
        }
        try {
            MediaplayService.mediaPlayer.setDataSource(path);
            // prepareAsync returns at once. Starting, looping and progress all wait for the
            // prepared callback below.
            MediaplayService.mediaPlayer.prepareAsync();
            MediaplayService.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // The loading dialog is closed only here, when the audio is ready, for every
                    // loader that calls prepareMediaPlayer.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    playerPrepared = true;
                    // Playback starts by itself only when pausePlay is already 1. Otherwise the
                    // play button starts it.
                    if (pausePlay == 1) {
                        MediaplayService.mediaPlayer.start();
                    }
                    MediaplayService.mediaPlayer.setLooping(true);
                    seekBar.setMax(MediaplayService.mediaPlayer.getDuration());
                    // Each tick reads position and duration in milliseconds. For example, 83500
                    // gives 83 seconds, shown as "1:23". The tick then re-posts itself after 100
                    // ms. A released player throws on getCurrentPosition, and the return ends the
                    // loop without re-posting.
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            playerPrepared = true;
                            if (MediaplayService.mediaPlayer == null) {
                                return;
                            }
                            try {
                                currentPosition = MediaplayService.mediaPlayer.getCurrentPosition();
                            } catch (Exception e) {
                                return;
                            }
                            min = currentPosition / 1000 / 60;
                            sec = currentPosition / 1000 % 60;
                            duration = MediaplayService.mediaPlayer.getDuration();
                            minDur = duration / 1000 / 60;
                            secDur = duration / 1000 % 60;
                            textViewStart.setText(min + ":" + twoNumSec(sec));
                            textViewEnd.setText(minDur + ":" + twoNumSec(secDur));
                            seekBar.setProgress(currentPosition);
                            handler.postDelayed(this, 100);
                        }
                    };
                    try {
                        // The first tick runs on the UI thread. If the fragment has lost its
                        // activity, the call fails and is swallowed, and no ticks are scheduled.
                        BookAPlusFragment.this.getActivity().runOnUiThread(runnable);
                    }catch (Exception e){

                    }
                }
            });
        } catch (IOException popoIOException) {
            Log.d("popoIOException", popoIOException + "");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(getContext(), language1, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the month JSON again, then moves pickADay one step forward in arrayListDays. For
     * example, with [3, 5, 10], 5 becomes 10. At 10 the end toast shows and the same lesson
     * reloads.
     */
    void requestQueueNext() {
        String token = sharedPreferences.getString("token", "");

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(language6);
        progressDialog.show();
        // The time labels are cleared at once, since the old runnable was removed by the click
        // handler and the new one starts only after prepare.
        textViewStart.setText("0:00");
        textViewEnd.setText("0:00");

        requestQueueNext = Volley.newRequestQueue(getContext());
        jsonObjectRequestNext = new JsonObjectRequest("https://appapi.example" + "/MagazineData2.ashx?" +
                "magname=aplus" +
                "&year=" + year +
                "&month=" + month +
                "&token=" + token,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            for (int i = 0; i < arrayListDays.size(); i++) {
                                // Both sides are Integer, so == compares references. It still
                                // matches because day values 1–31 lie in the cached range, −128 to
                                // 127, that autoboxing reuses.
                                if (arrayListDays.get(i) == pickADay) {
                                    i++;
                                    if (i > arrayListDays.size() - 1) {
                                        Toast.makeText(getContext(), language4, Toast.LENGTH_SHORT).show();
                                    } else {
                                        pickADay = arrayListDays.get(i);
                                    }
                                    break;
                                }
                            }
                            JSONArray unitArray = response.getJSONArray("unitArray");
                            for (int i = 0; i < unitArray.length(); i++) {
                                JSONObject jsonObject = unitArray.getJSONObject(i);
                                JSONArray contentArray = jsonObject.getJSONArray("content");
                                for (int j = 0; j < contentArray.length(); j++) {
                                    JSONObject jsonObjectContent = contentArray.getJSONObject(j);
                                    Iterator keys = jsonObjectContent.keys();
                                    while (keys.hasNext()) {
                                        // Any field equal to the day counts as a match, as in the
                                        // other loaders.
                                        if (jsonObjectContent.get((String) keys.next()).toString().equals(pickADay + "")) {
                                            valueAudioAnalysis = jsonObjectContent.get("audioAnalysis").toString();
                                            unit = jsonObject.get("unit").toString();
                                            engTitle = jsonObject.get("engTitle").toString();
                                            chiTitle = jsonObject.get("chiTitle").toString();
                                            srt = jsonObjectContent.get("srt").toString();
                                            if(srt != null && !srt.trim().isEmpty()){
                                                textViewContent.setText(language7);
                                            }else {
                                                textViewContent.setText(language8);
                                            }
                                            // Reset here, unlike the first load, so only the new
                                            // lesson's dates show.
                                            apiDay = "";
                                            JSONArray unitArray2 = response.getJSONArray("unitArray");
                                            for (int k = 0; k < unitArray2.length(); k++) {
                                                JSONArray contentArray2 = unitArray2.getJSONObject(i).getJSONArray("content");
                                                for (int l = 0; l < contentArray2.length(); l++) {
                                                    JSONObject jsonObjectContent2 = contentArray2.getJSONObject(l);
                                                    if (jsonObjectContent2.get("date").toString().equals(pickADay + "")) {
                                                        apiDay = apiDay + "<font color=\"#3F51B5\"><b>" + jsonObjectContent2.get("date").toString() + "</b></font> ";
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // The day is padded to two digits, e.g. 5 becomes "05". Month 3
                            // becomes "03", so "05/03/<year>" parses under dd/MM/yyyy and gives
                            // the weekday.
                            String day = pickADay + "";
                            if (day.length() < 2) {
                                day = "0" + pickADay;
                            }
                            String dateString = day + "/" + (month < 10 ? "0" + month : month) + "/" + year + "";
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                            Date date = sdf.parse(dateString);
                            String dayOfTheWeek = new SimpleDateFormat("EEE", Locale.ENGLISH).format(date);
                            String description = String.format("Unit %s - date %s (%s)\n%s\n%s", unit, apiDay, dayOfTheWeek, engTitle, chiTitle);
                            textViewDescription.setText(Html.fromHtml(description.replace("\n", "<br/>")));
                            if (valueAudioAnalysis.isEmpty()) {
                                imageButton.setVisibility(View.GONE);
                                relativeLayoutPlayer.setVisibility(View.GONE);
                                relativeLayoutPlayer_2.setVisibility(View.VISIBLE);
                                seekBarTitle.setVisibility(View.GONE);
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            } else {
                                imageButton.setVisibility(View.VISIBLE);
                                relativeLayoutPlayer.setVisibility(View.VISIBLE);
                                relativeLayoutPlayer_2.setVisibility(View.GONE);
                                seekBarTitle.setVisibility(View.VISIBLE);
                                prepareMediaPlayer();
                            }
                        } catch (Exception popoException) {
                            Log.d("popoException", popoException + "");
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        // The banner is reloaded after every response, whether or not parsing
                        // succeeded.
                        AdBannerService adBannerService = new AdBannerService();
                        adBannerService.setImage(imageAdBannerAPlus, BookAPlusFragment.this, "APLUS");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError popoVolleyError) {
                        Log.d("popoVolleyError", popoVolleyError + "");
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The error listener, unlike the online first load, builds the toast
                        // without a try.
                        Toast.makeText(getContext(), language1, Toast.LENGTH_SHORT).show();
                    }
                });
        requestQueueNext.add(jsonObjectRequestNext);
    }

    /**
     * Mirror of requestQueueNext, stepping one place back. With [3, 5, 10], 5 becomes 3. At 3 the
     * start toast shows and the same lesson reloads.
     */
    void requestQueuePre() {
        String token = sharedPreferences.getString("token", "");
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(language6);
        progressDialog.show();
        textViewStart.setText("0:00");
        textViewEnd.setText("0:00");
        requestQueuePre = Volley.newRequestQueue(getContext());
        jsonObjectRequestPre = new JsonObjectRequest("https://appapi.example" + "/MagazineData2.ashx?" +
                "magname=aplus" +
                "&year=" + year +
                "&month=" + month +
                "&token=" + token,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            for (int i = 0; i < arrayListDays.size(); i++) {
                                // Same Integer reference comparison as in next, which works for
                                // day numbers inside the autoboxing cache.
                                if (arrayListDays.get(i) == pickADay) {
                                    i--;
                                    if (i < 0) {
                                        Toast.makeText(getContext(), language5, Toast.LENGTH_SHORT).show();
                                    } else {
                                        pickADay = arrayListDays.get(i);
                                    }
                                    break;
                                }
                            }
                            JSONArray unitArray = response.getJSONArray("unitArray");
                            for (int i = 0; i < unitArray.length(); i++) {
                                JSONObject jsonObject = unitArray.getJSONObject(i);
                                JSONArray contentArray = jsonObject.getJSONArray("content");
                                for (int j = 0; j < contentArray.length(); j++) {
                                    JSONObject jsonObjectContent = contentArray.getJSONObject(j);
                                    Iterator keys = jsonObjectContent.keys();
                                    while (keys.hasNext()) {
                                        if (jsonObjectContent.get((String) keys.next()).toString().equals(pickADay + "")) {
                                            valueAudioAnalysis = jsonObjectContent.get("audioAnalysis").toString();
                                            unit = jsonObject.get("unit").toString();
                                            engTitle = jsonObject.get("engTitle").toString();
                                            chiTitle = jsonObject.get("chiTitle").toString();
                                            srt = jsonObjectContent.get("srt").toString();
                                            if(srt != null && !srt.trim().isEmpty()){
                                                textViewContent.setText(language7);
                                            }else {
                                                textViewContent.setText(language8);
                                            }
                                            // Cleared so the description lists only the new
                                            // lesson's dates.
                                            apiDay = "";
                                            JSONArray unitArray2 = response.getJSONArray("unitArray");
                                            for (int k = 0; k < unitArray2.length(); k++) {
                                                JSONArray contentArray2 = unitArray2.getJSONObject(i).getJSONArray("content");
                                                for (int l = 0; l < contentArray2.length(); l++) {
                                                    JSONObject jsonObjectContent2 = contentArray2.getJSONObject(l);
                                                    if (jsonObjectContent2.get("date").toString().equals(pickADay + "")) {
                                                        apiDay = apiDay + "<font color=\"#3F51B5\"><b>" + jsonObjectContent2.get("date").toString() + "</b></font> ";
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // Builds dd/MM/yyyy with zero-padded day and month to get the weekday
                            // name for the new day.
                            String day = pickADay + "";
                            if (day.length() < 2) {
                                day = "0" + pickADay;
                            }
                            String dateString = day + "/" + (month < 10 ? "0" + month : month) + "/" + year + "";
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                            Date date = sdf.parse(dateString);
                            String dayOfTheWeek = new SimpleDateFormat("EEE", Locale.ENGLISH).format(date);
                            String description = String.format("Unit %s - date %s (%s)\n%s\n%s", unit, apiDay, dayOfTheWeek, engTitle, chiTitle);
                            textViewDescription.setText(Html.fromHtml(description.replace("\n", "<br/>")));
                            if (valueAudioAnalysis.isEmpty()) {
                                imageButton.setVisibility(View.GONE);
                                relativeLayoutPlayer.setVisibility(View.GONE);
                                relativeLayoutPlayer_2.setVisibility(View.VISIBLE);
                                seekBarTitle.setVisibility(View.GONE);
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            } else {
                                imageButton.setVisibility(View.VISIBLE);
                                relativeLayoutPlayer.setVisibility(View.VISIBLE);
                                relativeLayoutPlayer_2.setVisibility(View.GONE);
                                seekBarTitle.setVisibility(View.VISIBLE);
                                prepareMediaPlayer();
                            }
                        } catch (Exception popoException) {
                            Log.d("popoException", popoException + "");
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        // Reloads the banner after each previous-lesson response, as next does.
                        AdBannerService adBannerService = new AdBannerService();
                        adBannerService.setImage(imageAdBannerAPlus, BookAPlusFragment.this, "APLUS");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError popoVolleyError) {
                        Log.d("popoVolleyError", popoVolleyError + "");
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getContext(), language1, Toast.LENGTH_SHORT).show();
                    }
                });
        requestQueuePre.add(jsonObjectRequestPre);
    }

    /**
     * Does nothing beyond a toast without a connection. Otherwise it reloads the cover and resets
     * the player, which must be non-null here. It then fetches the month and shows the current
     * pickADay, choosing a day first only when none has been picked.
     */
    void refresh() {
        if (!haveNetworkConnection()) {
            Toast.makeText(getContext(), language1, Toast.LENGTH_SHORT).show();
        } else {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(language6);
            progressDialog.show();
            loadCover();
            String token = sharedPreferences.getString("token", "");
            MediaplayService.mediaPlayer.reset();
            handler.removeCallbacks(runnable);
            requestQueueRefresh = Volley.newRequestQueue(getContext());
            jsonObjectRequestRefresh = new JsonObjectRequest("https://appapi.example" + "/MagazineData2.ashx?" +
                    "magname=aplus" +
                    "&year=" + year +
                    "&month=" + month +
                    "&token=" + token,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONArray unitArray = response.getJSONArray("unitArray");
                                // A day already shown is kept across a refresh. Only a null
                                // pickADay goes through the today-based choice, and no stored
                                // override is read here.
                                if (pickADay == null) {
                                    if (!arrayListDaysInit) {
                                        for (int i = 0; i < unitArray.length(); i++) {
                                            JSONArray contentArray = unitArray.getJSONObject(i).getJSONArray("content");
                                            for (int j = 0; j < contentArray.length(); j++) {
                                                JSONObject jsonObject = contentArray.getJSONObject(j);
                                                arrayListDays.add(Integer.parseInt(jsonObject.get("date").toString()));
                                            }
                                        }
                                        Collections.sort(arrayListDays);
                                    }
                                    arrayListDaysInit = true;
                                    if (!arrayListDays.contains(day) & day == 1) {
                                        pickADay = arrayListDays.get(0);
                                    } else if (!arrayListDays.contains(day)) {
                                        for (int i = 0; i < arrayListDays.size(); i++) {
                                            if (arrayListDays.get(i) > day) {
                                                if (i == 0) {
                                                    pickADay = arrayListDays.get(i);
                                                } else {
                                                    pickADay = arrayListDays.get(i - 1);
                                                }
                                                break;
                                            } else if (i == arrayListDays.size() - 1) {
                                                pickADay = arrayListDays.get(i);
                                            }
                                        }
                                    } else {
                                        pickADay = day;
                                    }
                                }

                                for (int i = 0; i < unitArray.length(); i++) {
                                    JSONObject jsonObject = unitArray.getJSONObject(i);
                                    JSONArray contentArray = jsonObject.getJSONArray("content");
                                    for (int j = 0; j < contentArray.length(); j++) {
                                        JSONObject jsonObjectContent = contentArray.getJSONObject(j);
                                        Iterator keys = jsonObjectContent.keys();
                                        while (keys.hasNext()) {
                                            if (jsonObjectContent.get((String) keys.next()).toString().equals(pickADay + "")) {
                                                valueAudioAnalysis = jsonObjectContent.get("audioAnalysis").toString();
                                                unit = jsonObject.get("unit").toString();
                                                engTitle = jsonObject.get("engTitle").toString();
                                                chiTitle = jsonObject.get("chiTitle").toString();
                                                srt = jsonObjectContent.get("srt").toString();
                                                if(srt != null && !srt.trim().isEmpty()){
                                                    textViewContent.setText(language7);
                                                }else {
                                                    textViewContent.setText(language8);
                                                }
                                                // Cleared before appending so a refresh does not
                                                // repeat earlier dates.
                                                apiDay = "";
                                                JSONArray unitArray2 = response.getJSONArray("unitArray");
                                                for (int k = 0; k < unitArray2.length(); k++) {
                                                    JSONArray contentArray2 = unitArray2.getJSONObject(i).getJSONArray("content");

                                                    for (int l = 0; l < contentArray2.length(); l++) {
                                                        JSONObject jsonObjectContent2 = contentArray2.getJSONObject(l);
                                                        if (jsonObjectContent2.get("date").toString().equals(pickADay + "")) {
                                                            apiDay = apiDay + "<font color=\"#3F51B5\"><b>" + jsonObjectContent2.get("date").toString() + "</b></font> ";
                                                        }
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Weekday is always computed from pickADay here, never from
                                // today's week string.
                                String day = pickADay + "";
                                if (day.length() < 2) {
                                    day = "0" + pickADay;
                                }
                                String dateString = day + "/" + (month < 10 ? "0" + month : month) + "/" + year + "";
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                                Date date = sdf.parse(dateString);
                                String dayOfTheWeek = new SimpleDateFormat("EEE", Locale.ENGLISH).format(date);
                                description = String.format("Unit %s - date %s (%s)\n%s\n%s", unit, apiDay, dayOfTheWeek, engTitle, chiTitle);
                                textViewDescription.setText(Html.fromHtml(description.replace("\n", "<br/>")));
                                if (valueAudioAnalysis.isEmpty()) {
                                    imageButton.setVisibility(View.GONE);
                                    relativeLayoutPlayer.setVisibility(View.GONE);
                                    relativeLayoutPlayer_2.setVisibility(View.VISIBLE);
                                    seekBarTitle.setVisibility(View.GONE);
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                } else {
                                    imageButton.setVisibility(View.VISIBLE);
                                    relativeLayoutPlayer.setVisibility(View.VISIBLE);
                                    relativeLayoutPlayer_2.setVisibility(View.GONE);
                                    seekBarTitle.setVisibility(View.VISIBLE);
                                    prepareMediaPlayer();
                                }
                            } catch (Exception popoException) {
                                Log.d("popoRefresh", popoException + "");
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError popoVolleyError) {
                            Log.d("popoVolleyError", popoVolleyError + "");
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(getContext(), language1, Toast.LENGTH_SHORT).show();
                        }
                    });
            requestQueueRefresh.add(jsonObjectRequestRefresh);
        }
    }

    /**
     * Blocking download, so it is only called from the AsyncTask's background method. Any
     * IOException while connecting or reading is printed and turned into null. BitmapFactory also
     * returns null for data it cannot decode.
     */
    private static Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url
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
     * Pads seconds to two digits: 7 gives "07", 42 stays "42". Only values below 10 are changed.
     */
    String twoNumSec(int sec) {
        String two = sec + "";
        if (two.length() < 2) {
            two = "0" + two;
        }
        return two;
    }

    /**
     * Returns true when any network reported as WIFI or MOBILE is connected. The type names are
     * compared ignoring case. On Wi-Fi it also logs the current SSID.
     */
    private boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected()) {
                    WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    Log.d("popoSSID", "WIFI SSID: " + wifiInfo.getSSID());
                    haveConnectedWifi = true;
                }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected()) {
                    Log.d("popoSSID", "MOBILE");
                    haveConnectedMobile = true;
                }
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    void downloadedCover() {
        try {
            JSONArray magArray = new JSONObject(aPlusCoverAPI).getJSONArray("magArray");
            for (int i = 0; i < magArray.length(); i++) {
                JSONObject jsonObject = magArray.getJSONObject(i);
                Iterator keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    if (key.equals("month")) {
                        if (jsonObject.get(key).toString().equals(month + "")) {
                            String coverURL = jsonObject.get("cover").toString();
                            String picSD = Environment.getExternalStorageDirectory() + "/Android/data/com.bellevik.pete.amc/files/Download/" + coverURL.replace("http://", "");
                            File coverFile = new File(picSD);
                            if (coverFile.exists()) {
                                imageViewBook.setImageURI(Uri.parse(Environment.getExternalStorageDirectory() + "/Android/data/com.bellevik.pete.amc/files/Download/" + coverURL.replace("http://", "")));
                                imageViewBook.getLayoutParams().width = (int) widthX / 10 * 5;
                                imageViewBook.getLayoutParams().height = (int) heightY / 20 * 9;
                            } else {
                                loadCover();
                            }
                        }
                    }
                }
            }
        } catch (JSONException popoJSONException) {
            Log.d("popoJSONException", popoJSONException + "");
        } catch (Exception e) {
            Log.d("popoJSONException", e + "");
        }
    }

    /**
     * Local-mode loader. It uses the same day choice and text building as contentOffline, but
     * creates the player directly with MediaPlayer.create, which returns it already prepared. That
     * is why no loading dialog is involved.
     */
    void downloadedContent() {
        try {
            JSONObject response = new JSONObject(aPlusContentAPI);
            JSONArray unitArray = response.getJSONArray("unitArray");
            if (!arrayListDaysInit) {
                for (int i = 0; i < unitArray.length(); i++) {
                    JSONArray contentArray = unitArray.getJSONObject(i).getJSONArray("content");
                    for (int j = 0; j < contentArray.length(); j++) {
                        JSONObject jsonObject = contentArray.getJSONObject(j);
                        arrayListDays.add(Integer.parseInt(jsonObject.get("date").toString()));
                    }
                }
                Collections.sort(arrayListDays);
            }
            arrayListDaysInit = true;

            // Same today-based choice, e.g. days [3, 5, 10] with today 7 picks 5.
            if (!arrayListDays.contains(day) & day == 1) {
                pickADay = arrayListDays.get(0);
            } else if (!arrayListDays.contains(day)) {
                for (int i = 0; i < arrayListDays.size(); i++) {
                    if (arrayListDays.get(i) > day) {
                        if (i == 0) {
                            pickADay = arrayListDays.get(i);
                        } else {
                            pickADay = arrayListDays.get(i - 1);
                        }
                        break;
                    } else if (i == arrayListDays.size() - 1) {
                        pickADay = arrayListDays.get(i);
                    }
                }
            } else {
                pickADay = day;
            }

            for (int i = 0; i < unitArray.length(); i++) {
                JSONObject jsonObject = unitArray.getJSONObject(i);
                JSONArray contentArray = jsonObject.getJSONArray("content");
                for (int j = 0; j < contentArray.length(); j++) {
                    JSONObject jsonObjectContent = contentArray.getJSONObject(j);
                    Iterator keys = jsonObjectContent.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        // The stored day replaces the computed one, as in the other loaders.
                        if (!pickADayString.isEmpty()) {
                            pickADay = Integer.parseInt(pickADayString);
                        }
                        if (jsonObjectContent.get(key).toString().equals(pickADay + "")) {
                            valueAudioAnalysis = jsonObjectContent.get("audioAnalysis").toString();
                            unit = jsonObject.get("unit").toString();
                            engTitle = jsonObject.get("engTitle").toString();
                            chiTitle = jsonObject.get("chiTitle").toString();
                            srt = jsonObjectContent.get("srt").toString();
                            if(srt != null && !srt.trim().isEmpty()){
                                textViewContent.setText(language7);
                            }else {
                                textViewContent.setText(language8);
                            }
                            // Runs once through the matched unit's content, appending a colored
                            // date for each entry dated pickADay.
                            JSONArray unitArray2 = response.getJSONArray("unitArray");
                            for (int k = 0; k < unitArray2.length(); k++) {
                                JSONArray contentArray2 = unitArray2.getJSONObject(i).getJSONArray("content");
                                for (int i2 = 0; i2 < contentArray2.length(); i2++) {
                                    JSONObject jsonObjectContent2 = contentArray2.getJSONObject(i2);
                                    if (jsonObjectContent2.get("date").toString().equals(pickADay + "")) {
                                        apiDay = apiDay + "<font color=\"#3F51B5\"><b>" + jsonObjectContent2.get("date").toString() + "</b></font> ";
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
            // A parse failure leaves pickedWeek as it was, possibly null, and the description
            // shows that in the weekday slot.
            if (!pickADayString.isEmpty()) {
                String day = pickADay + "";
                if (day.length() < 2) {
                    day = "0" + pickADay;
                }
                String dateString = day + "/" + (month < 10 ? "0" + month : month) + "/" + year + "";
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                try {
                    Date date = sdf.parse(dateString);
                    pickedWeek = new SimpleDateFormat("EEE", Locale.ENGLISH).format(date);
                } catch (ParseException popoParseException) {
                    Log.d("popoParseException", popoParseException + "");
                }
                description = String.format("Unit %s - date %s (%s)\n%s\n%s", unit, apiDay, pickedWeek, engTitle, chiTitle);
            } else {
                description = String.format("Unit %s - date %s (%s)\n%s\n%s", unit, apiDay, week, engTitle, chiTitle);
            }
            textViewDescription.setText(Html.fromHtml(description.replace("\n", "<br/>")));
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
                // A passed-in day makes playback start right after creation.
                if(!pickADayString.isEmpty()){
                    pausePlay = 1;
                    imageButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_pause));
                }
                String path = valueAudioAnalysis;
                String filepath = FacebookSdk.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/";
                File mediaFile = new File(filepath + valueAudioAnalysis.replace("http://", ""));
                if (mediaFile.exists()) {
                    path = filepath + valueAudioAnalysis.replace("http://", "");
                }
                if (path.startsWith("http")) {
                    path = path.replace("http://", "https://");
                    // MediaPlayer.create replaces the static player and returns it already
                    // prepared, or null when creation fails; on null the method stops before
                    // touching the player.
                    MediaplayService.mediaPlayer = MediaPlayer.create(getActivity(), Uri.parse(path));
                }else{
                    mediaFile = new File(path);
                    MediaplayService.mediaPlayer = MediaPlayer.create(getActivity(), Uri.fromFile(mediaFile));
                }
                if (MediaplayService.mediaPlayer == null) {
                    return;
                }
                // create returns a prepared player, so start, looping and the seek bar range can
                // follow at once.
                playerPrepared = true;
                if (pausePlay == 1) {
                    MediaplayService.mediaPlayer.start();
                }
                MediaplayService.mediaPlayer.setLooping(true);
                seekBar.setMax(MediaplayService.mediaPlayer.getDuration());
                // Same 100 ms progress loop as in prepareMediaPlayer. A failed position read ends
                // it.
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        playerPrepared = true;
                        try {
                            currentPosition = MediaplayService.mediaPlayer.getCurrentPosition();
                        } catch (Exception e) {
                            return;
                        }
                        min = currentPosition / 1000 / 60;
                        sec = currentPosition / 1000 % 60;
                        duration = MediaplayService.mediaPlayer.getDuration();
                        minDur = duration / 1000 / 60;
                        secDur = duration / 1000 % 60;
                        textViewStart.setText(min + ":" + twoNumSec(sec));
                        textViewEnd.setText(minDur + ":" + twoNumSec(secDur));
                        seekBar.setProgress(currentPosition);
                        handler.postDelayed(this, 100);
                    }
                };
                // Starts the first tick. Later ticks are re-posted by the handler.
                getActivity().runOnUiThread(runnable);
            }
            // Clears the stored day so it applies to this load only.
            editor = sharedPreferences.edit();
            editor.putString("pickADay", "");
            editor.apply();
        } catch (JSONException popoJSONException) {
            Log.d("popoJSONException", popoJSONException + "");
        }
    }

    /**
     * Local-mode next. It steps pickADay forward in arrayListDays, rebuilds the text from the
     * cached JSON and creates a player on the downloaded file. The click handler has already reset
     * the old player and removed its runnable.
     */
    void downloadedNext() {
        try {
            JSONObject response = new JSONObject(aPlusContentAPI);
            for (int i = 0; i < arrayListDays.size(); i++) {
                // The Integer comparison works for day numbers because of the autoboxing cache, as
                // in the online path.
                if (arrayListDays.get(i) == pickADay) {
                    i++;
                    // At the last day, the toast shows and pickADay stays, so the same lesson is
                    // loaded again.
                    if (i > arrayListDays.size() - 1) {
                        Toast.makeText(getContext(), language4, Toast.LENGTH_SHORT).show();
                    } else {
                        pickADay = arrayListDays.get(i);
                    }
                    break;
                }
            }
            JSONArray unitArray = response.getJSONArray("unitArray");
            for (int i = 0; i < unitArray.length(); i++) {
                JSONObject jsonObject = unitArray.getJSONObject(i);
                JSONArray contentArray = jsonObject.getJSONArray("content");
                for (int j = 0; j < contentArray.length(); j++) {
                    JSONObject jsonObjectContent = contentArray.getJSONObject(j);
                    Iterator keys = jsonObjectContent.keys();
                    while (keys.hasNext()) {
                        if (jsonObjectContent.get((String) keys.next()).toString().equals(pickADay + "")) {
                            valueAudioAnalysis = jsonObjectContent.get("audioAnalysis").toString();
                            unit = jsonObject.get("unit").toString();
                            engTitle = jsonObject.get("engTitle").toString();
                            chiTitle = jsonObject.get("chiTitle").toString();
                            srt = jsonObjectContent.get("srt").toString();
                            if(srt != null && !srt.trim().isEmpty()){
                                textViewContent.setText(language7);
                            }else {
                                textViewContent.setText(language8);
                            }
                            // Reset so only the new day's dates appear.
                            apiDay = "";
                            JSONArray unitArray2 = response.getJSONArray("unitArray");
                            for (int k = 0; k < unitArray2.length(); k++) {
                                JSONArray contentArray2 = unitArray2.getJSONObject(i).getJSONArray("content");
                                for (int l = 0; l < contentArray2.length(); l++) {
                                    JSONObject jsonObjectContent2 = contentArray2.getJSONObject(l);
                                    if (jsonObjectContent2.get("date").toString().equals(pickADay + "")) {
                                        apiDay = apiDay + "<font color=\"#3F51B5\"><b>" + jsonObjectContent2.get("date").toString() + "</b></font> ";
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }

            String day = pickADay + "";
            if (day.length() < 2) {
                day = "0" + pickADay;
            }
            String dateString = day + "/" + (month < 10 ? "0" + month : month) + "/" + year + "";
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            // With a valid padded dd/MM/yyyy string the weekday is set. On a parse failure the
            // previous pickedWeek is kept.
            try {
                Date date = sdf.parse(dateString);
                pickedWeek = new SimpleDateFormat("EEE", Locale.ENGLISH).format(date);
            } catch (ParseException popoParseException) {
                Log.d("popoParseException", popoParseException + "");
            }
            String description = String.format("Unit %s - date %s (%s)\n%s\n%s", unit, apiDay, pickedWeek, engTitle, chiTitle);
            textViewDescription.setText(Html.fromHtml(description.replace("\n", "<br/>")));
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

                MediaplayService.mediaPlayer = MediaPlayer.create(getActivity(), Uri.parse(Environment.getExternalStorageDirectory() + "/Android/data/com.bellevik.pete.amc/files/Download/" + valueAudioAnalysis.replace("http://", "")));
                if (MediaplayService.mediaPlayer == null) {
                    return;
                }
                // Playback resumes on the new lesson only when the play state was 1 before the
                // switch.
                playerPrepared = true;
                if (pausePlay == 1) {
                    MediaplayService.mediaPlayer.start();
                }
                MediaplayService.mediaPlayer.setLooping(true);
                seekBar.setMax(MediaplayService.mediaPlayer.getDuration());
                // Same 100 ms progress loop, reading position and duration in milliseconds.
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        playerPrepared = true;
                        try {
                            currentPosition = MediaplayService.mediaPlayer.getCurrentPosition();
                        } catch (Exception e) {
                            return;
                        }
                        min = currentPosition / 1000 / 60;
                        sec = currentPosition / 1000 % 60;
                        duration = MediaplayService.mediaPlayer.getDuration();
                        minDur = duration / 1000 / 60;
                        secDur = duration / 1000 % 60;
                        textViewStart.setText(min + ":" + twoNumSec(sec));
                        textViewEnd.setText(minDur + ":" + twoNumSec(secDur));
                        seekBar.setProgress(currentPosition);
                        handler.postDelayed(this, 100);
                    }
                };
                getActivity().runOnUiThread(runnable);
            }
        } catch (JSONException popoJSONException) {
            Log.d("popoJSONException", popoJSONException + "");
        }
    }

    /**
     * Local-mode previous, mirroring downloadedNext with a step back. With [3, 5, 10], 5 becomes
     * 3. At 3 the start toast shows and the lesson reloads.
     */
    void downloadedPre() {
        try {
            JSONObject response = new JSONObject(aPlusContentAPI);
            for (int i = 0; i < arrayListDays.size(); i++) {
                if (arrayListDays.get(i) == pickADay) {
                    // The index is moved one step back before the bounds check, so the first entry
                    // gives −1 and triggers the toast.
                    i--;
                    if (i < 0) {
                        Toast.makeText(getContext(), language5, Toast.LENGTH_SHORT).show();
                    } else {
                        pickADay = arrayListDays.get(i);
                    }
                    break;
                }
            }
            JSONArray unitArray = response.getJSONArray("unitArray");
            for (int i = 0; i < unitArray.length(); i++) {
                JSONObject jsonObject = unitArray.getJSONObject(i);
                JSONArray contentArray = jsonObject.getJSONArray("content");
                for (int j = 0; j < contentArray.length(); j++) {
                    JSONObject jsonObjectContent = contentArray.getJSONObject(j);
                    Iterator keys = jsonObjectContent.keys();
                    while (keys.hasNext()) {
                        if (jsonObjectContent.get((String) keys.next()).toString().equals(pickADay + "")) {
                            valueAudioAnalysis = jsonObjectContent.get("audioAnalysis").toString();
                            unit = jsonObject.get("unit").toString();
                            engTitle = jsonObject.get("engTitle").toString();
                            chiTitle = jsonObject.get("chiTitle").toString();
                            srt = jsonObjectContent.get("srt").toString();
                            if(srt != null && !srt.trim().isEmpty()){
                                textViewContent.setText(language7);
                            }else {
                                textViewContent.setText(language8);
                            }
                            // Cleared before collecting the new day's dates.
                            apiDay = "";
                            JSONArray unitArray2 = response.getJSONArray("unitArray");
                            for (int k = 0; k < unitArray2.length(); k++) {
                                JSONArray contentArray2 = unitArray2.getJSONObject(i).getJSONArray("content");
                                for (int l = 0; l < contentArray2.length(); l++) {
                                    JSONObject jsonObjectContent2 = contentArray2.getJSONObject(l);
                                    if (jsonObjectContent2.get("date").toString().equals(pickADay + "")) {
                                        apiDay = apiDay + "<font color=\"#3F51B5\"><b>" + jsonObjectContent2.get("date").toString() + "</b></font> ";
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
            String day = pickADay + "";
            if (day.length() < 2) {
                day = "0" + pickADay;
            }
            String dateString = day + "/" + (month < 10 ? "0" + month : month) + "/" + year + "";
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            // A parse failure is logged and the earlier weekday is reused.
            try {
                Date date = sdf.parse(dateString);
                pickedWeek = new SimpleDateFormat("EEE", Locale.ENGLISH).format(date);
            } catch (ParseException popoParseException) {
                Log.d("popoParseException", popoParseException + "");
            }
            String description = String.format("Unit %s - date %s (%s)\n%s\n%s", unit, apiDay, pickedWeek, engTitle, chiTitle);
            textViewDescription.setText(Html.fromHtml(description.replace("\n", "<br/>")));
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

                // As in downloadedNext, a null result from create stops the method before
                // start() and setLooping().
                MediaplayService.mediaPlayer = MediaPlayer.create(getActivity(), Uri.parse(Environment.getExternalStorageDirectory() + "/Android/data/com.bellevik.pete.amc/files/Download/" + valueAudioAnalysis.replace("http://", "")));
                if (MediaplayService.mediaPlayer == null) {
                    return;
                }
                // Started only when playback was already on.
                playerPrepared = true;
                if (pausePlay == 1) {
                    MediaplayService.mediaPlayer.start();
                }
                MediaplayService.mediaPlayer.setLooping(true);
                seekBar.setMax(MediaplayService.mediaPlayer.getDuration());
                // Same 100 ms loop updating the time labels and seek bar.
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        playerPrepared = true;
                        try {
                            currentPosition = MediaplayService.mediaPlayer.getCurrentPosition();
                        } catch (Exception e) {
                            return;
                        }
                        min = currentPosition / 1000 / 60;
                        sec = currentPosition / 1000 % 60;
                        duration = MediaplayService.mediaPlayer.getDuration();
                        minDur = duration / 1000 / 60;
                        secDur = duration / 1000 % 60;
                        textViewStart.setText(min + ":" + twoNumSec(sec));
                        textViewEnd.setText(minDur + ":" + twoNumSec(secDur));
                        seekBar.setProgress(currentPosition);
                        handler.postDelayed(this, 100);
                    }
                };
                getActivity().runOnUiThread(runnable);
            }
        } catch (JSONException popoJSONException) {
            Log.d("popoJSONException", popoJSONException + "");
        }
    }

    /**
     * Callback for the host to receive a Uri from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Filled when a binding to MediaplayService connects, through its LocalBinder. A disconnect
     * only logs the component name and leaves mpService set.
     */
    private MediaplayService mpService = null;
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

    /**
     * Runs before onDetach. It releases and clears the static player and removes the runnable, so
     * an already queued tick that reads the player either sees null or is caught and stops.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(MediaplayService.mediaPlayer != null) {
            Log.d("BookAplusFragment xxx", "onDestory xxxxx");
            MediaplayService.mediaPlayer.release();
            MediaplayService.mediaPlayer = null;
            handler.removeCallbacks(runnable);
        }
    }

}
