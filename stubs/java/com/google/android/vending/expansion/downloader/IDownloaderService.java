/*
 * Stand-in for the Play expansion-file downloader library (not served by any registry): what a
 * client may ask of the download service. Written from its callers.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService
{
	int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

	void setDownloadFlags(int flags);

	void requestContinueDownload();

	/** Registers the client's messenger; the service reports its state there. */
	void onClientUpdated(Messenger clientMessenger);
}
