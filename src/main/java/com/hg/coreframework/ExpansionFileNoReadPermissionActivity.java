/*
 * Blocking screen shown when storage read permission was refused; it offers a retry that reruns
 * ExpansionFileManager.checkReadPermissions or a jump to the app's system settings page.
 */
package com.hg.coreframework;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public final class ExpansionFileNoReadPermissionActivity extends Activity
{	
	private Button retryButton;
	private Button settingsButton;
	
	@Override
	public void onBackPressed()
	{
		// The press is logged but super is not called, so back cannot dismiss this screen.
		Log.d(ExpansionFileManager.LOG_TAG, "ExpansionFileNoReadPermissionActivity::onBackPressed");
		return;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Log.d(ExpansionFileManager.LOG_TAG, "ExpansionFileNoReadPermissionActivity::onCreate");

		setContentView(R.layout.activity_expansion_file_no_read_permission);
		
		retryButton = findViewById(R.id.expansion_file_permission_retry_button);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reruns the check and closes this screen; a second refusal makes the manager
				// start this activity again.
				ExpansionFileManager.checkReadPermissions();
				
				finish();
			}
		});
		
		settingsButton = findViewById(R.id.expansion_file_permission_settings_button);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// A "package:" URI with the app's own package makes the settings page open this
				// app's details.
				final Uri uri = Uri.fromParts("package", getPackageName(), null);
				intent.setData(uri);
				startActivity(intent);
			}
		});
				
		return;
	}
}
