/*
 * Shows the current month's units of one magazine as a list of days, picked by the "tab" extra,
 * and lets the user play a day or queue its files with DownloadManager. onCreate first checks
 * through the matching *Auth method whether every stored bulk-download id has finished. It then
 * builds the rows from JSON cached in the "MyData" preferences, or fetches and caches the JSON
 * when none is stored. Both row builders install the same click logic: count trial taps, open
 * MainActivity for rows whose audio is on disk, otherwise offer play or download. The menu either
 * checks free space and opens BookTableDialog for a bulk download, or deletes all downloaded
 * content and clears the cached preferences.
 */
package com.bellevik.pete.amc;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Many fields below are reused as scratch space by several methods, so a value such as unit or
 * english holds whatever the last parsed entry left in it.
 */
public class BookTableActivity extends AppCompatActivity {

    boolean isClicked = false;
    /**
     * Starts false and becomes true only when one of the *Auth methods finds a non-empty id list
     * in which no download is pending, running, paused or failed; onCreate reads it once, right
     * after that check.
     */
    boolean downloaded=false;
    HashMap<String, ArrayList<HashMap<String, String>>> structure = new HashMap<>();
    /**
     * arrayList_lv backs the list view, and the click listeners index into it by position, so it
     * has to be the same list that was handed to the adapter.
     */
    ArrayList<HashMap<String, String>> arrayList,arrayList_lv;
    HashMap<String, String> hashMap,hashMap_lv;
    ListView listview;
    BookTableAdapter bookTableAdapter;

    ArrayList<String> arrayListHeader = new ArrayList<>();
    List<String> arrayListSplitHeader = new ArrayList<>();
    /**
     * Collects, as strings, every DownloadManager id that download() enqueues during this
     * activity's life.
     */
    ArrayList<String> arrayListId = new ArrayList<>();

    //SharedPreferences
    SharedPreferences sharedPreferences;
    /**
     * A fresh editor is taken before each group of writes, and each group ends with apply(), which
     * saves asynchronously.
     */
    SharedPreferences.Editor editor;

    //Download
    String downloadDir;
    DownloadManager downloadManager;
    /**
     * Id returned by the most recent enqueue in download(); overwritten on every call.
     */
    long id_2;
    /**
     * Free bytes on external storage, computed only in gotoDoanloadAll; the *DialogFragment size
     * checks compare against it, so it stays 0 unless that method ran first.
     */
    long bytesAvailable;
    /**
     * popoDir is the app's external Downloads directory with a trailing slash; the *Ids strings
     * hold saved download id lists in the "[a, b, c]" form that the *Auth methods parse.
     */
    String popoDir,fourUIds,digestIds,aPlusIds,book,tab;
    ProgressDialog progressDialog;
    //APlus draw JSON
    String aPlusContentAPI,fourUContentAPI,digestContentAPI;
    //API
    String valueAudioAnalysis,audioRead,pickADay,pickedWeek,apiDay,chiTitle;
    /**
     * Hold the links of the row whose download waits on the permission prompt, because the click
     * listener's local copies are out of reach in onRequestPermissionsResult.
     */
    private String tmp_file_audioAnalysis = "";
    private String tmp_file_audioRead = "";
    private String tmp_file_english = "";
    private String tmp_file_chinese = "";
    private String tmp_file_srt = "";

    /**
     * Current year, month and day as plain numbers, so a month such as 3 has no leading zero until
     * the row builders pad it.
     */
    int year,month,day;

    //RequestQueue
    RequestQueue requestQueue,requestQueueAPlus,requestQueueEng4u,requestQueueDigest;
    StringRequest stringRequestAPlus,stringRequestEng4u,stringRequestDigest;

    //Content
    String unit,engTitle,description,english,chinese,srt,language,language1,language2,language3,language4,language5,language6,language7,language8,language9,language10,language11,language12,language13,language14;

    //Json
    JsonObjectRequest jsonObjectRequest;

    //Alert
    Activity thisActivity;

    //header
    String header;

