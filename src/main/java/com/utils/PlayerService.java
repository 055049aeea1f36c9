/*
 * Bound service that returns a PlayerBinder built on itself and loads AppSettings in onCreate.
 */
package com.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PlayerService extends Service
{

    private AppSettings settings;
    private final String tag = getClass().getSimpleName().toString();
    private final IBinder binder = new PlayerBinder(this);

    public PlayerService()
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void onCreate()
    {
        settings = AppSettings.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int i, int j)
    {
        // The system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Leaves the foreground state and removes its notification, if startForeground had been
        // called.
        stopForeground(true);
    }
}
