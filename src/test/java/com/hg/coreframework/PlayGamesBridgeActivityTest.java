/*
 * Checks, under Robolectric, that a Play Games sign-in started through PlayGamesManager passes
 * through PlayGamesBridgeActivity and reaches the engine as one recorded fireOnActivityResult
 * call. The first test signs in with Host, which returns an account name from the sign-in screen.
 * The second test feeds the bridge results by hand: a foreign request code, a result with no
 * account, and a start intent with no callback.
 */
package com.hg.coreframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.hg.engine.Engine;
import com.hg.engine.Host;
import com.hg.locksquest.MainActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesBridgeActivityTest
{
	@Before
	public void setUp()
	{
		Robolectric.buildActivity(MainActivity.class).setup();
		// signInAccount is static, so each test resets it by reflection to start signed out.
		ReflectionHelpers.setStaticField(PlayGamesManager.class, "signInAccount", null);
		Engine.calls.clear();
	}

	@Test
	public void signInThroughTheBridgeReportsTheResultAndKeepsTheAccount()
	{
		PlayGamesManager.signIn(6);
		PlayGamesBridgeActivity bridge = Host.signIn("player@example.com");

		assertTrue(PlayGamesManager.isSignedIn());
		assertEquals("player@example.com", PlayGamesManager.getSignInAccount().getEmail());
		// The arguments are the callback id 6 given to signIn, then 1, which is the request code
		// the second test sends as RC_SIGN_IN, and -1, which is Activity.RESULT_OK.
		assertEquals(Arrays.asList("fireOnActivityResult[6, 1, -1]"), Engine.calls);
		assertTrue(bridge.isFinishing());
	}

	@Test
	public void bridgeIgnoresOtherResultsAndClosesOnBadExtras()
	{
		PlayGamesManager.signIn(2);
		PlayGamesBridgeActivity bridge = Host.startNext(PlayGamesBridgeActivity.class);
		Intent account = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "other@example.com");

		bridge.onActivityResult(PlayGamesManager.RC_SIGN_IN + 1, Activity.RESULT_OK, account);
		assertEquals(Collections.emptyList(), Engine.calls);
		assertFalse(bridge.isFinishing());

		// A sign-in screen that returns no account counts as cancelled.
		bridge.onActivityResult(PlayGamesManager.RC_SIGN_IN, Activity.RESULT_OK, new Intent());
		assertEquals(Arrays.asList("fireOnActivityResult[2, 1, 0]"), Engine.calls);
		assertFalse(PlayGamesManager.isSignedIn());

		Intent noCallback = new Intent().putExtra("request.code", PlayGamesManager.RC_SIGN_IN);
		// With no callback id in its start intent, the bridge is expected to finish as soon as it
		// is set up.
		assertTrue(Robolectric.buildActivity(PlayGamesBridgeActivity.class, noCallback).setup().get().isFinishing());
	}
}
