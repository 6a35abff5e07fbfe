/*
 * Sends the Play Store INSTALL_REFERRER broadcast to the app and checks that the receiver for it
 * stores the referrer string under the key referrer in the appsflyer-data preferences.
 */
package jp.wellavio.DragonDragon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest
{
	@Test
	public void referrerBroadcastIsStoredByAppsFlyer()
	{
		Context context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=test"));
		// Robolectric delivers the broadcast through the main looper, so without idling the
		// receiver would not have run before the read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("utm_source=test", context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE)
				.getString("referrer", null));
	}
}
