/*
 * Stand-in for the Play expansion-file downloader library (not served by any registry): the
 * client's end of the connection to the download service. Written from its callers.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub
{
	Messenger getMessenger();

	void connect(Context c);

	void disconnect(Context c);
}
