package com.hg.coreframework;

import android.app.Activity;

/**
 * Holds the game's main activity, which the managers use to show screens and ask the system.
 * The launcher activity registers itself here when it is created.
 */
public final class Platform
{
	private static Activity mainActivity;

	private Platform()
	{
		return;
	}

	public static Activity getMainActivity()
	{
		return mainActivity;
	}

	public static void setMainActivity(Activity activity)
	{
		mainActivity = activity;
	}
}
