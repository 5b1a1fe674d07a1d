/*
 * Stand-in for Play Games Services (play-services-games is not served): the listing of an
 * account's saved games.
 */
package com.google.android.gms.games.snapshot;

import java.util.List;

public final class SnapshotMetadataBuffer
{
	private final List<SnapshotMetadata> metadata;

	public SnapshotMetadataBuffer(List<SnapshotMetadata> metadata)
	{
		this.metadata = metadata;
	}

	public int getCount()
	{
		return metadata.size();
	}

	public SnapshotMetadata get(int position)
	{
		return metadata.get(position);
	}

	/** Empties the buffer. */
	public void release()
	{
		metadata.clear();
	}
}
