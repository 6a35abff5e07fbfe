/*
 * Forwards each install broadcast it receives to AppsFlyer's MultipleInstallBroadcastReceiver,
 * using a fresh instance every time. Any Throwable from that call is logged at verbose level and
 * swallowed, so the broadcast can never crash the app.
 */
package jp.wellavio.DragonDragon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.MultipleInstallBroadcastReceiver;

public class InstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			referrerAnalyticsMain(context, intent);
		} catch (Throwable e) {
			Log.v("plagin", "referrerAnalyticsMain err e:" + e.toString());
		}
	}

	private void referrerAnalyticsMain(Context context, Intent intent) throws Throwable {
		/*** AppsFlyer ********/
		MultipleInstallBroadcastReceiver appsFlyerReceiver = new MultipleInstallBroadcastReceiver();
		appsFlyerReceiver.onReceive(context, intent);
	}
}
