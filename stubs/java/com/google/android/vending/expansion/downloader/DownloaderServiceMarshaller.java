/*
 * Stand-in for the Play expansion-file downloader library (not served by any registry): turns the
 * client's requests into messages to the download service. Written from its callers.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller
{
	static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 1;
	static final int MSG_SET_DOWNLOAD_FLAGS = 2;
	static final int MSG_REQUEST_CLIENT_UPDATE = 3;

	public static IDownloaderService CreateProxy(final Messenger serviceMessenger)
	{
		return new IDownloaderService()
		{
			private void send(int what, int arg1, Messenger replyTo)
			{
				Message message = Message.obtain(null, what, arg1, 0);
				message.replyTo = replyTo;
				try
				{
					serviceMessenger.send(message);
				}
				catch (RemoteException e)
				{
					Log.e("DownloaderService", "Service unreachable", e);
				}
			}

			@Override
			public void setDownloadFlags(int flags)
			{
				send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
			}

			@Override
			public void requestContinueDownload()
			{
				send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
			}

			@Override
			public void onClientUpdated(Messenger clientMessenger)
			{
				send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
			}
		};
	}
}
