package com.hg.coreframework;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The service that downloads the expansion files, started and bound by
 * ExpansionFileBrigeActivity. Its licence check uses the key given to ExpansionFileManager.init.
 */
public final class ObbDownloaderService extends DownloaderService
{
	@Override
	public String getPublicKey()
	{
		return ExpansionFileManager.getPublicKey();
	}
}
