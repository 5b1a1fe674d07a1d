/*
 * Hosts an activity launch on behalf of PlayGamesManager. onCreate reads "callback.id" and
 * "request.code" from the intent, rejects negative values, and passes itself to
 * PlayGamesManager.startActivity. A result carrying the same request code goes to
 * handleActivityResult together with the callback id.
 */
package com.hg.coreframework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public final class PlayGamesBridgeActivity extends Activity
{	
	private int callbackIdentifier;
	private int requestCode;
	
	public PlayGamesBridgeActivity()
	{
		super();
		
		// -1 stays when the extras are missing and fails the check in onCreate.
		callbackIdentifier = -1;
		requestCode = -1;
		
		return;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.d("PlayGamesManager", "PlayGamesBridgeActivity::onActivityResult"
					+ "\n    Request Code: " + requestCode
					+ "\n    Result Code:  " + resultCode
					+ "\n");

		// Results with any other request code are logged only.
		if (requestCode == this.requestCode)
		{
			PlayGamesManager.handleActivityResult(this, callbackIdentifier, requestCode, resultCode, data);
		}
		
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Log.d("PlayGamesManager", "PlayGamesBridgeActivity::onCreate");
		
		Intent intent = getIntent();
		if (intent != null)
		{
			callbackIdentifier = intent.getIntExtra("callback.id", -1);
			requestCode = intent.getIntExtra("request.code", -1);
		}
		Log.d("PlayGamesManager", "    Request Code: " + requestCode + "\n"
				+ "    Callback Id:  " + callbackIdentifier + "\n");
		
		// Either value below zero ends the activity before PlayGamesManager is called.
		if (requestCode < 0 || callbackIdentifier < 0)
		{
			Log.e("PlayGamesManager", "PlayGamesBridgeActivity::onCreate: Invalid parameters\n"
					+ "    Request Code: " + this.requestCode + "\n"
					+ "    Callback Id:  " + this.callbackIdentifier + "\n");

			finish();
			return;
		}
		
		PlayGamesManager.startActivity(this, requestCode, callbackIdentifier);
		
		return;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		Log.d("PlayGamesManager", "PlayGamesBridgeActivity::onDestroy");
		
		return;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		Log.d("PlayGamesManager", "PlayGamesBridgeActivity::onStart");
		
		return;
	}
}
