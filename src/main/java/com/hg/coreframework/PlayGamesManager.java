package com.hg.coreframework;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;

/**
 * Play Games sign-in. Each screen is launched from PlayGamesBridgeActivity, which hands the result
 * back here; the engine then gets fireOnActivityResult under the callback id it gave.
 */
public final class PlayGamesManager
{
	public static final String LOG_TAG = "PlayGamesManager";

	public static final int RC_SIGN_IN = 1;

	private static GoogleSignInAccount signInAccount;

	private PlayGamesManager()
	{
		return;
	}

	private static native void fireOnActivityResult(int callbackId, int requestCode, int resultCode);

	public static GoogleSignInAccount getSignInAccount()
	{
		return signInAccount;
	}

	public static boolean isSignedIn()
	{
		return signInAccount != null;
	}

	/**
	 * Opens the sign-in screen through the bridge.
	 */
	public static void signIn(int callbackId)
	{
		Intent intent = new Intent(Platform.getMainActivity(), PlayGamesBridgeActivity.class);
		intent.putExtra("callback.id", callbackId);
		intent.putExtra("request.code", RC_SIGN_IN);
		Platform.getMainActivity().startActivity(intent);
	}

	/**
	 * Launches the screen for the request code from the bridge. An unknown code is answered as
	 * cancelled at once.
	 */
	public static void startActivity(Activity activity, int requestCode, int callbackId)
	{
		if (requestCode != RC_SIGN_IN)
		{
			Log.e(LOG_TAG, "PlayGamesManager::startActivity unknown request code " + requestCode);
			handleActivityResult(activity, callbackId, requestCode, Activity.RESULT_CANCELED, null);
			return;
		}
		activity.startActivityForResult(GoogleSignIn.getSignInIntent(activity), requestCode);
	}

	/**
	 * A sign-in that returns no account counts as cancelled. Finishes the bridge.
	 */
	public static void handleActivityResult(Activity activity, int callbackId, int requestCode, int resultCode, Intent data)
	{
		if (requestCode == RC_SIGN_IN && resultCode == Activity.RESULT_OK)
		{
			try
			{
				signInAccount = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
			}
			catch (ApiException e)
			{
				Log.e(LOG_TAG, "PlayGamesManager::handleActivityResult sign-in failed", e);
				resultCode = Activity.RESULT_CANCELED;
			}
		}

		fireOnActivityResult(callbackId, requestCode, resultCode);
		activity.finish();
	}
}
