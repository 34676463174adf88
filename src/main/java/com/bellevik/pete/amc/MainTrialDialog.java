/*
 * Builds the trial-ended alert from the "MyData" preferences. A missing or "0" "language" value
 * picks the Chinese texts and any other value the English ones. The register label goes on the
 * negative button, which starts AccCreateActivity. The close label goes on the positive button,
 * which has no listener, so that button only closes the dialog.
 */
package com.bellevik.pete.amc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Shown by the book tabs when the free trial has run out: register, or close.
 */
public class MainTrialDialog extends DialogFragment {
    /**
     * Title, message, register label and close label, in that order; onCreateDialog fills all four
     * before the builder reads them.
     */
    String language, language1, language2, language3;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        // The default "0" makes Chinese the choice when the key has never been written.
        if (sharedPreferences.getString("language", "0").equals("0")) {
            language = "試用額度已滿";
            language1 = "歡迎您登入或免費註冊完成驗證後，即可繼續收聽與閱讀！";
            language2 = "註冊";
            language3 = "關閉";
        } else {
            language = "Free trial ended";
            language1 = "Log in or sign up for free and verify your phone to keep listening and reading!";
            language2 = "Register Now";
            language3 = "Close";
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(language)
                .setMessage(language1)
                .setNegativeButton(language2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // getActivity() is called when the button is tapped, so the fragment must
                        // still be attached at that moment.
                        Intent intent = new Intent(getActivity().getApplicationContext(), AccCreateActivity.class);
                        startActivity(intent);
                    }
                })
                .setPositiveButton(language3, null)
                .create();
    }
}
