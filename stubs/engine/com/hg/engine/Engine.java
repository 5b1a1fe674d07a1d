/*
 * Stand-in for the native game engine's side of JNI (the engine is not in this repo and is not
 * rebuilt). Under Robolectric each nested shadow, listed in robolectric.properties, takes a
 * manager's native callbacks: every call is recorded with its arguments and printed.
 */
package com.hg.engine;

import com.hg.coreframework.CloudSaveManager;
import com.hg.coreframework.ExpansionFileManager;
import com.hg.coreframework.GamePassManager;
import com.hg.coreframework.PlayGamesManager;
import com.hg.coreframework.ads.InterstitialManager;
import com.hg.coreframework.billing.BillingManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Engine
{
	/** Every callback received, as its name followed by its arguments, e.g. "fireOnSlotSaved[0, 0, null, 1]". */
	public static final List<String> calls = new ArrayList<String>();

	static void record(String name, Object... args)
	{
		String call = name + Arrays.deepToString(args);
		calls.add(call);
		System.out.println("engine <- " + call);
	}

	@Implements(GamePassManager.class)
	public static final class GamePass
	{
		@Implementation
		protected static void fireOnLicenseCheckFinished()
		{
			record("fireOnLicenseCheckFinished");
		}
	}

	@Implements(ExpansionFileManager.class)
	public static final class ExpansionFiles
	{
		@Implementation
		protected static void fireOnCheckExpansionFilesFinished()
		{
			record("fireOnCheckExpansionFilesFinished");
		}
	}

	@Implements(PlayGamesManager.class)
	public static final class PlayGames
	{
		@Implementation
		protected static void fireOnActivityResult(int callbackId, int requestCode, int resultCode)
		{
			record("fireOnActivityResult", callbackId, requestCode, resultCode);
		}
	}

	@Implements(CloudSaveManager.class)
	public static final class CloudSave
	{
		@Implementation
		protected static void fireOnAccountStatusRecieved(int status, int nativeCode, String nativeDomain, int accountStatus)
		{
			record("fireOnAccountStatusRecieved", status, nativeCode, nativeDomain, accountStatus);
		}

		@Implementation
		protected static void fireOnInitFinished(int status, int nativeCode, String nativeDomain)
		{
			record("fireOnInitFinished", status, nativeCode, nativeDomain);
		}

		@Implementation
		protected static void fireOnRefreshFinished(int status, int nativeCode, String nativeDomain)
		{
			record("fireOnRefreshFinished", status, nativeCode, nativeDomain);
		}

		@Implementation
		protected static void fireOnSlotSaved(int status, int nativeCode, String nativeDomain, int slot)
		{
			record("fireOnSlotSaved", status, nativeCode, nativeDomain, slot);
		}

		@Implementation
		protected static void fireOnSlotDeleted(int status, int nativeCode, String nativeDomain, int slot)
		{
			record("fireOnSlotDeleted", status, nativeCode, nativeDomain, slot);
		}

		@Implementation
		protected static void fireOnSlotMetaDataReceived(int status, int nativeCode, String nativeDomain, int slot, byte[] metaData)
		{
			record("fireOnSlotMetaDataReceived", status, nativeCode, nativeDomain, slot, metaData);
		}

		@Implementation
		protected static void fireOnSlotSaveDataReceived(int status, int nativeCode, String nativeDomain, int slot, byte[] saveData)
		{
			record("fireOnSlotSaveDataReceived", status, nativeCode, nativeDomain, slot, saveData);
		}
	}

	@Implements(InterstitialManager.class)
	public static final class Interstitials
	{
		@Implementation
		protected static void fireOnInitFailureJNI(String error, String reason)
		{
			record("fireOnInitFailureJNI", error, reason);
		}

		@Implementation
		protected static void fireOnInitComplete()
		{
			record("fireOnInitComplete");
		}

		@Implementation
		protected static void fireOnLoadFailureJNI(String gameItemId, String error, String reason)
		{
			record("fireOnLoadFailureJNI", gameItemId, error, reason);
		}

		@Implementation
		protected static void fireOnLoadSuccess(String gameItemId)
		{
			record("fireOnLoadSuccess", gameItemId);
		}

		@Implementation
		protected static void fireOnShowComplete(String gameItemId)
		{
			record("fireOnShowComplete", gameItemId);
		}

		@Implementation
		protected static void fireOnShowFailureJNI(String gameItemId, String error, String reason)
		{
			record("fireOnShowFailureJNI", gameItemId, error, reason);
		}

		@Implementation
		protected static void fireOnShowStart(String gameItemId)
		{
			record("fireOnShowStart", gameItemId);
		}
	}

	@Implements(BillingManager.class)
	public static final class Billing
	{
		@Implementation
		protected static void fireCreateNativeItemInformationJNI(String itemId, String name, String price)
		{
			record("fireCreateNativeItemInformationJNI", itemId, name, price);
		}

		@Implementation
		protected static void fireOnInAppPurchaseSupported(boolean isSupported)
		{
			record("fireOnInAppPurchaseSupported", isSupported);
		}

		@Implementation
		protected static void fireOnReceivedItemInformation()
		{
			record("fireOnReceivedItemInformation");
		}

		@Implementation
		protected static void fireOnRequestPurchaseFailureJNI(String gameItemIdentifier, String error)
		{
			record("fireOnRequestPurchaseFailureJNI", gameItemIdentifier, error);
		}

		@Implementation
		protected static void fireOnRequestPurchaseSuccessJNI(String gameItemIdentifier)
		{
			record("fireOnRequestPurchaseSuccessJNI", gameItemIdentifier);
		}

		@Implementation
		protected static void fireOnTransactionRestoredJNI(String gameItemIdentifier)
		{
			record("fireOnTransactionRestoredJNI", gameItemIdentifier);
		}
	}
}
