/*
 * Fills a grid with one image per entry of imageIds: getCount sizes the grid from the array, and
 * getView inflates dialog_header_row and puts the drawable at that index into its ImageView.
 */
package com.bellevik.pete.amc;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Grid adapter for the portrait picker; the position of each image is the portrait number.
 */
public class AccHeaderAdapter extends BaseAdapter {
    Activity activity;
    int[] imageIds;

    /**
     * Both values are kept as given. imageIds must not be null, because getCount reads its length.
     */
    AccHeaderAdapter(Activity activity, int[] imageIds){
        this.activity = activity;
        this.imageIds = imageIds;
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @Override
    public Object getItem(int i) {
        return imageIds[i];
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so position 3 has id 3.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = layoutInflater.inflate(R.layout.dialog_header_row, null);

        ImageView imageViewHeaderRow = convertView.findViewById(R.id.imageViewHeaderRow);
        imageViewHeaderRow.setImageResource(imageIds[i]);

        return convertView;
    }
}
