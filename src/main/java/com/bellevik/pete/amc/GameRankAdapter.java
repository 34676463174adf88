/*
 * Feeds ranking rows to a list view from a list of string maps, each row showing its rank and the
 * "name", "point" and "pastEncounter" values.
 */
package com.bellevik.pete.amc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class GameRankAdapter extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String, String>> arrayList;

    GameRankAdapter(Context context, ArrayList<HashMap<String, String>> arrayList){
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row layout, which replaces whatever convertView was passed in.
        convertView = layoutInflater.inflate(R.layout.fragment_game_rank_row, null);

        TextView textViewRankingRowNo = convertView.findViewById(R.id.textViewRankingRowNo);
        TextView textViewRankingRowName = convertView.findViewById(R.id.textViewRankingRowName);
        TextView textViewRankingRowPt = convertView.findViewById(R.id.textViewRankingRowPt);
        TextView textViewRankingRowEncounter = convertView.findViewById(R.id.textViewRankingRowEncounter);

        // Ranks are 1-based, so position 0 shows "1".
        textViewRankingRowNo.setText(i+1 + "");
        textViewRankingRowName.setText(arrayList.get(i).get("name"));
        textViewRankingRowPt.setText(arrayList.get(i).get("point"));
        // Removes every ".0" substring, so a stored "12.0" shows as "12"; each map must hold a
        // "pastEncounter" entry for this call to succeed.
        textViewRankingRowEncounter.setText(arrayList.get(i).get("pastEncounter").replace(".0", ""));



        return convertView;
    }
}
