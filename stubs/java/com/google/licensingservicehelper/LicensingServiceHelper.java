/*
 * Stand-in for Google's licensing service helper (not served by any registry). It stands in for
 * the licence server, so it always refuses: checkLicense answers dontAllow with a paywall intent
 * for this app's store page. No key, setting or call makes it allow.
 */
package com.google.licensingservicehelper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.util.Log;

public class LicensingServiceHelper
{
	private final Activity activity;
	private final String publicKey;

	public LicensingServiceHelper(Activity activity, String publicKey)
	{
		this.activity = activity;
		this.publicKey = publicKey;
	}

	public void checkLicense(LicensingServiceCallback callback)
	{
		Log.d("LicensingServiceHelper", "Licence check with key " + publicKey + ": refused");
		Intent storePage = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
		callback.dontAllow(PendingIntent.getActivity(activity, 0, storePage, PendingIntent.FLAG_IMMUTABLE));
	}

	public void showPaywall(PendingIntent paywallIntent) throws IntentSender.SendIntentException
	{
		activity.startIntentSender(paywallIntent.getIntentSender(), null, 0, 0, 0);
	}

	public void onDestroy()
	{
		// No connection to a licensing service is held, so there is nothing to release.
		return;
	}
}
