/*
 * Downloads one month of content for one magazine tab to device storage while a progress dialog is
 * shown. onCreateDialog chooses localized strings, maps the tab argument to a book key and
 * computes an expiry string from the month's last day. It then requests the month's content data;
 * the response is cached in shared preferences and each file URL in it goes to download. A second
 * request fetches cover data, and the cover whose month matches is downloaded. download queues
 * each missing file with DownloadManager and records the queue ids in arrayListId, which are saved
 * under a per-tab key only when the cover step succeeds; failures show a toast and close both
 * dialogs.
 */
package com.bellevik.pete.amc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookTableDialog extends DialogFragment {

    /**
     * Calendar-based year and 0-based month parsed from the arguments; they feed gregorianDay and
     * the expiry string.
     */
    int gregorianYear, gregorianMonth;
    DownloadManager downloadManager;

    long id;
    /**
     * download treats a file under popoDir as already fetched, while requests are written to the
     * app's external files Download directory, so the two locations must stay aligned for the
     * existence check to work.
     */
    String popoDir, language, book, tab, year, month, expirationDate, language1, language2, language3, language4, language5,
            language6, language7, language8, gregorianMonthString, downloadDir, audioRead, audioAnalysis, english, chinese, srt;
    Activity thisActivity;

    Calendar gregorianDay;
    JsonObjectRequest jsonObjectRequest, jsonObjectRequestCover;
    RequestQueue requestQueue, requestQueueCover;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    ProgressDialog progressDialog;
    /**
     * Collects the id of every request this dialog instance enqueues, in order; it is stored in
     * preferences in its toString form, such as "[12, 13]".
     */
    ArrayList<String> arrayListId = new ArrayList<>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        // A missing preference or the value "0" selects the Chinese strings; any other value
        // selects English.
        if (sharedPreferences.getString("language", "0").equals("0")){
            this.language = " 下載條款";
            this.language1 = "您下載的收聽內容將在隔月的第一天自動刪除（以利下載當月內容）";
            this.language2 = "繼續";
            this.language3 = "取消";
            this.language4 = "請檢查您的網路連線！";
            this.language5 = "請等候";
            this.language6 = "您可下載當月全部單元以進行離線播放，您下載的收聽內容將在隔月的第一天自動刪除";
            this.language7 = "下載全部單元";
            this.language8 = "刪除全部單元";
        }else{
            this.language = " Downloading Terms";
            this.language1 = "Downloaded contents will be deleted automatically on the very first day of the month.";
            this.language2 = "Proceed";
            this.language3 = "Cancel";
            this.language4 = "Please check your internet connection!";
            this.language5 = "Please wait...";
            this.language6 = "You can download all the units for the month for offline play, and the listening content you download will be automatically deleted on the next month.";
            this.language7 = "Download all units";
            this.language8 = "Delete all units";
        }

        year = getArguments().getString("year");
        month = getArguments().getString("month");
        tab = getArguments().getString("tab");

        // Only the three tab values "4U", "A+" and "Digest" set book; it is then used as the
        // magname query value in both requests.
        switch (tab){
            case "4U":
                book = "eng4u";
                break;
            case "A+":
                book = "aplus";
                break;
            case "Digest":
                book = "digest";
                break;
        }

        this.popoDir = Environment.getExternalStorageDirectory() + "/Android/data/com.bellevik.pete.amc/files/Download/";
        this.downloadDir = "/Android/data/com.bellevik.pete.amc/.popo";
        thisActivity = getActivity();
        // The permission request is asynchronous, so the downloads below start without waiting for
        // the user's answer.
        if (ActivityCompat.checkSelfPermission(thisActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(thisActivity, new String[]{
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.MANAGE_EXTERNAL_STORAGE
            }, 1);
        }

        sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);

        downloadManager = (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        // The month argument is 1-based while Calendar months are 0-based, hence the subtraction
        // before building the first day of the month.
        gregorianYear = Integer.parseInt(year);
        gregorianMonth = Integer.parseInt(month) - 1;
        gregorianDay = new GregorianCalendar(gregorianYear, gregorianMonth, 1);

        // Pads the 0-based month to two digits: month "3" gives gregorianMonth 2 and the string
        // "02", and March has 31 days, so expirationDate is the year followed by "0231".
        gregorianMonthString = gregorianMonth + "";
        if (gregorianMonthString.length() < 2){
            gregorianMonthString = "0" + gregorianMonth;
        }
        expirationDate = year + gregorianMonthString + gregorianDay.getActualMaximum(Calendar.DATE);

        // The builder gets no content; the returned dialog stays empty while progressDialog shows
        // the wait message.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // An empty token is sent as-is when none is stored.
        final String token = sharedPreferences.getString("token", "");

        // Shown before any request starts; every success and failure path below dismisses it.
        progressDialog = new ProgressDialog(getActivity(), getTheme());
        progressDialog.setMessage(language5);
        progressDialog.show();

        // The content and cover requests use separate queues, and the cover request is added only
        // from inside the content response.
        requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        requestQueueCover = Volley.newRequestQueue(getActivity().getApplicationContext());
        // 取得月份及單元的ContentData
        jsonObjectRequest = new JsonObjectRequest("https://appapi.magazine.example/MagazineData2.ashx?magname=" + book + "&year=" + year + "&month=" + month + "&token=" + token, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        // The raw response and expirationDate are written before parsing, so the
                        // cache is updated even if parsing later fails.
                        editor = sharedPreferences.edit();
                        // Any tab other than "A+" or "4U" writes to the digest key.
                        if(tab.equals("A+")){
                            editor.putString("aPlusContentAPI", "" + response);
                        }else if(tab.equals("4U")){
                            editor.putString("fourUContentAPI", "" + response);
                        }else{
                            editor.putString("digestContentAPI", "" + response);
                        }
                        editor.putString("expirationDate", "" + expirationDate);
                        editor.apply();
                        try {
                            // Expects unitArray entries that each hold a content array whose items
                            // carry the five file URL fields.
                            JSONArray unitArray = response.getJSONArray("unitArray");
                            for (int i = 0; i < unitArray.length(); i++) {
                                JSONObject jsonObject = unitArray.getJSONObject(i);
                                JSONArray content = jsonObject.getJSONArray("content");
                                for (int j = 0; j < content.length(); j++) {
                                    JSONObject jsonObject2 = content.getJSONObject(j);
                                    // get() throws when a key is missing, which aborts the loop
                                    // and skips the cover request. The catch below then closes the
                                    // progress dialog and this fragment with a message.
                                    audioRead = jsonObject2.get("audioRead").toString();
                                    audioAnalysis = jsonObject2.get("audioAnalysis").toString();
                                    english = jsonObject2.get("english").toString();
                                    chinese = jsonObject2.get("chinese").toString();
                                    srt = jsonObject2.get("srt").toString();
                                    // Each call only enqueues a request, so this loop returns
                                    // quickly on the main thread; empty URLs are skipped inside
                                    // download.
                                    download(audioRead);
                                    download(audioAnalysis);
                                    download(english);
                                    download(chinese);
                                    download(srt);
                                }
                            }

                            // 封面 存到手機SD卡
                            String token = sharedPreferences.getString("token", "");
                            // The cover URL carries the year but no month, so the month is picked
                            // out of the response below.
                            jsonObjectRequestCover = new JsonObjectRequest("https://appapi.magazine.example/CoverData2.ashx?magname=" + book + "&year=" + year + "&token=" + token, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(final JSONObject response) {
                                    // Cached per tab the same way as the content response.
                                    editor = sharedPreferences.edit();
                                    if(tab.equals("A+")){
                                        editor.putString("aPlusCoverAPI", "" + response);
                                    }else if(tab.equals("4U")){
                                        editor.putString("fourUCoverAPI", "" + response);
                                    }else{
                                        editor.putString("digestCoverAPI", "" + response);
                                    }
                                    editor.apply();

                                    try {
                                        JSONArray magArray = response.getJSONArray("magArray");

                                        for (int i = 0; i < magArray.length(); i++) {
                                            JSONObject jsonObject = magArray.getJSONObject(i);
                                            // Scans the keys of each cover entry; the comparison
                                            // is between strings, so month "3" matches only "3"
                                            // and not "03".
                                            Iterator<String> keys = jsonObject.keys();
                                            while (keys.hasNext()) {
                                                String key = keys.next();

                                                if (key.equals("month")) {
                                                    if (jsonObject.get(key).toString().equals("" + month)) {
                                                        // A matching entry without a "cover" key makes get
                                                        // throw, which lands in the catch below and skips
                                                        // saving the ids.
                                                        String cover = jsonObject.get("cover").toString();
                                                        download(cover);
                                                    }
                                                }
                                            }
                                        }

                                        // The ids of every request queued by this dialog, content
                                        // and cover alike, are saved here under the tab's key.
                                        editor = sharedPreferences.edit();
                                        if(tab.equals("A+")){
                                            editor.putString("aPlusIds", "" + arrayListId);
                                        }else if(tab.equals("4U")){
                                            editor.putString("fourUIds", "" + arrayListId);
                                        }else{
                                            editor.putString("digestIds", "" + arrayListId);
                                        }
                                        editor.apply();

                                        // Guarded because every path dismisses it and it may
                                        // already be closed.
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }

                                        // Closes this fragment only after the ids are saved. The
                                        // catch below closes both without saving them.
                                        dismiss();


                                    } catch (Exception e) {
                                        Log.d("popoException", "" + e);
                                        Toast.makeText(getActivity().getApplicationContext(), language4, Toast.LENGTH_SHORT).show();
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        dismiss();
                                    }


                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.d("popoVolleyError", "" + error);
                                    Toast.makeText(getActivity().getApplicationContext(), language4, Toast.LENGTH_SHORT).show();
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    dismiss();
                                }
                            });
                            // Sent only after all content files have been enqueued without an
                            // exception.
                            requestQueueCover.add(jsonObjectRequestCover);
                        } catch (Exception e) {
                            Log.d("popoException", "" + e);
                            Toast.makeText(getActivity().getApplicationContext(), language4, Toast.LENGTH_SHORT).show();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("popoVolleyError", "" + error);
                        Toast.makeText(getActivity().getApplicationContext(), language4, Toast.LENGTH_SHORT).show();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        dismiss();
                    }
                });
        // Only queues the request; onCreateDialog returns before any response arrives.
        requestQueue.add(jsonObjectRequest);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Stops back presses and outside taps from closing the dialog, so only the dismiss calls
        // in the request callbacks close it.
        setCancelable(false);
        return super.onCreateView(inflater, parent, savedInstanceState);
    }

    // 下載
    void download(String dURL){
        // Null or empty URLs are ignored, so absent fields in the content data cost nothing.
        if(dURL != null && !dURL.equals("")) {
            String safeURL = dURL.replace("http://", "https://");
            File file = new File(popoDir + safeURL.replace("https://", ""));

            // 檢查有無該檔案
            if (!file.exists()) {
                // A missing permission is only logged; the request is still attempted.
                if (ActivityCompat.checkSelfPermission(thisActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("popo", "無權限=");
                }

                try {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(safeURL));

                    String decodedPath = URLDecoder.decode(safeURL, "UTF-8");
                    decodedPath = decodedPath.replace("https://", "");

                    // If no slash remains after the scheme is stripped, lastSlash is -1, substring
                    // throws and the catch below logs the error and skips the file.
                    int lastSlash = decodedPath.lastIndexOf('/');
                    String folderName = decodedPath.substring(0, lastSlash);
                    String fileName = decodedPath.substring(lastSlash + 1);

                    request.setTitle("AMC").setDescription("Downloading...")
                            .setDestinationInExternalFilesDir(thisActivity, Environment.DIRECTORY_DOWNLOADS, folderName + "/" + fileName);

                    // enqueue returns the id of the queued request; it is kept in the field id and
                    // appended to arrayListId.
                    id = downloadManager.enqueue(request);
                    arrayListId.add("" + id);
                } catch (Exception e) {
                    Log.d("popo xxx", "encodeUrl exexex=" + e.getMessage());
                    Log.d("popo xxx", "file=" + file);

                    e.printStackTrace();
                }
            }
        }
    }
}
