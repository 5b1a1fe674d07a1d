/*
 * Keeps track of the main and patch OBB expansion files in static shared state; a version of -1
 * marks a file as unused, and init turns each used version into a Play-style file name under the
 * app's OBB directory. checkExpansionFiles is the entry point. It may launch a download screen
 * loaded by name when a file is missing, then checks storage read permission. Every success path
 * ends in the native fireOnCheckExpansionFilesFinished, and a refused permission opens
 * ExpansionFileNoReadPermissionActivity instead. An init overload must run before the check and
 * path methods, since they read the versions and names it sets.
 */
package com.hg.coreframework;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public final class ExpansionFileManager
{
	public static final String LOG_TAG = "ExpansionFileManager";
		
	/**
	 * -1 means the file is not used; both are set only by init and checked by isMainObbFileUsed
	 * and isPatchObbFileUsed.
	 */
	private static int mainObbVersion = -1;
	private static int patchObbVersion = -1;
	private static boolean usePlayServices;
	private static String publicKey;
	private static String mainObbFileName;
	private static String patchObbFileName;

	/**
	 * Checks existence only, not size or content; returns true when neither file is used because
	 * the result starts true and nothing is ANDed in.
	 */
	public static boolean areAllFilesValid()
	{
		boolean result = true;
		
		if (isMainObbFileUsed())
		{
			result &= doesMainObbFileExist();
		}
		
		if (isPatchObbFileUsed())
		{
			result &= doesPatchObbFileExist();
		}
		
		return result;
	}
	
	public static void checkExpansionFiles()
	{
		Log.i(LOG_TAG, "Checking for expansion files");

		// It means that we don't need to download anything ever.
		if (mainObbVersion == -1 && patchObbVersion == -1)
		{
			fireOnCheckExpansionFilesFinished();
			return;
		}
		
		// Only consulted when init was given usePlayServices true.
		if (usePlayServices && areAllFilesValid() == false)
		{
			try
			{	
				// Loaded by name: the download screen is this tree's ExpansionFileBrigeActivity. A
				// missing class falls into the catch, and the check continues.
				Class<?> activityClass = Class.forName("com.hg.coreframework.ExpansionFileBrigeActivity");
				Intent intent = new Intent(Platform.getMainActivity(), activityClass);
				Platform.getMainActivity().startActivity(intent);
			}
			catch (Exception e)
			{
				Log.e(LOG_TAG, "Trying to use play services for obb download with module play_expansion missing!");
			}
		}
		
		// Runs whether or not the download screen was started, so the permission step always
		// follows.
		checkReadPermissions();
	}
	
	public static void checkReadPermissions()
	{
		// Already granted: report finished at once without any dialog.
		if (PermissionManager.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
		{
			fireOnCheckExpansionFilesFinished();
			return;
		}
		
		if (!isReadPermissionRequired())
		{
			fireOnCheckExpansionFilesFinished();
			return;			
		}

		
		// Shows an explanation dialog, then asks the system; -1 is the callback id and must not
		// collide with another pending request using -1, or PermissionManager drops this one.
		PermissionManager.requestPermissionsWithExplanation(Platform.getMainActivity(),
				-1,
				new IPermissionCallback() {
					@Override
					public void handle(int callbackId, String[] permissions, boolean[] permissionsGranted)
					{
						// The request names a single permission, so index 0 is its result; on a
						// closed popup PermissionManager marks it false.
						boolean permissionGranted = permissionsGranted[0];
						if (permissionGranted)
						{
							fireOnCheckExpansionFilesFinished();
						}
						else
						{
							// A denial does not fire the finished event; the screen started here
							// offers a retry that reenters checkReadPermissions.
							Intent intent = new Intent(Platform.getMainActivity(), ExpansionFileNoReadPermissionActivity.class);
							Platform.getMainActivity().startActivity(intent);
						}
					}
				},
				new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
				R.string.T_ANDROIDM_PERMISSION_OBB_READ);
		
	}
	
	/**
	 * Deletes only files that are both in use and present; the result of delete is ignored.
	 */
	public static void deleteExistingFiles()
	{
		if (isMainObbFileUsed() && doesMainObbFileExist())
		{
			final String mainObbFilePath = generateSaveFileName(Platform.getMainActivity(), mainObbFileName);
			final File file = new File(mainObbFilePath);
			file.delete();
		}
		if (isPatchObbFileUsed() && doesPatchObbFileExist())
		{
			final String patchObbFilePath = generateSaveFileName(Platform.getMainActivity(), patchObbFileName);
			final File file = new File(patchObbFilePath);
			file.delete();
		}
	}
	
	public static boolean doesMainObbFileExist()
	{
		final String mainObbFilePath = ExpansionFileManager.getMainObbFilePath();
		final File file = new File(mainObbFilePath);
		return file.exists();
	}
	
	public static boolean doesPatchObbFileExist()
	{
		final String patchObbFilePath = ExpansionFileManager.getPathObbFilePath();
		final File file = new File(patchObbFilePath);
		return file.exists();		
	}
	
	static native void fireOnCheckExpansionFilesFinished();
	
	/**
	 * Joins the OBB directory and name, e.g. getSaveFilePath "/x/obb/a.b" plus "main.3.a.b.obb"
	 * gives "/x/obb/a.b/main.3.a.b.obb".
	 */
	public static String generateSaveFileName(Context context, String fileName)
	{
		return getSaveFilePath(context) + File.separator + fileName;
	}
	
	/**
	 * Constructs the expansion file name following the Google Play naming
	 * scheme: <code>[main|patch].<expansion-version>.<package>.obb</code>
	 * 
	 * @param context Application context
	 * @param isMain Main OBB file (use patch otherwise)
	 * @param fileVersion Version
	 * @return File name of the OBB file
	 */
	private static String getExpansionAPKFileName(Context context, boolean isMain, int fileVersion)
	{
		// Example: isMain true, version 3, package "a.b" builds "main.3.a.b.obb".
		String result = (isMain ? "main." : "patch.");
		result += fileVersion;
		result += ".";
		result += context.getPackageName();
		result += ".obb";
		return result;
	}

	public static String getMainObbFilePath()
	{
		return generateSaveFileName(Platform.getMainActivity(), mainObbFileName);
	}
	
	/**
	 * Returns the patch file path from patchObbFileName.
	 */
	public static String getPathObbFilePath()
	{
		return generateSaveFileName(Platform.getMainActivity(), patchObbFileName);
	}
	
	public static String getPublicKey()
	{
		return publicKey;
	}
	
	public static String getSaveFilePath(Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// returns /storage/emulated/0/Android/obb/[PACKAGENAME]
			// write access is allowed since KitKat
			return context.getObbDir().toString();
		}
		else
		{
			// Before KitKat the same Android/obb/<package> layout is built under the external
			// storage root.
			return Environment.getExternalStorageDirectory().toString()
	                   + File.separator + "Android" + File.separator + "obb"
	                   + File.separator + context.getPackageName();
		}
	}

	/**
	 * Names are rebuilt only for used files, so an unused file keeps whatever name it had before
	 * (null on first call).
	 */
	public static void init(int mainObbVersion, int patchObbVersion)
	{		
		ExpansionFileManager.mainObbVersion = mainObbVersion;
		ExpansionFileManager.patchObbVersion = patchObbVersion;
		
		if (isMainObbFileUsed())
		{
			mainObbFileName = getExpansionAPKFileName(Platform.getMainActivity(), true, mainObbVersion);
		}
		if (isPatchObbFileUsed())
		{
			patchObbFileName = getExpansionAPKFileName(Platform.getMainActivity(), false, patchObbVersion);
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("ExpansionFileManager initialized\n");
		sb.append("    Main OBB Version:  " + mainObbVersion + "\n");
		sb.append("    Patch OBB Version: " + patchObbVersion + "\n");
		if (isMainObbFileUsed())
		{
			sb.append("    Main OBB Path:  " + mainObbFileName + "\n");
		}
		if (isPatchObbFileUsed())
		{
			sb.append("    Patch OBB Path: " + patchObbFileName + "\n");
		}
		Log.d(LOG_TAG, sb.toString());
	}
	
	/**
	 * Also stores the Play flag read by checkExpansionFiles and the key returned by getPublicKey,
	 * then delegates to the two-argument init.
	 */
	public static void init(boolean usePlayServices, String publicKey, int mainObbVersion, int patchObbVersion)
	{
		ExpansionFileManager.usePlayServices = usePlayServices;
		ExpansionFileManager.publicKey = publicKey;
		
		init(mainObbVersion, patchObbVersion);
	}
	
	public static boolean isMainObbFileUsed()
	{
		return mainObbVersion != -1;
	}
	
	public static boolean isPatchObbFileUsed()
	{
		return patchObbVersion != -1;
	}

	/**
	 * Decides whether the read permission must be asked for, using a real read probe on one OBB
	 * file.
	 */
	private static boolean isReadPermissionRequired()
	{
		// read permission no longer exists
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			return false;
		}

		// no obbs used
		if (!isMainObbFileUsed() && !isPatchObbFileUsed())
		{
			return false;
		}
		
		// Probes the main file when used, otherwise the patch file; e.g. main -1 and patch 2
		// probes the patch path.
		String expansionFile = getMainObbFilePath();
		if (!isMainObbFileUsed())
		{
			expansionFile = getPathObbFilePath();
		}
				
		// An unreadable file, including one that does not exist, counts as needing the permission.
		if (new File(expansionFile).canRead() == false)
		{
			return true;
		}
		
		return false;
	}
}
