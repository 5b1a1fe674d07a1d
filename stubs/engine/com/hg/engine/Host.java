/*
 * Stand-in for what the device and its user do around the app under Robolectric: answering the
 * system permission dialog, giving it storage, binding the download service, signing in on the sign-in screen, and
 * running the main thread's queue. The example and the tests use it; it is not part of the app.
 */
package com.hg.engine;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.hg.coreframework.ObbDownloaderService;
import com.hg.coreframework.PermissionBrigdeActivity;
import com.hg.coreframework.PlayGamesBridgeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

public final class Host
{
	public static Application application()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** Gives the device external storage, where the OBB directory lies. */
	public static void mountStorage()
	{
		ShadowEnvironment.addExternalDir("sdcard");
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread's queue, then shows the activity most recently started, or gives null. */
	public static <T extends Activity> T startNext(Class<T> activityClass)
	{
		idle();
		Intent intent = shadowOf(application()).getNextStartedActivity();
		if (intent == null || !new ComponentName(application(), activityClass).equals(intent.getComponent()))
		{
			return null;
		}
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	/**
	 * Opens the permission bridge that the app started and answers its system dialog: one answer
	 * per requested permission, granted ones being granted for good, as the system does.
	 */
	public static PermissionBrigdeActivity answerPermissions(boolean... granted)
	{
		PermissionBrigdeActivity bridge = startNext(PermissionBrigdeActivity.class);
		ShadowActivity.PermissionsRequest request = shadowOf(bridge).getLastRequestedPermission();
		int[] results = new int[granted.length];
		for (int i = 0; i < granted.length; i++)
		{
			results[i] = granted[i] ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
			if (granted[i])
			{
				shadowOf(application()).grantPermissions(request.requestedPermissions[i]);
			}
		}
		bridge.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		return bridge;
	}

	/** Lets bindService reach ObbDownloaderService, as the system would. */
	public static void registerDownloadService()
	{
		ComponentName component = new ComponentName(application(), ObbDownloaderService.class);
		ObbDownloaderService service = Robolectric.setupService(ObbDownloaderService.class);
		shadowOf(application()).setComponentNameAndServiceForBindService(component, service.onBind(new Intent().setComponent(component)));
	}

	/** Opens the Play Games bridge that the app started and signs in on its screen as accountName. */
	public static PlayGamesBridgeActivity signIn(String accountName)
	{
		PlayGamesBridgeActivity bridge = startNext(PlayGamesBridgeActivity.class);
		Intent signInScreen = shadowOf(bridge).getNextStartedActivityForResult().intent;
		Intent result = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
		shadowOf(bridge).receiveResult(signInScreen, Activity.RESULT_OK, result);
		return bridge;
	}
}
