/*
 * Builds a one-row settings list whose label names the language to switch to, and on a tap toggles
 * the stored "language" preference between "0" and "1", then restarts MainActivity. Both callbacks
 * read the same "MyData" preferences file. "0" pairs with the Chinese strings, and it is also the
 * value when the key is unset, so the row reads "English" while the app is in Chinese and "中文"
 * otherwise. A click at position 1 opens ConfigDeleteDialog.
 */
package com.bellevik.pete.amc;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;

import java.io.File;
import java.util.ArrayList;

public class ConfigSettingFragment extends ListFragment {

    private ConfigSettingAdapter configSettingAdapter;
    private ArrayList<ConfigSettingRow> arrayList;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    Intent intentMain;
    String language, language1, language2, language3, emailVerification;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        // A missing key reads as "0", so a fresh install behaves as the Chinese setting.
        language = sharedPreferences.getString("language","0");
        if (language.equals("0")){
            language1 = "English";
            language2 = "初始設定與清除下載";
            language3 = "完成初始化！";

        }else {
            language1 = "中文";
            language2 = "Default Settings & \nClear Storage";
            language3 = "All cleared!";
        }

        arrayList = new ArrayList<>();

        // Only language1 is shown, as the single Category.ONE row.
        arrayList.add(new ConfigSettingRow(language1, ConfigSettingRow.Category.ONE));

        configSettingAdapter = new ConfigSettingAdapter(getActivity(), arrayList);

        setListAdapter(configSettingAdapter);

        // Gives the list a one-pixel gray divider. setDividerHeight must follow setDivider,
        // because setting a divider drawable resets the height from that drawable.
        getListView().setDivider(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
        getListView().setDividerHeight(1);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        switch (position) {
            case 0:
                // Re-reads the preference instead of trusting the field, then writes the opposite
                // value. apply() saves in the background but updates the in-memory copy at once,
                // so the restarted activity sees the new value. Example: a stored "0" becomes "1"
                // and the toast reads "English".
                SharedPreferences preferences = getContext().getSharedPreferences("MyData", Context.MODE_PRIVATE);
                language = preferences.getString("language","0");
                if (language.equals("0")) {
                    editor = preferences.edit();
                    editor.putString("language", "1");
                    editor.apply();
                    Toast.makeText(getActivity().getApplicationContext(),"English",Toast.LENGTH_SHORT).show();
                }else {
                    editor = preferences.edit();
                    editor.putString("language", "0");
                    editor.apply();
                    Toast.makeText(getActivity().getApplicationContext(),"中文",Toast.LENGTH_SHORT).show();
                }
                // Starts a fresh MainActivity marked with settingLanguage=1. finishAffinity then
                // finishes this activity and those beneath it in the task with the same affinity,
                // so no screen built with the old language remains.
                intentMain = new Intent(getContext(), MainActivity.class);
                intentMain.putExtra("settingLanguage", "1");
                startActivity(intentMain);
                ActivityCompat.finishAffinity(getActivity());

                break;
            case 1:
                // ConfigDeleteDialog is a framework android.app.DialogFragment, so it is shown
                // through the activity's framework fragment manager, not the support one.
                DialogFragment configDeleteDialog = new ConfigDeleteDialog();
                configDeleteDialog.show(getActivity().getFragmentManager(),"default");
                break;
        }
    }

    void deletePopo(File file){
        if(file.isDirectory()){
            for (File deletaFile : file.listFiles()) {
                deletePopo(deletaFile);
            }
        }
        file.delete();
    }
}
