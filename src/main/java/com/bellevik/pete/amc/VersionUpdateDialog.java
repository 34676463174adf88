/*
 * Builds an update prompt whose text is Chinese or English depending on the stored "language"
 * value, with one button that opens the app's store listing and then closes the dialog. The dialog
 * cannot be closed by touching outside it or pressing back, so the button is the only way out.
 */
package com.bellevik.pete.amc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

public class VersionUpdateDialog extends DialogFragment {

    // ========== [Basic] ==========

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    String language1;
    String language2;
    String language3;
    String language4;
    String language5;
    String emailVerification;


    @Override
    public Dialog onCreateDialog(final Bundle bundle) {
        /**
         * 取得 sharedPreferences
         */
        sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        // "0", or a missing key, selects Chinese; any other value selects English.
        String language = sharedPreferences.getString("language", "0");
        if (language.equals("0")) {
            language1 = "發現已有更新版本，是否前往更新?";
            language2 = "前往更新";
            language3 = "取消";
            language4 = "必需更新才可執行!";
        } else {
            language1 = "New version found, do you go to update?";
            language2 = "Go to update";
            language3 = "CANCEL";
            language4 = "Required Update to execute!";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(language1)
                .setPositiveButton(language2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Log.d("xxxxx", "update dialog");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The market scheme asks the installed store app to open this package's
                        // listing page.
                        intent.setData(Uri.parse("market://details?id=com.bellevik.pete.amc"));
                        startActivity(intent);
                        dismiss();
                    }
                });



        Dialog dialog = builder.create();
        // 點擊空白處或按返回鍵都不關閉 Dialog
        dialog.setCanceledOnTouchOutside(false);
        // Returning true for the back key consumes it, so the dialog does not cancel; other keys
        // are passed on to normal handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return dialog;
    }
}
