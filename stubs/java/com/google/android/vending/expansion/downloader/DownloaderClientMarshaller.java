/*
 * Stand-in for the Play expansion-file downloader library (not served by any registry): the
 * client's stub, which binds to the download service and hands the service's state and progress
 * messages to the client on the main thread. Written from its callers.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller
{
	public static final int DOWNLOAD_REQUIRED = 2;

	static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	static final int MSG_ONDOWNLOADPROGRESS = 11;

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> downloaderService)
	{
		final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
				{
					client.onDownloadStateChanged(msg.arg1);
				}
				else if (msg.what == MSG_ONDOWNLOADPROGRESS)
				{
					client.onDownloadProgress((DownloadProgressInfo) msg.obj);
				}
			}
		});

		final ServiceConnection connection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				client.onServiceConnected(new Messenger(service));
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				return;
			}
		};

		return new IStub()
		{
			private boolean bound;

			@Override
			public Messenger getMessenger()
			{
				return messenger;
			}

			@Override
			public void connect(Context c)
			{
				bound = c.bindService(new Intent(c, downloaderService), connection, Context.BIND_AUTO_CREATE);
			}

			@Override
			public void disconnect(Context c)
			{
				// A second disconnect, e.g. on destroy after completion, finds nothing bound.
				if (bound)
				{
					c.unbindService(connection);
					bound = false;
				}
			}
		};
	}

	/**
	 * Called once the caller's own check found the files missing or invalid, so a download is
	 * always required and the service is started. This stand-in shows no download notification,
	 * so notificationClient goes unused.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException
	{
		// The download belongs to this installed package; a missing one throws here.
		context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

		context.startService(new Intent(context, serviceClass));
		return DOWNLOAD_REQUIRED;
	}
}
