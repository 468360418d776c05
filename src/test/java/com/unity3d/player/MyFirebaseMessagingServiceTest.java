/*
 * Tests when MyFirebaseMessagingService posts a notification: a message with data and a
 * notification part posts one on the "default" channel showing the notification body, a data-only
 * message posts one from its "body" value, and a message without data posts none. Messages are
 * built from Bundles using Firebase's own keys.
 */
package com.unity3d.player;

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
    /**
     * Robolectric resets the notification manager for each test, so the list holds only what this
     * message posted.
     */
    private static List<Notification> receive(Bundle message) {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void dataMessageWithNotificationOpensTheGame() {
        Bundle message = new Bundle();
        message.putString("reward", "gold");
        // gcm.n.e set to "1" marks a notification part, whose text is gcm.n.body.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "Your reward is waiting");

        List<Notification> posted = receive(message);
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("default", notification.getChannelId());
        assertEquals("Your reward is waiting", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // In this package the class is com.unity3d.player.UnityPlayerActivity, not the
        // com.melbetec.basketball parent.
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessageShowsItsBody() {
        Bundle message = new Bundle();
        message.putString("reward", "gold");
        message.putString("body", "Gold arrived");
        List<Notification> posted = receive(message);
        assertEquals(1, posted.size());
        assertEquals("Gold arrived", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void messageWithoutDataPostsNone() {
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        // Only a notification part is present; with no data keys the service posts nothing.
        message.putString("gcm.n.body", "No data");
        assertEquals(0, receive(message).size());
    }
}
