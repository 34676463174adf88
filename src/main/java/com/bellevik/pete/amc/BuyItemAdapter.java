/*
 * Binds a list of BuyItemRow objects to list rows: ArrayAdapter holds the list, and getView fills
 * each row's icon and title from the object at that position.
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
 * Shows each BuyItemRow as its icon and title (layout fragment_buy_row).
 */
public class BuyItemAdapter extends ArrayAdapter<BuyItemRow> {
    public BuyItemAdapter(FragmentActivity activity, ArrayList<BuyItemRow> rows) {
        // The resource id 0 is never used to build a view, because getView inflates
        // fragment_buy_row itself.
        super(activity, 0, rows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BuyItemRow row = getItem(position);
        // A recycled row is reused as it is. Only a missing one is inflated, using the parent for
        // layout but not attached to it.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_buy_row, parent, false);
        }
        ImageView icon = convertView.findViewById(R.id.icon);
        TextView title = convertView.findViewById(R.id.title);
        icon.setImageResource(row.getAssociatedDrawable());
        title.setText(row.getTitle());
        return convertView;
    }
}
