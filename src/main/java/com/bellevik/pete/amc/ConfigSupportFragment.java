/*
 * Lists three support rows, labelled in the stored language, and routes taps by row position. Row
 * 0 opens the about-us web page and row 1 a Facebook page. Row 2 opens ConfigEmailActivity only
 * when the "phoneVerification" preference is "1", and otherwise shows a prompt to verify. Texts
 * are picked once in onActivityCreated, and the click handler reuses language3 from there, so that
 * method must run before any click.
 */
package com.bellevik.pete.amc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;

public class ConfigSupportFragment extends ListFragment {

    private ConfigSupportAdapter configSupportAdapter;
    private ArrayList<ConfigSupportRow> arrayList;
    SharedPreferences sharedPreferences;
    String language, language1, language2, language3, identification, emailVerification;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        // language first holds the stored code and is then overwritten with the first row's label.
        language = sharedPreferences.getString("language","0");
        if (language.equals("0")){
            language = "關於我們";
            language1 = "Example 臉書粉絲團";
            language2 = "寫信支援";
            language3 = "請註冊和驗證您的電話號碼!";

        }else {
            language = "About Us";
            language1 = "Like Us on Facebook";
            language2 = "Email Support";
            language3 = "Please sign up and verify your cell phone number!";
        }
        arrayList = new ArrayList<>();

        // Row order must match the switch cases in onListItemClick.
        arrayList.add(new ConfigSupportRow(language, ConfigSupportRow.Category.ONE));
        arrayList.add(new ConfigSupportRow(language1, ConfigSupportRow.Category.TWO));
        arrayList.add(new ConfigSupportRow(language2, ConfigSupportRow.Category.THREE));

        configSupportAdapter = new ConfigSupportAdapter(getActivity(), arrayList);

        setListAdapter(configSupportAdapter);

        getListView().setDivider(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
        getListView().setDividerHeight(1);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Preferences are re-read on every click, so a verification completed after the list was
        // built takes effect at once.
        sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        identification = sharedPreferences.getString("identification", "0");
        emailVerification = sharedPreferences.getString("phoneVerification","0");

        switch (position) {
            case 0:
                // ACTION_VIEW with a web URI hands the link to whichever browser or app handles
                // it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.school-site.example/about.aspx")));
                break;
            case 1:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/samplepage")));
                break;
            case 2:
                // A missing key reads as "0", so users without the flag get the toast in the
                // current language.
                if (emailVerification.equals("1")) {
                    startActivity(new Intent(getActivity(), ConfigEmailActivity.class));
                }else {
                    Toast.makeText(getContext(),language3,Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
