/*
 * Checks PermissionManager's request flow. A request opens PermissionBrigdeActivity, the callback
 * runs only after the dialog is answered, and each answer pairs with its permission by index. It
 * also pins that a callback id still waiting is not requested twice, and that a bridge opened for
 * an unknown request id closes itself.
 */
package com.hg.coreframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.hg.engine.Host;
import com.hg.locksquest.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest
{
	@Test
	public void grantedPermissionsAreAnsweredWithTheSystemDialogsResults()
	{
		Robolectric.buildActivity(MainActivity.class).setup();
		// CAMERA is granted beforehand. The dialog's two answers then match READ (true) and WRITE
		// (false) in the results, while CAMERA comes back true.
		shadowOf(Host.application()).grantPermissions(Manifest.permission.CAMERA);
		final List<String> results = new ArrayList<String>();
		PermissionManager.requestPermissions(7, new IPermissionCallback() {
			@Override
			public void handle(int callbackId, String[] permissions, boolean[] permissionsGranted)
			{
				for (int i = 0; i < permissions.length; i++)
				{
					results.add(callbackId + " " + permissions[i] + " " + permissionsGranted[i]);
				}
			}
		}, new String[] { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE });
		// Nothing is answered until the dialog is.
		assertTrue(results.isEmpty());

		PermissionBrigdeActivity bridge = Host.answerPermissions(true, false);

		// Sorted so the check does not depend on the order in which the callback receives the
		// permissions.
		Collections.sort(results);
		assertEquals(Arrays.asList(
				"7 android.permission.CAMERA true",
				"7 android.permission.READ_EXTERNAL_STORAGE true",
				"7 android.permission.WRITE_EXTERNAL_STORAGE false"), results);
		assertTrue(bridge.isFinishing());
		// The grant from the dialog persists, so later checks see READ_EXTERNAL_STORAGE as
		// granted.
		assertTrue(PermissionManager.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE));
	}

	@Test
	public void aCallbackIdStillWaitingIsNotRequestedTwice()
	{
		Robolectric.buildActivity(MainActivity.class).setup();
		final List<Integer> answered = new ArrayList<Integer>();
		IPermissionCallback callback = new IPermissionCallback() {
			@Override
			public void handle(int callbackId, String[] permissions, boolean[] permissionsGranted)
			{
				answered.add(callbackId);
			}
		};
		String[] camera = { Manifest.permission.CAMERA };
		// Read before the first request, so it holds the request id that request is given.
		int waitingRequestId = ReflectionHelpers.getStaticField(PermissionManager.class, "nextRequestId");
		PermissionManager.requestPermissions(-2, callback, camera);
		// The waiting request's id is no callback id in use; -2 is.
		PermissionManager.requestPermissions(waitingRequestId, callback, camera);
		// Callback id -2 is still waiting, so this request is dropped and only two bridges are
		// started.
		PermissionManager.requestPermissions(-2, callback, camera);
		Intent bridge;
		// Each started bridge is answered directly through onRequestPermissionsResult with its
		// request id, instead of through a dialog, until none are left.
		while ((bridge = shadowOf(Host.application()).getNextStartedActivity()) != null)
		{
			PermissionManager.onRequestPermissionsResult(bridge.getIntExtra(PermissionBrigdeActivity.INTENT_EXTRA_REQUEST_ID, -1), camera, new int[] { PackageManager.PERMISSION_GRANTED });
		}

		Collections.sort(answered);
		assertEquals(Arrays.asList(-2, waitingRequestId), answered);
	}

	@Test
	public void bridgeWithoutARequestCloses()
	{
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent intent = new Intent(Host.application(), PermissionBrigdeActivity.class).putExtra(PermissionBrigdeActivity.INTENT_EXTRA_REQUEST_ID, 3);

		// No request with id 3 is waiting, so the bridge finishes during setup.
		assertTrue(Robolectric.buildActivity(PermissionBrigdeActivity.class, intent).setup().get().isFinishing());
	}
}
