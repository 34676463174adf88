package com.bellevik.pete.amc;

import android.app.Activity;
import android.os.AsyncTask;

// SKELETON: compile-only placeholder, replaced by its issue.
public class ConfigEmailAsync extends AsyncTask<Void, Void, Boolean> {
    Activity activity;
    ConfigMail configMail;

    @Override
    protected Boolean doInBackground(Void... voids) {
        return false;
    }
}
