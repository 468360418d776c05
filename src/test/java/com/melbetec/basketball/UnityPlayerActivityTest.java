/*
 * Sets up com.unity3d.player.UnityPlayerNativeActivity, which inherits this package's
 * UnityPlayerActivity, and checks that the player is the content view, that the splash puts a
 * static image and then a progress bar over it, and that the "default" channel exists. Hiding the
 * splash then leaves the player empty once the main looper has run.
 */
package com.melbetec.basketball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    @Test
    public void splashCoversThePlayerUntilHidden() {
        UnityPlayerActivity game = Robolectric.setupActivity(com.unity3d.player.UnityPlayerNativeActivity.class);
        UnityPlayer player = game.mUnityPlayer;
        assertEquals(player, ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(2, player.getChildCount());
        assertTrue(player.getChildAt(0) instanceof ImageView);
        assertEquals(R.drawable.unity_static_splash, shadowOf(player.getChildAt(0).getBackground()).getCreatedFromResId());
        assertTrue(player.getChildAt(1) instanceof ProgressBar);
        assertNotNull(game.getSystemService(NotificationManager.class).getNotificationChannel("default"));

        UnitySplashSDK.getInstance().onHideSplash();
        // The removal is posted, so children are counted only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, player.getChildCount());
    }
}
