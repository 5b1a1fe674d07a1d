/*
 * Checks what happens when the licence check is refused, as it is in this test setup.
 * GamePassManager opens the store page for the game's package, finishes the main activity and
 * sends the engine nothing. Engine.calls is cleared after the activity is built, so only calls
 * from the check are counted.
 */
package com.hg.coreframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.hg.engine.Engine;
import com.hg.engine.Host;
import com.hg.locksquest.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamePassManagerTest
{
	@Test
	public void refusedLicenceOpensThePaywallAndFinishesTheGame()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Engine.calls.clear();

		GamePassManager.init("KEY", new byte[] { 1, 2 });
		GamePassManager.checkLicense();

		Intent paywall = shadowOf(Host.application()).getNextStartedActivity();
		// A market URI built from the package name, opened in place of the game.
		assertEquals("market://details?id=com.hg.locksquest", paywall.getDataString());
		assertTrue(main.isFinishing());
		assertTrue(Engine.calls.isEmpty());
	}
}
