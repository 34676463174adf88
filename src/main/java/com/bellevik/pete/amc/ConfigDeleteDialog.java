/*
 * Shows a confirmation dialog that, when confirmed, resets the app's stored settings, deletes
 * downloaded files, removes unfinished system downloads and restarts the app at MainActivity.
 * Learning progress is reset only while "phoneVerification" is still "0". The button that carries
 * the confirm label is the negative button, and the cancel label sits on the positive one.
 */
package com.bellevik.pete.amc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.File;

public class ConfigDeleteDialog extends DialogFragment {
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Despite its name, this holds the "phoneVerification" preference, read when the user
     * confirms.
     */
    String emailVerification;
    /**
     * Localized dialog texts: the question, the confirm label, the cancel label, and the toast
     * shown when the reset is done.
     */
    String language1, language2, language3,language4;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        String language = sharedPreferences.getString("language", "0");
        if (language.equals("0")) {
            language1 = "您確定要清除目前已下載之收聽資訊?";
            language2 = "確認";
            language3 = "取消";
            language4 = "完成初始化!";
        } else {
            language1 = "Are you sure want to delete all your downloaded content?";
            language2 = "PROCEED";
            language3 = "CANCEL";
            language4= "All cleared!";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(language1)
                .setNegativeButton(language2, new DialogInterface.OnClickListener() {
                    // Runs the whole reset on the UI thread, in this order: preferences, files,
                    // download queue, then restart.
                    public void onClick(DialogInterface dialog, int id) {



                        emailVerification = sharedPreferences.getString("phoneVerification", "0");
                        editor = sharedPreferences.edit();

                        // "firstTimeUse" goes back to "0" and "askAgain" to "1", so the restarted
                        // app behaves like a first launch.
                        editor.putString("firstTimeUse", "0");
                        editor.putString("askAgain", "1");
                        //未經驗證時才清除學習紀錄
                        if (emailVerification.equals("0")) {
                            // Progress lists are stored as JSON array text, so "[]" is written
                            // rather than removing the keys.
                            editor.putString("pastSumVoc", "[]");
                            editor.putString("pastArrayListVoc", "[]");
                            editor.putString("pastArrayListRightVoc", "[]");
                            editor.putString("level", "1");
                            editor.putString("pastEncounter", "0");
                            editor.putString("wrongCount", "0");
                            editor.putString("animationLv", "0");
                            editor.putString("animationPt", "0");
                            editor.putString("lostRemain", "0");
                            editor.putString("point", "0");
                        }
                        // These keys are reset for every user: font size back to "14", cached
                        // content and cover addresses and ID lists emptied, and "tabUX" set to
                        // "0".
                        editor.putString("font", "14");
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
                        editor.putString("tabUX", "0");
                        // apply writes to disk in the background, and the new values are already
                        // visible in memory before the restart below.
                        editor.apply();

                        //清除 前端 DL 下來的檔案
                        File handleAllFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.bellevik.pete.amc/files/Download");
                        // Removes the whole Download folder, the folder itself included; if the
                        // path does not exist, nothing is deleted and no exception is raised.
                        deletePopo(handleAllFile);

                        DownloadManager.Query query = new DownloadManager.Query();
                        // The status flags are ORed into one filter that matches any of the four
                        // states; completed downloads are not matched, so their records stay,
                        // although their files were deleted above.
                        query.setFilterByStatus(DownloadManager.STATUS_PAUSED
                                | DownloadManager.STATUS_PENDING
                                | DownloadManager.STATUS_RUNNING
                                | DownloadManager.STATUS_FAILED);
                        DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                        Cursor cursor = manager.query(query);
                        while (cursor.moveToNext()) {
                            // Removing each matched ID cancels it and drops it from the system
                            // download list; the cursor is closed after the loop.
                            long downloadId = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                            manager.remove(downloadId);
                        }
                        cursor.close();

                        Toast.makeText(getActivity().getApplicationContext(), language4, Toast.LENGTH_SHORT).show();
                        //重新啟動 Activity
                        Intent activityName = new Intent(getActivity(),MainActivity.class);
                        // The new MainActivity is started first, then finishAffinity closes this
                        // activity and those below it in the task that share its affinity.
                        startActivity(activityName);
                        ActivityCompat.finishAffinity(getActivity());
                    }
                })
                .setPositiveButton(language3, new DialogInterface.OnClickListener() {
                    // Canceling only closes the dialog and changes nothing.
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dismiss();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Deletes depth-first, children before the parent, because File.delete does not remove a
     * directory that still has entries.
     */
    void deletePopo(File file) {
        if (file.isDirectory()) {
            File[] childrenFiles = file.listFiles();
            for (File file1 : childrenFiles) {
                deletePopo(file1);
            }
        }
        file.delete();
    }


}
