/*
 * Short-lived activity that carries one runtime permission request for PermissionManager. onCreate
 * reads the request id, request code and permission list from intent extras. onStart checks them
 * and asks the system. onRequestPermissionsResult hands a matching result to PermissionManager
 * under the stored request id. Each path through onStart or the result handler finishes the
 * activity.
 */
package com.hg.coreframework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public final class PermissionBrigdeActivity extends Activity
{
	public static final String INTENT_EXTRA_REQUEST_ID = "request.id";
	public static final String INTENT_EXTRA_REQUEST_CODE = "request.code";
	public static final String INTENT_EXTRA_PERMISSIONS = "request.permissions";
	
	public static final int RC_REQUEST_PERMISSIONS = 1;

	private int requestId;
	private int requestCode;
	private String[] permissions;
	
	public PermissionBrigdeActivity()
	{
		super();

		// -1 and null defaults make onStart reject an intent whose extras are missing.
		requestId = -1;
		requestCode = -1;
		permissions = null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Log.d(PermissionManager.LOG_TAG, "PermissionBridgeActivty::onCreate()");
		
		final Intent currentIntent = this.getIntent();
		if (currentIntent != null)
		{
			requestId = currentIntent.getIntExtra(INTENT_EXTRA_REQUEST_ID, -1);
			requestCode = currentIntent.getIntExtra(INTENT_EXTRA_REQUEST_CODE, -1);
			permissions = currentIntent.getStringArrayExtra(INTENT_EXTRA_PERMISSIONS);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		Log.d(PermissionManager.LOG_TAG, "PermissionBridgeActivty::onDestroy()");
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		try
		{
			Log.d(PermissionManager.LOG_TAG, "PermissionBridgeActivty::onRequestPermissionsResult()\n"
					+ "    RequestCode: " + requestCode + "\n"
					+ "    Will Handle: " + (requestCode == this.requestCode) + "\n");

			// handle result, if we were the receiver
			// note: this is hopefully only the case whenever this part of the
			// activity was created from the user dialog for the desired
			// permissions
			if (requestCode != this.requestCode)
			{
				return;
			}
			
			if (requestCode == RC_REQUEST_PERMISSIONS)
			{
				// The request id, not the request code, selects the pending entry in
				// PermissionManager.
				PermissionManager.onRequestPermissionsResult(this.requestId, permissions, grantResults);
			}
		}
		finally
		{
			// In finally so the activity closes even when the forwarded callback throws.
			finish();
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		Log.d(PermissionManager.LOG_TAG, "PermissionBridgeActivty::onStart()");
		
		// validation
		if (requestId < 0)
		{
			Log.e(PermissionManager.LOG_TAG, "Invalid request id");
			
			finish();
			return;
		}
		if (requestCode != RC_REQUEST_PERMISSIONS)
		{
			Log.e(PermissionManager.LOG_TAG, "Invalid request code");
			
			finish();
			return;			
		}
		if (permissions == null)
		{
			Log.e(PermissionManager.LOG_TAG, "Invalid permission argument");
			
			finish();
			return;
		}
		
		// The result comes back through onRequestPermissionsResult with this same request code.
		requestPermissions(permissions, requestCode);
	}
}
