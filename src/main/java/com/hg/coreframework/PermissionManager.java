package com.hg.coreframework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Matches permission requests to their callbacks through a running request id. Each callback runs
 * once, when its result is handled.
 */
public final class PermissionManager
{
	public static final String LOG_TAG = "PermissionManager";

	/**
	 * Keyed by request id, not by callback id.
	 */
	private static final HashMap<Integer, RequestPermissionData> pendingRequests;
	private static int nextRequestId;

	static
	{
		pendingRequests = new HashMap<Integer, RequestPermissionData>();
		nextRequestId = 0;
	}

	/**
	 * Already granted permissions go straight to resolved; the rest wait in unresolved until the
	 * system result arrives.
	 */
	private static final class RequestPermissionData
	{
		public final int callbackId;
		public final IPermissionCallback callback;
		public final HashMap<String, Boolean> resolvedPermissions;
		public final ArrayList<String> unresolvedPermissions;

		public RequestPermissionData(int callbackId, IPermissionCallback callback)
		{
			super();

			this.resolvedPermissions = new HashMap<String, Boolean>();
			this.unresolvedPermissions = new ArrayList<String>();

			this.callbackId = callbackId;
			this.callback = callback;

			return;
		}
	}

	private PermissionManager()
	{
		return;
	}

	/**
	 * Check if application has a permission
	 * 
	 * @param permission Permission to check
	 * @return true is permission is granted
	 */
	public static boolean checkPermission(String permission)
	{
		// checkSelfPermission needs API 23 or later.
		final int checkPermissionResult = Platform.getMainActivity().checkSelfPermission(permission);

		final boolean permissionGranted = (checkPermissionResult == PackageManager.PERMISSION_GRANTED);

		Log.d(LOG_TAG,
				"Checking permission '" + permission + "'\n"
				+ "    Result: " + checkPermissionResult + "\n"
				+ "    Granted: " + permissionGranted + "\n");

		return permissionGranted;
	}

	/**
	 * Handles result of a permission request by redirecting it to the
	 * appropriate callback method.
	 * 
	 * @param requestId Request id defined by {@link #requestPermissions}
	 * @param permissions An array of strings containing the requested permissions
	 * @param results An array of integers representing the user's reaction
	 */
	public static void onRequestPermissionsResult(int requestId, String[] permissions, int[] results)
	{
		if (!pendingRequests.containsKey(requestId))
		{
			Log.e(LOG_TAG, "No request found with id " + requestId);
			return;
		}

		// Removed before handling, so a repeated result for the same id is only logged.
		final RequestPermissionData requestData = pendingRequests.remove(requestId);
		// An empty result also arrives when nothing was unresolved; then only the already granted
		// entries are reported.
		if (permissions.length == 0)
		{
			// user closed the permission popup. mark all permission as denied
			for (String unresolvedPermission : requestData.unresolvedPermissions)
			{
				requestData.resolvedPermissions.put(unresolvedPermission, false);
			}
		}
		else
		{
			for (int i = 0; i < permissions.length; i++)
			{
				final String permission = permissions[i];
				final int result = results[i];

				// Results for permissions outside this request are skipped. Requested permissions
				// missing from a non-empty result are left out of the callback.
				if (!requestData.unresolvedPermissions.contains(permission))
				{
					Log.w(LOG_TAG, "Trying to resolve permission " + permission + " but it was not requested!");
					continue;
				}

				requestData.resolvedPermissions.put(permission, (result == PackageManager.PERMISSION_GRANTED));
			}
		}
		

		// Array order follows HashMap key order, not the requested order, and duplicate names
		// collapse into one entry, so callers must match by name.
		final int resultCount = requestData.resolvedPermissions.size();

		final String[] resolvedPermissionStrings = new String[resultCount];
		final boolean[] resolvedPermissionValues = new boolean[resultCount];
		requestData.resolvedPermissions.keySet().toArray(resolvedPermissionStrings);

		for (int i = 0; i < resultCount; i++)
		{
			final String resolvedPermissionString = resolvedPermissionStrings[i];
			resolvedPermissionValues[i] = requestData.resolvedPermissions.get(resolvedPermissionString).booleanValue();
		}

		requestData.callback.handle(requestData.callbackId, resolvedPermissionStrings, resolvedPermissionValues);

		return;
	}

	/**
	 * Request permissions by opening the system UI popup windows one after the
	 * other. Requested permissions from the request which have been granted
	 * before this request are not asked again, but their values are sent to the
	 * callback with the other result values.
	 * 
	 * @param callbackId Id for the callback.
	 * @param callback Callback that should receive the results of this request.
	 * @param permissions An array of strings containing the desired permissions
	 */
	public static void requestPermissions(final int callbackId, final IPermissionCallback callback, final String[] permissions)
	{
		final Activity activity = Platform.getMainActivity();
		
		// The map is keyed by request id, so a pending callback id is looked for among its values.
		for (RequestPermissionData pendingRequest : pendingRequests.values())
		{
			if (pendingRequest.callbackId == callbackId)
			{
				Log.e(LOG_TAG, "Request with callbackId " + callbackId + " already in progress!");
				return;
			}
		}
		
		// save request data for later arrival of results
		final RequestPermissionData requestData = new RequestPermissionData(callbackId, callback);

		for (String permission : permissions)
		{
			if (checkPermission(permission))
			{
				// permission was granted before. no need to request at runtime
				requestData.resolvedPermissions.put(permission, true);
			}
			else
			{
				requestData.unresolvedPermissions.add(permission);
			}
		}

		// Ids start at 0 and grow by one per request.
		final int requestId = nextRequestId++;
		pendingRequests.put(requestId, requestData);

		// When everything was granted before, the callback runs synchronously, before this method
		// returns.
		if (requestData.unresolvedPermissions.size() == 0)
		{
			onRequestPermissionsResult(requestId, new String[0], new int[0]);
		}
		else
		{
			String[] unresolvedPermissions = new String[requestData.unresolvedPermissions.size()];
			requestData.unresolvedPermissions.toArray(unresolvedPermissions);

			// request permission with the system
			Intent intent = new Intent(activity, PermissionBrigdeActivity.class);
			intent.putExtra(PermissionBrigdeActivity.INTENT_EXTRA_REQUEST_ID, requestId);
			intent.putExtra(PermissionBrigdeActivity.INTENT_EXTRA_REQUEST_CODE, PermissionBrigdeActivity.RC_REQUEST_PERMISSIONS);
			intent.putExtra(PermissionBrigdeActivity.INTENT_EXTRA_PERMISSIONS, unresolvedPermissions);
			activity.startActivity(intent);
		}

		return;
	}

	/**
	 * Same as {@link #requestPermissions}, but shows additional explanation
	 * message before system UI is shown
	 * 
	 * @param activity Activity in which explanation dialog is shown
	 * @param callbackId Id for the callback.
	 * @param callback Callback that should receive the results of this request.
	 * @param permissions An array of strings containing the desired permissions
	 * @param explanationStringId ID of a string resource which contains the
	 *        explanation for the permissions.
	 */
	public static void requestPermissionsWithExplanation(final Activity activity, final int callbackId, final IPermissionCallback callback, final String[] permissions, final int explanationStringId)
	{
		// Built on the UI thread. The dialog cannot be cancelled, so OK is the only way out and
		// the request always starts after it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setCancelable(false);
				builder.setTitle(activity.getString(R.string.T_ANDROIDM_PERMISSION_EXPLANATION_TITLE));
				builder.setMessage(activity.getString(explanationStringId));
				builder.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						PermissionManager.requestPermissions(callbackId, callback, permissions);
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

		return;
	}
}
