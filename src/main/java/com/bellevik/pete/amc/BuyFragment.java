/*
 * Shows localized purchase headings and a list of purchased items read from the buyItems
 * preference as a JSON array. onCreateView sets the heading texts, parses the stored array and
 * attaches a HasbuyAdapter to the RecyclerView. The adapter turns each entry's title into display
 * text: a no-ads item and membership items get fixed labels, and other titles are shown unchanged.
 * A listener interface lets a hosting component receive URI events through onButtonPressed.
 */
package com.bellevik.pete.amc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BuyFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BuyFragment extends Fragment {
    private String TAG = "BuyFragment";
    String language, language1, language2, language3;

    TextView textViewBuy, textViewHasBuy;
    RecyclerView rcvHasBuy;

    private OnFragmentInteractionListener mListener;

    public BuyFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment BuyFragment.
     */
    public static BuyFragment newInstance() {
        BuyFragment fragment = new BuyFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Only logs the request code; results are not handled here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG , "xxx BuyFragment.onActivityResult." + requestCode);


    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        // A missing preference or "0" selects Chinese headings; both branches share the same two
        // purchase labels.
        if (sharedPreferences.getString("language", "0").equals("0")){
            this.language = "收費功能";
            this.language1 = "已購買項目";
            this.language2 = "60元/永久無廣告";
            this.language3 = "一年180元/\n期限：";
        }else{
            this.language = "Buy features";
            this.language1 = "Purchased item";
            this.language2 = "60元/永久無廣告";
            this.language3 = "一年180元/\n期限：";
        }

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_buy, container, false);
        textViewBuy = v.findViewById(R.id.textViewBuy);
        textViewHasBuy = v.findViewById(R.id.textViewHasBuy);
        rcvHasBuy = v.findViewById(R.id.rcvHasBuy);

        textViewBuy.setText(language);
        textViewHasBuy.setText(language1);

        try {
            String buyItems = sharedPreferences.getString("buyItems", "");
            // A length of at most two treats both "" and "[]" as no purchases, returning the view
            // with no adapter attached.
            if (buyItems == null || buyItems.length() <= 2) {
                return v;
            }
            // A malformed string throws JSONException, which is caught below and leaves the list
            // without an adapter.
            JSONArray buyArr = new JSONArray(buyItems);
            HasbuyAdapter hasbuyAdapter = new HasbuyAdapter(buyArr);
            rcvHasBuy.setHasFixedSize(true);
            rcvHasBuy.setLayoutManager(new LinearLayoutManager(getActivity()));
            rcvHasBuy.setAdapter(hasbuyAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Does nothing unless a listener has been assigned.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference once the fragment leaves its activity.
        mListener = null;
    }

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Binds each object of the purchase array to a single text row.
     */
    private class HasbuyAdapter extends RecyclerView.Adapter<HasbuyAdapter.HasbuyHolder> {
        JSONArray buyArr;
        public class HasbuyHolder extends RecyclerView.ViewHolder {

            TextView tv;
            public HasbuyHolder(View itemView) {
                super(itemView);
                tv = itemView.findViewById(R.id.hasbuyRow);
                Log.d("xxxxxx size", "" + tv.getTextSize());
                // Overrides the row layout's text styling with a dark colour and a size of 18,
                // which setTextSize reads as sp.
                tv.setTextColor(getResources().getColor(com.facebook.R.color.cardview_dark_background));
                tv.setTextSize(18f);
            }
        }
        public HasbuyAdapter(JSONArray buyArr) {
            this.buyArr = buyArr;
        }

        @NonNull
        @Override
        public HasbuyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_buy_hasbuy_row, parent, false);
            return new HasbuyHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull HasbuyHolder holder, int position) {
            try {
                // The exact title "adsClearn" becomes language2; any title containing "amcVip"
                // becomes language3 followed by the first ten characters of s and of e joined by "
                // ~ "; any other title is shown unchanged.
                String itemTitle = buyArr.getJSONObject(position).getString("title");
                if ("adsClearn".equals(itemTitle)) {
                    itemTitle = language2;
                } else if (itemTitle.indexOf("amcVip") >= 0) {
                    itemTitle = language3 +
                            buyArr.getJSONObject(position).getString("s").substring(0, 10)
                            + " ~ " +
                            buyArr.getJSONObject(position).getString("e").substring(0, 10);
                }

                Log.d("xxxxxx itemTitle", "" + itemTitle);
                holder.tv.setText(itemTitle);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {

            Log.d("xxxxxx length", "" + buyArr.length());
            // One row per entry of the parsed array.
            return buyArr.length();
        }
    }
}
