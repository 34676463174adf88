/*
 * Shows three book-series tabs and swaps the matching content fragment into R.id.content_tab when
 * the user picks one. The last chosen tab is saved as "tabUX" in the "MyData" preferences. On
 * creation that saved tab is reselected and its position is reported to the host. onAttach must
 * run first, because it stores the host activity as the listener that every tab change notifies.
 */
package com.bellevik.pete.amc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

public class BookTabFragment extends Fragment {
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    TabLayout tabLayout;
    TabLayout.Tab tab, tabUX;
    String tabUXString;
    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;

    /**
     * Set in onAttach from the host activity and called on every tab position change, including
     * the initial one.
     */
    OnFragmentInteractionListener onFragmentInteractionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_tab, null);
        tabLayout = view.findViewById(R.id.tabLayoutBook);
        // The order in which tabs are added fixes their positions 0, 1 and 2. Those positions
        // match the "0", "1" and "2" values stored under "tabUX".
        tabLayout.addTab(tabLayout.newTab().setText("A+"));
        tabLayout.addTab(tabLayout.newTab().setText("4U"));
        tabLayout.addTab(tabLayout.newTab().setText("Digest"));

        sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        // The "0" default opens the A+ tab on first use.
        tabUXString = sharedPreferences.getString("tabUX", "0");

        // Any stored value other than "0" or "1" selects the Digest tab.
        if (tabUXString.equals("0")) {
            tabUX = tabLayout.getTabAt(0);
            tabUX.select();
        } else if (tabUXString.equals("1")) {
            tabUX = tabLayout.getTabAt(1);
            tabUX.select();
        } else {
            tabUX = tabLayout.getTabAt(2);
            tabUX.select();
        }

        // The host is told the restored position directly. The selection listener is registered
        // only afterwards, so this initial select neither saves the preference nor replaces the
        // content fragment.
        onFragmentInteractionListener.onFragmentInteractionListener(tabUX.getPosition());

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tabLayoutTab) {
                switch (tabLayoutTab.getPosition()) {
                    case 0:
                        tab = tabLayout.getTabAt(0);
                        tab.select();
                        // apply writes asynchronously, so the new choice survives the next
                        // onCreateView without blocking the UI.
                        editor = sharedPreferences.edit();
                        editor.putString("tabUX", "0");
                        editor.apply();

                        fragmentManager = getActivity().getSupportFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();
                        // replace swaps out whatever fragment currently fills content_tab. A fresh
                        // fragment instance is created on each selection.
                        fragmentTransaction.replace(R.id.content_tab, new BookAPlusFragment()).commit();
                        break;
                    case 1:
                        tab = tabLayout.getTabAt(1);
                        tab.select();
                        editor = sharedPreferences.edit();
                        editor.putString("tabUX", "1");
                        editor.apply();

                        fragmentManager = getActivity().getSupportFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.content_tab, new Book4UFragment()).commit();
                        break;
                    case 2:
                        tab = tabLayout.getTabAt(2);
                        tab.select();
                        editor = sharedPreferences.edit();
                        editor.putString("tabUX", "2");
                        editor.apply();

                        fragmentManager = getActivity().getSupportFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.content_tab, new BookDigestFragment()).commit();
                        break;
                }

                // The host is notified after the content swap has been committed.
                onFragmentInteractionListener.onFragmentInteractionListener(tabLayoutTab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tabLayoutTab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tabLayoutTab) {

            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is cast. If the context is not an Activity, the listener stays
        // null, and onCreateView would then fail when it notifies the host.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                onFragmentInteractionListener = (OnFragmentInteractionListener) activity;
            } catch (ClassCastException e) {
                // The exception is rethrown with the activity's name, so a host that lacks the
                // interface fails at attach time with a clear message.
                throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
            }
        }
    }

    /**
     * The host activity must implement this to learn which tab position is now showing.
     */
    interface OnFragmentInteractionListener {
        void onFragmentInteractionListener(int position);
    }

}
