package com.hg.locksquest;

import android.app.Activity;
import android.os.Bundle;

import com.hg.coreframework.Platform;

/**
 * The launcher activity. It registers itself as the main activity that the managers use.
 */
public class MainActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Platform.setMainActivity(this);
	}
}
