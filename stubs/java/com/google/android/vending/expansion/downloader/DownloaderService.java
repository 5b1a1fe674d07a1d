/*
 * Stand-in for the Play expansion-file downloader library (not served by any registry): the
 * download service that an app extends. The download server is reached only through a licence
 * check, and this stand-in's licence server refuses every key, so it downloads nothing: each
 * registered client and each request to continue gets the fetching state, then
 * STATE_FAILED_UNLICENSED.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public abstract class DownloaderService extends Service
{
	private static final String LOG_TAG = "DownloaderService";

	private Messenger clientMessenger;
	private int downloadFlags;

	private final Messenger serviceMessenger = new Messenger(new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
					clientMessenger = msg.replyTo;
					checkLicenseAndDownload();
					break;
				case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
					checkLicenseAndDownload();
					break;
				case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
					downloadFlags = msg.arg1;
					break;
			}
		}
	});

	/** The app's licence key, which the licence check sends. */
	public abstract String getPublicKey();

	@Override
	public IBinder onBind(Intent intent)
	{
		return serviceMessenger.getBinder();
	}

	private void checkLicenseAndDownload()
	{
		reportState(IDownloaderClient.STATE_FETCHING_URL);
		Log.d(LOG_TAG, "Licence check with key " + getPublicKey() + ", flags " + downloadFlags + ": refused");
		reportState(IDownloaderClient.STATE_FAILED_UNLICENSED);
	}

	private void reportState(int state)
	{
		if (clientMessenger == null)
		{
			return;
		}
		try
		{
			clientMessenger.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
		}
		catch (RemoteException e)
		{
			Log.e(LOG_TAG, "Client unreachable", e);
		}
	}
}
