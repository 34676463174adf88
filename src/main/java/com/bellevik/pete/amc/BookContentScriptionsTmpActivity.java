/*
 * Routes a request for book content to the right screen, based on login and subscription state in
 * the "MyData" preferences. Guests, subscribers and logged-in users with a trial count under 30
 * are forwarded straight to BookContentActivity with the incoming extras. In the remaining case,
 * the extras go to BuyService, which checks purchases and picks the destination page.
 */
package com.bellevik.pete.amc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bellevik.pete.amc.Service.BuyService;
import com.bellevik.pete.amc.Service.MemberService;

public class BookContentScriptionsTmpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_content_scriptions_tmp);
        final SharedPreferences sharedPreferences = this.getSharedPreferences("MyData", Context.MODE_PRIVATE);

        MemberService memberService = new MemberService(sharedPreferences);
        // hasLogin reports login state as a string; only "Y" counts as logged in.
        String hasLogin = memberService.hasLogin();

        //有登入時才執行
        if(hasLogin.equals("Y")){
            //是訂閱會員
            if(memberService.checkHasSubscriptions()){
                Bundle bundle = getIntent().getExtras();
                Intent intent = new Intent(this, BookContentActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }else{
                //不是訂閱會員且試用天數還在30天
                if(memberService.checkfree30day() < 30){
                    Bundle bundle = getIntent().getExtras();
                    Intent intent = new Intent(this, BookContentActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else{
                    //不是訂閱會員且試用天數已達30天，交由購買服務檢查並導頁
                    Bundle bundle = getIntent().getExtras();
                    // BuyService is given this activity and the original extras, so it can start
                    // whichever page it selects.
                    BuyService buyService = new BuyService(this);
                    buyService.checkHasPurchasesSubsAndRedirectPage(bundle);
                }
            }
        }else{
            // Users who are not logged in get the content screen directly, with no subscription
            // check.
            Bundle bundle = getIntent().getExtras();
            Intent intent = new Intent(this, BookContentActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
