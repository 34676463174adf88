/*
 * Runs an eight-second countdown when the service is created and broadcasts the remaining time
 * once a second. Each tick puts the milliseconds left into the "countdown" extra of one shared
 * Intent with action COUNTDOWN_BR, and the finish sends 0.
 */
package com.bellevik.pete.amc;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

public class GameLeagService extends Service {
    public static final String COUNTDOWN_BR = "popo"; //タイマーが刻まれるたびにbroadcastを送信する
    /**
     * This single Intent is reused, so each broadcast overwrites the previous countdown extra.
     */
    Intent intent = new Intent(COUNTDOWN_BR);

    CountDownTimer countDownTimer = null;

    public GameLeagService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        countDownTimer = new CountDownTimer(8000, 1000) { //8秒の間に、1秒ずつカウントする仕様
            public void onTick(long millisUntilFinished){
                intent.putExtra("countdown", millisUntilFinished);
                sendBroadcast(intent);
            }
            public  void onFinish(){
                intent.putExtra("countdown", 0);
                sendBroadcast(intent);
            }
        };
        countDownTimer.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service only runs when started.
        return null;
    }

    //Serviceが終了する時にtimerも終了させる
    @Override
    public void onDestroy() {
        countDownTimer.cancel();
        super.onDestroy();
    }
}
