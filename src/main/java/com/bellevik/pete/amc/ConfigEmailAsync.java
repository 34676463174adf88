/*
 * Runs ConfigMail.send on a background thread and reports the result on the main thread with a
 * toast in the stored language. Set both activity and configMail before execute, since the two
 * steps read them.
 */
package com.bellevik.pete.amc;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

/**
 * Sends configMail off the main thread, then tells the user; a sent mail closes the activity.
 */
public class ConfigEmailAsync extends AsyncTask<Void, Void, Boolean> {
    Activity activity;
    ConfigMail configMail;

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // Any exception, including a failed send, becomes false, so onPostExecute shows the
            // failure toast and the task does not crash.
            return configMail.send();
        } catch (Exception e) {
            Log.d("xxx ConfigEmailAsync", "" + e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        String language = activity.getSharedPreferences("MyData", Context.MODE_PRIVATE).getString("language", "0");
        if (sent) {
            Toast.makeText(activity.getApplicationContext(), language.equals("0") ? "信件已送出" : "Email sent", Toast.LENGTH_SHORT).show();
            activity.finish();
        } else {
            Toast.makeText(activity.getApplicationContext(), language.equals("0") ? "送信失敗" : "Sending failed", Toast.LENGTH_SHORT).show();
        }
    }
}
