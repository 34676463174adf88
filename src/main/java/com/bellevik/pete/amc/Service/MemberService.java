/*
 * Works out login, free-trial and subscription state from a SharedPreferences passed in by the
 * caller, where every value is stored as a string. The subscription check reads the
 * buy_subs01_TimeEnd date that BuyService.buyStatusReGen writes, and checkfree30day relies on it,
 * treating subscribers as being on day 0.
 */
package com.bellevik.pete.amc.Service;

import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MemberService {


    // ========== [Basic] ==========


    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;



    public MemberService(SharedPreferences sharedPreferences_) {
        sharedPreferences = sharedPreferences_;

    }

    // 確認是否需登入
    public String hasLogin(){
        // Missing keys default to "0", so a new install reads as logged out.
        String identification = sharedPreferences.getString("identification", "0");
        String phoneVerification = sharedPreferences.getString("phoneVerification", "0");

        // Returns "Y" only when both identification and phoneVerification are "1".
        if (identification.equals("1")) {
            if (phoneVerification.equals("1")) {
                return "Y";
            } else {
                return "N";
            }
        } else {
            return "N";
        }
    }



    /**
     * 免費試用次數
     */
    public int checkfreeTrial(){


        // parseInt throws NumberFormatException if the stored value is not a number; a missing key
        // starts from 0, so the first call returns 1.
        int freeTrials = Integer.parseInt(sharedPreferences.getString("freeTrial", "0"));

        freeTrials = freeTrials+1;

        //    set
        editor = sharedPreferences.edit();//調用sharedPreferences的edit()方法轉換爲編輯器對象
        editor.putString("freeTrial", freeTrials + "");

        // apply saves in the background, and the incremented value is returned right away.
        editor.apply();


        return freeTrials;
    }


    /**
     * 自建立帳號起已過的天數（已訂閱回傳 0，無建立日期或解析失敗回傳 30）
     */
    public int checkfree30day(){

        // 已訂閱
        if (checkHasSubscriptions()) {
            return 0;
        }


        String createDate = sharedPreferences.getString("createDate", "");
        if (createDate.equals("")) {
            return 30;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        // The starting value of 30 is what the method returns if the parse below fails.
        int day = 30;
        try {
            Date tmpCreateDate = simpleDateFormat.parse(createDate);
            Calendar cCreateDate = GregorianCalendar.getInstance();
            cCreateDate.setTime(tmpCreateDate);
            Calendar cNow = GregorianCalendar.getInstance();
            // 今天 23:59:59 前都算同一天
            cNow.set(cNow.get(Calendar.YEAR), cNow.get(Calendar.MONTH), cNow.get(Calendar.DATE), 23, 59, 59);
            long createTime = cCreateDate.getTimeInMillis();
            // 先算出兩時間差的毫秒數，再求出天數
            day = (int) Math.floor((cNow.getTimeInMillis() - createTime) / 1000L / 86400L);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return day;
    }


    /**
     * 確認是否有訂閱
     */
    public boolean checkHasSubscriptions(){
        String timeEnd = sharedPreferences.getString("buy_subs01_TimeEnd", "");
        if(timeEnd.equals(""))
        {
            return false;
        }

        try {
            // The stored date is given a 23:59:59 suffix so that the subscription counts as active
            // until the end of its last day; it is active while that moment is still after the
            // current time.
            Date buy_Subs_timeEnd = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss").parse(timeEnd + " 23:59:59");
            Calendar cReturnDate = Calendar.getInstance();
            cReturnDate.setTime(buy_Subs_timeEnd);


            Calendar cNow = Calendar.getInstance();

            if (cReturnDate.getTimeInMillis() > cNow.getTimeInMillis())
            {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

}
