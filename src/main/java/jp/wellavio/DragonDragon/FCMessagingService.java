/*
 * Turns each incoming Firebase Cloud Messaging message into a local system notification.
 * onMessageReceived takes the title and body from the data payload when it has two or more
 * entries, and from the notification payload otherwise. It then registers the channel through
 * ChannelRegister and posts a notification that opens UnityPlayerNativeActivity when tapped. Any
 * exception along the way is caught and logged, so a bad message yields no notification instead of
 * a crash.
 */
package jp.wellavio.DragonDragon;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.prime31.UnityPlayerNativeActivity;

import java.util.Map;

public class FCMessagingService extends FirebaseMessagingService
{
	/**
	 * ChannelRegister creates the channel under this id and the builder posts into it, so both
	 * must keep using the same value.
	 */
	public static final String channleId = "channle_id_001";

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		try {
			Log.w("Unity", "onMessageReceived 受け取ったよ");

			// dataを出力
			String titleData = null;
			String bodyData = null;
			Map<String, String> data = remoteMessage.getData();
			// A data map with fewer than two entries falls through to the notification payload. If
			// either "title" or "body" is absent from the data map, that field stays null.
			if (data != null && data.size() >= 2) {
				for (String key : data.keySet()) {
					Log.w("Unity", "onMessageReceived val : " + data.get(key));
				}

				titleData = data.get("title");
				bodyData = data.get("body");
			} else {
				titleData = remoteMessage.getNotification().getTitle();
				bodyData = remoteMessage.getNotification().getBody();
			}

			// This runs before every post. Creating a channel with an id that already exists does
			// not add a second channel.
			ChannelRegister();

			Log.w("Unity", "remoteMessageの確認まで");

			// 通知を行う
			int notificationId = 1;
			Context context = getApplicationContext();
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setSmallIcon(R.drawable.small_icon);
			builder.setLargeIcon(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.large_icon));
			builder.setContentTitle(titleData);
			builder.setContentText(bodyData);
			builder.setTicker(titleData);
			builder.setChannelId(channleId);

			Intent notificationIntent = new Intent(context, UnityPlayerNativeActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings an already running instance of the activity to the
			// front instead of starting another one on top of it.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// FLAG_ONE_SHOT means this pending intent can be sent only once.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
			builder.setContentIntent(contentIntent);

			NotificationManagerCompat manager = NotificationManagerCompat.from(context);
			manager.notify(notificationId, builder.build());
		} catch (Exception e) {
			Log.e("plagin", "FirebaseMessagingService onMessageReceived err e:" + e.toString());
		}
	}

	@TargetApi(Build.VERSION_CODES.O)
	private void ChannelRegister()
	{
		// Channels exist only from Android O onward, and on older versions the channel id set on
		// the builder is ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			NotificationChannel channel = new NotificationChannel(channleId, "DragonDragon", NotificationManager.IMPORTANCE_DEFAULT);
			channel.enableLights(true);
			channel.setLightColor(Color.WHITE);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

			notificationManager.createNotificationChannel(channel);
		}
	}
}
