/*
 * Checks ExpansionFileManager's file check as the engine sees it: where the OBB files live, when
 * the set counts as valid, and which path checkExpansionFiles takes. It either reports finished,
 * opens the download screen, or explains and asks for read permission. One test changes SDK_INT by
 * reflection, so tearDown restores it.
 */
package com.hg.coreframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.hg.engine.Engine;
import com.hg.engine.Host;
import com.hg.locksquest.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ExpansionFileManagerTest
{
	/**
	 * Captured when the test instance is created, before any test body changes the field.
	 */
	private final int sdk = Build.VERSION.SDK_INT;

	@Before
	public void setUp()
	{
		Robolectric.buildActivity(MainActivity.class).setup();
		Host.mountStorage();
		Engine.calls.clear();
	}

	@After
	public void tearDown()
	{
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
	}

	@Test
	public void checkFinishesWithValidFilesAndOpensTheDownloadForMissingOnes() throws IOException
	{
		ExpansionFileManager.init(-1, -1);
		ExpansionFileManager.checkExpansionFiles();

		ExpansionFileManager.init(true, "KEY", 3, 4);
		// Paths have the form <kind>.<version>.<package>.obb under Android/obb/<package>, so
		// versions 3 and 4 give main.3 and patch.4.
		assertTrue(ExpansionFileManager.getMainObbFilePath().endsWith("/Android/obb/com.hg.locksquest/main.3.com.hg.locksquest.obb"));
		assertTrue(ExpansionFileManager.getPathObbFilePath().endsWith("/Android/obb/com.hg.locksquest/patch.4.com.hg.locksquest.obb"));
		new File(ExpansionFileManager.getMainObbFilePath()).createNewFile();
		// Both files are declared, so the set stays invalid until the patch exists too.
		assertFalse(ExpansionFileManager.areAllFilesValid());
		new File(ExpansionFileManager.getPathObbFilePath()).createNewFile();
		assertTrue(ExpansionFileManager.areAllFilesValid());
		ExpansionFileManager.checkExpansionFiles();
		// Two finishes: one from the check with no files declared, one from this valid set.
		assertEquals(Arrays.asList("fireOnCheckExpansionFilesFinished[]", "fireOnCheckExpansionFilesFinished[]"), Engine.calls);

		ExpansionFileManager.deleteExistingFiles();
		assertFalse(ExpansionFileManager.doesMainObbFileExist() || ExpansionFileManager.doesPatchObbFileExist());
		// The files are declared but no longer present, so the check launches the download screen
		// instead of finishing.
		ExpansionFileManager.checkExpansionFiles();
		Intent download = shadowOf(Host.application()).getNextStartedActivity();
		assertEquals(ExpansionFileBrigeActivity.class.getName(), download.getComponent().getClassName());
	}

	@Test
	public void refusedReadPermissionOpensTheNoReadPermissionScreen()
	{
		// Set to 32 so the check takes the read-permission path.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
		ExpansionFileManager.init(false, "KEY", 3, -1);
		ExpansionFileManager.checkExpansionFiles();
		AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("The game needs to read its data files from storage.", shadowOf(explanation).getMessage());
		// Accepting the explanation opens the system dialog, which is refused on the next line.
		explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.answerPermissions(false);

		ExpansionFileNoReadPermissionActivity screen = Host.startNext(ExpansionFileNoReadPermissionActivity.class);
		// The refusal does not report to the engine, and the game waits on this screen.
		assertEquals(Collections.emptyList(), Engine.calls);
		// Back does not close the screen, so the user has to choose settings or retry.
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.expansion_file_permission_settings_button).performClick();
		Intent settings = shadowOf(screen).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// The settings intent targets this app's own details page.
		assertEquals("package:com.hg.locksquest", settings.getDataString());

		screen.findViewById(R.id.expansion_file_permission_retry_button).performClick();
		Dialog askedAgain = ShadowDialog.getLatestDialog();
		// Retry shows a new explanation dialog and closes the screen.
		assertNotSame(explanation, askedAgain);
		assertTrue(askedAgain.isShowing());
		assertTrue(screen.isFinishing());
	}
}