    //Intent
    Intent intent;
    /**
     * Order matters here: language strings, tab, paths, cached preferences and the date are all
     * set before the auth check and the row building, which read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_table);

        // Keeps the display on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Locale
        sharedPreferences = getSharedPreferences("MyData", Context.MODE_PRIVATE);
        // A missing or "0" language preference picks the Chinese strings; any other stored value
        // picks the English set.
        if(sharedPreferences.getString("language","0").equals("0")){
            //中文版
            language = "月 月刊";
            language1="請檢查您的網路連線！";
            language2="請清出 ";
            language3=" 的容量！以利下載收聽內容";
            language4="已在下載中，或您已經完成下載！";
            language5="位於清單裡，您可以下載當月收聽內容來跳過等待時間！";
            language6="請等候";
            language7="可離線播放";
            language8="下載課程";
            language9="直接播放";
            language10="下載課程：您可以下載後離線播放，該課程於隔月會自動刪除。";
            language11="直接播放：線上收聽以節省您的手機空間。";
            language12="你可下載當月全部單元以進行離線播放，您下載的收聽內容將在隔月的第一天自動刪除";
            language13="下載全部單元";
            language14="刪除全部單元";

        }else{
            //English Version
            language = "(month) Magazine";
            language1="Please check your internet connection!";
            language2="Please clean ";
            language3="MBs from your internal storage!";
            language4="Is downloading or downloaded!";
            language5="You can skip the loading time by downloading the content located in the playlist!";
            language6="Please wait...";
            language7="Play offline";
            language8="Download course";
            language9="Play online";
            language10="Download course: You can download it and play it offline. The course will be automatically deleted next month. ";
            language11="Play online: Listen online to save your phone space";
            language12="You can download all the units for the month for offline play, and the listening content you download will be automatically deleted on the next month.";
            language13="Download all units";
            language14="Delete all units";

        }
        //Intent
        intent = getIntent();
        // Maps the tab label to the magazine name used in server paths. A missing extra makes this
        // switch throw, and an unknown label leaves book null while the later if-chains treat it
        // as Digest.
        tab = intent.getStringExtra("tab");
        switch (tab){
            case "A+":
                book = "aplus";
                break;
            case "4U":
                book = "eng4u";
                break;
            case "Digest":
                book = "digest";
                break;
        }
        //SharedPreferences
        //最後變數 MODE_PRIVATE 表示開啟一個我們 apk 私有的 xml, 給同一個 apk 裡面的其他 acitivity 可以使用之意
        //Download path
        popoDir=getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/";
        downloadDir="/Android/data/com.bellevik.pete.amc/";

        //Parameter
        sharedPreferences = getSharedPreferences("MyData", Context.MODE_PRIVATE);
        // Reads the saved bulk-download id lists and the cached month JSON per magazine; an empty
        // string means nothing is stored for that magazine.
        aPlusIds=sharedPreferences.getString("aPlusIds","");
        aPlusContentAPI=sharedPreferences.getString("aPlusContentAPI","");
        fourUIds=sharedPreferences.getString("fourUIds","");
        fourUContentAPI=sharedPreferences.getString("fourUContentAPI","");
        digestIds=sharedPreferences.getString("digestIds","");
        digestContentAPI=sharedPreferences.getString("digestContentAPI","");

        // Shared by download() to enqueue files; the *Auth methods fetch the service again instead
        // of using this field.
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        String pattern = "yyyyMMdd";
        String date = new SimpleDateFormat(pattern,Locale.ENGLISH).format(new Date());
        // The yyyyMMdd string always has eight digits, so fixed substrings give the parts;
        // parseInt drops leading zeros, for example "03" becomes 3.
        year=Integer.parseInt(date.substring(0,4));
        month=Integer.parseInt(date.substring(4,6));
        day=Integer.parseInt(date.substring(6,8));
        // Builds the action bar title from the tab label, year, month and the language suffix.
        getSupportActionBar().setTitle(tab+" "+year+" "+month+language);
        //ActionBar Drawable
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.appbar_bg));

        //view
        listview = findViewById(R.id.lvBookTable);

        //判斷是否下載完
        if(tab.equals("A+")){
            // Sets the downloaded flag before the branch below decides where the list data comes
            // from.
            aplusAuth();
        }else if(tab.equals("4U")){
            fourUAuth();
        }else{
            digestAuth();
        }

        //Offline
        if(downloaded){
            //是否能看每課
            if(tab.equals("A+")){
                // When the bulk download is complete, the cached JSON is used directly. With an
                // empty cache the JSONObject constructor in setListViewData throws, the catch logs
                // it, and no adapter is set.
                setListViewData(aPlusContentAPI);
            }else if(tab.equals("4U")){
                setListViewData(fourUContentAPI);
            }else{
                setListViewData(digestContentAPI);
            }
        }else{
            if(tab.equals("A+")){
                // Without a finished bulk download, the network is used only when nothing is
                // cached; any cached JSON is shown as is.
                if(aPlusContentAPI==null||aPlusContentAPI.equals("")) {
                    contentOnline();
                }else {
                    setListViewData(aPlusContentAPI);
                }
            }else if(tab.equals("4U")){
                if(fourUContentAPI==null||fourUContentAPI.equals("")){
                    contentOnline();
                }else {
                    setListViewData(fourUContentAPI);
                }
            }else{
                if(digestContentAPI==null||digestContentAPI.equals("")) {
                    contentOnline();
                }else {
                    setListViewData(digestContentAPI);
                }
            }
        }

    }

    //ListView Online
    private void contentOnline() {

        // Fetches the month's unit data for this magazine, caches the raw JSON under the
        // magazine's *ContentAPI key, and builds the same rows and click handling as
        // setListViewData. A new list replaces the old one so rows never pile up across calls.
        arrayList_lv = new ArrayList<>();
        String token=sharedPreferences.getString("token","");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(language5);
        // The progress dialog stays up until either Volley callback dismisses it.
        progressDialog.show();

        // A new Volley queue is created on every call.
        requestQueue = Volley.newRequestQueue(this);
        // Query carries the magazine name, the numeric year and month, and the stored token; an
        // empty token is sent when none is saved.
        jsonObjectRequest = new JsonObjectRequest("https://api.magazine-host.example/MagazineData2.ashx?magname="+book+"&year="+year+"&month="+month+"&token="+token,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject data) {

                        // The response is cached before parsing, so even JSON that later fails to
                        // parse is what onCreate finds next time.
                        if(tab.equals("A+")){
                            editor = sharedPreferences.edit();
                            editor.putString("aPlusContentAPI",data+"");
                            editor.apply();
                        }else if(tab.equals("4U")){
                            editor = sharedPreferences.edit();
                            editor.putString("fourUContentAPI",data+"");
                            editor.apply();
                        }else{
                            editor = sharedPreferences.edit();
                            editor.putString("digestContentAPI",data+"");
                            editor.apply();
                        }

                        try {

                            // Each unit has its unit number and titles plus a "content" array with
                            // one entry per day, and every day entry becomes its own row, so units
                            // are flattened into one list.
                            JSONArray jsonArray_unitArray2 = data.getJSONArray("unitArray");

                            for (int i = 0; i < jsonArray_unitArray2.length(); i++) {

                                JSONObject jsonObject3_unitArray = jsonArray_unitArray2.getJSONObject(i);

                                unit = jsonObject3_unitArray.get("unit").toString();
                                engTitle = jsonObject3_unitArray.get("engTitle").toString();
                                chiTitle = jsonObject3_unitArray.get("chiTitle").toString();


                                arrayList = new ArrayList<>();
                                // arrayList is reset here but not filled by this loop.
                                JSONArray jsonArray_content2 = jsonArray_unitArray2.getJSONObject(i).getJSONArray("content");
                                apiDay = "";

                                for (int j = 0; j < jsonArray_content2.length(); j++) {

                                    JSONObject jsonObject3_content = jsonArray_content2.getJSONObject(j);
                                    apiDay += jsonObject3_content.get("date").toString() + ", ";
                                    valueAudioAnalysis = jsonObject3_content.get("audioAnalysis").toString();
                                    audioRead = jsonObject3_content.get("audioRead").toString();
                                    english = jsonObject3_content.get("english").toString();
                                    chinese = jsonObject3_content.get("chinese").toString();
                                    srt = jsonObject3_content.get("srt").toString();


                                    // Builds the local path the same way download() does:
                                    // URL-decode, drop the scheme, append to popoDir, so a link
                                    // whose path is host/a/b.mp3 maps to popoDir + "host/a/b.mp3".
                                    File file = new File(popoDir + URLDecoder.decode(valueAudioAnalysis, "UTF-8").replace("http://", "").replace("https://", ""));
                                    File file1 = new File(popoDir + URLDecoder.decode(audioRead, "UTF-8").replace("http://", "").replace("https://", ""));

                                    //判斷是否有下載,有才能點進去看
                                    int offline = 0;
                                    // A row counts as offline when either audio file exists
                                    // locally; an empty link is never checked.
                                    if (valueAudioAnalysis != null && valueAudioAnalysis.length() > 0) {
                                        if (file.exists()) {
                                            offline = 1;
                                        }
                                    }
                                    if (audioRead != null && audioRead.length() > 0) {
                                        if (file1.exists()) {
                                            offline = 1;
                                        }
                                    }


                                    // Pads the day and month to two digits so they fit dd/MM/yyyy;
                                    // for example day "5" and month 3 become "05" and "03".
                                    String dayText = ""+jsonObject3_content.get("date").toString();
                                    if (dayText.length() < 2) {
                                        dayText = "0"+jsonObject3_content.get("date").toString();
                                    }
                                    String monthText = "" + month;
                                    if (monthText.length() < 2) {
                                        monthText = "0" + month;
                                    }
                                    String yearText = "" + year;
                                    String dateText = dayText + "/" + monthText + "/" + yearText;

                                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH);
                                    // Parses the built date and formats it with "EEE" in English
                                    // to get the short weekday name shown on the row; a day the
                                    // parser rejects throws into the catch below and ends the
                                    // parsing.
                                    Date date3 = format.parse(dateText);
                                    SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEE",Locale.ENGLISH);
                                    String week = simpleDateformat.format(date3);

                                    // Each row keeps its titles, day, weekday, offline flag "Y" or
                                    // "N" and the five content links that the download button uses
                                    // later.
                                    hashMap_lv = new HashMap<>();
                                    hashMap_lv.put("unit", "Unit "+ unit);
                                    hashMap_lv.put("engTitle", engTitle);
                                    hashMap_lv.put("chiTitle", chiTitle);
                                    hashMap_lv.put("date", jsonObject3_content.get("date").toString());
                                    hashMap_lv.put("week", week);
                                    hashMap_lv.put("isOffline", offline == 1 ? "Y" : "N");
                                    hashMap_lv.put("audioAnalysis", valueAudioAnalysis);
                                    hashMap_lv.put("audioRead", audioRead);
                                    hashMap_lv.put("english", english);
                                    hashMap_lv.put("chinese", chinese);
                                    hashMap_lv.put("srt", srt);

                                    arrayList_lv.add(hashMap_lv);

                                }

                            }

                            // Rows reach the adapter only after every unit parsed; an exception
                            // midway leaves the previous adapter, if any, in place.
                            BookTableLvAdapter adapter = new BookTableLvAdapter(BookTableActivity.this, arrayList_lv);
                            listview.setAdapter(adapter);
                            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    //pickADay
                                    pickADay = arrayList_lv.get(position).get("date");
                                    // The tapped day is saved as pickADay before any checks, so
                                    // MainActivity can read it; the trial counter below may blank
                                    // it again.
                                    sharedPreferences = getSharedPreferences("MyData", Context.MODE_PRIVATE);
                                    editor = sharedPreferences.edit();
                                    editor.putString("pickADay", pickADay);
                                    editor.apply();

                                    //判斷是否為體驗會員
                                    if (sharedPreferences.getString("identification", "0").equals("0") & sharedPreferences.getString("phoneVerification", "0").equals("0")) {
                                        // For identification "0" or "1" with phoneVerification
                                        // "0", each tap adds one to freeTrial. Example: a stored
                                        // "10" becomes "11", which is above 10, so pickADay is
                                        // overwritten with an empty string.
                                        int temp = Integer.parseInt(sharedPreferences.getString("freeTrial","0"));
                                        temp = temp + 1;
                                        editor = sharedPreferences.edit();
                                        editor.putString("freeTrial",temp+"");
                                        editor.apply();
                                        if (Integer.parseInt(sharedPreferences.getString("freeTrial", "0")) > 10) {
                                            editor = sharedPreferences.edit();
                                            editor.putString("pickADay","");
                                            editor.apply();
                                        }
                                        //判斷是否為體員
                                    } else  if (sharedPreferences.getString("identification", "0").equals("1") & sharedPreferences.getString("phoneVerification", "0").equals("0")){
                                        int temp = Integer.parseInt(sharedPreferences.getString("freeTrial","0"));
                                        temp = temp + 1;
                                        editor = sharedPreferences.edit();
                                        editor.putString("freeTrial",temp+"");
                                        editor.apply();
                                        if (Integer.parseInt(sharedPreferences.getString("freeTrial", "0")) > 10) {
                                            editor = sharedPreferences.edit();
                                            editor.putString("pickADay","");
                                            editor.apply();
                                        }
                                    }

                                    //isOffline
                                    String isOffline = arrayList_lv.get(position).get("isOffline");
                                    // Rows with a local audio file skip the dialog and go straight
                                    // to playing.
                                    if ("Y".equals(isOffline)) {
                                        // finishAffinity closes this activity and the others below
                                        // it in the task, leaving MainActivity as the new entry
                                        // point.
                                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                        startActivity(intent);
                                        ActivityCompat.finishAffinity(BookTableActivity.this);
                                    } else {
                                        //2個按鈕在AlertDialog的畫面(英語丟進去)
                                        //AlertDialog自訂
                                        LayoutInflater inflater = LayoutInflater.from(BookTableActivity.this);
                                        // Custom two-button dialog with a transparent window
                                        // background, so only the inflated layout's own drawing
                                        // shows.
                                        final View view2 = inflater.inflate(R.layout.dialog_booktable_openitem, null);
                                        final AlertDialog dialog = new AlertDialog.Builder(BookTableActivity.this).setView(view2).show();
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        DisplayMetrics displayMetrics = new DisplayMetrics();
                                        int width;
                                        int height;
                                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                        width = displayMetrics.widthPixels;
                                        height = displayMetrics.heightPixels;
                                        // Sizes the dialog to 85% of the screen width and half its
                                        // height; on a 1080 by 2400 pixel screen that is 918 by
                                        // 1200.
                                        dialog.getWindow().setLayout((int) (width * .85), (int) (height * .5));

                                        // Play streams online: it closes the dialog and opens
                                        // MainActivity with the pickADay saved above.
                                        Button btnGoPlay = view2.findViewById(R.id.buttonGoPlay);
                                        btnGoPlay.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.cancel();
                                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                                startActivity(intent);
                                                ActivityCompat.finishAffinity(BookTableActivity.this);
                                            }
                                        });

                                        // Captured per tap so the download button works on this
                                        // row's links, not on whatever the scratch fields last
                                        // held.
                                        String file_audioAnalysis = arrayList_lv.get(position).get("audioAnalysis");
                                        String file_audioRead = arrayList_lv.get(position).get("audioRead");
                                        String file_english = arrayList_lv.get(position).get("english");
                                        String file_chinese = arrayList_lv.get(position).get("chinese");
                                        String file_srt = arrayList_lv.get(position).get("srt");

                                        Button btnGoDownload = view2.findViewById(R.id.buttonGoDownload);
                                        btnGoDownload.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.cancel();
                                                // Request code 1 is what onRequestPermissionsResult
                                                // compares against to resume the download.
                                                int REQUEST_EXTERNAL_STORAGE = 1;
                                                String[] PERMISSIONS_STORAGE = {
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                                        Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                                                };

                                                    // Only the manage-storage permission is checked to
                                                    // decide whether to prompt first.
                                                    int permission = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.MANAGE_EXTERNAL_STORAGE);
                                                    if (permission != PackageManager.PERMISSION_GRANTED) {
                                                        // We don't have permission so prompt the user

                                                        tmp_file_audioAnalysis = file_audioAnalysis;
                                                        // Saves the row's links so gotoDownloadOne can queue
                                                        // them once the permission result arrives.
                                                        tmp_file_audioRead = file_audioRead;
                                                        tmp_file_english = file_english;
                                                        tmp_file_chinese = file_chinese;
                                                        tmp_file_srt = file_srt;

                                                        // The download itself runs from
                                                        // onRequestPermissionsResult through
                                                        // gotoDownloadOne, not from here.
                                                        ActivityCompat.requestPermissions(BookTableActivity.this,
                                                                    PERMISSIONS_STORAGE,
                                                                    REQUEST_EXTERNAL_STORAGE
                                                            );
                                                        } else {
                                                            // With the permission granted, the five content
                                                            // files and this month's cover image are queued at
                                                            // once.
                                                            Toast.makeText(getApplicationContext(), "開始下載....", Toast.LENGTH_SHORT).show();

                                                            // download() skips null or empty links and files
                                                            // already on disk, so calling it for every link is
                                                            // harmless.
                                                            download(file_audioAnalysis);
                                                            download(file_audioRead);
                                                            download(file_english);
                                                            download(file_chinese);
                                                            download(file_srt);
                                                            //封面
                                                            download("https://api.magazine-host.example/Content/MediaRes/" + book + "/" + year + "/" + month + "/cover.jpg");

                                                            // Passes the row dialog so the delayed step can
                                                            // close it before leaving for MainActivity.
                                                            leaveForMainAfterDownloads(dialog);
                                                        }

                                            }
                                        });

                                    }
                                    //End isOffline
                                }
                            });

                        } catch (Exception e) {
                            // Any parse, decode or date failure ends up here and is only logged;
                            // rows built before the failure are not shown.
                            Log.d("popoException", "" + e);
                        }
                        // Runs after both success and a caught exception, so the wait dialog never
                        // stays up after a response.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors show the connection message and close the wait
                        // dialog; nothing is cached.
                        Log.d("popoVolleyError", "" + error);
                        Toast.makeText(getApplicationContext(),language1, Toast.LENGTH_SHORT).show();

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
        );
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Builds the rows from JSON already stored in preferences, with the same row fields and click
     * handling as contentOnline, so a change to either copy has to be made in both.
     */
    private void setListViewData(String offlineData) {

        // Replaced on every call so that click positions match the new adapter's rows.
        arrayList_lv = new ArrayList<>();
        HashMap<String, String> hashMap_lv = new HashMap<>();

        try {

            // Expects the same shape as the server response: a top-level "unitArray" of units,
            // each with a "content" array.
            JSONObject jsonObject_aPlus = new JSONObject(offlineData);
            JSONArray jsonArray_unitArray = jsonObject_aPlus.getJSONArray("unitArray");
            for (int i = 0; i < jsonArray_unitArray.length(); i++) {

                JSONObject jsonObject3_unitArray = jsonArray_unitArray.getJSONObject(i);

                unit = jsonObject3_unitArray.get("unit").toString();
                engTitle = jsonObject3_unitArray.get("engTitle").toString();
                chiTitle = jsonObject3_unitArray.get("chiTitle").toString();

                arrayList = new ArrayList<>();
                JSONArray jsonArray_content = jsonArray_unitArray.getJSONObject(i).getJSONArray("content");
                apiDay = "";

                for (int j = 0; j < jsonArray_content.length(); j++) {

                    JSONObject jsonObject3_content = jsonArray_content.getJSONObject(j);

                    apiDay += jsonObject3_content.get("date").toString() + ", ";
                    valueAudioAnalysis = jsonObject3_content.get("audioAnalysis").toString();
                    audioRead = jsonObject3_content.get("audioRead").toString();
                    english = jsonObject3_content.get("english").toString();
                    chinese = jsonObject3_content.get("chinese").toString();
                    srt = jsonObject3_content.get("srt").toString();
                    String rootpath =Environment.getExternalStorageDirectory()+"/Android/data/com.bellevik.pete.amc/"+"files/Download/";
                    File file = new File(rootpath + valueAudioAnalysis.replace("http://", ""));

                    int offline = 0;
                    // As in contentOnline, either audio file being present marks the row offline.
                    if (valueAudioAnalysis != null && valueAudioAnalysis.length() > 0) {
                        if (file.exists()) {
                            offline = 1;
                        }
                    }
                    File file1 = new File(rootpath + audioRead.replace("http://", ""));
                    if(audioRead!=null&&audioRead.length()>0){

                        if (file1.exists()){
                            offline = 1;
                        }
                    }
                    // Same two-digit padding as contentOnline, needed because dd/MM/yyyy expects a
                    // two-digit day and month.
                    String dayText = ""+jsonObject3_content.get("date").toString();//日期
                    if(dayText.length()<2){
                        dayText = "0"+jsonObject3_content.get("date").toString();//日期
                    }
                    String monthText = month+""; //月
                    if(monthText.length()<2){
                        monthText = "0"+month; //月
                    }
                    String yearText = year+""; //年
                    String dateText = dayText+"/"+monthText+"/"+yearText; //拼日期
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH);
                    // An unparsable date throws into the catch at the end and stops the whole
                    // build.
                    Date date3 = format.parse(dateText);
                    SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEE",Locale.ENGLISH);
                    String week = simpleDateformat.format(date3);

                    hashMap_lv = new HashMap<>();
                    hashMap_lv.put("unit", "Unit "+unit);
                    hashMap_lv.put("engTitle", engTitle);
                    hashMap_lv.put("chiTitle", chiTitle);
                    hashMap_lv.put("date", jsonObject3_content.get("date").toString());
                    hashMap_lv.put("week",week);
                    hashMap_lv.put("isOffline", offline == 1 ? "Y" : "N");
                    hashMap_lv.put("audioAnalysis", valueAudioAnalysis);
                    hashMap_lv.put("audioRead",audioRead);
                    hashMap_lv.put("english",english);
                    hashMap_lv.put("chinese",chinese);
                    hashMap_lv.put("srt",srt);
                    arrayList_lv.add(hashMap_lv);

                }

            }

            // The adapter is set only after all units parsed without error.
            BookTableLvAdapter adapter = new BookTableLvAdapter(BookTableActivity.this, arrayList_lv);
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //pickADay
                    pickADay = arrayList_lv.get(position).get("date");
                    // Saved first so MainActivity sees the chosen day; the trial check below can
                    // clear it.
                    sharedPreferences = getSharedPreferences("MyData", Context.MODE_PRIVATE);
                    editor = sharedPreferences.edit();
                    editor.putString("pickADay", pickADay);
                    editor.apply();

                    //判斷是否為體驗會員
                    if (sharedPreferences.getString("identification", "0").equals("0") & sharedPreferences.getString("phoneVerification", "0").equals("0")) {
                        // Same counter rule as contentOnline: only identification "0" or "1" with
                        // phoneVerification "0" counts, and a count above 10 blanks pickADay.
                        int temp = Integer.parseInt(sharedPreferences.getString("freeTrial","0"));
                        temp = temp + 1;
                        editor = sharedPreferences.edit();
                        editor.putString("freeTrial",temp+"");
                        editor.apply();
                        if (Integer.parseInt(sharedPreferences.getString("freeTrial", "0")) > 10) {
                            editor = sharedPreferences.edit();
                            editor.putString("pickADay","");
                            editor.apply();
                        }
                        //判斷是否為體員
                    } else  if (sharedPreferences.getString("identification", "0").equals("1") & sharedPreferences.getString("phoneVerification", "0").equals("0")){
                        int temp = Integer.parseInt(sharedPreferences.getString("freeTrial","0"));
                        temp = temp + 1;
                        editor = sharedPreferences.edit();
                        editor.putString("freeTrial",temp+"");
                        editor.apply();
                        if (Integer.parseInt(sharedPreferences.getString("freeTrial", "0")) > 10) {
                            editor = sharedPreferences.edit();
                            editor.putString("pickADay","");
                            editor.apply();
                        }
                    }

                    //isOffline
                    String isOffline = arrayList_lv.get(position).get("isOffline");
                    // A row marked "Y" opens the player directly, with no dialog.
                    if ("Y".equals(isOffline)) {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        ActivityCompat.finishAffinity(BookTableActivity.this);
                    } else {
                        //AlertDialog自訂
                        LayoutInflater inflater = LayoutInflater.from(BookTableActivity.this);
                        // Same two-button dialog as in contentOnline.
                        final View view2 = inflater.inflate(R.layout.dialog_booktable_openitem, null);
                        final AlertDialog dialog = new AlertDialog.Builder(BookTableActivity.this).setView(view2).show();
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        int width;
                        int height;
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        width = displayMetrics.widthPixels;
                        height = displayMetrics.heightPixels;
                        // 85% of screen width by 50% of screen height.
                        dialog.getWindow().setLayout((int) (width * .85), (int) (height * .5));


                        Button btnGoPlay = view2.findViewById(R.id.buttonGoPlay);
                        btnGoPlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(intent);
                                ActivityCompat.finishAffinity(BookTableActivity.this);
                            }
                        });

                        // Taken from the tapped row so the button acts on that day's files.
                        String file_audioAnalysis = arrayList_lv.get(position).get("audioAnalysis");
                        String file_audioRead = arrayList_lv.get(position).get("audioRead");
                        String file_english = arrayList_lv.get(position).get("english");
                        String file_chinese = arrayList_lv.get(position).get("chinese");
                        String file_srt = arrayList_lv.get(position).get("srt");

                        Button btnGoDownload = view2.findViewById(R.id.buttonGoDownload);
                        btnGoDownload.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();

                                int REQUEST_EXTERNAL_STORAGE = 1;
                                String[] PERMISSIONS_STORAGE = {
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.MANAGE_EXTERNAL_STORAGE
                                };
                                // Asks for the storage permissions when manage-storage is not
                                // granted, deferring the download to the permission callback.
                                int permission = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.MANAGE_EXTERNAL_STORAGE);
                                if (permission != PackageManager.PERMISSION_GRANTED) {
                                    // We don't have permission so prompt the user

                                    tmp_file_audioAnalysis = file_audioAnalysis;
                                    // Kept in fields because the permission result arrives in a
                                    // separate callback.
                                    tmp_file_audioRead = file_audioRead;
                                    tmp_file_english = file_english;
                                    tmp_file_chinese = file_chinese;
                                    tmp_file_srt = file_srt;

                                    ActivityCompat.requestPermissions(
                                            BookTableActivity.this,
                                            PERMISSIONS_STORAGE,
                                            REQUEST_EXTERNAL_STORAGE
                                    );
                                } else {
                                    Toast.makeText(getApplicationContext(), "開始下載....", Toast.LENGTH_SHORT).show();

                                    // Each call enqueues one file unless its link is empty or it
                                    // already exists locally.
                                    download(file_audioAnalysis);

                                    download(file_audioRead);

                                    download(file_english);

                                    download(file_chinese);

                                    download(file_srt);
                                    //封面
                                    download("https://api.magazine-host.example/Content/MediaRes/" + book + "/" + year + "/" + month + "/cover.jpg");

                                    // The row dialog was already cancelled above; cancelling a
                                    // dialog again has no further effect.
                                    leaveForMainAfterDownloads(dialog);
                                }

                            }
                        });

                    }
                }
            });

        } catch (Exception e) {
            // Failures are only logged, so malformed cached JSON simply leaves the list without
            // new rows.
            Log.d("popoException", "" + e);
        }
        // Also closes a wait dialog left from an earlier step, if one is still showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu holds the item whose id gotoDoanloadAll checks before acting.
        getMenuInflater().inflate(R.menu.activity_table_download, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu selection opens this choice dialog; the negative button downloads all units and
        // the positive button deletes them.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(language12);
        builder.setNegativeButton(language13, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The selected item is passed on because gotoDoanloadAll acts only when its id is
                // the download item.
                gotoDoanloadAll(item);
            }
        });
        builder.setPositiveButton(language14, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                //Content
                File directory = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.bellevik.pete.amc/files/Download");
                // Removes everything under the app's external Downloads folder, including
                // subfolders, for all three magazines.
                deletePopo(directory);
                //Preferences

                editor = sharedPreferences.edit();
                // Clears the expiry, cached JSON, cover data and id lists for all three magazines,
                // so the next onCreate refetches online.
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
        });

        builder.show();

        // Lets the superclass handle the item after the dialog is shown.
        return super.onOptionsItemSelected(item);

    }

    //Is aPlusZip downloaded?
    void aplusAuth(){

        // An empty id list leaves downloaded false.
        if(aPlusIds.isEmpty()) {

        }else{

            // Turns a stored list such as "[12, 15, 20]" into "12, 15, 20" and then into the items
            // "12", "15" and "20"; a stored "[]" gives one empty item, which the length check
            // skips, so downloaded becomes true.
            String withoutBracket = aPlusIds.replace("[","");
            String idsText = withoutBracket.replace("]","");
            ArrayList<String> ar_list = new ArrayList<>(Arrays.asList(idsText.split(", ")));

            int unfinished = 0;
            for(int i= 0; i<ar_list.size(); i++ ){

                if (ar_list.get(i) != null && ar_list.get(i).length() > 0) {

                    // A non-numeric item makes parseLong throw, and nothing here catches it.
                    long downloadId = Long.parseLong(ar_list.get(i));

                    // Asks DownloadManager for that single id's row.
                    Cursor cursor = ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(downloadId));
                    // An id with no row, such as one the system has removed, adds nothing to the
                    // count; a successful download adds nothing either.
                    if (cursor.moveToFirst()) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // waiting to download
                        if (status == DownloadManager.STATUS_PENDING) {
                            unfinished += 1;
                            // download is running / download isn't finished
                        } else if (status == DownloadManager.STATUS_RUNNING) {
                            unfinished += 1;
                            // download is paused / download isn't finished
                        } else if (status == DownloadManager.STATUS_PAUSED) {
                            unfinished += 1;
                            // download error / download isn't finished
                        } else if (status == DownloadManager.STATUS_FAILED) {
                            unfinished += 1;
                        }
                    }
                    cursor.close();
                }
            }
            // Every id that could be looked up finished successfully, so the magazine counts as
            // downloaded.
            if(unfinished==0){
                downloaded = true;
            }
        }
    }

    //Is fourUZip downloaded?
    void fourUAuth(){

        // Same check as aplusAuth, applied to the 4U id list.
        if(fourUIds.isEmpty()) {

        }else{
            String withoutBracket = fourUIds.replace("[","");
            String idsText = withoutBracket.replace("]","");
            ArrayList<String> ar_list = new ArrayList<>(Arrays.asList(idsText.split(", ")));

            int unfinished = 0;
            for(int i= 0; i<ar_list.size(); i++ ){

                if (ar_list.get(i) != null && ar_list.get(i).length() > 0) {

                    long downloadId = Long.parseLong(ar_list.get(i));

                    Cursor cursor = ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(downloadId));
                    if (cursor.moveToFirst()) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // waiting to download
                        if (status == DownloadManager.STATUS_PENDING) {
                            unfinished += 1;
                            // download is running / download isn't finished
                        } else if (status == DownloadManager.STATUS_RUNNING) {
                            unfinished += 1;
                            // download is paused / download isn't finished
                        } else if (status == DownloadManager.STATUS_PAUSED) {
                            unfinished += 1;
                            // download error / download isn't finished
                        } else if (status == DownloadManager.STATUS_FAILED) {
                            unfinished += 1;
                        }
                    }
                    cursor.close();
                }
            }
            if(unfinished==0){
                downloaded = true;
            }
        }
    }

    //Is DigestZip downloaded?
    void digestAuth(){

        // Same check as aplusAuth, applied to the Digest id list.
        if(digestIds.isEmpty()) {

        }else {
            String withoutBracket = digestIds.replace("[","");
            String idsText = withoutBracket.replace("]","");
            ArrayList<String> ar_list = new ArrayList<>(Arrays.asList(idsText.split(", ")));

            int unfinished = 0;
            for(int i= 0; i<ar_list.size(); i++ ){

                if (ar_list.get(i) != null && ar_list.get(i).length() > 0) {

                    long downloadId = Long.parseLong(ar_list.get(i));

                    Cursor cursor = ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(downloadId));
                    if (cursor.moveToFirst()) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // waiting to download
                        if (status == DownloadManager.STATUS_PENDING) {
                            unfinished += 1;
                            // download is running / download isn't finished
                        } else if (status == DownloadManager.STATUS_RUNNING) {
                            unfinished += 1;
                            // download is paused / download isn't finished
                        } else if (status == DownloadManager.STATUS_PAUSED) {
                            unfinished += 1;
                            // download error / download isn't finished
                        } else if (status == DownloadManager.STATUS_FAILED) {
                            unfinished += 1;
                        }
                    }
                    cursor.close();
                }
            }
            if(unfinished==0){
                downloaded = true;
            }

        }
    }

    //下載全部單元前先檢查容量，APlus
    void aplusDialogFragment(){

        // Asks the server for the size of this month's A+ content and compares it with
        // bytesAvailable, which gotoDoanloadAll must set first.
        progressDialog = new ProgressDialog(BookTableActivity.this);
        progressDialog.setMessage(language6);
        progressDialog.show();

        requestQueueAPlus = Volley.newRequestQueue(this);
        // The size endpoint takes the magazine name, year and month.
        stringRequestAPlus = new StringRequest(Request.Method.GET, "https://api.magazine-host.example/MagazineSize.ashx?magname=aplus"+
                "&year="+year+
                "&month="+month,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        // The body must be a plain integer byte count within int range; anything
                        // else throws out of this callback. sizeMb is truncated, so 52428800 bytes
                        // reports 50.
                        int size = Integer.parseInt(response);
                        int sizeMb = size/1024/1024;

                        // Too little free space shows a toast asking to free sizeMb megabytes and
                        // stops there.
                        if (bytesAvailable < size){

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(getApplicationContext(),language2+ sizeMb+language3, Toast.LENGTH_SHORT).show();

                        } else if (aPlusIds.isEmpty() || aPlusIds.length()<10) {

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            // Both remaining branches show BookTableDialog with the year, month
                            // and tab in its arguments.
                            BookTableDialog fragment = new BookTableDialog();
                            fragment.show(getFragmentManager(),"default");

                            Bundle bundle = new Bundle();
                            bundle.putString("year", year+"");
                            bundle.putString("month", month+"");
                            bundle.putString("tab", intent.getStringExtra("tab"));

                            fragment.setArguments(bundle);


                        } else{

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            //Downloaded?

                            BookTableDialog fragment = new BookTableDialog();
                            fragment.show(getFragmentManager(),"default");

                            Bundle bundle = new Bundle();
                            bundle.putString("year", year+"");
                            bundle.putString("month", month+"");
                            bundle.putString("tab", intent.getStringExtra("tab"));

                            fragment.setArguments(bundle);

                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("popoVolleyError",""+error);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(),language1, Toast.LENGTH_SHORT).show();
                    }
                }

        );
        requestQueueAPlus.add(stringRequestAPlus);

    }
    //下載全部單元前先檢查容量，4U
    void fourUDialogFragment(){

        // 4U version of the size check; bytesAvailable must already be set by gotoDoanloadAll.
        progressDialog = new ProgressDialog(BookTableActivity.this);
        progressDialog.setMessage(language6);
        progressDialog.show();

        requestQueueEng4u = Volley.newRequestQueue(this);
        // Same endpoint with the eng4u magazine name.
        stringRequestEng4u = new StringRequest(Request.Method.GET, "https://api.magazine-host.example/MagazineSize.ashx?magname=eng4u"+
                "&year="+year+
                "&month="+month,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Integer byte count from the server, truncated to whole megabytes for the
                        // message.
                        int size = Integer.parseInt(response);
                        int sizeMb = size/1024/1024;

                        if (bytesAvailable < size){

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(getApplicationContext(),language2+ sizeMb+language3, Toast.LENGTH_SHORT).show();

                        } else if (fourUIds.isEmpty() || aPlusIds.length()<10) {

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            // Shows the bulk-download dialog with year, month and tab arguments.
                            BookTableDialog fragment = new BookTableDialog();
                            fragment.show(getFragmentManager(),"default");

                            Bundle bundle = new Bundle();
                            bundle.putString("year", year+"");
                            bundle.putString("month", month+"");
                            bundle.putString("tab", intent.getStringExtra("tab"));

                            fragment.setArguments(bundle);


                        }else{

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            //Downloaded?

                            BookTableDialog fragment = new BookTableDialog();
                            fragment.show(getFragmentManager(),"default");

                            Bundle bundle = new Bundle();
                            bundle.putString("year", year+"");
                            bundle.putString("month", month+"");
                            bundle.putString("tab", intent.getStringExtra("tab"));

                            fragment.setArguments(bundle);

                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("popoVolleyError",""+error);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(),language1, Toast.LENGTH_SHORT).show();
                    }
                }

        );
        requestQueueEng4u.add(stringRequestEng4u);

    }
    //下載全部單元前先檢查容量，Digest
    void digestDialogFragment(){
        
        // Digest version of the size check, with the same dependency on bytesAvailable.
        progressDialog = new ProgressDialog(BookTableActivity.this);
        progressDialog.setMessage(language6);
        progressDialog.show();

        requestQueueDigest = Volley.newRequestQueue(this);
        stringRequestDigest = new StringRequest(Request.Method.GET, "https://api.magazine-host.example/MagazineSize.ashx?magname=digest"+
                "&year="+year+
                "&month="+month,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Parsed the same way as in the A+ version; a non-integer body throws
                        // here.
                        int size = Integer.parseInt(response);
                        int sizeMb = size/1024/1024;

                        if (bytesAvailable < size){

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(getApplicationContext(),language2+ sizeMb+language3, Toast.LENGTH_SHORT).show();

                        } else if (digestIds.isEmpty() || aPlusIds.length()<10) {

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            BookTableDialog fragment = new BookTableDialog();
                            fragment.show(getFragmentManager(),"default");

                            Bundle bundle = new Bundle();
                            bundle.putString("year", year+"");
                            bundle.putString("month", month+"");
                            bundle.putString("tab", intent.getStringExtra("tab"));

                            fragment.setArguments(bundle);


                        } else{

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            //Downloaded?

                            BookTableDialog fragment = new BookTableDialog();
                            fragment.show(getFragmentManager(),"default");

                            Bundle bundle = new Bundle();
                            bundle.putString("year", year+"");
                            bundle.putString("month", month+"");
                            bundle.putString("tab", intent.getStringExtra("tab"));

                            fragment.setArguments(bundle);

                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("popoVolleyError",""+error);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(),language1, Toast.LENGTH_SHORT).show();
                    }
                }

        );
        requestQueueDigest.add(stringRequestDigest);

    }

    //Content Download
    //Download Zip & Image
    void download(String link) {

        // Null and empty links are ignored, so callers can pass optional content links without
        // checking.
        if (link != null) {

            if (!link.equals("")) {

                // Moves the link to https before both the enqueue and the local path, so http and
                // https forms of one file map to the same path.
                link = link.replace("http://","https://");

                try {

                    // The decoded form gives the on-disk name, so percent-escaped characters
                    // become real characters in the path.
                    String decodedUrl = URLDecoder.decode(link, "UTF-8");

                    String fixLink = decodedUrl.replace("https://","");
                    // A file already present at popoDir plus the path is not downloaded again.
                    if(new File(popoDir + fixLink).exists() == false){
                        Uri uri;
                        DownloadManager.Request request;


                        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.MANAGE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            Log.d("popo","無權限=");
                        }
                            // The request uses the https link still in its encoded form.
                            uri = Uri.parse(link);
                            request = new DownloadManager.Request(uri);


                            // Splits at the last slash: a path of host/a/b.mp3 gives folder
                            // "host/a" and file "b.mp3". A path with no slash gives -1, and
                            // substring then throws into the catch below.
                            int searchFileNameStarts = fixLink.lastIndexOf('/');

                            String folderName = fixLink.substring(0, searchFileNameStarts);
                            String fileName = fixLink.substring(searchFileNameStarts + 1);

                            // The destination mirrors the path checked above inside the app's
                            // external Downloads directory, which keeps the exists() test and the
                            // offline flags consistent.
                            request.setTitle("AMC")
                                    .setDescription("Downloading...")
                                    .setDestinationInExternalFilesDir(getApplicationContext(),
                                            Environment.DIRECTORY_DOWNLOADS,
                                            folderName+"/"+fileName);
                        // Enqueueing hands the transfer to the system service, which keeps going
                        // on its own.
                        id_2 = downloadManager.enqueue(request);

                        // Stored as text alongside the ids already collected in this activity.
                        arrayListId.add(id_2 + "");

                    }

                } catch (Exception e) {

                    // Decoding or path errors are logged with the link and otherwise ignored, so
                    // one bad link does not stop the others.
                    Log.d("popo xxx", "encodeUrl exexex=" + e.getMessage());
                    Log.d("popo xxx", "file=" + link);
                    e.printStackTrace();
                }



            }
        }
    }

    //Download All Units
    private void gotoDoanloadAll(MenuItem item) {

        // Only the download menu item starts the bulk flow; any other item does nothing here.
        if(item.getItemId()==R.id.download){

            // Free space equals block size times available blocks, both widened to long so large
            // storage does not overflow an int.
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            bytesAvailable = (long) stat.getBlockSize()
                    * (long) stat.getAvailableBlocks();

            //download
            sharedPreferences = getSharedPreferences("MyData", Context.MODE_PRIVATE);
            // Re-reads the id lists, since they may have changed since onCreate loaded them.
            aPlusIds=sharedPreferences.getString("aPlusIds","");
            fourUIds=sharedPreferences.getString("fourUIds","");
            digestIds=sharedPreferences.getString("digestIds","");

            // Same tab mapping as onCreate, with any label other than A+ or 4U handled as Digest.
            if(tab.equals("A+")){
                aplusDialogFragment();
            }else if(tab.equals("4U")){
                fourUDialogFragment();
            }else{
                digestDialogFragment();
            }

        }

    }

    //File Permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the one the download buttons use.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int REQUEST_EXTERNAL_STORAGE = 1;
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // Files go to the app's own external files dir, so the download proceeds whether or not the grant was given
            gotoDownloadOne();
        }
    }


    /**
     * Queues the files saved in the tmp_file_* fields by the last download button, plus this
     * month's cover, and then leaves for MainActivity. If no row set the fields, they are still
     * empty and only the cover is queued.
     */
    public void gotoDownloadOne() {

        Toast.makeText(getApplicationContext(), "開始下載....", Toast.LENGTH_SHORT).show();

        // Each link is queued only when it is non-null and non-empty.
        if(tmp_file_audioAnalysis!=null){
            if(tmp_file_audioAnalysis.length()>0){
                download(tmp_file_audioAnalysis);
            }
        }
        if(tmp_file_audioRead!=null){
            if(tmp_file_audioRead.length()>0){
                download(tmp_file_audioRead);
            }
        }
        if(tmp_file_english!=null){
            if(tmp_file_english.length()>0){
                download(tmp_file_english);
            }
        }
        if(tmp_file_chinese!=null){
            if(tmp_file_chinese.length()>0){
                download(tmp_file_chinese);
            }
        }
        if(tmp_file_srt!=null){
            if(tmp_file_srt.length()>0){
                download(tmp_file_srt);
            }
        }
        //封面
        download("https://api.magazine-host.example/Content/MediaRes/" + book + "/" + year + "/" + month + "/cover.jpg");

        // Passes null because the row dialog was already cancelled when its download button was
        // pressed.
        leaveForMainAfterDownloads(null);

    }

    // Shows a progress dialog for 2000 ms, then closes it and the row's dialog, if any, and leaves for
    // MainActivity, closing this task's activities. Queued downloads belong to DownloadManager and keep
    // going after this activity finishes.
    private void leaveForMainAfterDownloads(final DialogInterface rowDialog) {
        progressDialog = new ProgressDialog(BookTableActivity.this);
        progressDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (rowDialog != null) {
                    rowDialog.cancel();
                }
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                ActivityCompat.finishAffinity(BookTableActivity.this);
            }
        }, 2000);

    }

    //遞迴刪除檔案與資料夾
    void deletePopo(File file){
        // Depth-first: a directory's children are deleted before the directory itself, because
        // File.delete only removes empty directories.
        if(file.exists()){
            if (file.isDirectory()) {
                //判断是文件夹还是文件

                for (File content : file.listFiles()) {

                    deletePopo(content);
                    //递归调用
                }
            }
            // The boolean result is ignored, so a file that cannot be deleted is silently left in
            // place.
            file.delete();
        }
    }
}
