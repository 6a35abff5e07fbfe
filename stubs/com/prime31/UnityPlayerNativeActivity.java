// Stand-in for the Unity game's activity, which no registry serves: it only makes itself
// UnityPlayer.currentActivity when created, as Unity's activity does for the plug-in.
package com.prime31;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerNativeActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
