/*
 * Adapter that turns a list of unit maps into list rows. Each map supplies unit, date, engTitle,
 * chiTitle and isOffline; getView fills one freshly inflated row per call and shows the offline
 * marker only when isOffline is "Y". A separate helper maps "0" and "1" to "X" and "O", keeping
 * the result in ox.
 */
package com.bellevik.pete.amc;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class BookTableLvAdapter extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String, String>> arrayList;
    String ox;

    BookTableLvAdapter(Context context, ArrayList<HashMap<String, String>> arrayList){
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        // One row per map in the list.
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call instead of reusing the view passed in.
        view = inflater.inflate(R.layout.activity_book_table_lv_row, null);

        TextView tvUnit = view.findViewById(R.id.tvUnit);
        TextView tvDate = view.findViewById(R.id.tvDate);
        TextView tvSEn = view.findViewById(R.id.tvSEn);
        TextView tvSCh = view.findViewById(R.id.tvSCh);
        TextView tvOffline = view.findViewById(R.id.tvOffline);

        // Every map must contain isOffline, since equals is called on its value; any value other
        // than "Y" hides the marker.
        if (arrayList.get(i).get("isOffline").equals("Y")){
            tvOffline.setVisibility(View.VISIBLE);
        }else {
            tvOffline.setVisibility(View.GONE);
        }
        tvUnit.setText(arrayList.get(i).get("unit"));
        tvDate.setText(arrayList.get(i).get("date"));
        tvSEn.setText(arrayList.get(i).get("engTitle"));
        tvSCh.setText(arrayList.get(i).get("chiTitle"));

        tvUnit.setTextColor(Color.rgb(31, 92, 169));

        return view;
    }

    public String getOx() {
        return ox;
    }

    public void setOx(String ox) {
        this.ox = ox;
    }

    /**
     * "0" sets ox to "X" and "1" sets it to "O"; any other input leaves ox unchanged and returns
     * its previous value, which is null if it was never set.
     */
    String Ox(String inValue){
        if (inValue.equals("0")){
            setOx("X");
        }
        if (inValue.equals("1")){
            setOx("O");
        }
        return getOx();
    }
}
