/*
 * Runs the app's managers end to end on Robolectric and prints what each call returns.
 * MainActivity is built first so that Platform holds a main activity. Then run calls each manager
 * in a fixed order, as the engine would. Host plays the device: it answers dialogs, signs in and
 * lets queued work run. Its idle calls must come before any step that reads a result of background
 * work. Some state carries from step to step, such as the mounted storage, the expansion-file
 * settings from the last init and the sign-in. Nothing is asserted.
 */
package com.hg.locksquest;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.hg.coreframework.CloudSaveManager;
import com.hg.coreframework.ExpansionFileBrigeActivity;
import com.hg.coreframework.ExpansionFileManager;
import com.hg.coreframework.ExpansionFileNoReadPermissionActivity;
import com.hg.coreframework.FrameworkWrapper;
import com.hg.coreframework.GamePassManager;
import com.hg.coreframework.IPermissionCallback;
import com.hg.coreframework.PermissionManager;
import com.hg.coreframework.PlayGamesManager;
import com.hg.coreframework.R;
import com.hg.coreframework.ads.InterstitialManager;
import com.hg.coreframework.billing.BillingManager;
import com.hg.engine.Host;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start: Robolectric hosts the app and starts its launcher activity, then this does the
 * engine's part, calling the managers as the engine would, and Host does the device's part.
 * Engine prints every callback the engine receives ("engine <- ..."). Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	private static void say(String text)
	{
		System.out.println(text);
	}

	/**
	 * One callback shared by every permission request here. Its two arrays pair up by index, so
	 * each printed grant belongs to the permission at the same position.
	 */
	private static final IPermissionCallback PRINT_PERMISSIONS = new IPermissionCallback()
	{
		@Override
		public void handle(int callbackId, String[] permissions, boolean[] permissionsGranted)
		{
			say("engine <- permissions " + callbackId + " " + Arrays.toString(permissions) + " " + Arrays.toString(permissionsGranted));
		}
	};

	@Test
	public void run() throws Exception
	{
		// setup() takes the activity through create and resume, so MainActivity.onCreate has
		// already registered it with Platform before any manager launches a screen from it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		say("== launcher started: " + main.getComponentName().getClassName());
		// Done once, before the expansion-file steps that create and delete files on storage.
		Host.mountStorage();

		// The order matters. expansionDownload relies on the version set by the init in
		// expansionFiles, and readPermissionRefused puts SDK_INT back before playGames runs.
		properties();
		permissions();
		expansionFiles();
		expansionDownload();
		readPermissionRefused();
		playGames();
		interstitials();
		billing();
		licence(main);
	}

	private void properties()
	{
		say("== engine properties");
		// Each lookup parses the text under its key. "123456789012" is past the int range, so it
		// is read as a long. "fast" is not a number, so the integer lookup returns its default 2.
		// "missing" has no entry, so 9 comes back.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sound", "true");
		map.put("volume", "0.8");
		map.put("lives", "3");
		map.put("seed", "123456789012");
		map.put("name", "Locks");
		map.put("speed", "fast");
		say("sound=" + FrameworkWrapper.getBooleanProperty("sound", map, false)
				+ " volume=" + FrameworkWrapper.getFloatProperty("volume", map, 1f)
				+ " lives=" + FrameworkWrapper.getIntegerProperty("lives", map, 5)
				+ " seed=" + FrameworkWrapper.getLongProperty("seed", map, 0L)
				+ " name=" + FrameworkWrapper.getStringProperty("name", map, "")
				+ " speed (unparsable, default 2)=" + FrameworkWrapper.getIntegerProperty("speed", map, 2)
				+ " missing (default 9)=" + FrameworkWrapper.getIntegerProperty("missing", map, 9));
	}

	private void permissions()
	{
		say("== permission request; the system dialog grants CAMERA and denies RECORD_AUDIO");
		// Nothing reaches PRINT_PERMISSIONS yet. The callback with id 1 runs only when the dialog
		// is answered on the next line.
		PermissionManager.requestPermissions(1, PRINT_PERMISSIONS, new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO });
		// Answers match the request array by position: true for CAMERA, false for RECORD_AUDIO.
		Host.answerPermissions(true, false);
		// Read after the answer, so it reflects the grant just given.
		say("checkPermission(CAMERA)=" + PermissionManager.checkPermission(Manifest.permission.CAMERA));
	}

	private void expansionFiles() throws Exception
	{
		say("== expansion files: none used");
		// With -1 for both versions no file is declared, so the check reports finished at once.
		ExpansionFileManager.init(-1, -1);
		ExpansionFileManager.checkExpansionFiles();

		say("== expansion files: main OBB present and readable");
		// Main version 3 and no patch (-1). The main path is built from the version, so the file
		// created below sits exactly where the check looks.
		ExpansionFileManager.init(true, "PUBLIC-KEY", 3, -1);
		File obb = new File(ExpansionFileManager.getMainObbFilePath());
		// The OBB directory may not exist yet on fresh storage, and createNewFile throws an
		// IOException when the parent directory is missing.
		obb.getParentFile().mkdirs();
		obb.createNewFile();
		say("main OBB " + ExpansionFileManager.getMainObbFilePath() + " valid=" + ExpansionFileManager.areAllFilesValid());
		ExpansionFileManager.checkExpansionFiles();
	}

	/**
	 * Reads the status text and appends the label of each of the three buttons that is visible.
	 * Each printed line therefore shows which actions the screen offers in its current state.
	 */
	private static String screen(ExpansionFileBrigeActivity activity)
	{
		StringBuilder text = new StringBuilder("screen: \"" + ((TextView) activity.findViewById(R.id.expansion_file_status_text)).getText() + "\"");
		int[] buttons = { R.id.expansion_file_resume_button, R.id.expansion_file_retry_button, R.id.expansion_file_settings_button };
		for (int button : buttons)
		{
			View view = activity.findViewById(button);
			if (view.getVisibility() == View.VISIBLE)
			{
				text.append(" [").append(((TextView) view).getText()).append("]");
			}
		}
		return text.toString();
	}

	private void expansionDownload() throws Exception
	{
		say("== expansion files: main OBB missing, Play download on");
		// The main OBB from the previous step is removed. With the download service registered,
		// the check now launches the download screen instead of finishing.
		ExpansionFileManager.deleteExistingFiles();
		Host.registerDownloadService();
		ExpansionFileManager.checkExpansionFiles();
		ExpansionFileBrigeActivity download = Host.startNext(ExpansionFileBrigeActivity.class);
		say("download screen open; read permission asked");
		// The screen asks for read and then write permission in separate dialogs, so it takes two
		// answers before the download starts.
		Host.answerPermissions(true);
		say("write permission asked");
		Host.answerPermissions(true);
		say(screen(download));
		// Idling lets the download service answer. The next line shows the screen's state after
		// that answer.
		Host.idle();
		say(screen(download));
		say("Resume");
		download.findViewById(R.id.expansion_file_resume_button).performClick();
		Host.idle();
		say(screen(download));
		say("Retry, with a damaged main OBB in place");
		// The file is put back before Retry. Retry deletes existing files before starting over, so
		// the existence check printed right after the click reads false.
		new File(ExpansionFileManager.getMainObbFilePath()).createNewFile();
		download.findViewById(R.id.expansion_file_retry_button).performClick();
		say(screen(download) + "; main OBB exists: " + ExpansionFileManager.doesMainObbFileExist());
		Host.idle();
		say(screen(download));
	}

	private void readPermissionRefused()
	{
		say("== expansion files: read permission refused on API 32");
		// SDK_INT is a process-wide static. It is saved here and restored at the end so that
		// playGames and the later steps do not run as API 32.
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
		// Denied up front, so the check cannot read storage and shows its explanation dialog
		// first.
		shadowOf(Host.application()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		ExpansionFileManager.init(false, "PUBLIC-KEY", 3, -1);
		ExpansionFileManager.checkExpansionFiles();
		AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
		say("dialog: " + shadowOf(explanation).getTitle() + " / " + shadowOf(explanation).getMessage());
		// Accepting the explanation opens the system dialog, and refusing it there is what opens
		// the no-read-permission screen.
		explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.answerPermissions(false);
		ExpansionFileNoReadPermissionActivity noPermission = Host.startNext(ExpansionFileNoReadPermissionActivity.class);
		say("no-read-permission screen open: " + (noPermission != null) + "; Retry");
		// Retry shows a new explanation dialog and finishes the screen, so both printed values are
		// expected to be true.
		noPermission.findViewById(R.id.expansion_file_permission_retry_button).performClick();
		say("asked again: " + (ShadowDialog.getLatestDialog() != explanation) + ", screen closing: " + noPermission.isFinishing());
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
	}

	private void playGames()
	{
		say("== Play Games and cloud saves");
		// Printed before sign-in so it can be compared with the same call once an account is held.
		CloudSaveManager.getAccountStatus();
		// Opens PlayGamesBridgeActivity with callback id 4. The result reaches the engine under
		// that id once Host completes the sign-in.
		PlayGamesManager.signIn(4);
		Host.signIn("player@example.com");
		say("signed in: " + PlayGamesManager.isSignedIn());
		CloudSaveManager.getAccountStatus();
		// Two slots, numbered 0 and 1. Calls for other slot numbers are refused.
		CloudSaveManager.init(2);
		for (int slot = 0; slot < 2; slot++)
		{
			CloudSaveManager.setSaveData(slot, new byte[] { 10, (byte) slot });
			CloudSaveManager.setMetaData(slot, new byte[] { 20, (byte) slot });
			CloudSaveManager.saveSlot(slot);
			// Idling after each save lets that write complete before the next slot's data is set.
			Host.idle();
		}
		// refresh reloads the slots that slotExists and getModifiedTime read from, so it has to
		// finish before they are printed.
		CloudSaveManager.refresh();
		Host.idle();
		CloudSaveManager.getSaveData(0);
		CloudSaveManager.getMetaData(0);
		say("slotExists(0)=" + CloudSaveManager.slotExists(0) + " getModifiedTime(0)=" + CloudSaveManager.getModifiedTime(0));
		CloudSaveManager.deleteSlot(1);
		Host.idle();
		// Slot 1 was just deleted, so this read is answered as a failure with empty data.
		CloudSaveManager.getSaveData(1);
		// Slot 5 is outside 0..1, and a second init is refused as already initialized. Each of the
		// two prints its failure callback.
		CloudSaveManager.saveSlot(5);
		CloudSaveManager.init(2);
	}

	private void interstitials()
	{
		say("== interstitial ads");
		HashMap<String, String> params = new HashMap<String, String>();
		// The game's item id is passed as a backend parameter. createBackend is reached through
		// reflection with the backend's class name and this map, and init then sets that backend
		// up.
		params.put(InterstitialManager.BACKEND_KEY_ITEM_ID, "level_end");
		ReflectionHelpers.callStaticMethod(InterstitialManager.class, "createBackend",
				ClassParameter.from(String.class, "com.hg.coreframework.ads.StubInterstitials"),
				ClassParameter.from(HashMap.class, params));
		InterstitialManager.init();
		// Shown once before any request and once after one, so both cases appear in the output.
		InterstitialManager.showInterstitial();
		InterstitialManager.requestInterstitial();
		InterstitialManager.showInterstitial();
	}

	private void billing()
	{
		say("== billing");
		HashMap<String, String> params = new HashMap<String, String>();
		// Each key is a prefix plus the game's own item name. The value for unlock is a store id,
		// and hints_10 is given an empty value.
		params.put(BillingManager.BACKEND_KEY_MANAGED_ITEM_PREFIX + "unlock", "unlock_all");
		params.put(BillingManager.BACKEND_KEY_CONSUMABLE_ITEM_PREFIX + "hints_10", "");
		ReflectionHelpers.callStaticMethod(BillingManager.class, "createBackend",
				ClassParameter.from(String.class, "com.hg.coreframework.billing.StubBilling"),
				ClassParameter.from(HashMap.class, params));
		BillingManager.init();
		BillingManager.requestItemInformation();
		// Purchases are requested by the game's name, not by the store id it maps to.
		BillingManager.requestPurchase("unlock");
		say("restore transactions:");
		BillingManager.requestRestoreTransactions();
		say("isItemPurchased(unlock)=" + BillingManager.isItemPurchased("unlock") + " isItemConsumable(hints_10)=" + BillingManager.isItemConsumable("hints_10"));
	}

	private void licence(MainActivity main)
	{
		say("== licence check");
		GamePassManager.init("PUBLIC-KEY", new byte[] { 1, 2, 3 });
		GamePassManager.checkLicense();
		// getNextStartedActivity returns null if nothing was launched, which the print allows for.
		Intent paywall = shadowOf(Host.application()).getNextStartedActivity();
		say("paywall launched: " + (paywall == null ? null : paywall.getData()) + "; main activity finishing: " + main.isFinishing());
	}
}
