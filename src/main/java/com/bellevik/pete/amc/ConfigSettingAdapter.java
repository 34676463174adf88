/*
 * Binds ConfigSettingRow objects to list rows: ArrayAdapter keeps the list, and getView sets each
 * row's icon and title from the object at that position.
 */
package com.bellevik.pete.amc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

/**
 * Shows each ConfigSettingRow as its icon and title (layout fragment_config_row).
 */
public class ConfigSettingAdapter extends ArrayAdapter<ConfigSettingRow> {
    public ConfigSettingAdapter(FragmentActivity activity, ArrayList<ConfigSettingRow> rows) {
        // Resource id 0 is unused, since getView inflates fragment_config_row on its own.
        super(activity, 0, rows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConfigSettingRow row = getItem(position);
        // Only a missing row view is inflated. A recycled one is refilled with the new row's icon
        // and title.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_config_row, parent, false);
        }
        ImageView icon = convertView.findViewById(R.id.icon);
        TextView title = convertView.findViewById(R.id.title);
        icon.setImageResource(row.getAssociatedDrawable());
        title.setText(row.getTitle());
        return convertView;
    }
}
