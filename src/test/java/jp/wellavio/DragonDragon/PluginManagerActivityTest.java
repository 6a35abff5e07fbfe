/*
 * Robolectric tests of PluginManagerActivity's static entry points, which act on
 * UnityPlayer.currentActivity. Before each test a UnityPlayerNativeActivity is built so that field
 * is set, and ANDROID_ID is fixed. The tests cover lifecycle hooks that register Apptentive and
 * count an AppsFlyer launch, device info strings, store pages that finish the activity, the
 * progress indicator queued to the UI thread, rating engagement, price formatting, and a JSON
 * memory report fed by ShadowProcessMemoryActivityManager. Work that the libraries do on their own
 * threads is awaited with the waitFor polling helper.
 */
package jp.wellavio.DragonDragon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.apptentive.android.sdk.ApptentiveInternal;
import com.prime31.UnityPlayerNativeActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemoryActivityManager.class)
public class PluginManagerActivityTest
{
	private Activity unity;

	@Before
	public void startUnity()
	{
		// infoForTheGame expects GetIMEI to return exactly this ANDROID_ID, so it is set before
		// the activity starts.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "0123abcd");
		unity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		assertSame(unity, UnityPlayer.currentActivity);
	}

	/** Runs the UI thread until the libraries' own threads have done their part. */
	private static boolean waitFor(BooleanSupplier done) throws InterruptedException
	{
		// Polls at most 100 times with 100 ms sleeps, about ten seconds. Each round idles the main
		// looper so posted callbacks run. The final check is returned, so a timeout fails the
		// caller's assertTrue.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		return done.getAsBoolean();
	}

	@Test
	public void lifecycleRegistersApptentiveAndTracksLaunch() throws Exception
	{
		PluginManagerActivity.onCreate(null);
		assertTrue(ApptentiveInternal.isApptentiveRegistered());
		PluginManagerActivity.onStart();
		SharedPreferences appsFlyer = unity.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
		// String.valueOf matches the count whether it was stored as a number or a string; 1 means
		// the first launch was tracked.
		assertTrue(waitFor(() -> "1".equals(String.valueOf(appsFlyer.getAll().get("appsFlyerCount")))));
		PluginManagerActivity.onStop();
	}

	@Test
	public void infoForTheGame()
	{
		ShadowBuild.setBrand("Acme");
		ShadowBuild.setModel("X1");
		ShadowBuild.setVersionRelease("15");
		Locale.setDefault(Locale.JAPAN);
		assertEquals("1.0", PluginManagerActivity.GetPackageName());
		assertEquals("0123abcd", PluginManagerActivity.GetIMEI());
		assertEquals("JP", PluginManagerActivity.GetLocalCountryCode());
		assertEquals("ja", PluginManagerActivity.GetLocalLanguage());
		assertEquals("BRAND:Acme MODEL:X1", PluginManagerActivity.GetSystemInfo());
		assertEquals("Android:15", PluginManagerActivity.GetOsInfo());
	}

	private static void assertOpensPage(Runnable page, String address)
	{
		// Building a new activity makes it UnityPlayer.currentActivity. Each page therefore acts
		// on a fresh, unfinished activity, and getNextStartedActivity sees only this page's
		// intent.
		Activity activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		page.run();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(address, started.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pagesOpenAndFinishUnity()
	{
		assertOpensPage(PluginManagerActivity::OpenFBPage, "https://www.facebook.com/DragonDragon");
		assertOpensPage(PluginManagerActivity::GoToAppPage, "market://details?id=jp.wellavio.DragonDragon");
	}

	@Test
	public void indicatorShowsUntilClosed() throws Exception
	{
		// Closing while nothing is shown must not throw.
		PluginManagerActivity.CloseIndicator();
		// Unity calls both at once from its own thread: the close must not run before the show.
		Thread unity = new Thread(() -> {
			PluginManagerActivity.ShowIndicator();
			PluginManagerActivity.CloseIndicator();
		});
		unity.start();
		unity.join();
		// Idling runs the callbacks both calls queued; the dialog ends hidden only if they ran
		// show first, then close.
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertFalse(dialog.isShowing());
		// The dialog fetched earlier is shown again, so the indicator reuses one ProgressDialog.
		PluginManagerActivity.ShowIndicator();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("Please wait...", shadowOf(dialog).getMessage().toString());
		// Called on the UI thread, the close takes effect without idling, as the next line checks.
		PluginManagerActivity.CloseIndicator();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void ratingEngagesCompletedLevel() throws Exception
	{
		PluginManagerActivity.onCreate(null);
		PluginManagerActivity.CheckRating(7);
		// The engagement is visible only through the Apptentive log tag and happens off the test
		// thread, hence waitFor. The level number 7 is not part of the event name.
		assertTrue(waitFor(() -> ShadowLog.getLogsForTag("Apptentive").stream()
				.anyMatch(log -> log.msg.contains("Engage event: 'local#app#completed_level'"))));
	}

	@Test
	public void storeFlagAndPrice()
	{
		// AMAZON_STORE is a static flag shared by every test, so it is reset in finally even if
		// the assertion fails.
		PluginManagerActivity.AMAZON_STORE = true;
		try {
			assertTrue(PluginManagerActivity.isAmazonStore());
		} finally {
			PluginManagerActivity.AMAZON_STORE = false;
		}
		// The default locale is global and is not restored, so each test that formats or reads it
		// sets its own.
		Locale.setDefault(Locale.US);
		assertEquals("$1.50", PluginManagerActivity.localizationFormatPrice(1.5f));
	}

	@Test
	public void memoryReport() throws Exception
	{
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// 3072 MiB in bytes, which the report is expected to give back as deviceRam 3072.
		info.totalMem = 3072L * 1024 * 1024;
		info.lowMemory = true;
		shadowOf((ActivityManager) unity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		// 204800 KB of PSS per process is expected as usageMemory 200, that is 204800 / 1024.
		ShadowProcessMemoryActivityManager.totalPssKb = 204800;
		JSONObject json = new JSONObject(PluginManagerActivity.GetNativeMemoryInfo());
		assertEquals(3072, json.getLong("deviceRam"));
		assertEquals(200, json.getInt("usageMemory"));
		assertTrue(json.getBoolean("lowMemory"));
		// javaMemory is not stubbed here, so only a positive value is checked.
		assertTrue(json.getInt("javaMemory") > 0);
	}
}
