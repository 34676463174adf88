/*
 * Tells the user, in Chinese or English depending on the stored "language", that a text message
 * was sent to the phone in the "phone" argument. Its only button opens AccCreateVerificationDialog
 * and then dismisses this dialog, which cannot be cancelled otherwise.
 */
package com.bellevik.pete.amc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class AccCreateEmailDialog extends DialogFragment {
    /**
     * Texts chosen by the language check; "0" or no stored value selects Chinese.
     */
    String title, messagePrefix, messageSuffix, positiveLabel;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String language = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE).getString("language", "0");
        if (language.equals("0")) {
            title="請檢查簡訊.";
            messagePrefix="有一封簡訊寄去了\n";
            messageSuffix=". \n如果您沒收到簡訊，很有可能手機輸入錯誤，請重新輸入或與我們聯繫。";
            positiveLabel="繼續";
        } else {
            title="Please check your text message inbox.";
            messagePrefix="An text message was sent to\n";
            messageSuffix=". \nIf you didn\u2019t receive our text message, it is possible that the phone is typing incorrectly. Please re-enter or contact us";
            positiveLabel="CONTINUE";
        }
        // The message is prefix, phone and suffix joined together; a missing "phone" argument
        // appears as the text "null".
        final AlertDialog builder = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_email_black_24dp)
                .setTitle(title)
                .setMessage(messagePrefix+ getArguments().getString("phone") +messageSuffix)
                .setPositiveButton(positiveLabel, null)
                .create();
        // The button listener is attached after show because getButton returns the button only
        // then, and the null listener above keeps the tap from auto-dismissing.
        builder.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button positiveButton = builder.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AccCreateVerificationDialog accCreateVerificationDialog = new AccCreateVerificationDialog();
                        accCreateVerificationDialog.show(getFragmentManager(), "default");
                        // Dismissal comes after the verification dialog is shown, so the next step
                        // is already on screen when this one closes.
                        dismiss();
                    }
                });
            }
        });
        return builder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Non-cancelable, so CONTINUE is the only way forward.
        setCancelable(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
