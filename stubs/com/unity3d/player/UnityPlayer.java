// Stand-in for Unity's UnityPlayer, which no registry serves: only the field the plug-in reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
	/** The running Unity activity; UnityPlayerNativeActivity sets it when created. */
	public static Activity currentActivity;
}
