/*
 * Static helpers called from the Unity side. They all reach the app through
 * UnityPlayer.currentActivity, so that field must be set before any call. onCreate registers
 * Apptentive and onStart reports a launch to AppsFlyer. The getters return version, device, locale
 * and memory details as strings. ShowIndicator and CloseIndicator share one static progress
 * dialog, and both do their work on the UI thread.
 */
package jp.wellavio.DragonDragon;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.provider.Settings;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.apptentive.android.sdk.Apptentive;
import com.unity3d.player.UnityPlayer;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

public class PluginManagerActivity
{
	/**
	 * This is public and mutable. isAmazonStore returns whatever value it holds.
	 */
	public static boolean AMAZON_STORE = false;

	//static保持するIndicator
	private static ProgressDialog m_progressDialog;

	public static void onCreate(Bundle savedInstanceState)
	{
		// Apptentive
		Log.d("plugin", "Sleep Off");
		Apptentive.register(UnityPlayer.currentActivity.getApplication(),
				"YOUR_APPTENTIVE_KEY",
				"YOUR_APPTENTIVE_SIGNATURE");
	}

	public static void onStart()
	{
		Log.d("plugin", "onStart Plugin");

		// Runs on every onStart, so each return to the foreground is reported as a launch as well.
		AppRunTracking();
	}

	public static void onStop()
	{
		Log.d("plugin", "onStop Plugin");
	}

	// バージョン名を返す
	public static String GetPackageName()
	{
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		PackageInfo info = null; // getPackageManager関数から、PackageManagerを取得し、PackageInfo取得に例外処理が入るため、初期化を行う。
		String version = null;
		try
		{
			info = pm.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_ACTIVITIES);
			version = info.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		// Returns null when the lookup throws NameNotFoundException.
		return version;
	}

