/*
 * Confirms that the password email was sent, building its message in the stored language around
 * the address passed as the "email" argument. That argument must be set before the dialog is
 * created. Its only button finishes the host activity, and the dialog is made non-cancelable, so
 * that button is the only way out.
 */
package com.bellevik.pete.amc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AccForgotDialog extends DialogFragment {

    String language, language1, language2;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        String number = sharedPreferences.getString("language", "0");
        if (number.equals("0")) {
            language = "一封電子信已寄出至\n";
            language1 = " 請查看您的信箱取得密碼\n\n※若未收到密碼設定信，請確認信件是否被轉至 【垃圾信件夾】中。";
            language2 = "好的";
        } else {
            language = "An email was sent to\n";
            language1 =". Check your configMail to receive your password.";
            language2 = "OK";
        }
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(language + getArguments().getString("email") + language1).setPositiveButton(language2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Finishes the activity that showed the dialog, not only the dialog.
                getActivity().finish();
            }
        });
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       setCancelable(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
