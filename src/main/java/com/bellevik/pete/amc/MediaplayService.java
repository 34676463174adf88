package com.bellevik.pete.amc;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

/**
 * Holds the one player that the book screens share; they assign and release mediaPlayer themselves.
 */
public class MediaplayService extends Service {
    public static MediaPlayer mediaPlayer;
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        MediaplayService getService() {
            return MediaplayService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
