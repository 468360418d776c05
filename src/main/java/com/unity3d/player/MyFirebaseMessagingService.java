/*
 * Turns incoming Firebase messages that carry a data payload into a local notification; messages
 * without data show nothing here. The text comes from the notification part when present,
 * otherwise from the data's "body" entry, and the title is always "Message". Tapping it opens
 * UnityPlayerActivity, and the fixed ID 0 makes each new notification replace the previous one.
 */
package com.unity3d.player;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		super.onMessageReceived(remoteMessage);

		Log.d("FirebaseMessage", "收到消息通知");

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0)
		{
			Log.d("FirebaseMessage", "Message data payload: " + remoteMessage.getData());

			Intent intent = new Intent(this, UnityPlayerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			PendingIntent pendingIntent;
			// From API 31 a PendingIntent must state its mutability, so that branch passes
			// FLAG_MUTABLE.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			{
				pendingIntent = PendingIntent.getActivity(this, 1410, intent, PendingIntent.FLAG_MUTABLE);
			}
			else
			{
				pendingIntent = PendingIntent.getActivity(this, 1410, intent, PendingIntent.FLAG_ONE_SHOT);
			}

			// Data-only messages carry no notification part; their text is the data's "body".
			RemoteMessage.Notification notification = remoteMessage.getNotification();
			String body = notification != null ? notification.getBody() : remoteMessage.getData().get("body");

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "default").setSmallIcon(R.mipmap.app_icon)
					.setContentTitle("Message")
					.setContentText(body)
					.setAutoCancel(true)
					.setContentIntent(pendingIntent);

			NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

			// getSystemService may return null; in that case the notification is dropped.
			if (notificationManager != null)
			{
				notificationManager.notify(0, notificationBuilder.build());
			}
		}
	}
}
