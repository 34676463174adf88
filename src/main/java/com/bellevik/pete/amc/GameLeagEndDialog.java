/*
 * Builds a non-cancelable prompt that invites the player to register for the ranking, with title,
 * message and buttons in the stored language. The negative button, labelled for registering, opens
 * AccCreateActivity, and the positive one, labelled for later, closes the dialog. Click handlers
 * are attached in an OnShowListener because the dialog's buttons exist only once it is shown.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GameLeagEndDialog extends DialogFragment{
    AlertDialog alertDialog;
    String language, language1, language2, language3;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        language = sharedPreferences.getString("language","0");
        if (language.equals("0")){
            language = "加入字彙聯盟！";
            language1 = "想知道自己的排名嗎？想看更多排行榜訊息的話就註冊/登入吧！";
            language2 = "註冊";
            language3 = "下次吧";

        }else {
            language = "Join Us!";
            language1 = "Want to join the ranking to see your standing? If so sign up!";
            language2 = "Register Now";
            language3 = "Later";
        }
        // Passing null listeners here only creates the buttons; their real behaviour is set in
        // onShow below.
        alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(language)
                .setMessage(language1)
                .setNegativeButton(language2,null)
                .setPositiveButton(language3,null)
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Replacing the button's own click listener bypasses AlertDialog's automatic
                // dismiss, so the dialog stays open under AccCreateActivity.
                Button buttonReg = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                buttonReg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity().getApplicationContext(), AccCreateActivity.class);
                        startActivity(intent);
                    }
                });
                Button buttonLater = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                buttonLater.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only this button closes the dialog, since cancel is turned off.
                        alertDialog.dismiss();
                    }
                });
            }
        });
        return alertDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With cancel off, back presses and outside touches do not dismiss the dialog.
        this.setCancelable(false);
        return super.onCreateView(inflater,container,savedInstanceState);
    }
}
