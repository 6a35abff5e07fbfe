/*
 * Robolectric shadow, enabled through @Config, that lets a memory report see a chosen PSS. Tests
 * set the static totalPssKb before the call; because it is static, the value persists across
 * tests.
 */
package jp.wellavio.DragonDragon;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The host's part that Robolectric lacks: getProcessMemoryInfo answers, as a device does, one
 * Debug.MemoryInfo per pid.
 */
@Implements(ActivityManager.class)
public class ShadowProcessMemoryActivityManager extends ShadowActivityManager
{
	/** The PSS, in KB, of each process. */
	public static int totalPssKb;

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids)
	{
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
			// Only otherPss is set, so getTotalPss, which sums the PSS parts, comes out equal to
			// totalPssKb.
			infos[i].otherPss = totalPssKb;
		}
		return infos;
	}
}
