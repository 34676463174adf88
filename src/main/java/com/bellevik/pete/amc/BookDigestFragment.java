/*
 * Shows one month of "digest" lessons and plays the chosen day's analysis audio through the static
 * player held in MediaplayService.mediaPlayer. onCreateView reads today's date and the stored
 * preferences, resets the membership limit once it has passed, and checks whether every recorded
 * download has finished. It then loads the lessons from downloaded files (downloadedContent), from
 * cached JSON (contentOffline) or from the server (contentOnline). Each loader fills arrayListDays
 * once, chooses pickADay, writes the description and sets up the audio; the next and previous
 * buttons step pickADay through arrayListDays and reload it the same way. A runnable posted
 * through the Handler polls the player every 100 ms to move the seek bar and the time labels, so
 * it must be removed before the player is reset or released. Tapping the lesson area counts
 * free-trial uses and opens the content page for the chosen day.
 */
package com.bellevik.pete.amc;

import android.app.DownloadManager;
import android.app.FragmentManager;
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
import android.util.DisplayMetrics;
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
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// arrayListDays: 課程日期清單
// arrayListDaysInit: 課程日期清單是否已建立
public class BookDigestFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the arguments bundle in onCreate; they stay null when the fragment was created
     * without arguments.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Holds the picked lesson date as bold blue HTML and is spliced into the description.
     * contentOnline, contentOffline and downloadedContent append to it, while the next, previous
     * and refresh paths empty it before each match.
     */
    String apiDay;//(非圖形介面課文日期)
    /**
     * Day of month, 1-31, from today's date; the loaders pick the lesson nearest to it.
     */
    int day;  // today date
    /**
     * Today's year and calendar month. The month is 1-12 as printed by the MM pattern, unlike the
     * 0-based month index that Calendar constructors take.
     */
    int year, month;
    /**
     * Parts of expirationDate (four-digit year, two-digit month, two-digit day), used to build
     * gregorianCalendarED; the same fields are reused when the default limit is computed.
     */
    int gregorianYear, gregorianDayint, gregorianMonth;
    String gregorianMonthString;
    /**
     * week is today's English three-letter weekday. pickedWeek is the weekday of a stepped or
     * picked day, set only by downloadedContent, downloadedNext and downloadedPre; the online
     * paths use a local variable of the same name.
     */
    String week, pickedWeek;
    /**
     * Lesson day currently shown. It is an Integer, so it stays null until a loader picks a day,
     * and refresh tests for that null before recomputing it.
     */
    Integer pickADay;
    /**
     * Day chosen in the playlist and handed over through the "pickADay" preference. When it is
     * non-empty it overrides the computed day and makes the audio start as soon as it is ready.
     */
    String pickADayString;
    Calendar gregorianDay;
    GregorianCalendar gregorianCalendar, gregorianCalendarED;
    /**
     * True when the current time is after gregorianCalendarED; it is only read right after it is
     * set.
     */
    boolean isExpired;

    /**
     * Intent used both to start MediaplayService in onCreateView and to stop it before the content
     * page opens.
     */
    Intent it;

    ImageView imageViewBook, imageViewPre, imageViewNext, imageViewPre_2, imageViewNext_2, imageAdBannerEd;
    TextView textViewDescription, textViewYM, textViewStart, textViewEnd, textViewContent, seekBarTitle;
    SharedPreferences sharedPreferences;
    ProgressDialog progressDialog;
    ImageButton imageButton;
    RelativeLayout relativeLayoutInner, relativeLayoutPlayer, relativeLayoutPlayer_2;
    /**
     * Screen width and height in pixels, used only to size the cover image.
     */
    float widthX, heightY;
    boolean isViewShown = false;

    /**
     * Filled by whichever loader runs first. After that the stepping methods only read it, moving
     * pickADay by index in this sorted list.
     */
    ArrayList<Integer> arrayListDays;
    boolean arrayListDaysInit = false;
    /**
     * Lesson fields for the shown day plus cached preference values. valueAudioAnalysis is the
     * audio URL, and srt decides between the language7 and language8 labels. digestContentAPI and
     * digestCoverAPI hold raw JSON text, and digestIds holds DownloadManager ids in List.toString
     * form such as "[12, 15]".
     */
    String unit, engTitle, chiTitle, srt, valueAudioAnalysis, description, language, language1, language2, language3, language4, language5,
            language6, language7, language8, digestCoverAPI, digestContentAPI, expirationDate, freeTrial, digestIds;
    /**
     * Player position in milliseconds, refreshed by the polling runnable; min and sec are its
     * whole minutes and remaining seconds, and minDur and secDur are the same for the total
     * length.
     */
    Integer currentPosition;
    int min, sec, duration, minDur, secDur;
    /**
     * downloaded is set in onCreateView only when none of the recorded download ids is pending,
     * running, paused or failed. It selects the downloaded* methods over the network ones, both
     * for the first load and for stepping.
     */
    boolean playerPrepared = false;
    boolean downloaded = false;

    SeekBar seekBar;
    /**
     * Posts the polling runnable; it is created once, together with arrayListDays, on the first
     * onCreateView of this instance.
     */
    Handler handler;
    Runnable runnable;//mediaPlayer get currentPositon, set textViewStart text

    /**
     * One request and one Volley queue per action (cover, next, previous, refresh, first load);
     * each call builds a fresh queue before adding its request.
     */
    JsonObjectRequest jsonObjectRequestCover, jsonObjectRequestNext, jsonObjectRequestRefresh,
            jsonObjectRequestPre, jsonObjectRequestDescription;
    RequestQueue requestQueueCover, requestQueueNext, requestQueueRefresh, requestQueuePre
            , requestQueueDescription;
    /**
     * 0 means paused; 1 means playing or, before preparation ends, start as soon as ready. The
     * play button flips it, and the lesson-area tap sets it back to 0.
     */
    Integer pausePlay;
    /**
     * Editor reused for every preference write here; each write ends with apply(), which saves
     * asynchronously while the in-memory values update at once.
     */
    SharedPreferences.Editor editor;

    /**
     * Set from the LocalBinder when a binding to MediaplayService connects; playback itself always
     * goes through the static MediaplayService.mediaPlayer.
     */
    private MediaplayService mpService = null;
    /**
     * Callbacks for a bound MediaplayService; a disconnect only logs and leaves mpService as it
     * was.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mpService = ((MediaplayService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("xxx", "onServiceDisconnected()" + name.getClassName());
        }
    };

    public BookDigestFragment() {
        // Required empty public constructor
    }

    /**
     * Only calls super and logs; the player and the polling runnable keep running while the
     * fragment is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d("BookDigestFragment=", "onStop  mediaplay pause");
    }

    /**
     * Only calls super and logs, as onStop does; the player is left as it is.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d("BookDigestFragment=", "onPause mediaplay pause");
    }


    /**
     * Receiver for onButtonPressed; it is cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Factory that stores both strings in the arguments bundle, so they survive when the platform
     * recreates the fragment through the empty constructor.
     */
    public static BookDigestFragment newInstance(String param1, String param2) {
        BookDigestFragment fragment = new BookDigestFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    /**
     * Builds the screen in a fixed order: it replaces the static player, reads the language and
     * membership preferences, checks the downloads and shows the cover. Then it starts the first
     * lesson load and only afterwards wires the listeners. The cached and downloaded loads finish
     * before this method returns; the online load finishes later in its callback.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Any player left by an earlier screen is released first, so the static field holds only
        // the new idle player created below.
        if (MediaplayService.mediaPlayer != null) {
            MediaplayService.mediaPlayer.release();
            MediaplayService.mediaPlayer = null;
        }

        //建立播放器
        it = new Intent(getContext(), MediaplayService.class);
        // The service is started here, not bound. The idle MediaPlayer created next is the one
        // prepareMediaPlayer later gives a data source.
        getContext().startService(it);
        // new create MediaPlayer
        MediaplayService.mediaPlayer = new MediaPlayer();

        // Preferences file shared with other screens. A "language" value of "0", which is also the
        // default when the key is unset, selects the Chinese strings; any other value selects the
        // English ones.
        sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        if (sharedPreferences.getString("language", "0").equals("0")) {
            language = "月 月刊";
            language1 = "請檢查您的網路連線！";
            language2 = "下一課";
            language3 = "上一課";
            language4 = "這是最後一課！";
            language5 = "這是第一課！";
            language6 = "位於清單裡，您可以下載當月收聽內容來跳過等待時間！";
            language7 ="播放課文";
            language8 ="本課只提供講解";
        } else {
            language = "(month) Magazine";
            language1 = "Please check your internet connection!";
            language2 = "Next";
            language3 = "Previous";
            language4 = "End of the playlist!";
            language5 = "Beginning of the playlist!";
            language6 = "You can skip the loading time by downloading the content located in the playlist!";
            language7 = "Click for content";
            language8 ="This lesson only provides Analysis";
        }


        View view = inflater.inflate(R.layout.fragment_book_digest, container, false);
        textViewYM = view.findViewById(R.id.textViewBookDigestYM);
        textViewDescription = view.findViewById(R.id.textViewBookDigestDescription);
        textViewStart = view.findViewById(R.id.textViewBookDigestStart);
        textViewEnd = view.findViewById(R.id.textViewBookDigestEnd);
        textViewContent = view.findViewById(R.id.textViewBookDigestContent);
        imageViewBook = view.findViewById(R.id.imageViewBookDigest);
        imageButton = view.findViewById(R.id.imageButtonBookDigest);
        imageViewPre = view.findViewById(R.id.imageViewBookDigestPrevious);
        imageViewPre_2 = view.findViewById(R.id.imageViewBookDigestPrevious_2);
        imageViewNext = view.findViewById(R.id.imageViewBookDigestNext);
        imageViewNext_2 = view.findViewById(R.id.imageViewBookDigestNext_2);
        imageAdBannerEd=view.findViewById(R.id.imageAdBannerEd);
        relativeLayoutInner = view.findViewById(R.id.relativeLayoutBookDigestInner);
        relativeLayoutPlayer = view.findViewById(R.id.relativeLayoutBookDigestPlayer);
        relativeLayoutPlayer_2 = view.findViewById(R.id.relativeLayoutBookDigestPlayer_2);
        seekBarTitle = view.findViewById(R.id.seekBarTitle);
        seekBar = view.findViewById(R.id.seekBarBookDigest);
        // Default label of the lesson area until a loader checks the lesson's srt value.
        textViewContent.setText(language7);

        //daily date
        Date date = new Date();  //today date
        // The pattern yields eight digits followed by a three-letter weekday, so substrings 0-4,
        // 4-6, 6-8 and 8-11 give year, month, day and weekday. Locale.ENGLISH keeps the weekday in
        // English whatever the device language is.
        String dateString = new SimpleDateFormat("yyyyMMddEEE", Locale.ENGLISH).format(date);
        year = Integer.parseInt(dateString.substring(0, 4));
        month = Integer.parseInt(dateString.substring(4, 6));
        day = Integer.parseInt(dateString.substring(6, 8));
        week = dateString.substring(8, 11);

        // apiDay must start empty because the first loader appends to it. pausePlay 0 keeps the
        // audio paused after preparation unless a playlist day is passed.
        apiDay = "";
        pausePlay = 0;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        widthX = displayMetrics.widthPixels;
        heightY = displayMetrics.heightPixels;

        // Header text. The month number is followed directly by the language suffix, so month 3
        // with the Chinese strings reads as the year, a space, then "3月 月刊".
        textViewYM.setText(year + " " + month + language) ;

        // Values left by other screens: the playlist day, the download ids and the cached JSON.
        // All default to empty strings, so the isEmpty checks below work on a first start.
        pickADayString = sharedPreferences.getString("pickADay", "");//清單勾日期傳過來內容
        digestIds = sharedPreferences.getString("digestIds", "");
        digestCoverAPI = sharedPreferences.getString("digestCoverAPI", "");
        digestContentAPI = sharedPreferences.getString("digestContentAPI", "");

        // 1. 確認會員授權期限
        expirationDate = sharedPreferences.getString("expirationDate", "");
        // 1. 有會員時,讀取會員授權日期
        if (!expirationDate.isEmpty()) {
            // The stored limit is read as yyyyMMdd, so it must hold at least eight digits; a
            // shorter or non-numeric value throws here, outside any try block.
            gregorianYear = Integer.parseInt(expirationDate.substring(0, 4));
            gregorianMonth = Integer.parseInt(expirationDate.substring(4, 6));
            gregorianDayint = Integer.parseInt(expirationDate.substring(6, 8));
            // GregorianCalendar takes the month as a 0-based index, and the parsed two-digit month
            // is passed as that index without change.
            gregorianCalendarED = new GregorianCalendar(gregorianYear, gregorianMonth, gregorianDayint);
            //  1th 確認會員授權是否逾期
            gregorianCalendar = new GregorianCalendar();
            // A fresh GregorianCalendar holds the current time, so the limit has passed as soon as
            // now is later than midnight at the start of the limit date.
            isExpired = gregorianCalendar.after(gregorianCalendarED);
            // 1th 會員授權逾期
            if (isExpired) {   // 結果為false,未逾期  true:逾期
                // On expiry the in-memory copies are emptied too. The checks below then see no
                // downloads and no cache, and the empty expirationDate makes the next block store
                // a new default limit. The aPlus and fourU keys are cleared together with the
                // digest ones, matching the deletion of the whole Download folder.
                expirationDate = "";  // 設定空值
                pickADayString = "";
                digestIds = "";
                digestCoverAPI = "";
                digestContentAPI = "";
                // 刪除所有快取檔案及目錄
                deletePopo(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.bellevik.pete.amc/files/Download"));
                editor = sharedPreferences.edit();
                editor.putString("expirationDate", "");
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
        }
        // 1. 沒有授權日期時,以上個月最後一天為期限
        if (expirationDate == null || expirationDate.equals("")) {
            // The default limit: GregorianCalendar(year, month - 1, 1) is the first day of the
            // current month, because month is 1-based and the constructor is 0-based. For month 3
            // it stores the year + "02" + "31". Read back at the parse step, 02 used as a 0-based
            // index is March, so the stored limit is the last day of the current month. Month 1
            // stores "00", which keeps the string at eight characters.
            gregorianYear = year;
            gregorianMonth = (month - 1);
            gregorianDay = new GregorianCalendar(gregorianYear, gregorianMonth, 1);
            gregorianMonthString = gregorianMonth + "";
            if (gregorianMonthString.length() < 2) gregorianMonthString = "0" + gregorianMonth; // 補0
            expirationDate = year + gregorianMonthString + gregorianDay.getActualMaximum(Calendar.DATE);
            editor = sharedPreferences.edit();
            editor.putString("expirationDate", expirationDate + "");
            editor.apply();
        }

        //2. 檢查是否有下載的內容
        if (!digestIds.isEmpty()) {
            // "[12, 15]" becomes "12, 15" and then ["12", "15"]; the ", " separator matches what
            // List.toString writes between elements.
            String digestIds0 = digestIds.replace("[", "").replace("]", "");
            List digestIdsArrayList = new ArrayList(Arrays.asList(digestIds0.split(", ")));
            int notDownloaded = 0;
            for (int i = 0; i < digestIdsArrayList.size(); i++) {

                // Empty entries, such as the single empty string that "[]" produces, are skipped;
                // a non-numeric entry makes Long.parseLong throw.
                if (digestIdsArrayList.get(i) != null && digestIdsArrayList.get(i).toString().length() > 0) {

                    DownloadManager.Query query = null;
                    query = new DownloadManager.Query().setFilterById(Long.parseLong(digestIdsArrayList.get(i).toString()));
                    // Each id is queried on its own, and its cursor is closed after the status
                    // column has been read.
                    DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                    Cursor cursor = downloadManager.query(query);
                    if (cursor.moveToFirst()) {
                        int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = cursor.getInt(statusIndex);
                        // Failed downloads count the same as unfinished ones; only successful or
                        // unknown ids leave notDownloaded at 0.
                        if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_FAILED) {
                            notDownloaded = notDownloaded + 1;
                        }
                    }
                    cursor.close();
                }
            }
            //全部下載成功,導到下載內容
            if (notDownloaded == 0) {
                // With an empty digestIds this whole block is skipped and downloaded stays false.
                downloaded = true;
            }
        }

        // 封面快取圖檔
        imageViewBook.setImageDrawable(getResources().getDrawable(R.mipmap.ic_refresh_black_24dp));
        // The month is not zero-padded in this path, so month 3 reads from the digest/<year>/3
        // folder. Without that file the cover is fetched by loadCover instead.
        String imgPath = Environment.getExternalStorageDirectory() + "/Android/data/com.bellevik.pete.amc/files/Download/appapi.learning.example/Content/MediaRes/digest/" + year + "/" + month + "/cover.jpg";
        File file = new File(imgPath);

        if (file.exists()) {
            // The cast applies to widthX and heightY before the division, so integer division
            // truncates. A 1080 px width gives 1080/10*5 = 540, and a 1920 px height gives
            // 1920/20*9 = 864.
            imageViewBook.setImageURI(Uri.parse(Environment.getExternalStorageDirectory() + "/Android/data/com.bellevik.pete.amc/files/Download/appapi.learning.example/Content/MediaRes/digest/" + year + "/" + month + "/cover.jpg"));
            // 先取整數作淨化再*5
            imageViewBook.getLayoutParams().width = (int) widthX / 10 * 5;
            // 先取整數作淨化再*9
            imageViewBook.getLayoutParams().height = (int) heightY / 20 * 9;
        } else {
            loadCover();
        }


        // The single & evaluates both tests. When the view is re-created for the same fragment
        // instance, both fields already exist, so the collected lesson days and the handler are
        // kept.
        if (handler == null & arrayListDays == null) {
            handler = new Handler();   //handler lesson date,  trace mediaPlayer
            arrayListDays = new ArrayList<>();
        }
        // Downloaded files take priority, then the cached month JSON; the network is used only
        // when neither exists.
        if (downloaded) {
            downloadedContent();  //刷新下載成功內容
        } else {
            // 2. 檢查快取json是否存在,如果存在就讀取快取內容
            if (digestContentAPI != null && !digestContentAPI.equals("")) {
                // 2. 有快取內容
                contentOffline();
            } else { // 2. 沒有快取內容
                // Reached only while digestContentAPI is empty, which is before the first
                // successful online load or right after an expiry reset.
                contentOnline();
            }
        }

        // Both swipe handlers are empty, so gestures on the root view start nothing in this class.
        view.setOnTouchListener(new BookGestureListener(getContext()) {
            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeRight() {
            }
        });
        relativeLayoutInner.setOnTouchListener(new BookGestureListener(getContext()) {
            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onClick() {
                // A lesson with no srt text gets no content page; only the language8 notice is
                // shown.
                if(srt==null||srt.trim().length()==0){
                    Toast.makeText(getContext(), language8, Toast.LENGTH_SHORT).show();
                }else {


                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage("wait...");
                    progressDialog.show();

                    // Both branches pause the audio, count the free trial and open the same page.
                    // Only the non-downloaded branch also releases the player, stops the polling
                    // and stops the service before leaving.
                    if (downloaded) {
                        pausePlay = 0;
                        imageButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_play));
                        if (MediaplayService.mediaPlayer != null && MediaplayService.mediaPlayer.isPlaying()) {
                            MediaplayService.mediaPlayer.pause();
                        }
                        //1. 檢查未登入
                        if (sharedPreferences.getString("identification", "0").equals("0") & sharedPreferences.getString("phoneVerification", "0").equals("0")) {
                            //未登入沒有信箱認證(電話號碼識別),體驗+1
                            freeTrial = sharedPreferences.getString("freeTrial", "0");
                            // Not logged in (identification and phoneVerification both "0", with
                            // the single & evaluating both): the use is counted and the stored
                            // count read back. A stored "10" becomes 11, which is above 10, so
                            // MainTrialDialog is shown instead of the page. Other combinations,
                            // such as a phoneVerification other than "0", skip counting.
                            int freeTrialIntxxx = Integer.parseInt(freeTrial);
                            freeTrialIntxxx = freeTrialIntxxx + 1;
                            editor = sharedPreferences.edit();
                            editor.putString("freeTrial", freeTrialIntxxx + "");
                            editor.apply();
                            //判斷體驗是否逾期
                            if (Integer.parseInt(sharedPreferences.getString("freeTrial", "0")) > 10) {
                                FragmentManager fm = getActivity().getFragmentManager();
                                MainTrialDialog dialogFragment = new MainTrialDialog();
                                dialogFragment.show(fm, "default");
                                progressDialog.dismiss();
                                return;
                            }
                        } else if (sharedPreferences.getString("identification", "0").equals("1") & sharedPreferences.getString("phoneVerification", "0").equals("0")) {
                            //有短信認證但沒成功,體驗+1
                            freeTrial = sharedPreferences.getString("freeTrial", "0");
                            // An identification of "1" without phone verification is counted the
                            // same way, but at the limit it opens AccCreateVerificationDialog with
                            // "trial" set to "1" instead.
                            int freeTrialInt = Integer.parseInt(freeTrial);
                            freeTrialInt = freeTrialInt + 1;
                            editor = sharedPreferences.edit();
                            editor.putString("freeTrial", freeTrialInt + "");
                            editor.apply();

                            //判斷體驗是否逾期
                            if (Integer.parseInt(sharedPreferences.getString("freeTrial", "0")) > 10) {
                                FragmentManager fm = getActivity().getFragmentManager();
                                AccCreateVerificationDialog accCreateVerificationDialog = new AccCreateVerificationDialog();
                                accCreateVerificationDialog.show(fm, "default");
                                Bundle bundle = new Bundle();
                                bundle.putString("trial", "1");
                                accCreateVerificationDialog.setArguments(bundle);
                                progressDialog.dismiss();
                                return;
                            }
                        }

                        //傳遞年月日給內容頁,bookContentActivity
                        Bundle bundle = new Bundle();
                        // pickADay + "" gives the text "null" when no day has been picked yet, for
                        // instance after a failed load.
                        bundle.putString("year", year + "");
                        bundle.putString("month", month + "");
                        bundle.putString("day", pickADay + "");
                        bundle.putString("book", "digest");
                        /*點choice進入下一頁時,判斷沒有預覽功能*/
                        if (!StaticClass.hasSubscriptionsVersion) {
                            // StaticClass.hasSubscriptionsVersion decides which of the two
                            // activities receives the same bundle.
                            Intent intent = new Intent(getContext(), BookContentActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            //有預覽功能
                            Intent intent = new Intent(FacebookSdk.getApplicationContext(), BookContentScriptionsTmpActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }


                    } else {
                        // Unlike the downloaded branch, a missing player ends the tap here before
                        // any trial use is counted.
                        pausePlay = 0;
                        imageButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_play));
                        if (MediaplayService.mediaPlayer == null) {
                            progressDialog.dismiss();
                            return;
                        }
                        if (MediaplayService.mediaPlayer.isPlaying()) {
                            MediaplayService.mediaPlayer.pause();
                        }
                        //1. 檢查未登入
                        if (sharedPreferences.getString("identification", "0").equals("0") & sharedPreferences.getString("phoneVerification", "0").equals("0")) {
                            //未登入沒有信箱認證(電話號碼識別),體驗+1
                            freeTrial = sharedPreferences.getString("freeTrial", "0");
                            int freeTrialIntxxx = Integer.parseInt(freeTrial);
                            freeTrialIntxxx = freeTrialIntxxx + 1;
                            editor = sharedPreferences.edit();
                            editor.putString("freeTrial", freeTrialIntxxx + "");
                            editor.apply();
                            //判斷體驗是否逾期
                            if (Integer.parseInt(sharedPreferences.getString("freeTrial", "0")) > 10) {
                                FragmentManager fm = getActivity().getFragmentManager();
                                MainTrialDialog dialogFragment = new MainTrialDialog();
                                dialogFragment.show(fm, "default");
                                progressDialog.dismiss();
                                return;
                            }
                        } else if (sharedPreferences.getString("identification", "0").equals("1") & sharedPreferences.getString("phoneVerification", "0").equals("0")) {
                            //有短信認證但沒成功,體驗+1
                            freeTrial = sharedPreferences.getString("freeTrial", "0");
                            int freeTrialInt = Integer.parseInt(freeTrial);
                            freeTrialInt = freeTrialInt + 1;
                            editor = sharedPreferences.edit();
                            editor.putString("freeTrial", freeTrialInt + "");
                            editor.apply();

                            //判斷體驗是否逾期
                            if (Integer.parseInt(sharedPreferences.getString("freeTrial", "0")) > 10) {
                                FragmentManager fm = getActivity().getFragmentManager();
                                AccCreateVerificationDialog accCreateVerificationDialog = new AccCreateVerificationDialog();
                                accCreateVerificationDialog.show(fm, "default");
                                Bundle bundle = new Bundle();
                                bundle.putString("trial", "1");
                                accCreateVerificationDialog.setArguments(bundle);
                                progressDialog.dismiss();
                                return;
                            }
                        }

                        //傳遞年月日給內容頁,bookContentActivity
                        Bundle bundle = new Bundle();
                        bundle.putString("year", year + "");
                        bundle.putString("month", month + "");
                        bundle.putString("day", pickADay + "");
                        bundle.putString("book", "digest");
                        //停止音檔及執行緒
                        MediaplayService.mediaPlayer.release();
                        // The field is nulled right after release, so the other handlers' null
                        // checks stop using the released player. Removing the runnable stops the
                        // polling of it.
                        MediaplayService.mediaPlayer = null;
                        handler.removeCallbacks(runnable);
                        getContext().stopService(it);
                        /*點choice進入下一頁時,判斷沒有預覽功能*/
                        if (!StaticClass.hasSubscriptionsVersion) {
                            Intent intent = new Intent(getContext(), BookContentActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            //有預覽功能
                            Intent intent = new Intent(FacebookSdk.getApplicationContext(), BookContentScriptionsTmpActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                    // Reached after startActivity in either branch; the early returns close the
                    // dialog themselves.
                    progressDialog.dismiss();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The polling runnable's setProgress calls arrive with
                // fromUser false, so they do not seek the player back to where it already is.
                if (MediaplayService.mediaPlayer != null) {
                    if (fromUser) {
                        MediaplayService.mediaPlayer.seekTo(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        //button event
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MemberService memberService = new MemberService(sharedPreferences);
                // Playback is allowed for a logged-in member ("Y") or while MemberService's trial
                // count is at most 5; otherwise the player is paused and the trial dialog and
                // notice are shown.
                if (memberService.hasLogin().equals("Y") || memberService.checkfreeTrial() <= 5) {
                    if (MediaplayService.mediaPlayer == null) {
                        return;
                    }
                    // pausePlay alternates between 0 and 1 on each allowed tap, and the icon shows
                    // the action the next tap will take.
                    if (pausePlay == 0) {
                        pausePlay = 1;
                        imageButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_pause));
                        // The seek bar maximum is set to the duration in milliseconds on every
                        // start, matching the positions the runnable writes.
                        MediaplayService.mediaPlayer.start();
                        seekBar.setMax(MediaplayService.mediaPlayer.getDuration());
                    } else {
                        pausePlay = 0;
                        imageButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_play));
                        MediaplayService.mediaPlayer.pause();
                    }
                } else {
                    pausePlay = 0;
                    imageButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_play));
                    if (MediaplayService.mediaPlayer != null) {
                        MediaplayService.mediaPlayer.pause();
                    }
                    FragmentManager fm = getActivity().getFragmentManager();
                    MainTrialDialog dialogFragment = new MainTrialDialog();
                    dialogFragment.show(fm, "default");
                    Toast.makeText(getContext(), "OOPS! 試用額度已滿\n歡迎您登入或免費註冊完成驗證後, 即可直接享用更多進階實用功能喔！", Toast.LENGTH_SHORT).show();

                }
            }
        });
        //day+1
        imageViewNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stop() is called only while playing. reset() returns the player to the idle
                // state either way, which setDataSource in prepareMediaPlayer needs, and the
                // runnable is removed so the old track's position stops updating.
                if (MediaplayService.mediaPlayer == null) {
                    return;
                }
                if (MediaplayService.mediaPlayer.isPlaying()) {
                    MediaplayService.mediaPlayer.stop();     //mediaPlayer停止
                    MediaplayService.mediaPlayer.reset();
                    handler.removeCallbacks(runnable);
                } else {
                    MediaplayService.mediaPlayer.reset();
                    handler.removeCallbacks(runnable);
                }
                // Downloaded mode steps through the cached JSON locally; otherwise the month JSON
                // is fetched again.
                if (downloaded) {
                    downloadedNext();
                } else {
                    requestQueueNext();
                }
            }
        });
        // Second next control with the same behaviour as imageViewNext.
        imageViewNext_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MediaplayService.mediaPlayer == null) {
                    return;
                }
                if (MediaplayService.mediaPlayer.isPlaying()) {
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
        });

        //day-1 events
        imageViewPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MediaplayService.mediaPlayer == null) {
                    return;
                }
                if (MediaplayService.mediaPlayer.isPlaying()) {
                    MediaplayService.mediaPlayer.stop();     //mediaPlayer停止
                    MediaplayService.mediaPlayer.reset();
                    handler.removeCallbacks(runnable);
                } else {
                    MediaplayService.mediaPlayer.reset();
                    handler.removeCallbacks(runnable);
                }
                if (downloaded) {
                    downloadedPre();
                } else {
                    requestQueuePre();
                }
            }
        });
        // Second previous control with the same behaviour as imageViewPre.
        imageViewPre_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MediaplayService.mediaPlayer == null) {
                    return;
                }
                if (MediaplayService.mediaPlayer.isPlaying()) {
                    MediaplayService.mediaPlayer.stop();     //mediaPlayer停止
                    MediaplayService.mediaPlayer.reset();
                    handler.removeCallbacks(runnable);
                } else {
                    MediaplayService.mediaPlayer.reset();
                    handler.removeCallbacks(runnable);
                }
                if (downloaded) {
                    downloadedPre();
                } else {
                    requestQueuePre();
                }
            }
        });

    // Fills the banner view through AdBannerService with the tag "ED"; the next and previous
    // network loaders repeat this after each step.
    AdBannerService adBannerService =new AdBannerService();
    adBannerService.setImage(imageAdBannerEd,this,"ED");//ED



        return view;
    }

    /**
     * Fetches this month's lessons and caches the raw JSON as digestContentAPI, which
     * contentOffline reads on later launches. Then it picks the lesson day, fills the description
     * and starts preparing audio. The dialog shown here is closed by the prepared listener, by the
     * no-audio branch, on a parse failure or by the error listener.
     */
    private void contentOnline() {
        // MagazineData2.ashx, whole classes json
        String token = sharedPreferences.getString("token", "");
        // Each call replaces the dialog field with a new dialog; later callbacks close whichever
        // dialog the field holds at that time.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(language6);
        progressDialog.show();

        requestQueueDescription = Volley.newRequestQueue(getContext());
        // The unpadded year and month and the stored token go into the query string; a
        // JsonObjectRequest built without a body is sent as GET.
        jsonObjectRequestDescription = new JsonObjectRequest("https://appapi.learning.example/MagazineData2.ashx?magname=digest&year=" + year + "&month=" + month + "&token=" + token, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                // 2. 快取內容,寫入sharedPreferences，等待下次啟動進來使用
                editor = sharedPreferences.edit();
                // The whole response is stored before any parsing, so even a response that later
                // fails to parse becomes the offline cache for the next start.
                editor.putString("digestContentAPI", response + "");
                editor.apply();
                try {
                    final JSONArray unitArray = response.getJSONArray("unitArray");
                    // 1th day updated
                    if (arrayListDaysInit != true) {
                        // Every content entry adds its "date" as an integer. The list is sorted so
                        // that moving by index reaches the next or previous lesson day.
                        for (int i = 0; i < unitArray.length(); i++) {
                            JSONObject unitObj = unitArray.getJSONObject(i);
                            JSONArray contentArray = unitObj.getJSONArray("content");
                            for (int j = 0; j < contentArray.length(); j++) {
                                JSONObject contentObj = contentArray.getJSONObject(j);
                                arrayListDays.add(Integer.parseInt(contentObj.get("date").toString()));
                            }
                        }
                        Collections.sort(arrayListDays);
                    }
                    // Set after the loop, so a later load on the same instance does not add the
                    // days a second time.
                    arrayListDaysInit = true;

                    // Choosing the day: today if it has a lesson; on day 1 without one, the first
                    // lesson; otherwise the last lesson before today, the first if all are later,
                    // or the last if all are earlier. With [3, 5, 10, 17], day 12 gives 10, day 2
                    // gives 3 and day 25 gives 17. An empty list throws on get(0) when the day is
                    // 1, and otherwise leaves pickADay unchanged.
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

                    // Any key whose value equals the day number matches, not only "date". The
                    // playlist day replaces pickADay on every key before the comparison. A matched
                    // entry without "audioAnalysis" or "srt" makes get throw JSONException, which
                    // is caught below.
                    for (int i = 0; i < unitArray.length(); i++) {
                        JSONObject unitObj = unitArray.getJSONObject(i);
                        JSONArray contentArray = unitObj.getJSONArray("content");
                        for (int j = 0; j < contentArray.length(); j++) {
                            JSONObject contentObj = contentArray.getJSONObject(j);
                            Iterator<String> iterator = contentObj.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                if (!pickADayString.isEmpty()) {
                                    pickADay = Integer.parseInt(pickADayString);
                                }
                                if (contentObj.get(key).toString().equals(pickADay + "")) {
                                    valueAudioAnalysis = contentObj.get("audioAnalysis").toString();
                                    unit = unitObj.get("unit").toString();
                                    engTitle = unitObj.get("engTitle").toString();
                                    chiTitle = unitObj.get("chiTitle").toString();
                                    srt = contentObj.get("srt").toString();
                                    if(srt==null||srt.trim().length()==0){
                                        textViewContent.setText(language8);
                                    }else {
                                        textViewContent.setText(language7);
                                    }
                                    // Scans the matched unit's entries again and appends one bold
                                    // blue date for each entry dated the picked day; apiDay is not
                                    // emptied on this path.
                                    JSONArray unitSubArray = unitArray.getJSONObject(i).getJSONArray("content");
                                    for (int subJ = 0; subJ < unitSubArray.length(); subJ++) {
                                        JSONObject unitSubObj = unitSubArray.getJSONObject(subJ);
                                        if (unitSubObj.get("date").toString().equals(pickADay + "")) {
                                            apiDay = apiDay + "<font color=\"#3F51B5\"><b>"+ unitSubObj.get("date").toString() +"</b></font>"+" ";
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // With a playlist day, the weekday is computed from it after padding to
                    // dd/MM/yyyy, so day 7 and month 3 become "07/03/" followed by the year.
                    // Otherwise today's weekday is shown.
                    if (!pickADayString.isEmpty()) {
                        String dayString = pickADay + "";
                        if (dayString.length() < 2) {
                            dayString = "0" + pickADay;
                        }

                        String monthString = month + "";
                        if (monthString.length() < 2) {
                            monthString = "0" + month;
                        }

                        String date = dayString + "/" + monthString + "/" + year;
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                        Date date2 = sdf.parse(date);
                        SimpleDateFormat sdf2 = new SimpleDateFormat("EEE", Locale.ENGLISH);
                        String pickedWeek = sdf2.format(date2);

                        description = "Unit " + unit + " - date " + apiDay + " (" + pickedWeek + ")\n" + engTitle + "\n" + chiTitle;
                    } else {
                        description = "Unit " + unit + " - date " + apiDay + " (" + week + ")\n" + engTitle + "\n" + chiTitle;

                    }

                    // Newlines become <br/> so that Html.fromHtml keeps the three lines, and the
                    // font tags from apiDay render as colour and bold.
                    textViewDescription.setText(Html.fromHtml(description.replace("\n", "<br/>")));  //"\n" to "<br/>"

                    // An empty audio URL hides the player and shows the alternate layout. The
                    // dialog is then closed here, because no prepared callback will come to close
                    // it.
                    if (!valueAudioAnalysis.isEmpty()) {
                        imageButton.setVisibility(View.VISIBLE);
                        relativeLayoutPlayer.setVisibility(View.VISIBLE);
                        relativeLayoutPlayer_2.setVisibility(View.GONE);
                        seekBarTitle.setVisibility(View.VISIBLE);
                        // A playlist day sets pausePlay to 1, so onPrepared starts playback and
                        // the button already shows pause.
                        if (!pickADayString.isEmpty()) {
                            pausePlay = 1;
                            imageButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_pause));
                        }
                        prepareMediaPlayer();

                    } else {
                        imageButton.setVisibility(View.GONE);
                        relativeLayoutPlayer.setVisibility(View.GONE);
                        relativeLayoutPlayer_2.setVisibility(View.VISIBLE);
                        seekBarTitle.setVisibility(View.GONE);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    //clean
                    editor = sharedPreferences.edit();
                    // Clearing the preference makes the next start compute the day again; the
                    // pickADayString field still holds the value for this screen.
                    editor.putString("pickADay", "");
                    editor.apply();
                } catch (Exception e) {
                    // Any failure while parsing or filling the view is logged and closes the
                    // dialog; no toast is shown for it.
                    Log.d("popoException", e + "");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors close the dialog and show the connection message;
                // nothing is cached on this path.
                Log.d("popoVolleyError", error + "");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getContext(), language1, Toast.LENGTH_SHORT).show();
            }
        });
        requestQueueDescription.add(jsonObjectRequestDescription);
    }

    /**
     * Same steps as contentOnline, but it reads the digestContentAPI string saved by an earlier
     * online load, so it runs synchronously and does not wait for the network.
     */
    private void contentOffline() {
        // 讀取快取的json內容
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(language6);
        progressDialog.show();
        try {
            // digestContentAPI
            final JSONArray unitArray = new JSONObject(digestContentAPI).getJSONArray("unitArray");
            // 1th day updated
            if (arrayListDaysInit != true) {
                for (int i = 0; i < unitArray.length(); i++) {
                    JSONObject unitObj = unitArray.getJSONObject(i);
                    JSONArray contentArray = unitObj.getJSONArray("content");
                    for (int j = 0; j < contentArray.length(); j++) {
                        JSONObject contentObj = contentArray.getJSONObject(j);
                        arrayListDays.add(Integer.parseInt(contentObj.get("date").toString()));
                    }
                }
                Collections.sort(arrayListDays);
            }
            arrayListDaysInit = true;

            // Same day choice as in contentOnline; with [3, 5, 10, 17], day 12 picks 10 and day 25
            // picks 17.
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
            // Matching works as in contentOnline: any key whose value equals the day matches, and
            // a playlist day takes over when one is set.
            for (int i = 0; i < unitArray.length(); i++) {
                JSONObject unitObj = unitArray.getJSONObject(i);
                JSONArray contentArray = unitObj.getJSONArray("content");
                for (int j = 0; j < contentArray.length(); j++) {
                    JSONObject contentObj = contentArray.getJSONObject(j);
                    Iterator<String> iterator = contentObj.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (!pickADayString.isEmpty()) {
                            pickADay = Integer.parseInt(pickADayString);
                        }
                        if (contentObj.get(key).toString().equals(pickADay + "")) {
                            valueAudioAnalysis = contentObj.get("audioAnalysis").toString();
                            unit = unitObj.get("unit").toString();
                            engTitle = unitObj.get("engTitle").toString();
                            chiTitle = unitObj.get("chiTitle").toString();
                            srt = contentObj.get("srt").toString();
                            if(srt==null||srt.trim().length()==0){
                                textViewContent.setText(language8);
                            }else {
                                textViewContent.setText(language7);
                            }
                            JSONArray unitSubArray = unitArray.getJSONObject(i).getJSONArray("content");
                            for (int subJ = 0; subJ < unitSubArray.length(); subJ++) {
                                JSONObject unitSubObj = unitSubArray.getJSONObject(subJ);
                                if (unitSubObj.get("date").toString().equals(pickADay + "")) {
                                    apiDay = apiDay + "<font color=\"#3F51B5\"><b>"+ unitSubObj.get("date").toString() +"</b></font>"+" ";
                                }
                            }
                        }
                    }
                }
            }

            // The weekday follows the playlist day when one was passed, otherwise today's, exactly
            // as in contentOnline.
            if (!pickADayString.isEmpty()) {
                String dayString = pickADay + "";
                if (dayString.length() < 2) {
                    dayString = "0" + pickADay;
                }

                String monthString = month + "";
                if (monthString.length() < 2) {
                    monthString = "0" + month;
                }

                String date = dayString + "/" + monthString + "/" + year;
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                Date date2 = sdf.parse(date);
                SimpleDateFormat sdf2 = new SimpleDateFormat("EEE", Locale.ENGLISH);
                String pickedWeek = sdf2.format(date2);

                description = "Unit " + unit + " - date " + apiDay + " (" + pickedWeek + ")\n" + engTitle + "\n" + chiTitle;
            } else {
                description = "Unit " + unit + " - date " + apiDay + " (" + week + ")\n" + engTitle + "\n" + chiTitle;
            }

            textViewDescription.setText(Html.fromHtml(description.replace("\n", "<br/>")));  //"\n" to "<br/>"

            // The audio goes through prepareMediaPlayer, which uses a downloaded copy of the file
            // when one exists and otherwise streams over https.
            if (!valueAudioAnalysis.isEmpty()) {
                imageButton.setVisibility(View.VISIBLE);
                relativeLayoutPlayer.setVisibility(View.VISIBLE);
                relativeLayoutPlayer_2.setVisibility(View.GONE);
                seekBarTitle.setVisibility(View.VISIBLE);
                if (!pickADayString.isEmpty()) {
                    pausePlay = 1;
                    imageButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_pause));
                }
                //2. 載入
                prepareMediaPlayer();
            } else {
                imageButton.setVisibility(View.GONE);
                relativeLayoutPlayer.setVisibility(View.GONE);
                relativeLayoutPlayer_2.setVisibility(View.VISIBLE);
                seekBarTitle.setVisibility(View.GONE);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            //clean
            editor = sharedPreferences.edit();
            editor.putString("pickADay", "");
            editor.apply();

        } catch (Exception e) {
            // Any failure, including cached JSON that no longer parses, is logged, closes the
            // dialog and is followed by the network check; the cache is left as it is.
            Log.d("popoException", e + "");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            NetworkService networkService = new NetworkService();
            networkService.checkNetwork(getContext());

        }
    }

    /**
     * Forwards the URI to the listener when one is set and does nothing otherwise.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Releases the static player if the field still holds one, and removes the polling runnable so
     * it does not query the released player.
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Fetches the year's cover list, finds the entry whose "month" equals the current month, and
     * downloads its "cover" image on a background thread. The image view is resized at once,
     * before the bitmap arrives.
     */
    void loadCover() {

        //loadCover,request queue
        String token = sharedPreferences.getString("token", "");
        requestQueueCover = Volley.newRequestQueue(getContext());
        // Only the year is sent; the month is matched against the entries of the response.
        jsonObjectRequestCover = new JsonObjectRequest("https://appapi.learning.example/CoverData2.ashx?magname=digest&year=" + year + "&token=" + token, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray unitArray = response.getJSONArray("magArray");
                    for (int i = 0; i < unitArray.length(); i++) {
                        JSONObject unitObj = unitArray.getJSONObject(i);
                        Iterator<String> iterator = unitObj.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            // key,month
                            if (key.equals("month")) {
                                if (unitObj.get(key).toString().equals(month + "")) {
                                    // Cover URLs are switched from http to https before the
                                    // download; URLs already on https pass through unchanged.
                                    String imgUrl = unitObj.get("cover").toString().replace("http://", "https://");
                                    new AsyncTask<String, Void, Bitmap>() {
                                        @Override
                                        protected Bitmap doInBackground(String... params) {
                                            return getBitmapFromURL(params[0]);
                                        }

                                        @Override
                                        protected void onPostExecute(Bitmap bitmap) {
                                            // getBitmapFromURL returns null on failure, and a null
                                            // bitmap clears the image view, including the refresh
                                            // icon set earlier.
                                            imageViewBook.setImageBitmap(bitmap);
                                            super.onPostExecute(bitmap);
                                        }
                                    }.execute(imgUrl);
                                    // 先取整數作淨化再*5
                                    imageViewBook.getLayoutParams().width = (int) (widthX) / 10 * 5;
                                    // 先取整數作淨化再*9
                                    imageViewBook.getLayoutParams().height = (int) (heightY) / 20 * 9;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("popoException", e + "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("popoVolleyError", error + "");
                // Errors only show a toast; the try covers a callback that arrives after the
                // fragment has lost its activity.
                try {
                    Toast.makeText(getActivity(), language1, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        }) ;
        requestQueueCover.add(jsonObjectRequestCover);
    }

    /**
     * Sets the player's source and prepares it asynchronously, so it expects the static player to
     * be idle (new or reset), as onCreateView, refresh and the next and previous handlers leave
     * it. Preparation ends in onPrepared, which closes the dialog, starts the audio when pausePlay
     * is 1 and begins polling.
     */
    void prepareMediaPlayer() {

        String path = valueAudioAnalysis;
        // 2th 離線聆聽
        if (downloaded != true) {
            String newPath = Environment.getExternalStorageDirectory() + "/Android/data/com.bellevik.pete.amc/files/Download/";
            File file = new File(newPath + valueAudioAnalysis.replace("http://", ""));
            if (file.exists()) {//有快取
                path = newPath + valueAudioAnalysis.replace("http://", "");
            }
        }


        // A remote path triggers a network check and is switched to https before use.
        if (path.startsWith("http")) {
            NetworkService networkService = new NetworkService();
            networkService.checkNetwork(getContext());
            path = path.replace("http://", "https://");

        }

        try {
            // setDataSource throws IOException for an unreadable source; the handler below closes
            // the dialog and shows the connection message.
            MediaplayService.mediaPlayer.setDataSource(path);
            MediaplayService.mediaPlayer.prepareAsync();
            MediaplayService.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    playerPrepared = true;
                    if (pausePlay == 1) {
                        MediaplayService.mediaPlayer.start();
                    }
                    // With looping on, the track restarts at its end instead of reaching a
                    // completed state, so the polling loop keeps reading valid positions.
                    MediaplayService.mediaPlayer.setLooping(true);
                    seekBar.setMax(MediaplayService.mediaPlayer.getDuration());
                    // Reposts itself every 100 ms through handler.postDelayed until it is removed
                    // or the player is gone. A position of 83500 ms gives min 1 and sec 23, shown
                    // as "1:23".
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            playerPrepared = true;
                            if (MediaplayService.mediaPlayer == null) {
                                return;
                            }
                            try {
                                // getCurrentPosition throws once the player has been released;
                                // returning without reposting ends the loop.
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
                        // The first tick runs through the activity; the catch covers a fragment
                        // that is already detached, whose getActivity() returns null.
                        getActivity().runOnUiThread(runnable);
                    } catch (Exception e) {
                    }
                }
            });
        } catch (IOException e) {
            Log.d("popoIOException", e + "");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(getContext(), language1, Toast.LENGTH_SHORT).show();
        }

    }

    //day+1
    void requestQueueNext() {
        // Fetches the month JSON again and moves pickADay to the next entry of arrayListDays
        // before reloading the lesson. At the last entry a toast is shown and the same day is
        // reloaded. The caller must reset the player first, because prepareMediaPlayer needs an
        // idle player.
        String token = sharedPreferences.getString("token", "");
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(language6);
        progressDialog.show();
        // The time labels are zeroed at once, because the runnable has been removed and the new
        // track is not prepared yet.
        textViewStart.setText("0:00");
        textViewEnd.setText("0:00");
        requestQueueNext = Volley.newRequestQueue(getContext());
        jsonObjectRequestNext = new JsonObjectRequest("https://appapi.learning.example/MagazineData2.ashx?magname=digest&year=" + year + "&month=" + month + "&token=" + token, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    for (int i = 0; i < arrayListDays.size(); i++) {
                        // Both sides are Integer objects, so == compares references. It matches
                        // because day numbers 1-31 come from autoboxing, which returns shared
                        // cached instances for values from -128 to 127. A pickADay that is not in
                        // the list stays unchanged.
                        if (arrayListDays.get(i) == pickADay) {
                            int nextIndex = i + 1;
                            if (nextIndex > arrayListDays.size() - 1) {
                                Toast.makeText(getContext(), language4, Toast.LENGTH_SHORT).show();
                            } else {
                                pickADay = arrayListDays.get(nextIndex);
                            }
                            break;
                        }
                    }
                    // arrayListDays is not rebuilt from this response; stepping uses the list
                    // built by the first load.
                    JSONArray unitArray = response.getJSONArray("unitArray");
                    for (int i = 0; i < unitArray.length(); i++) {
                        JSONObject unitObj = unitArray.getJSONObject(i);
                        JSONArray contentArray = unitObj.getJSONArray("content");
                        for (int j = 0; j < contentArray.length(); j++) {
                            JSONObject contentObj = contentArray.getJSONObject(j);
                            Iterator<String> iterator = contentObj.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                if (contentObj.get(key).toString().equals(pickADay + "")) {
                                    valueAudioAnalysis = contentObj.get("audioAnalysis").toString();
                                    unit = unitObj.get("unit").toString();
                                    engTitle = unitObj.get("engTitle").toString();
                                    chiTitle = unitObj.get("chiTitle").toString();
                                    srt = contentObj.get("srt").toString();
                                    if(srt==null||srt.trim().length()==0){
                                        textViewContent.setText(language8);
                                    }else {
                                        textViewContent.setText(language7);
                                    }
                                    // apiDay is emptied on each match here, and unlike the first
                                    // load the playlist day is not consulted.
                                    apiDay = "";
                                    JSONArray unitSubArray = unitArray.getJSONObject(i).getJSONArray("content");
                                    for (int subJ = 0; subJ < unitSubArray.length(); subJ++) {
                                        JSONObject unitSubObj = unitSubArray.getJSONObject(subJ);
                                        if (unitSubObj.get("date").toString().equals(pickADay + "")) {
                                            apiDay = apiDay + "<font color=\"#3F51B5\"><b>"+ unitSubObj.get("date").toString() +"</b></font>"+" ";
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The weekday always comes from the stepped day, padded to dd/MM/yyyy as in
                    // the first load.
                    String dayString = pickADay + "";
                    if (dayString.length() < 2) {
                        dayString = "0" + pickADay;
                    }

                    String monthString = month + "";
                    if (monthString.length() < 2) {
                        monthString = "0" + month;
                    }

                    String date = dayString + "/" + monthString + "/" + year;
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                    Date date2 = sdf.parse(date);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("EEE", Locale.ENGLISH);
                    String pickedWeek = sdf2.format(date2);

                    String desMd = "Unit " + unit + " - date " + apiDay + " (" + pickedWeek + ")\n" + engTitle + "\n" + chiTitle;

                    textViewDescription.setText(Html.fromHtml(desMd.replace("\n", "<br/>")));  //"\n" to "<br/>"
                    if (!valueAudioAnalysis.isEmpty()) {
                        imageButton.setVisibility(View.VISIBLE);
                        relativeLayoutPlayer.setVisibility(View.VISIBLE);
                        relativeLayoutPlayer_2.setVisibility(View.GONE);
                        seekBarTitle.setVisibility(View.VISIBLE);
                        prepareMediaPlayer();
                    } else {
                        imageButton.setVisibility(View.GONE);
                        relativeLayoutPlayer.setVisibility(View.GONE);
                        relativeLayoutPlayer_2.setVisibility(View.VISIBLE);
                        seekBarTitle.setVisibility(View.GONE);
                        // With no audio the dialog is closed here, since prepareMediaPlayer is not
                        // called to close it in onPrepared.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    Log.d("popoException", e + "");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                // The banner is refreshed after every response, whether or not parsing succeeded.
                AdBannerService adBannerService =new AdBannerService();
                adBannerService.setImage(imageAdBannerEd,BookDigestFragment.this,"ED");//ED

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("popoVolleyError", error + "");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getContext(), language1, Toast.LENGTH_SHORT).show();
            }
        });
        requestQueueNext.add(jsonObjectRequestNext);
    }

    //day-1 detect
    void requestQueuePre() {
        // Mirror of requestQueueNext that moves one entry back; at the first entry the language5
        // toast is shown and the same day is reloaded.
        String token = sharedPreferences.getString("token", "");
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(language6);
        progressDialog.show();
        textViewStart.setText("0:00");
        textViewEnd.setText("0:00");
        requestQueuePre = Volley.newRequestQueue(getContext());
        jsonObjectRequestPre = new JsonObjectRequest("https://appapi.learning.example/MagazineData2.ashx?magname=digest&year=" + year + "&month=" + month + "&token=" + token, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    for (int i = 0; i < arrayListDays.size(); i++) {
                        // The same reference comparison of cached Integer day values as in
                        // requestQueueNext.
                        if (arrayListDays.get(i) == pickADay) {
                            int previousIndex = i - 1;
                            if (previousIndex < 0) {
                                Toast.makeText(getContext(), language5, Toast.LENGTH_SHORT).show();
                            } else {
                                pickADay = arrayListDays.get(previousIndex);
                            }
                            break;
                        }
                    }
                    JSONArray unitArray = response.getJSONArray("unitArray");
                    for (int i = 0; i < unitArray.length(); i++) {
                        JSONObject unitObj = unitArray.getJSONObject(i);
                        JSONArray contentArray = unitObj.getJSONArray("content");
                        for (int j = 0; j < contentArray.length(); j++) {
                            JSONObject contentObj = contentArray.getJSONObject(j);
                            Iterator<String> iterator = contentObj.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                if (contentObj.get(key).toString().equals(pickADay + "")) {
                                    valueAudioAnalysis = contentObj.get("audioAnalysis").toString();
                                    unit = unitObj.get("unit").toString();
                                    engTitle = unitObj.get("engTitle").toString();
                                    chiTitle = unitObj.get("chiTitle").toString();
                                    srt = contentObj.get("srt").toString();
                                    if(srt==null||srt.trim().length()==0){
                                        textViewContent.setText(language8);
                                    }else {
                                        textViewContent.setText(language7);
                                    }
                                    apiDay = "";
                                    JSONArray unitSubArray = unitArray.getJSONObject(i).getJSONArray("content");
                                    for (int subJ = 0; subJ < unitSubArray.length(); subJ++) {
                                        JSONObject unitSubObj = unitSubArray.getJSONObject(subJ);
                                        if (unitSubObj.get("date").toString().equals(pickADay + "")) {
                                            apiDay = apiDay + "<font color=\"#3F51B5\"><b>"+ unitSubObj.get("date").toString() +"</b></font>"+" ";
                                        }
                                    }
                                }
                            }
                        }
                    }
                    String dayString = pickADay + "";
                    if (dayString.length() < 2) {
                        dayString = "0" + pickADay;
                    }

                    String monthString = month + "";
                    if (monthString.length() < 2) {
                        monthString = "0" + month;
                    }

                    String date = dayString + "/" + monthString + "/" + year;
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                    Date date2 = sdf.parse(date);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("EEE", Locale.ENGLISH);
                    String pickedWeek = sdf2.format(date2);

                    String desMd = "Unit " + unit + " - date " + apiDay + " (" + pickedWeek + ")\n" + engTitle + "\n" + chiTitle;

                    textViewDescription.setText(Html.fromHtml(desMd.replace("\n", "<br/>")));  //"\n" to "<br/>"

                    if (!valueAudioAnalysis.isEmpty()) {
                        imageButton.setVisibility(View.VISIBLE);
                        relativeLayoutPlayer.setVisibility(View.VISIBLE);
                        relativeLayoutPlayer_2.setVisibility(View.GONE);
                        seekBarTitle.setVisibility(View.VISIBLE);
                        prepareMediaPlayer();
                    } else {
                        imageButton.setVisibility(View.GONE);
                        relativeLayoutPlayer.setVisibility(View.GONE);
                        relativeLayoutPlayer_2.setVisibility(View.VISIBLE);
                        seekBarTitle.setVisibility(View.GONE);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    Log.d("popoException", e + "");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                AdBannerService adBannerService =new AdBannerService();
                adBannerService.setImage(imageAdBannerEd,BookDigestFragment.this,"ED");//ED
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("popoVolleyError", error + "");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getContext(), language1, Toast.LENGTH_SHORT).show();
            }
        });
        requestQueuePre.add(jsonObjectRequestPre);
    }

    /**
     * Reloads the cover and the lesson from the server after a connection check. The current
     * pickADay is kept when set and computed only when it is null, so a refresh stays on the day
     * being shown.
     */
    void refresh() {
        //0. Check network
        if( !haveNetworkConnection() ) {
            Toast.makeText(getContext(), language1, Toast.LENGTH_SHORT).show();
        }else {//可能有網路
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(language6);
            progressDialog.show();
            // loadCover sends its own request and does not touch the dialog opened just above.
            loadCover();  //cover refresh

            String token = sharedPreferences.getString("token", "");
            // The player is reset and the polling removed before the request, so
            // prepareMediaPlayer in the response finds the player idle.
            MediaplayService.mediaPlayer.reset();
            handler.removeCallbacks(runnable);
            requestQueueRefresh = Volley.newRequestQueue(getContext());
            // Same query as contentOnline, but the response is not written to the digestContentAPI
            // preference on this path.
            jsonObjectRequestRefresh = new JsonObjectRequest("https://appapi.learning.example/MagazineData2.ashx?magname=digest&year=" + year + "&month=" + month + "&token=" + token, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        final JSONArray unitArray = response.getJSONArray("unitArray");
                        if (pickADay == null) {
                            // 1th  day updated
                            if (arrayListDaysInit != true) {
                                for (int i = 0; i < unitArray.length(); i++) {
                                    JSONObject unitObj = unitArray.getJSONObject(i);
                                    JSONArray contentArray = unitObj.getJSONArray("content");
                                    for (int j = 0; j < contentArray.length(); j++) {
                                        JSONObject contentObj = contentArray.getJSONObject(j);
                                        arrayListDays.add(Integer.parseInt(contentObj.get("date").toString()));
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
                            JSONObject unitObj = unitArray.getJSONObject(i);
                            JSONArray contentArray = unitObj.getJSONArray("content");
                            for (int j = 0; j < contentArray.length(); j++) {
                                JSONObject contentObj = contentArray.getJSONObject(j);
                                Iterator<String> iterator = contentObj.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    if (contentObj.get(key).toString().equals(pickADay + "")) {
                                        valueAudioAnalysis = contentObj.get("audioAnalysis").toString();         // sound API
                                        unit = unitObj.get("unit").toString();
                                        engTitle = unitObj.get("engTitle").toString();
                                        chiTitle = unitObj.get("chiTitle").toString();
                                        srt = contentObj.get("srt").toString();
                                        if(srt==null||srt.trim().length()==0){
                                            textViewContent.setText(language8);
                                        }else {
                                            textViewContent.setText(language7);
                                        }
                                        // apiDay is emptied on each match, as in the stepping
                                        // methods.
                                        apiDay = "";
                                        JSONArray unitSubArray = unitArray.getJSONObject(i).getJSONArray("content");
                                        for (int subJ = 0; subJ < unitSubArray.length(); subJ++) {
                                            JSONObject unitSubObj = unitSubArray.getJSONObject(subJ);
                                            if (unitSubObj.get("date").toString().equals(pickADay + "")) {
                                                apiDay = apiDay + "<font color=\"#3F51B5\"><b>"+ unitSubObj.get("date").toString() +"</b></font>"+" ";
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        String dayString = pickADay + "";
                        if (dayString.length() < 2) {
                            dayString = "0" + pickADay;
                        }

                        String monthString = month + "";
                        if (monthString.length() < 2) {
                            monthString = "0" + month;
                        }

                        String date = dayString + "/" + monthString + "/" + year;
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                        Date date2 = sdf.parse(date);
                        SimpleDateFormat sdf2 = new SimpleDateFormat("EEE", Locale.ENGLISH);
                        String pickedWeek = sdf2.format(date2);
                        description = "Unit " + unit + " - date " + apiDay + " (" + pickedWeek + ")\n" + engTitle + "\n" + chiTitle;
                        textViewDescription.setText(Html.fromHtml(description.replace("\n", "<br/>")));
                        if (!valueAudioAnalysis.isEmpty()) {
                            imageButton.setVisibility(View.VISIBLE);
                            relativeLayoutPlayer.setVisibility(View.VISIBLE);
                            relativeLayoutPlayer_2.setVisibility(View.GONE);
                            seekBarTitle.setVisibility(View.VISIBLE);
                            prepareMediaPlayer();
                        } else {
                            imageButton.setVisibility(View.GONE);
                            relativeLayoutPlayer.setVisibility(View.GONE);
                            relativeLayoutPlayer_2.setVisibility(View.VISIBLE);
                            seekBarTitle.setVisibility(View.GONE);
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        Log.d("popoRefresh", e + "");
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("popoVolleyError", error + "");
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
     * Runs on the AsyncTask worker thread. It returns null on any IOException, and also when the
     * stream does not decode as an image.
     */
    private static Bitmap getBitmapFromURL(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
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
     * Pads to two digits: 5 gives "05" and 42 stays "42"; callers pass seconds taken modulo 60, so
     * at most two digits arrive.
     */
    String twoNumSec(int i) {
        String result = "";
        result = i + "";
        if (result.length() < 2) {
            result = "0" + result;
        }
        return result;
    }

    /**
     * Returns true when any network listed by getAllNetworkInfo is a connected Wi-Fi or mobile
     * network; the Wi-Fi SSID is only logged.
     */
    private boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        ConnectivityManager mConnectivity = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo[] activeNetwork = mConnectivity.getAllNetworkInfo();
        for (NetworkInfo info : activeNetwork) {
            if (info.getTypeName().equalsIgnoreCase("WIFI") && info.isConnected()) {
                WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String ssid = wifiInfo.getSSID();
                Log.d("popoSSID", "WIFI SSID: " + ssid);
                haveConnectedWifi = true;
            }
            if (info.getTypeName().equalsIgnoreCase("MOBILE") && info.isConnected()) {
                Log.d("popoSSID", "MOBILE");
                haveConnectedMobile = true;
            }
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    void downloadedCover(){
        try {
            // A malformed or empty cached string throws JSONException, which is only logged, so
            // the cover stays unchanged.
            JSONObject response = new JSONObject(digestCoverAPI); //digest cover
            JSONArray unitArray = response.getJSONArray("magArray");
            for (int i = 0; i < unitArray.length(); i++) {
                JSONObject unitObj = unitArray.getJSONObject(i);
                Iterator<String> iterator = unitObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();

                    // key,month
                    if (key.equals("month")) {
                        if (unitObj.get(key).toString().equals(month + "")) {
                            String imgUrl = unitObj.get("cover").toString();
                            String newPath = Environment.getExternalStorageDirectory() + "/Android/data/com.bellevik.pete.amc/files/Download/";
                            File file = new File(newPath + imgUrl.replace("http://", ""));

                            if (file.exists()) {//有快取
                                imageViewBook.setImageURI(Uri.parse(Environment.getExternalStorageDirectory() + "/Android/data/com.bellevik.pete.amc/files/Download/" + imgUrl.replace("http://", "")));
                                // 先取整數作淨化再*5
                                imageViewBook.getLayoutParams().width = (int) (widthX) / 10 * 5;
                                // 先取整數作淨化再*9
                                imageViewBook.getLayoutParams().height = (int) (heightY) / 20 * 9;
                            } else {//沒快取
                                loadCover();
                            }
                        }
                    }
                }
            }
        }catch(JSONException e){
            Log.d("popoJSONException", e+"");
        }
    }

    /**
     * Downloaded-mode counterpart of contentOffline, with the same day choice and description. The
     * audio is instead created synchronously with MediaPlayer.create, which replaces the static
     * player, from the downloaded file or else from the https URL.
     */
    void downloadedContent(){
        try {
            JSONObject response = new JSONObject(digestContentAPI);
            final JSONArray unitArray = response.getJSONArray("unitArray");
            // 1th day updated
            if (!arrayListDaysInit) {
                for (int i = 0; i < unitArray.length(); i++) {
                    JSONObject unitObj = unitArray.getJSONObject(i);
                    JSONArray contentArray = unitObj.getJSONArray("content");
                    for (int j = 0; j < contentArray.length(); j++) {
                        JSONObject contentObj = contentArray.getJSONObject(j);
                        arrayListDays.add(Integer.parseInt(contentObj.get("date").toString()));
                    }
                }
                Collections.sort(arrayListDays);
            }
            arrayListDaysInit = true;

            // Same day choice as contentOnline; with [3, 5, 10, 17], day 12 picks 10.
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
                JSONObject unitObj = unitArray.getJSONObject(i);
                JSONArray contentArray = unitObj.getJSONArray("content");
                for (int j = 0; j < contentArray.length(); j++) {
                    JSONObject contentObj = contentArray.getJSONObject(j);
                    Iterator<String> iterator = contentObj.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();

                        // The playlist day replaces pickADay on every key, as in the other
                        // first-load paths.
                        if (!pickADayString.isEmpty()) {
                            pickADay = Integer.parseInt(pickADayString);
                        }
                        if (contentObj.get(key).toString().equals(pickADay + "")) {
                            valueAudioAnalysis = contentObj.get("audioAnalysis").toString();
                            unit = unitObj.get("unit").toString();
                            engTitle = unitObj.get("engTitle").toString();
                            chiTitle = unitObj.get("chiTitle").toString();
                            srt = contentObj.get("srt").toString();
                            if(srt==null||srt.trim().length()==0){
                                textViewContent.setText(language8);
                            }else {
                                textViewContent.setText(language7);
                            }
                            JSONArray unitSubArray = unitArray.getJSONObject(i).getJSONArray("content");
                            for (int subJ = 0; subJ < unitSubArray.length(); subJ++) {
                                JSONObject unitSubObj = unitSubArray.getJSONObject(subJ);
                                if (unitSubObj.get("date").toString().equals(pickADay + "")) {
                                    apiDay = apiDay + "<font color=\"#3F51B5\"><b>"+ unitSubObj.get("date").toString() +"</b></font>"+" ";
                                }
                            }
                        }
                    }
                }
            }

            if (!pickADayString.isEmpty()) {
                String dayString = pickADay + "";
                if (dayString.length() < 2) {
                    dayString = "0" + pickADay;
                }

                String monthString = month + "";
                if (monthString.length() < 2) {
                    monthString = "0" + month;
                }

                String date = dayString + "/" + monthString + "/" + year;

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                // On a parse failure pickedWeek keeps its previous value; that value is null
                // before any step, so the text then shows "(null)".
                try {
                    Date date2 = sdf.parse(date);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("EEE", Locale.ENGLISH);
                    pickedWeek = sdf2.format(date2);
                } catch (ParseException e) {
                    Log.d("popoParseException", e + "");
                }
                description = "Unit " + unit + " - date " + apiDay + " (" + pickedWeek + ")\n" + engTitle + "\n" + chiTitle;
            } else {
                description = "Unit " + unit + " - date " + apiDay + " (" + week + ")\n" + engTitle + "\n" + chiTitle;
            }
            textViewDescription.setText(Html.fromHtml(description.replace("\n", "<br/>")));
            if (!valueAudioAnalysis.isEmpty()) {
                imageButton.setVisibility(View.VISIBLE);
                relativeLayoutPlayer.setVisibility(View.VISIBLE);
                relativeLayoutPlayer_2.setVisibility(View.GONE);
                seekBarTitle.setVisibility(View.VISIBLE);
                if (!pickADayString.isEmpty()) {
                    pausePlay = 1;
                    imageButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_pause));
                }
                //1. 檢查音檔是否有下載
                String audioPath = valueAudioAnalysis;
                String newPath = Environment.getExternalStorageDirectory() + "/Android/data/com.bellevik.pete.amc/files/Download/";
                File file = new File(newPath + valueAudioAnalysis.replace("http://", ""));
                if (file.exists()) {//有快取
                    audioPath = newPath + valueAudioAnalysis.replace("http://", "");
                } else {//沒快取,使用路徑線上播放
                    audioPath = valueAudioAnalysis.replace("http://", "https://");
                }
                //2. 載入
                if (audioPath.startsWith("http")) {
                    // MediaPlayer.create returns an already prepared player, or null on failure; a
                    // null result returns before the playlist preference is cleared.
                    MediaplayService.mediaPlayer = MediaPlayer.create(getActivity(), Uri.parse(audioPath));
                } else {
                    MediaplayService.mediaPlayer = MediaPlayer.create(getActivity(), Uri.fromFile(new File(audioPath)));
                }
                playerPrepared = true;
                if (MediaplayService.mediaPlayer == null) {
                    return;
                }
                // Playback starts at once only for a playlist day, where pausePlay is 1; otherwise
                // it waits for the play button.
                if (pausePlay == 1) {
                    MediaplayService.mediaPlayer.start();
                }

                MediaplayService.mediaPlayer.setLooping(true);
                seekBar.setMax(MediaplayService.mediaPlayer.getDuration());
                // Same 100 ms polling as in prepareMediaPlayer. There is no null check here, but a
                // nulled player makes getCurrentPosition throw, and the catch ends the loop.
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
            } else {
                //無音檔播放
                imageButton.setVisibility(View.GONE);
                relativeLayoutPlayer.setVisibility(View.GONE);
                relativeLayoutPlayer_2.setVisibility(View.VISIBLE);
                seekBarTitle.setVisibility(View.GONE);
            }

            //clean
            editor = sharedPreferences.edit();
            editor.putString("pickADay", "");
            editor.apply();
        }catch(JSONException e){
            Log.d("popoJSONException", e+"");
        }
    }

    /**
     * Local counterpart of requestQueueNext. It steps pickADay forward through arrayListDays,
     * rebuilds the description from digestContentAPI and creates a new player for the day,
     * starting it only when pausePlay is 1. The click handler resets the old player before calling
     * it.
     */
    void downloadedNext(){
        try {
            // 1.1 讀取內容
            JSONObject response = new JSONObject(digestContentAPI);
            for (int i = 0; i < arrayListDays.size(); i++) {
                // Reference comparison of cached Integer day values, as in requestQueueNext.
                if (arrayListDays.get(i) == pickADay) {
                    int nextIndex = i + 1;
                    if (nextIndex > arrayListDays.size() - 1) {
                        Toast.makeText(getContext(), language4, Toast.LENGTH_SHORT).show();
                    } else {
                        pickADay = arrayListDays.get(nextIndex);
                    }
                    break;
                }
            }
            JSONArray unitArray = response.getJSONArray("unitArray");
            for (int i = 0; i < unitArray.length(); i++) {
                JSONObject unitObj = unitArray.getJSONObject(i);
                JSONArray contentArray = unitObj.getJSONArray("content");
                for (int j = 0; j < contentArray.length(); j++) {
                    JSONObject contentObj = contentArray.getJSONObject(j);
                    Iterator<String> iterator = contentObj.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (contentObj.get(key).toString().equals(pickADay + "")) {
                            valueAudioAnalysis = contentObj.get("audioAnalysis").toString();
                            unit = unitObj.get("unit").toString();
                            engTitle = unitObj.get("engTitle").toString();
                            chiTitle = unitObj.get("chiTitle").toString();
                            srt = contentObj.get("srt").toString();
                            if(srt==null||srt.trim().length()==0){
                                textViewContent.setText(language8);
                            }else {
                                textViewContent.setText(language7);
                            }
                            apiDay = "";
                            JSONArray unitSubArray = unitArray.getJSONObject(i).getJSONArray("content");
                            for (int subJ = 0; subJ < unitSubArray.length(); subJ++) {
                                JSONObject unitSubObj = unitSubArray.getJSONObject(subJ);
                                if (unitSubObj.get("date").toString().equals(pickADay + "")) {
                                    apiDay = apiDay + "<font color=\"#3F51B5\"><b>"+ unitSubObj.get("date").toString() +"</b></font>"+" ";
                                }
                            }
                        }
                    }
                }
            }
            String dayString = pickADay + "";
            if (dayString.length() < 2) {
                dayString = "0" + pickADay;
            }

            String monthString = month + "";
            if (monthString.length() < 2) {
                monthString = "0" + month;
            }

            String date = dayString + "/" + monthString + "/" + year;

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            try {
                Date date2 = sdf.parse(date);
                SimpleDateFormat sdf2 = new SimpleDateFormat("EEE", Locale.ENGLISH);
                pickedWeek = sdf2.format(date2);
            } catch (ParseException e) {
                Log.d("popoParseException", e + "");

            }
            // When no entry matched the day, the previous day's unit, titles and apiDay are still
            // held and are shown again.
            String desMd = "Unit " + unit + " - date " + apiDay + " (" + pickedWeek + ")\n" + engTitle + "\n" + chiTitle;
            textViewDescription.setText(Html.fromHtml(desMd.replace("\n", "<br/>")));
            if (!valueAudioAnalysis.isEmpty()) {
                imageButton.setVisibility(View.VISIBLE);
                relativeLayoutPlayer.setVisibility(View.VISIBLE);
                relativeLayoutPlayer_2.setVisibility(View.GONE);
                seekBarTitle.setVisibility(View.VISIBLE);

                String audioPath = valueAudioAnalysis;
                String newPath = Environment.getExternalStorageDirectory() + "/Android/data/com.bellevik.pete.amc/files/Download/";
                File file = new File(newPath + valueAudioAnalysis.replace("http://", ""));
                if (file.exists()) {//有快取
                    audioPath = newPath + valueAudioAnalysis.replace("http://", "");

                } else {//沒快取,使用路徑線上播放
                    audioPath = valueAudioAnalysis.replace("http://", "https://");
                }
                if (audioPath.startsWith("http")) {
                    MediaplayService.mediaPlayer = MediaPlayer.create(getActivity(), Uri.parse(audioPath));
                } else {
                    MediaplayService.mediaPlayer = MediaPlayer.create(getActivity(), Uri.fromFile(new File(audioPath)));
                }
                // On failure the static field stays null, so later button taps return at their
                // null checks.
                if (MediaplayService.mediaPlayer == null) {
                    return;
                }
                playerPrepared = true;
                if (pausePlay == 1) {
                    MediaplayService.mediaPlayer.start();
                }

                MediaplayService.mediaPlayer.setLooping(true);
                seekBar.setMax(MediaplayService.mediaPlayer.getDuration());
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

            } else {
                imageButton.setVisibility(View.GONE);
                relativeLayoutPlayer.setVisibility(View.GONE);
                relativeLayoutPlayer_2.setVisibility(View.VISIBLE);
                seekBarTitle.setVisibility(View.GONE);
            }
        }catch(JSONException e){
            Log.d("popoJSONException", e+"");
        }

    }

    /**
     * Local counterpart of requestQueuePre, stepping one entry back; at the first entry it shows
     * the language5 toast, and everything else works as in downloadedNext.
     */
    void downloadedPre(){
        try {
            // 1.1 讀取內容
            JSONObject response = new JSONObject(digestContentAPI);
            for (int i = 0; i < arrayListDays.size(); i++) {
                // Same reference comparison of cached Integer day values as in the other stepping
                // methods.
                if (arrayListDays.get(i) == pickADay) {
                    int previousIndex = i - 1;
                    if (previousIndex < 0) {
                        Toast.makeText(getContext(), language5, Toast.LENGTH_SHORT).show();
                    } else {
                        pickADay = arrayListDays.get(previousIndex);
                    }
                    break;
                }
            }
            JSONArray unitArray = response.getJSONArray("unitArray");
            for (int i = 0; i < unitArray.length(); i++) {
                JSONObject unitObj = unitArray.getJSONObject(i);
                JSONArray contentArray = unitObj.getJSONArray("content");
                for (int j = 0; j < contentArray.length(); j++) {
                    JSONObject contentObj = contentArray.getJSONObject(j);
                    Iterator<String> iterator = contentObj.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (contentObj.get(key).toString().equals(pickADay + "")) {
                            valueAudioAnalysis = contentObj.get("audioAnalysis").toString();
                            unit = unitObj.get("unit").toString();
                            engTitle = unitObj.get("engTitle").toString();
                            chiTitle = unitObj.get("chiTitle").toString();
                            srt = contentObj.get("srt").toString();
                            if(srt==null||srt.trim().length()==0){
                                textViewContent.setText(language8);
                            }else {
                                textViewContent.setText(language7);
                            }
                            apiDay = "";
                            JSONArray unitSubArray = unitArray.getJSONObject(i).getJSONArray("content");
                            for (int subJ = 0; subJ < unitSubArray.length(); subJ++) {
                                JSONObject unitSubObj = unitSubArray.getJSONObject(subJ);
                                if (unitSubObj.get("date").toString().equals(pickADay + "")) {
                                    apiDay = apiDay + "<font color=\"#3F51B5\"><b>"+ unitSubObj.get("date").toString() +"</b></font>"+" ";
                                }
                            }
                        }
                    }
                }
            }

            String dayString = pickADay + "";
            if (dayString.length() < 2) {
                dayString = "0" + pickADay;
            }

            String monthString = month + "";
            if (monthString.length() < 2) {
                monthString = "0" + month;
            }

            String date = dayString + "/" + monthString + "/" + year;

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            try {
                Date date2 = sdf.parse(date);
                SimpleDateFormat sdf2 = new SimpleDateFormat("EEE", Locale.ENGLISH);
                pickedWeek = sdf2.format(date2);
            } catch (ParseException e) {
                Log.d("popoParseException", e + "");

            }
            String desMd = "Unit " + unit + " - date " + apiDay + " (" + pickedWeek + ")\n" + engTitle + "\n" + chiTitle;
            textViewDescription.setText(Html.fromHtml(desMd.replace("\n", "<br/>")));
            if (!valueAudioAnalysis.isEmpty()) {
                imageButton.setVisibility(View.VISIBLE);
                relativeLayoutPlayer.setVisibility(View.VISIBLE);
                relativeLayoutPlayer_2.setVisibility(View.GONE);
                seekBarTitle.setVisibility(View.VISIBLE);
                //1. 檢查音檔是否有下載
                String audioPath = valueAudioAnalysis;
                String newPath = Environment.getExternalStorageDirectory() + "/Android/data/com.bellevik.pete.amc/files/Download/";
                File file = new File(newPath + valueAudioAnalysis.replace("http://", ""));
                if (file.exists()) {//有快取
                    audioPath = newPath + valueAudioAnalysis.replace("http://", "");

                } else {//沒快取,使用路徑線上播放
                    audioPath = valueAudioAnalysis.replace("http://", "https://");
                }
                if (audioPath.startsWith("http")) {
                    MediaplayService.mediaPlayer = MediaPlayer.create(getActivity(), Uri.parse(audioPath));
                } else {
                    MediaplayService.mediaPlayer = MediaPlayer.create(getActivity(), Uri.fromFile(new File(audioPath)));
                }
                if (MediaplayService.mediaPlayer == null) {
                    return;
                }
                playerPrepared = true;
                if (pausePlay == 1) {
                    MediaplayService.mediaPlayer.start();
                }

                MediaplayService.mediaPlayer.setLooping(true);
                seekBar.setMax(MediaplayService.mediaPlayer.getDuration());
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

            } else {
                imageButton.setVisibility(View.GONE);
                relativeLayoutPlayer.setVisibility(View.GONE);
                relativeLayoutPlayer_2.setVisibility(View.VISIBLE);
                seekBarTitle.setVisibility(View.GONE);
            }
        }catch(JSONException e){
            Log.d("popoJSONException", e+"");
        }
    }
    /**
     * Releases the static player, clears the field and removes the polling runnable, so no later
     * tick touches a released player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (MediaplayService.mediaPlayer != null) {
            Log.d("BookDigestFragment xxx", "onDestory xxxxx");
            MediaplayService.mediaPlayer.release();
            MediaplayService.mediaPlayer=null;
            handler.removeCallbacks(runnable);
        }

    }



    // recursive deleting
    void deletePopo(File fileOrDirectory) {
        // Depth-first: children are deleted before their directory, because File.delete fails on a
        // directory that still has entries. A failed delete is not reported.
        if (fileOrDirectory.isDirectory()) {
            for (File sf : fileOrDirectory.listFiles()) {
                deletePopo(sf);
            }
        }
        fileOrDirectory.delete();
    }


}
