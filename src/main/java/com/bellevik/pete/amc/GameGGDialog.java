/*
 * Builds a one-button alert whose texts follow the stored language: "0" picks the Chinese set and
 * any other value picks the English one.
 */
package com.bellevik.pete.amc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Shown instead of a round once every word is done (point 6366).
 */
public class GameGGDialog extends DialogFragment {
    /**
     * language first holds the stored language code and is then overwritten with the title.
     * language1 is the message and language2 the button label.
     */
    String language, language1, language2;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        language = sharedPreferences.getString("language", "0");
        if (language.equals("0")) {
            language = "恭喜！";
            language1 = "還剩單字0個，皆已完成！";
            language2 = "確定";
        } else {
            language = "Congratulations!";
            language1 = "0 words left — you have completed all the words!";
            language2 = "OK";
        }
        // A null listener means the button only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(language)
                .setMessage(language1)
                .setPositiveButton(language2, null)
                .create();
    }
}
