/*
 * Shows the stored profile (portrait, name, email and phone) from "MyData". Name and email are
 * locked, and only the phone can be edited. The phone first appears masked, and focusing the field
 * clears it so a full new number must be typed. The save menu item checks that the number has
 * exactly 10 characters and starts with "09". It then writes the number back as "phone" and opens
 * AccManageActivity. Masked text leaves the stored phone untouched.
 */
package com.bellevik.pete.amc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class AccManageEditActivity extends AppCompatActivity {

    /**
     * Indexed by the "portrait" preference: 0 is the default account icon and 1 to 10 are the
     * portrait drawables.
     */
    int[] images = {R.mipmap.ic_account_circle_black_24dp,//0
            R.drawable.portrait1,//1
            R.drawable.portrait2,//2
            R.drawable.portrait3,//3
            R.drawable.portrait4,//4
            R.drawable.portrait5,//5
            R.drawable.portrait6,//6
            R.drawable.portrait7,//7
            R.drawable.portrait8,//8
            R.drawable.portrait9,//9
            R.drawable.portrait10};//10

    ImageView imageView;
    EditText editTextUser;
    EditText editTextEmail;
    EditText editTextPhone;
    Button button;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    //sharedPeferences值
    String portrait;
    String user;
    String email;
    String phone;

    //語言
    String language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_edit);

        //讓螢幕保持亮起，持續停留在這個activity中
        AccManageEditActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //判斷使用者語言
        sharedPreferences = getSharedPreferences("MyData", Context.MODE_PRIVATE);

        // A "language" of "0" or a missing value gives the Chinese hint, and any other value gives
        // English.
        if (sharedPreferences.getString("language", "0").equals("0")) {
            //繁體
            language = "手機號碼";

        } else {
            //英文
            language = "Cell Phone Number";
        }

        //設定螢幕只朝直向，不可旋轉
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //關閉鍵盤的自動跳出
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //修改標題
        getSupportActionBar().setTitle("AMC");

        imageView = findViewById(R.id.imageViewEditProfile);
        editTextUser = findViewById(R.id.editTextEditUser);
        editTextEmail = findViewById(R.id.editTextEditEmail);
        editTextPhone = findViewById(R.id.editTextEditPhone);
        button = findViewById(R.id.buttonDeleteAcc);

        editTextPhone.setHint(language);

        //取得sharedPreferences中的值
        sharedPreferences = getSharedPreferences("MyData", Context.MODE_PRIVATE);
        portrait = sharedPreferences.getString("portrait", "0");
        user = sharedPreferences.getString("name", "");
        email = sharedPreferences.getString("email", "");
        phone = sharedPreferences.getString("phone", "");

        // "portrait" must hold an integer from 0 to 10 to index images; for example "3" selects
        // portrait3 and a missing value gives "0", the default icon.
        int num = Integer.parseInt(portrait);

        //設定使用者行為
        editTextUser.setEnabled(false);
        editTextEmail.setEnabled(false);

        //設定註銷按鈕顏色
        button.getBackground().setColorFilter(0xFFFF0000, PorterDuff.Mode.MULTIPLY);

        //套用值得改變
        imageView.setImageResource(images[num]);
        editTextUser.setText(user);
        editTextEmail.setText(email);
        //修改顯示的電話號碼
        if (phone.length() >= 10) {
            editTextPhone.setText(phone.substring(0, 4) + "******" + phone.substring(10));
        }


        editTextPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Clearing on focus removes the mask, so the user always types the whole number
                // rather than editing the starred one.
                if (hasFocus){

                    editTextPhone.setText("");
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The inflated menu supplies the saveProfile item handled below.
        getMenuInflater().inflate(R.menu.activity_edit_profile_action, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.saveProfile) {

            sharedPreferences = getSharedPreferences("MyData", Context.MODE_PRIVATE);
            phone = sharedPreferences.getString("phone", "");

            // Text with a star is taken as the untouched masked number: nothing is saved and the
            // screen stays open.
            if(editTextPhone.getText().toString().contains("*")){

            }else if (editTextPhone.getText().toString().length() < 10 | editTextPhone.getText().toString().length() > 10){

                //通知不可只有少於10字
                Toast.makeText(getApplicationContext(), "Does your cell phone number look right?", Toast.LENGTH_SHORT).show();

            }else if (!editTextPhone.getText().toString().substring(0,2).equals("09")){

                //通知不可不是以09開頭的號碼
                Toast.makeText(getApplicationContext(), "Does your cell phone number look right?", Toast.LENGTH_SHORT).show();

            }else {

                editor = sharedPreferences.edit();
                // The number is stored exactly as typed, unmasked.
                editor.putString("phone", editTextPhone.getText() + "");
                editor.apply();

                // AccManageActivity is started on top, and this activity is not finished.
                Intent intent = new Intent(this.getApplicationContext(), AccManageActivity.class);
                startActivity(intent);
            }
            // The save item counts as handled whatever branch ran, including the rejected ones.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
