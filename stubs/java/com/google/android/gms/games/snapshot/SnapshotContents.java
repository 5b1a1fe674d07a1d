/*
 * Stand-in for Play Games Services (play-services-games is not served): the bytes of an opened
 * saved game, unreadable once the snapshot is closed.
 */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public final class SnapshotContents
{
	private byte[] bytes;
	private boolean closed;

	public SnapshotContents(byte[] bytes)
	{
		this.bytes = bytes;
	}

	public byte[] readFully() throws IOException
	{
		if (closed)
		{
			throw new IOException("Snapshot contents are closed");
		}
		return bytes.clone();
	}

	public boolean writeBytes(byte[] content)
	{
		if (closed)
		{
			return false;
		}
		bytes = content.clone();
		return true;
	}

	public void close()
	{
		closed = true;
	}
}
