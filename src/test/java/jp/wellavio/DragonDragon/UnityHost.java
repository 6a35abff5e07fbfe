/*
 * Runs, as one Robolectric test, the calls the Unity game makes into the plug-in and prints each
 * result as "UnityHost call -> result", with no assertions. The order matters: the activity is
 * built first so UnityPlayer.currentActivity is set, and the lifecycle hooks run before the
 * queries. GoToAppPage comes last because it finishes the activity, and onStop closes the run. The
 * push message reuses FCMessagingServiceTest.receive.
 */
package jp.wellavio.DragonDragon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.prime31.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The example start: does the Unity game's part, on Robolectric, and prints what each call gives.
 * Run it with mvn test -Dtest=UnityHost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemoryActivityManager.class)
public class UnityHost
{
	private static void print(String call, Object result)
	{
		System.out.println("UnityHost " + call + " -> " + result);
	}

	@Test
	public void run() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID gives GetIMEI a stable printed value.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e2b7d4c60");
		Activity unity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		PluginManagerActivity.onCreate(null);
		PluginManagerActivity.onStart();
		print("GetPackageName", PluginManagerActivity.GetPackageName());
		print("GetIMEI", PluginManagerActivity.GetIMEI());
		print("GetLocalCountryCode", PluginManagerActivity.GetLocalCountryCode());
		print("GetLocalLanguage", PluginManagerActivity.GetLocalLanguage());
		print("GetSystemInfo", PluginManagerActivity.GetSystemInfo());
		print("GetOsInfo", PluginManagerActivity.GetOsInfo());
		print("isAmazonStore", PluginManagerActivity.isAmazonStore());
		print("localizationFormatPrice(1.5)", PluginManagerActivity.localizationFormatPrice(1.5f));
		print("GetNativeMemoryInfo", PluginManagerActivity.GetNativeMemoryInfo());
		print("CanShowInteraction(completed_level)", PluginManagerActivity.CanShowInteraction("completed_level"));

		PluginManagerActivity.ShowIndicator();
		// ShowIndicator queues its work on the UI thread, so the looper is idled before the dialog
		// is read. The close below runs on the UI thread and is read without idling.
		shadowOf(Looper.getMainLooper()).idle();
		print("ShowIndicator", "showing " + ShadowDialog.getLatestDialog().isShowing());
		PluginManagerActivity.CloseIndicator();
		print("CloseIndicator", "showing " + ShadowDialog.getLatestDialog().isShowing());
		PluginManagerActivity.CheckRating(1);
		// The printed text is fixed: the engagement runs on Apptentive's threads and is not
		// awaited here, unlike in ratingEngagesCompletedLevel.
		shadowOf(Looper.getMainLooper()).idle();
		print("CheckRating(1)", "completed_level handed to Apptentive");

		// If the service drops the message, posted is null and the next line throws.
		Notification posted = FCMessagingServiceTest.receive("title", "Dragon", "body", "Your dragon hatched!");
		print("push message", "notification " + posted.extras.getString(Notification.EXTRA_TITLE)
				+ ": " + posted.extras.getString(Notification.EXTRA_TEXT));
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=example"));
		shadowOf(Looper.getMainLooper()).idle();
		print("INSTALL_REFERRER", "stored " + app.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE)
				.getString("referrer", null));

		PluginManagerActivity.GoToAppPage();
		Intent page = shadowOf(unity).getNextStartedActivity();
		print("GoToAppPage", page.getAction() + " " + page.getDataString() + ", finishing " + unity.isFinishing());
		PluginManagerActivity.onStop();
	}
}
