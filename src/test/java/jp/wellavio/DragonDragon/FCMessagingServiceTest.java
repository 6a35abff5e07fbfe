/*
 * Robolectric tests that hand FCMessagingService a RemoteMessage built from key/value pairs and
 * check the notification it posts under id 1. They check the title and text taken from plain data
 * keys or from the notification payload's gcm.n keys, the channel, and a content intent that opens
 * UnityPlayerNativeActivity. A message with a single data entry and no payload posts nothing.
 */
package jp.wellavio.DragonDragon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.prime31.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FCMessagingServiceTest
{
	/**
	 * Takes keys and values in turn, so an odd count throws on the last key's missing value.
	 * Returns null when nothing was posted under id 1, which the last test relies on. UnityHost
	 * reuses this helper.
	 */
	static Notification receive(String... keysAndValues)
	{
		Bundle bundle = new Bundle();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
		}
		Robolectric.setupService(FCMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
		return shadowOf(notificationManager()).getNotification(1);
	}

	static NotificationManager notificationManager()
	{
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void dataMessagePostsNotificationThatOpensUnity()
	{
		Notification n = receive("title", "Hello", "body", "World");
		assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("World", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(FCMessagingService.channleId, n.getChannelId());
		assertNotNull(notificationManager().getNotificationChannel(FCMessagingService.channleId));
		assertEquals(UnityPlayerNativeActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void notificationPayloadGivesTitleAndBody()
	{
		// gcm.n.e set to 1 marks the bundle as carrying a notification payload, so the service
		// reads the gcm.n.title and gcm.n.body keys.
		Notification n = receive("gcm.n.e", "1", "gcm.n.title", "Sale", "gcm.n.body", "Today only");
		assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Today only", n.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void oneDataEntryWithoutPayloadIsDropped()
	{
		assertNull(receive("title", "Lonely"));
	}
}
