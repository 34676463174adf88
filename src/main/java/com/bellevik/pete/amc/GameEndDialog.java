/*
 * Shows a dialog for one word passed in the "voc" argument. It loads the matching GameDictionary
 * entry from the default Realm, fills the layout's text views, and speaks the word when its
 * pronunciation row is tapped. The Realm instance and the TextToSpeech engine are opened in
 * onCreateDialog and released in onDestroy.
 */
package com.bellevik.pete.amc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import io.realm.Realm;

import java.util.Locale;

public class GameEndDialog extends DialogFragment {
    Realm realm;
    TextToSpeech textToSpeech;
    String voc;
    TextView textViewVoc, textViewKK, textViewPoS, textViewDef;
    LinearLayout linearLayout;

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Callers must supply a "voc" argument, since getArguments() returns null when no
        // arguments were set.
        voc = getArguments().getString("voc");
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_game_end, null);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();

        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        textViewVoc = view.findViewById(R.id.textViewGameEndVoc);
        textViewKK = view.findViewById(R.id.textViewGameEndKK);
        textViewPoS = view.findViewById(R.id.textViewGameEndPoS);
        textViewDef = view.findViewById(R.id.textViewGameEndDef);
        linearLayout = view.findViewById(R.id.linearLayoutGameEndKK);

        realm = Realm.getDefaultInstance();
        // Takes the first entry whose vocab equals voc exactly. At least one must exist, because
        // get(0) on an empty result throws.
        GameDictionary vocDef = realm.where(GameDictionary.class).equalTo("vocab", voc).findAll().get(0);

        textViewVoc.setText(voc);
        textViewKK.setText(vocDef.getVocabKK());
        textViewPoS.setText(vocDef.getVocabPoS());
        textViewDef.setText(vocDef.getVocabDef());

        // Engine setup is asynchronous. US English at half speed is applied only if the engine
        // initializes and that locale is available; otherwise the engine default is kept.
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        Locale loc = Locale.US;
                        if (textToSpeech.isLanguageAvailable(loc) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                            textToSpeech.setLanguage(loc);
                            textToSpeech.setSpeechRate(0.5f);
                        }
                    }
                }
            });
        }
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // QUEUE_FLUSH drops any speech still playing, so repeated taps restart the word.
                textToSpeech.speak(voc, TextToSpeech.QUEUE_FLUSH, null);
            }
        });

        return dialog;
    }

    @Override
    public void onDestroy() {
        // The engine and the Realm are non-null only after onCreateDialog has run, hence the
        // checks.
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        if (realm != null) {
            realm.close();
        }
        super.onDestroy();
    }
}
