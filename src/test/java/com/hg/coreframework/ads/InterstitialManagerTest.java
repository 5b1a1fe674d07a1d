/*
 * Checks that InterstitialManager drives a backend chosen by class name, here StubInterstitials,
 * and that each backend event reaches the engine as a recorded callback naming the game item.
 * setUp installs the backend through the private createBackend with the item id level_end, then
 * clears Engine.calls.
 */
package com.hg.coreframework.ads;

import static org.junit.Assert.assertEquals;

import com.hg.engine.Engine;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest
{
	@Before
	public void setUp()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(InterstitialManager.BACKEND_KEY_ITEM_ID, "level_end");
		ReflectionHelpers.callStaticMethod(InterstitialManager.class, "createBackend",
				ClassParameter.from(String.class, StubInterstitials.class.getName()),
				ClassParameter.from(HashMap.class, params));
		Engine.calls.clear();
	}

	@Test
	public void initializedBackendLoadsAndShowsAnInterstitial()
	{
		InterstitialManager.init();
		InterstitialManager.requestInterstitial();
		InterstitialManager.showInterstitial();

		assertEquals(Arrays.asList(
				"fireOnInitComplete[]",
				"fireOnLoadSuccess[level_end]",
				"fireOnShowStart[level_end]",
				"fireOnShowComplete[level_end]"), Engine.calls);
	}

	@Test
	public void failuresReachTheEngineAsOrdinalStrings()
	{
		InterstitialManager.requestInterstitial();
		InterstitialManager.init();
		InterstitialManager.showInterstitial();
		InterstitialManager.fireOnInitFailure(InterstitialManager.InterstitialError.INTERSTITIAL_ERROR_NETWORK, "offline");

		// The load and show calls made before init are expected to fail with code 5 and a reason.
		// The init failure passed in by hand reports INTERSTITIAL_ERROR_NETWORK as 0, so errors
		// cross as their enum ordinals in string form.
		assertEquals(Arrays.asList(
				"fireOnLoadFailureJNI[level_end, 5, not initialized]",
				"fireOnInitComplete[]",
				"fireOnShowFailureJNI[level_end, 5, no interstitial loaded]",
				"fireOnInitFailureJNI[0, offline]"), Engine.calls);
	}
}
