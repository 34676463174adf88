package com.bellevik.pete.amc;

import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

// SKELETON: compile-only placeholder, replaced by its issue.
public class ConfigSettingAdapter extends ArrayAdapter<ConfigSettingRow> {
    public ConfigSettingAdapter(FragmentActivity activity, ArrayList<ConfigSettingRow> rows) {
        super(activity, android.R.layout.simple_list_item_1, rows);
    }
}
