/*
 * Runs a license check through LicensingServiceHelper. init stores the public key and creates the
 * Callback, then checkLicense builds a new helper and starts the check. Callback forwards each
 * outcome to a static handler. allow releases the helper and fires the native event, dontAllow
 * shows the paywall and closes the main activity, and applicationError only logs, so no event
 * fires. init must come first, or the helper gets a null key and callback.
 */
package com.hg.coreframework;

import android.app.PendingIntent;
import android.content.IntentSender;
import android.provider.Settings;
import android.util.Log;

import com.google.licensingservicehelper.LicensingServiceCallback;
import com.google.licensingservicehelper.LicensingServiceHelper;

public final class GamePassManager
{
	public static final String LOG_TAG = "GamePassManager";
	
	private static byte[] salt;
	private static String deviceId;
	private static LicensingServiceHelper licenseChecker;
	private static String publicKey;
	private static LicensingServiceCallback callback;

	/**
	 * The text logged as payload is the package name that Callback.allow receives.
	 */
	private static void allow(String payloadJSON)
	{
		Log.d(LOG_TAG, "GamePassManager::allow\n    PayloadJSON: " + payloadJSON + "\n");
		
		// The helper is released before the native side is told the check passed.
		licenseChecker.onDestroy();
		
		fireOnLicenseCheckFinished();
	}

	private static void applicationError(String applicationErrorMessage)
	{
		Log.e(LOG_TAG, "GamePassManager::applicationError\n"
				+ "     Error Message: " + applicationErrorMessage);
	}
	
	public static void checkLicense()
	{
		// Each call replaces the previous helper, and the handlers use whichever one is stored
		// last.
		licenseChecker = new LicensingServiceHelper(Platform.getMainActivity(), publicKey);
		licenseChecker.checkLicense(callback);
	}

	private static void dontAllow(PendingIntent paywallPendingIntent)
	{
		Log.d(LOG_TAG, "GamePassManager::dontAllow");
		
		// This is how you can launch the paywall to get the user to buy your
		// app
		// after all.
		try
		{
			// The main activity is finished only after the paywall launches; if it throws, the
			// game keeps running and no finished event is fired.
			licenseChecker.showPaywall(paywallPendingIntent);
			Platform.getMainActivity().finish();
		}
		catch (IntentSender.SendIntentException e)
		{
			Log.e(LOG_TAG, "GamePassManager::dontAllow failed launching paywall", e);
		}
	}
	
	private native static void fireOnLicenseCheckFinished();

	public static void init(String publicKey, byte[] salt)
	{
		Log.d(LOG_TAG, "GamePassManager::init\n"
				+ "    Public Key: " + publicKey + "\n");
		
		GamePassManager.publicKey = publicKey;
		GamePassManager.salt = salt;
		// The device's ANDROID_ID is read and kept in a static field, as the salt is.
		deviceId = Settings.Secure.getString(Platform.getMainActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		
		callback = new Callback();
	}
	
	private static final class Callback implements LicensingServiceCallback
	{
		@Override
		public void allow(String packageName)
		{
			GamePassManager.allow(packageName);
		}

		@Override
		public void applicationError(String errorMessage)
		{
			GamePassManager.applicationError(errorMessage);
		}

		@Override
		public void dontAllow(PendingIntent pendingIntent)
		{
			GamePassManager.dontAllow(pendingIntent);
		}
	}
}
