/*
 * Stand-in for Play Games Services (play-services-games is not served): hands out the saved-games
 * client of an account. See SnapshotsClient for the store behind it.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games
{
	public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account)
	{
		return new SnapshotsClient(account);
	}
}
