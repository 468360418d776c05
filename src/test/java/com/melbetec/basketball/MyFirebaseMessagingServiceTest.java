/*
 * Checks that this package's MyFirebaseMessagingService turns a data-only push with a "body" value
 * into exactly one notification showing that text, which opens this package's UnityPlayerActivity.
 * The message is a RemoteMessage built straight from a Bundle and handed to a service Robolectric
 * created, and the result is read from the shadow NotificationManager.
 */
package com.melbetec.basketball;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    @Test
    public void dataOnlyMessageShowsItsBody() {
        Bundle message = new Bundle();
        message.putString("body", "Gold arrived");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Gold arrived", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // UnityPlayerActivity here is com.melbetec.basketball's, not Unity's subclass of the same
        // simple name.
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
