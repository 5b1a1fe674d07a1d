/*
 * Drives the expansion-file download screen through its states and checks what it shows, launches
 * and reports to the engine. setUp mounts storage, registers the download service and declares
 * main version 3 with no patch, so the main OBB is missing until a test creates it. shown reduces
 * the screen to its status text plus the names of its visible controls. click idles after clicking
 * so the service's answer lands before the next check.
 */
package com.hg.coreframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.hg.engine.Engine;
import com.hg.engine.Host;
import com.hg.locksquest.MainActivity;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExpansionFileBrigeActivityTest
{
	/**
	 * The text each download ends on in this setup once the service has answered. The tests expect
	 * it after every idle that follows a start or resume.
	 */
	private static final String UNLICENSED = "Download failed: this copy of the game is not licensed";

	@Before
	public void setUp()
	{
		Robolectric.buildActivity(MainActivity.class).setup();
		Host.mountStorage();
		Host.registerDownloadService();
		ExpansionFileManager.init(true, "KEY", 3, -1);
		Engine.calls.clear();
	}

	/** The status text, then the names of the controls shown. */
	private static String shown(ExpansionFileBrigeActivity screen)
	{
		StringBuilder text = new StringBuilder(((TextView) screen.findViewById(R.id.expansion_file_status_text)).getText());
		// Names and ids pair by index. Their order fixes the order of the suffixes in the expected
		// strings.
		String[] names = { "spinner", "resume", "retry", "settings" };
		int[] ids = { R.id.expansion_file_progress_bar, R.id.expansion_file_resume_button, R.id.expansion_file_retry_button, R.id.expansion_file_settings_button };
		for (int i = 0; i < ids.length; i++)
		{
			if (screen.findViewById(ids[i]).getVisibility() == View.VISIBLE)
			{
				text.append(" +").append(names[i]);
			}
		}
		return text.toString();
	}

	private static void click(ExpansionFileBrigeActivity screen, int button)
	{
		screen.findViewById(button).performClick();
		Host.idle();
	}

	@Test
	public void downloadAsksBothPermissionsAndIsRefusedAsUnlicensed() throws IOException
	{
		ActivityController<ExpansionFileBrigeActivity> controller = Robolectric.buildActivity(ExpansionFileBrigeActivity.class).setup();
		ExpansionFileBrigeActivity screen = controller.get();
		// Read, then write permission, each granted. After these two answers the screen starts
		// ObbDownloaderService.
		Host.answerPermissions(true);
		Host.answerPermissions(true);
		// Checked before any idle, so the service has not answered yet.
		assertEquals("The game data is missing or damaged. +retry", shown(screen));
		assertEquals(ObbDownloaderService.class.getName(), shadowOf(Host.application()).getNextStartedService().getComponent().getClassName());
		Host.idle();
		assertEquals(UNLICENSED + " +resume", shown(screen));

		// Resume goes back to the service, through the cellular dialog where the state asks for it.
		screen.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
		click(screen, R.id.expansion_file_resume_button);
		// The state set just before makes Resume ask about mobile data first. Accepting the dialog
		// resumes, and the service answers with the same licence refusal.
		AlertDialog cellular = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Download over mobile data?", shadowOf(cellular).getTitle());
		cellular.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(UNLICENSED + " +resume", shown(screen));
		screen.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
		click(screen, R.id.expansion_file_resume_button);
		assertEquals(UNLICENSED + " +resume", shown(screen));

		// Retry deletes what is there and starts over.
		new File(ExpansionFileManager.getMainObbFilePath()).createNewFile();
		screen.onDownloadStateChanged(IDownloaderClient.STATE_FAILED);
		screen.findViewById(R.id.expansion_file_retry_button).performClick();
		// Checked before idling: Retry has already deleted the file and reset the text at the
		// click.
		assertFalse(ExpansionFileManager.doesMainObbFileExist());
		assertEquals("The game data is missing or damaged. +retry", shown(screen));
		Host.idle();
		assertEquals(UNLICENSED + " +resume", shown(screen));
		// None of the outcomes above reports anything to the engine.
		assertTrue(Engine.calls.isEmpty());

		// Leaving the screen lets go of the download service.
		controller.destroy();
		// destroy must unbind the download service, or a connection would be left behind after the
		// screen is gone.
		assertTrue(shadowOf(Host.application()).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void validFilesFinishTheCheckAndCloseTheScreen() throws IOException
	{
		// Read permission is granted and the main OBB exists, so the check during setup finds
		// valid files, reports to the engine and finishes the screen.
		shadowOf(Host.application()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		new File(ExpansionFileManager.getMainObbFilePath()).createNewFile();

		ExpansionFileBrigeActivity screen = Robolectric.buildActivity(ExpansionFileBrigeActivity.class).setup().get();

		assertEquals(Arrays.asList("fireOnCheckExpansionFilesFinished[]"), Engine.calls);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void statesSetTheTextAndControls() throws IOException
	{
		ExpansionFileBrigeActivity screen = Robolectric.buildActivity(ExpansionFileBrigeActivity.class).setup().get();
		// Refusing the first permission leaves the screen offering retry and a way to settings.
		Host.answerPermissions(false);
		assertEquals("The game data cannot be downloaded without storage permission. +retry +settings", shown(screen));
		click(screen, R.id.expansion_file_settings_button);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

		screen.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
		assertEquals("Downloading +spinner", shown(screen));
		// 104857600 bytes in total with 52428800 done. Divided by 1024 × 1024 these are 100.0 and
		// 50.0, which the text shows with one decimal.
		screen.onDownloadProgress(new DownloadProgressInfo(104857600L, 52428800L));
		assertEquals("Downloading (50.0 MB / 100.0 MB) +spinner", shown(screen));
		screen.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_ROAMING);
		assertEquals("Download paused: roaming +resume", shown(screen));
		screen.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_SDCARD_FULL);
		assertEquals("Download failed: storage full +retry", shown(screen));
		// A state number the screen does not know falls back to the spinner with a generic text.
		screen.onDownloadStateChanged(99);
		assertEquals("Unknown state +spinner", shown(screen));

		// Completion is checked again: invalid files offer retry, valid ones finish after a second.
		screen.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		// Completion checks the files again. With no main OBB yet, this one is treated as missing
		// and Retry is offered.
		assertEquals("The game data is missing or damaged. +retry", shown(screen));
		new File(ExpansionFileManager.getMainObbFilePath()).createNewFile();
		screen.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		assertEquals("Download finished", shown(screen));
		assertFalse(screen.isFinishing());
		// The finish is posted a second later. Advancing the main looper by one second runs it,
		// which reports to the engine and closes the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("fireOnCheckExpansionFilesFinished[]"), Engine.calls);
		assertTrue(screen.isFinishing());
	}
}
