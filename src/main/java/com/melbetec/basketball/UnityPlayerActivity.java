/*
 * Hosts the game: a new UnityPlayer becomes the whole content view, the "default" notification
 * channel is created on API 26 and later, and the splash SDK gets the activity last, after the
 * player is in place; UnityPlayerActivityTest finds the splash views inside that player.
 */
package com.melbetec.basketball;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);

        // The messaging services post to the "default" channel, which must exist on API 26+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel("default", "default", NotificationManager.IMPORTANCE_DEFAULT));
        }

        UnitySplashSDK.getInstance().onCreate(this, savedInstanceState);
    }
}
