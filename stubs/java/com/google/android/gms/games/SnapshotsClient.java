/*
 * Stand-in for Play Games Services' saved games (play-services-games is not served). The server is
 * replaced by a store in this process, per account and then per snapshot name, which keeps each
 * snapshot's bytes, description and modified time. It answers with real Tasks, and with
 * ApiException for its failures.
 */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

public class SnapshotsClient
{
	public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

	private static final int STATUS_SNAPSHOT_NOT_FOUND = 26570;

	private static final HashMap<String, HashMap<String, Snapshot>> store = new HashMap<String, HashMap<String, Snapshot>>();

	private final GoogleSignInAccount account;

	SnapshotsClient(GoogleSignInAccount account)
	{
		this.account = account;
	}

	/**
	 * Every open names a conflict resolution policy, by which this store resolves at once, so an
	 * open always hands back data.
	 */
	public static final class DataOrConflict<T>
	{
		private final T data;

		DataOrConflict(T data)
		{
			this.data = data;
		}

		public boolean isConflict()
		{
			return false;
		}

		public T getData()
		{
			return data;
		}
	}

	private HashMap<String, Snapshot> snapshots() throws ApiException
	{
		if (account == null)
		{
			throw new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
		}
		HashMap<String, Snapshot> snapshots = store.get(account.getEmail());
		if (snapshots == null)
		{
			snapshots = new HashMap<String, Snapshot>();
			store.put(account.getEmail(), snapshots);
		}
		return snapshots;
	}

	/**
	 * Each call runs its work at once and returns a Task that is already complete, unlike Play
	 * Games, whose tasks complete later.
	 */
	private static <T> Task<T> answer(Callable<T> work)
	{
		try
		{
			return Tasks.forResult(work.call());
		}
		catch (Exception e)
		{
			return Tasks.forException(e);
		}
	}

	/**
	 * forceReload is ignored and the result is never marked stale, unlike Play Games, where a load
	 * without forceReload can answer from a stale local cache.
	 */
	public Task<AnnotatedData<SnapshotMetadataBuffer>> load(boolean forceReload)
	{
		return answer(() -> {
			ArrayList<SnapshotMetadata> metadata = new ArrayList<SnapshotMetadata>();
			for (Snapshot snapshot : snapshots().values())
			{
				metadata.add(snapshot.getMetadata());
			}
			return new AnnotatedData<SnapshotMetadataBuffer>(new SnapshotMetadataBuffer(metadata), false);
		});
	}

	public Task<DataOrConflict<Snapshot>> open(SnapshotMetadata metadata, int conflictPolicy)
	{
		return open(metadata.getUniqueName(), false, conflictPolicy);
	}

	/**
	 * conflictPolicy goes unused here, while Play Games applies it when versions conflict.
	 */
	public Task<DataOrConflict<Snapshot>> open(final String fileName, final boolean createIfNotFound, int conflictPolicy)
	{
		return answer(() -> {
			HashMap<String, Snapshot> snapshots = snapshots();
			Snapshot saved = snapshots.get(fileName);
			if (saved == null)
			{
				if (!createIfNotFound)
				{
					throw new ApiException(new Status(STATUS_SNAPSHOT_NOT_FOUND));
				}
				saved = new Snapshot(new SnapshotMetadata(fileName, "", System.currentTimeMillis()), new SnapshotContents(new byte[0]));
				snapshots.put(fileName, saved);
			}
			SnapshotContents contents = new SnapshotContents(saved.getSnapshotContents().readFully());
			return new DataOrConflict<Snapshot>(new Snapshot(saved.getMetadata(), contents));
		});
	}

	public Task<SnapshotMetadata> commitAndClose(final Snapshot snapshot, final SnapshotMetadataChange change)
	{
		return answer(() -> {
			HashMap<String, Snapshot> snapshots = snapshots();
			byte[] data = snapshot.getSnapshotContents().readFully();
			snapshot.getSnapshotContents().close();
			String description = (change.getDescription() != null) ? change.getDescription() : snapshot.getMetadata().getDescription();
			SnapshotMetadata metadata = new SnapshotMetadata(snapshot.getMetadata().getUniqueName(), description, System.currentTimeMillis());
			snapshots.put(metadata.getUniqueName(), new Snapshot(metadata, new SnapshotContents(data)));
			return metadata;
		});
	}

	public Task<Void> discardAndClose(final Snapshot snapshot)
	{
		return answer(() -> {
			snapshots();
			snapshot.getSnapshotContents().close();
			return null;
		});
	}

	public Task<String> delete(final SnapshotMetadata metadata)
	{
		return answer(() -> {
			if (metadata == null || snapshots().remove(metadata.getUniqueName()) == null)
			{
				throw new ApiException(new Status(STATUS_SNAPSHOT_NOT_FOUND));
			}
			return metadata.getUniqueName();
		});
	}
}
