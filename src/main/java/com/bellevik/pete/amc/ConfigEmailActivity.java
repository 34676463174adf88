/*
 * Lets the user write a support e-mail with a subject and body and sends it in the background
 * through ConfigMail and ConfigEmailAsync. Labels follow the stored "language" setting. The
 * subject and body are saved to preferences after every edit and loaded again when the screen
 * opens, so a draft survives leaving the screen. Sending requires a non-empty body and prefixes
 * the subject with the user's stored email and name.
 */
package com.bellevik.pete.amc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class ConfigEmailActivity extends AppCompatActivity {
    EditText editTextSubject, editTextBody;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    String subject, body, user, emailUser;
    Button button;
    /**
     * Localized strings: screen title, subject hint, body hint, send label and the empty-body
     * warning.
     */
    String language, language1, language2, language3, language4;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_email);
        // Keeps the screen on while this activity is showing, so the display does not sleep during
        // long typing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        sharedPreferences = getSharedPreferences("MyData", Context.MODE_PRIVATE);
        // "0" or a missing value selects Chinese; any other value selects English.
        String language00 = sharedPreferences.getString("language", "0");
        if (language00.equals("0")) {
            language = "寫信支援";
            language1 = "主旨";
            language2 = "你想跟我們說什麼?";
            language3 = "送信";
            language4 = "沒有內容!";

        } else {
            language = "Email Support";
            language1 = "Subject";
            language2 = "What do you want to tell us?";
            language3 = "Send";
            language4 = "Body of message is empty!";
        }
        getSupportActionBar().setTitle(language);
        editTextSubject = findViewById(R.id.editTextFavoriteSubject);
        editTextBody = findViewById(R.id.editTextFavoriteBody);
        button = findViewById(R.id.buttonFavoriteSend);

        editTextSubject.setHint(language1);
        editTextBody.setHint(language2);
        button.setText(language3);

        //從前面依記錄的文字帶入
        sharedPreferences = getApplicationContext().getSharedPreferences("MyData", MODE_PRIVATE);
        subject = sharedPreferences.getString("supportSubject", "");
        body = sharedPreferences.getString("supportBody", "");
        editTextSubject.setText(subject);
        editTextBody.setText(body);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the body is checked; an empty subject is accepted, and a body of only
                // spaces counts as non-empty.
                if (editTextBody.getText().toString().isEmpty())
                    Toast.makeText(getApplicationContext(), language4, Toast.LENGTH_LONG).show();
                else
                    sendMessage();
            }
        });

        //寫 主旨 不要讓使用者刪完就沒了
        editTextSubject.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //本機暫存
                editor = sharedPreferences.edit();
                editor.putString("supportSubject", s.toString());
                editor.apply();
            }
        });

        //寫 內容 不要讓使用者刪完就沒了
        editTextBody.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //本機暫存
                editor = sharedPreferences.edit();
                editor.putString("supportBody", s.toString());
                editor.apply();
            }
        });

    }



    /**
     * Reads the user's stored email and name, sets up the mail object and hands it to
     * ConfigEmailAsync; the actual send happens inside execute.
     */
    private void sendMessage() {
        //send the message here
        sharedPreferences = getApplicationContext().getSharedPreferences("MyData", MODE_PRIVATE);
        emailUser = sharedPreferences.getString("email", "");
        user = sharedPreferences.getString("name", "");

        /*建立收件人收件地址*/
        String[] toEmailArray = {"helpdesk@mailer.example"};

        /*建立ConfigMail物件，即產生ConfigMail*/

        ConfigMail sendConfigMail =  new ConfigMail(
                "helpdesk@mailer.example",
                "YOUR_MAIL_PASSWORD"
        );

        //透過AsyncTask方式來呼叫ConfigEmailAsync及發送郵件
        ConfigEmailAsync asyncTask = new ConfigEmailAsync();
        // The task gets the activity and the mail object through fields, and these must be set
        // before execute is called.
        asyncTask.activity = this;
        asyncTask.configMail = sendConfigMail;

        /*設定Email資訊*/
        asyncTask.configMail.set_from("helpdesk@mailer.example");//寄件人Email
        asyncTask.configMail.setBody(editTextBody.getText().toString());//內文
        asyncTask.configMail.set_to(toEmailArray);//收件人Email陣列
        // The subject becomes email, name and typed subject joined by single spaces; for example,
        // an empty stored email and name with the subject "Help" give "  Help".
        asyncTask.configMail.set_subject(emailUser + " " + user + " " + editTextSubject.getText().toString());//主旨

        /*呼叫ConfigEmailAsync並執行其doInBackground等相關方法*/
        asyncTask.execute();
    }

}
