/*
 * Shows the signed-in member's profile from the shared "MyData" preferences: portrait, name, email
 * and a masked phone number. The stored phoneVerification flag chooses between two layouts.
 * Verified shows a check mark and buttons to change the name or password or to remove the account.
 * Unverified shows one verify button and, while askAgain is "1", opens a verification dialog at
 * start. Each button opens its own dialog fragment, the options menu offers the edit screen only
 * while unverified, and back always starts MainActivity and clears the task.
 */
package com.bellevik.pete.amc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class AccManageActivity extends AppCompatActivity {
    ImageView imageViewProfile, imageViewCheck;
    TextView textViewUser, textViewEmail, textViewPhone;
    Button button, buttonModifyName, buttonModifyPassword, buttonRemoveMember;
    String user, emailVerification, emailAgain, email, phone, portrait;
    SharedPreferences sharedPreferences;
    /**
     * Index 0 is the generic account icon and 1 to 10 are the portraits; the stored portrait value
     * indexes this array directly.
     */
    int [] images={R.mipmap.ic_account_circle_black_24dp, R.drawable.portrait1,
            R.drawable.portrait2, R.drawable.portrait3, R.drawable.portrait4, R.drawable.portrait5,
            R.drawable.portrait6, R.drawable.portrait7, R.drawable.portrait8, R.drawable.portrait9, R.drawable.portrait10};

    String language, language2, language3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_manage);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        sharedPreferences = getSharedPreferences("MyData", Context.MODE_PRIVATE);// 讀取之前輸入語言
        String checkLanguage = sharedPreferences.getString("language", "0");
        // A missing language key falls back to "0", selecting the Chinese labels; any other stored
        // value selects English.
        if (checkLanguage.equals("0")){
            language = "認證手機號碼";
            language2 = "更改姓名";
            language3 = "更改密碼";
        } else {
            language = "VERIFY CELL PHONE NUMBER";
            language2 = "Change Name";
            language3 = "Change Password";
        }

        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getSupportActionBar().setTitle("Profile");

        imageViewProfile = findViewById(R.id.imageViewProfile);
        imageViewCheck = findViewById(R.id.imageViewProfileCheck);
        textViewUser = findViewById(R.id.textViewProfileUser);
        textViewEmail = findViewById(R.id.textViewProfileEmail);
        textViewPhone = findViewById(R.id.textViewProfilePhone);
        button = findViewById(R.id.buttonProfile);
        buttonModifyName = findViewById(R.id.buttonModifyPasswordSend);
        buttonModifyPassword = findViewById(R.id.buttonModifyPassword);
        buttonRemoveMember = findViewById(R.id.buttonRemoveMember);

        button.setText(language);
        buttonModifyName.setText(language2);
        buttonModifyPassword.setText(language3);

        sharedPreferences = getSharedPreferences("MyData", Context.MODE_PRIVATE);
        portrait = sharedPreferences.getString("portrait", "0");
        // The stored portrait must be an integer string from 0 to 10 to fit the images array; a
        // missing key gives "0", the generic icon.
        int portraitIndex = Integer.parseInt(portrait);
        user = sharedPreferences.getString("name", "");
        email = sharedPreferences.getString("email", "");
        emailVerification = sharedPreferences.getString("phoneVerification", "0"); // 0 未認證 1 已認證
        emailAgain = sharedPreferences.getString("askAgain", "1"); // 有要求驗證提示
        phone = sharedPreferences.getString("phone", "");

        imageViewProfile.setImageResource(images[portraitIndex]);
        textViewUser.setText(user);
        textViewEmail.setText(email);
        // Only the exact string "1" counts as verified; a missing key defaults to "0", so the
        // unverified layout is shown.
        if (emailVerification.equals("1")){
            imageViewCheck.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
            buttonModifyName.setVisibility(View.VISIBLE);
            buttonModifyPassword.setVisibility(View.VISIBLE);
            buttonRemoveMember.setVisibility(View.VISIBLE);
        } else {
            imageViewCheck.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            buttonModifyName.setVisibility(View.GONE);
            buttonModifyPassword.setVisibility(View.GONE);
            buttonRemoveMember.setVisibility(View.GONE);
            // askAgain defaults to "1", so the prompt appears on every open until something stores
            // a different value.
            if (emailAgain.equals("1")){
                AccCreateVerificationDialog accCreateVerificationDialog = new AccCreateVerificationDialog();
                accCreateVerificationDialog.show(getFragmentManager(), "default");
                // The dialog opened automatically carries trial "1" in its arguments; the one
                // opened from the verify button gets none.
                Bundle args2 = new Bundle();
                args2.putString("trial", "1");
                accCreateVerificationDialog.setArguments(args2);
            }
        }

        // Mask the middle digits of the phone number
        if (phone != null && phone.length() >= 10 ){
            // Keeps the first four characters and everything after the tenth, so abcdefghij
            // becomes abcd******, and an 11-character number keeps its last character. Numbers
            // shorter than ten characters leave the text view as laid out.
            textViewPhone.setText(phone.substring(0, 4) + "******" + phone.substring(10));
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccCreateVerificationDialog accCreateVerificationDialog = new AccCreateVerificationDialog();
                accCreateVerificationDialog.show(getFragmentManager(), "default");
            }
        });

        buttonModifyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccModifyNameDialog accModifyNameDialog = new AccModifyNameDialog();
                accModifyNameDialog.show(getFragmentManager(), "default");
            }
        });

        buttonModifyPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccModifyPasswordDialog accModifyPasswordDialog = new AccModifyPasswordDialog();
                accModifyPasswordDialog.show(getFragmentManager(), "default");
            }
        });

        buttonRemoveMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccModifyRemoveMemberDialog accModifyRemoveMemberDialog = new AccModifyRemoveMemberDialog();
                accModifyRemoveMemberDialog.show(getFragmentManager(), "default");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_profile_action, menu);

        sharedPreferences = getSharedPreferences("MyData", Context.MODE_PRIVATE);
        // Re-read here because the menu is built separately from onCreate, so it reflects the flag
        // as it is stored at that moment.
        emailVerification = sharedPreferences.getString("phoneVerification", "0");

        if (emailVerification.equals("1")) { // verified -> hide the edit item
            MenuItem editItem = menu.findItem(R.id.editProfile);
            editItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) // item.getItemId() returns the id(integer) of the selected menu item
        {
            case R.id.editProfile:
                Intent intent = new Intent(getApplicationContext(), AccManageEditActivity.class);
                // NO_HISTORY drops the edit screen from the back stack as soon as the user leaves
                // it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | intent.getFlags());
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always opens a fresh MainActivity and finishAffinity closes this task's activities,
        // whichever screen led here.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        ActivityCompat.finishAffinity(this);
    }
}
