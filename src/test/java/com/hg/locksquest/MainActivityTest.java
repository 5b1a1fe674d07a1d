/*
 * Checks that the package's launch intent names MainActivity, and that building MainActivity from
 * that intent makes it the activity Platform.getMainActivity returns.
 */
package com.hg.locksquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.hg.coreframework.Platform;
import com.hg.engine.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void launcherStartsTheMainActivityWhichRegistersItself()
	{
		Intent launch = Host.application().getPackageManager().getLaunchIntentForPackage("com.hg.locksquest");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		// setup() runs create, start and resume before the Platform check.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		assertSame(main, Platform.getMainActivity());
	}
}
