/*
 * Stand-in for Play Games Services (play-services-games is not served): what is known of a saved
 * game without opening it.
 */
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadata
{
	private final String uniqueName;
	private final String description;
	private final long lastModifiedTimestamp;

	public SnapshotMetadata(String uniqueName, String description, long lastModifiedTimestamp)
	{
		this.uniqueName = uniqueName;
		this.description = description;
		this.lastModifiedTimestamp = lastModifiedTimestamp;
	}

	public String getUniqueName()
	{
		return uniqueName;
	}

	public String getDescription()
	{
		return description;
	}

	public long getLastModifiedTimestamp()
	{
		return lastModifiedTimestamp;
	}

	/** A copy that stays usable after its buffer is released. */
	public SnapshotMetadata freeze()
	{
		return new SnapshotMetadata(uniqueName, description, lastModifiedTimestamp);
	}
}
