package com.bellevik.pete.amc;

import android.app.Activity;
import android.widget.ArrayAdapter;

// SKELETON: compile-only placeholder, replaced by its issue.
public class AccHeaderAdapter extends ArrayAdapter<Integer> {
    public AccHeaderAdapter(Activity activity, int[] imageIds) {
        super(activity, android.R.layout.simple_list_item_1);
    }
}
