/*
 * Stand-in for the Google sign-in service (play-services-auth is not served, and the service is
 * not rebuilt): the sign-in screen's intent, and the account read back from its result. The
 * result carries the chosen account's name as AccountManager.KEY_ACCOUNT_NAME; on a device the
 * sign-in screen fills it in, here the host does.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn
{
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

	public static Intent getSignInIntent(Context context)
	{
		return new Intent(ACTION_SIGN_IN);
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data)
	{
		String accountName = (data == null) ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		if (accountName == null)
		{
			return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
		}
		return Tasks.forResult(GoogleSignInAccount.fromAccount(new Account(accountName, "com.google")));
	}
}
