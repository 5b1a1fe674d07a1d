/*
 * Stand-in for Google's licensing service helper (not served by any registry): the answers of a
 * licence check. Written from its callers.
 */
package com.google.licensingservicehelper;

import android.app.PendingIntent;

public interface LicensingServiceCallback
{
	void allow(String payloadJson);

	void dontAllow(PendingIntent paywallIntent);

	void applicationError(String errorMessage);
}