	/**
	 * Returns the Settings.Secure ANDROID_ID string for this device.
	 */
	public static String GetIMEI()
	{
		//デバイスIDを取得
		return Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(),Settings.Secure.ANDROID_ID);
	}

	//国コード　日本ならJPと返す
	//ISO 3166-1 alpha-2
	public static String GetLocalCountryCode()
	{
		// ISO 3166-1 alpha-2コードを取得
		// 日本 -> "JP"
		// アメリカ "US"
		return Locale.getDefault().getCountry();

	}

	public static String GetLocalLanguage()
	{
		// Returns the ISO 639 language code of the default locale, such as "ja".
		return Locale.getDefault().getLanguage();
	}

	public static String GetSystemInfo()
	{
		String brand = Build.BRAND;
		String model = Build.MODEL;

		// For example, brand "acme" and model "X1" give "BRAND:acme MODEL:X1".
		return "BRAND:" + brand+ " MODEL:" + model;
	}

	public static String GetOsInfo()
	{
		// For example, release "9" gives "Android:9".
		return "Android:" + Build.VERSION.RELEASE;
	}

	public static void OpenFBPage()
	{
		Uri uri = Uri.parse("https://www.facebook.com/DragonDragon");
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		UnityPlayer.currentActivity.startActivity(i);
		// The current activity is finished right after the view intent starts, so the game leaves
		// the screen.
		UnityPlayer.currentActivity.finish();
	}

	public static void GoToAppPage()
	{
		Uri uri = Uri.parse("market://details?id=jp.wellavio.DragonDragon");
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		UnityPlayer.currentActivity.startActivity(i);
		UnityPlayer.currentActivity.finish();
	}

	/**
	 * Unityから呼ばれたら、Indicatorを表示。
	 *
	 */
	public static void ShowIndicator()
	{
		// Posted to the UI thread because the dialog has to be created and shown there.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {


			@Override
			public void run() {

				Log.w("Unity", "Unity Call inidicator");

				//指定が無ければ初期化
				if(null == m_progressDialog){
					m_progressDialog = new ProgressDialog(UnityPlayer.currentActivity);
					Log.w("Unity", "Init Indicator");
				}

				// メッセージをセット
				Log.w("Unity", "Set Indicator");
				m_progressDialog.setMessage("Please wait...");

				// AndroidのBackキーでインジケータークローズを禁止する
				m_progressDialog.setCancelable(false);

				//表示
				Log.w("Unity", "Start Indicator");
				m_progressDialog.show();
			}
		});
	}

	/**
	 * Unityから呼ばれたら、Activity全体に表示中のDaialogを消す
	 */
	public static void CloseIndicator(){
		// Queued on the UI thread after any pending ShowIndicator, so it closes the dialog that one shows.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// If CloseIndicator runs before any ShowIndicator, it only logs.
				if (null != m_progressDialog)
				{
					m_progressDialog.dismiss();
				}

				Log.w("Unity", "Close Indicator");
			}
		});
	}

	/**
	 * インタレーション可能かを取得
	 */
	static public boolean CanShowInteraction(String eventName)
	{
		// empty
		return false;
	}

	public static void CheckRating(final int uid)
	{
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				Log.d("plugin", "Run Ratting apptentive");
				// Each call engages the "completed_level" event against the application.
				Apptentive.engage(UnityPlayer.currentActivity.getApplication(), "completed_level");
			}
		});
	}

	public static void AppRunTracking(){
		// Reports this launch to AppsFlyer.
		AppsFlyerLib.getInstance().trackAppLaunch(UnityPlayer.currentActivity.getApplicationContext(), "YOUR_APPSFLYER_DEV_KEY");
	}

	public static boolean isAmazonStore(){
		return AMAZON_STORE;
	}

	public static String localizationFormatPrice(float price){
		// Uses the currency of the default locale. For example, 1.5f gives "$1.50" in a US locale.
		// In a Japanese locale the yen has no fraction digits, so 1.5 rounds half-even to 2.
		NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.getDefault());
		return nf.format(price);
	}

	/*
	 * Native Memory utitlity.
	 *
	 */
	public static String GetNativeMemoryInfo()
	{
		Context context = UnityPlayer.currentActivity.getApplication().getApplicationContext();
		ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo meminfo = new ActivityManager.MemoryInfo();
		mgr.getMemoryInfo(meminfo);
		// 端末の総メモリ（MB）
		long deviceRam = 0;
		// totalMem exists only from Jelly Bean onward; on older versions deviceRam stays 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Integer division from bytes to MB: 3,000,000,000 bytes gives 2861.
			deviceRam = meminfo.totalMem / 1024 / 1024;
		}
		// Dalvikで確保されたメモリ
		int dalvikTotal = (int)(Runtime.getRuntime().totalMemory() / 1024 / 1024);
		// dalvikで空き容量
		int dalvikFree = (int)(Runtime.getRuntime().freeMemory() / 1024 / 1024);
		// Java
		int javaMem = dalvikTotal - dalvikFree;

		// Only this process is queried, so the loop below sums a single entry.
		int pids[] = {android.os.Process.myPid()};
		Debug.MemoryInfo[] pidMemoryInfos = mgr.getProcessMemoryInfo(pids);
		float totalPss = 0;
		for(Debug.MemoryInfo pidMemoryInfo : pidMemoryInfos){

			// getTotalPss reports kilobytes, so the running sum is in KB until it is divided
			// below.
			totalPss += pidMemoryInfo.getTotalPss();
			//Total Memory Info
			Log.i("tag", " pidMemoryInfo.getTotalPrivateDirty(): " + pidMemoryInfo.getTotalPrivateDirty() + "\n");	// KB だと思う
			Log.i("tag", " pidMemoryInfo.getTotalPss(): " + pidMemoryInfo.getTotalPss() + "\n");	// KB だと思う
			Log.i("tag", " pidMemoryInfo.getTotalSharedDirty(): " + pidMemoryInfo.getTotalSharedDirty() + "\n");	// KB だと思う
			//各種メモリ使用量を個別に見る
			Log.i("tag", " pidMemoryInfo.dalvikPss: " + pidMemoryInfo.dalvikPss + "\n");	// KB だと思う
			Log.i("tag", " pidMemoryInfo.nativePss: " + pidMemoryInfo.nativePss + "\n");	// KB だと思う
			Log.i("tag", " pidMemoryInfo.otherPss: " + pidMemoryInfo.otherPss + "\n");	// KB だと思う

		}

		// For example, 204800 KB becomes 200.0 MB, and the int cast when it is stored truncates
		// any fraction.
		totalPss = totalPss / 1024; // KB to MB

		JSONObject json = new JSONObject();
		// JSONObject.put can throw JSONException. It is caught here, so whatever keys were already
		// added are still returned.
		try {
			json.put("deviceRam", deviceRam); 			// このスマホの総メモリ
			json.put("usageMemory", (int)totalPss);				 	// ゲーム内で消費されたメモリ
			json.put("lowMemory", meminfo.lowMemory);	// 端末が低メモリ状態かどうか
			json.put("javaMemory", javaMem);				// Javaヒープ使用量（MB）
		} catch (Exception e) {
			Log.e("tag", "json error e:" + e.toString());
		}
		Log.i("tag", json.toString());

		return json.toString();
	}
}
