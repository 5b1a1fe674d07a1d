/*
 * Keeps a fixed number of save slots in Google Play Games snapshots and reports most outcomes to
 * native code through callbacks rather than return values. init sizes three parallel static caches
 * once. refresh then rebuilds them: it lists snapshots, keeps the ones named slot0, slot1 and so
 * on, decodes each description as Base64 metadata, and opens and discards each slot in turn to
 * read its bytes. The setters only fill the caches; saveSlot uploads a slot's cached bytes and
 * metadata, and deleteSlot removes the slot from the cloud and from the caches. getResult turns
 * Play Services failures into a Result, whose code, native code and domain reach native code as
 * plain values.
 */
package com.hg.coreframework;

import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

// Callbacks:
// fireOnInitFinished
// fireOnRefreshFinished
// fireOnAccountStatusRecieved <AccountStatus status>
// fireOnSlotSaved
// fireOnSlotDeleted
// fireOnSlotMetaDataReceived
// fireOnSlotSaveDataReceived

public final class CloudSaveManager
{
	private static final String LOG_TAG = "CloudSaveManager";
	/**
	 * Slot count fixed by init. It stays 0 until then, which puts every slot index out of range,
	 * so the setters return false and the getters report errors before init.
	 */
	private static int numSlots = 0;
	/**
	 * Cloud metadata per slot index. A non-null entry is what slotExists treats as an existing
	 * slot; it is set by refresh or a successful saveSlot and cleared by refresh and deleteSlot.
	 */
	private static SnapshotMetadata[] snapshots = null;
	/**
	 * Cached metadata bytes per slot, stored in the cloud as the Base64 description of the
	 * snapshot; init creates this, snapshots and saveData with numSlots entries each.
	 */
	private static byte[][] metaData = null;
	/**
	 * Cached save bytes per slot, stored in the cloud as the snapshot contents.
	 */
	private static byte[][] saveData = null;

	/**
	 * Codes are grouped by hundreds into general, authentication, save storage and networking.
	 * getValue is the int that reaches native code, so changing a number changes what the native
	 * side receives.
	 */
	private enum ResultCode
	{
		// /// The operation completed successfully.
		SUCCESS(0),

		// /// An error occurred and it can not be mapped otherwise.
		UNKNOWN_ERROR(1),

		// /// The operation has been cancelled.
		CANCELLED(2),

		// Authentication & Authorization
		// /// Not signed in on the specified storage system
		NOT_AUTHENTICATED(100),

		// /// Signed in account is restricted
		ACCOUNT_RESTRICTED(101),

		// /// Missing permissions
		PERMISSION_FAILURE(102),

		// SaveGames storage specific errors
		// /// Two devices have written the save at the same time.
		CONFLICT(200),

		// /// Quota exceeded
		QUOTA_EXCEEDED(201),

		// Networking problems
		NETWORK_FAILURE(300),

		// /// No usable network connection available
		NETWORK_UNAVAILABLE(301),

		// /// Server error
		SERVER_ERROR(302),

		// /// The service is unavailable
		SERVICE_UNAVAILABLE(303);

		private int value;

		private ResultCode(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}
	};

    /**
     * Only AVAILABLE and NO_ACCOUNT are produced here, by getAccountStatus; getValue is the int
     * passed to native code.
     */
    private enum AccountStatus {
    	COULD_NOT_DETERMINE(0),
    	AVAILABLE(1),
    	RESTRICTED(2),
    	NO_ACCOUNT(3);

        private int value;

        private AccountStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

	/**
	 * Outcome handed to each native callback: the mapped code plus the raw Play Services status
	 * code and a text domain. Success leaves the domain null. Errors found locally use native code
	 * 0 and an empty domain, except the init, stale and conflict cases, which carry their own code
	 * and domain text.
	 */
	private static final class Result
	{
		/**
		 * Default constructor. Generates a Result object that denotes success
		 */
		public Result()
		{
			this(ResultCode.SUCCESS, 0, null);
		}

		/**
		 * Constructor.
		 *
		 * @param resultCode The {@link ResultCode} representation.
		 * @param nativeCode The native error code.
		 * @param nativeDomain The native error domain.
		 */
		public Result(ResultCode resultCode, int nativeCode, String nativeDomain)
		{
			this.resultCode = resultCode;
			this.nativeCode = nativeCode;
			this.nativeDomain = nativeDomain;
		}

		public int getNativeCode()
		{
			return nativeCode;
		}

		public String getNativeDomain()
		{
			return nativeDomain;
		}

		public ResultCode getResultCode()
		{
			return resultCode;
		}
		private final ResultCode resultCode;
		private final int nativeCode;
		private final String nativeDomain;
	}

	private static SnapshotsClient getSnapshotsClient()
	{
		// A client is built on each call from the current main activity and sign-in account.
		return Games.getSnapshotsClient(
				Platform.getMainActivity(),
				PlayGamesManager.getSignInAccount()
		);
	}

	/**
	 * Maps a Play Services failure to a Result. ExecutionException wrappers are peeled off by
	 * recursion, so their cause is what gets mapped. The domain is the text of the cause if there
	 * is one, otherwise the text of the exception itself.
	 */
	private static Result getResult(Throwable e)
	{
		if (e instanceof ExecutionException)
		{
			return getResult(e.getCause());
		}

		int nativeCode = 0;
		ResultCode resultCode = ResultCode.UNKNOWN_ERROR;
		String nativeDomain = e.getCause() != null ? e.getCause().toString() : e.toString();

		// Only ApiException carries a status code; any other throwable, such as an IOException
		// from readFully, stays UNKNOWN_ERROR with native code 0. Example: SIGN_IN_REQUIRED gives
		// NOT_AUTHENTICATED along with that status code, and a status not listed below keeps
		// UNKNOWN_ERROR but still passes its code on.
		if (e instanceof ApiException)
		{
			ApiException apiException = (ApiException)e;
			nativeCode = apiException.getStatusCode();
			// map the API status code to a result code
			switch(nativeCode)
			{
			case CommonStatusCodes.SIGN_IN_REQUIRED:
			case CommonStatusCodes.INVALID_ACCOUNT:
				resultCode = ResultCode.NOT_AUTHENTICATED;
				break;
			case CommonStatusCodes.RESOLUTION_REQUIRED:
				resultCode = ResultCode.CONFLICT;
				break;
			case CommonStatusCodes.NETWORK_ERROR:
				resultCode = ResultCode.NETWORK_FAILURE;
				break;
			case CommonStatusCodes.CANCELED:
				resultCode = ResultCode.CANCELLED;
				break;
			case CommonStatusCodes.API_NOT_CONNECTED:
				resultCode = ResultCode.SERVICE_UNAVAILABLE;
				break;
			}
		}
		return new Result(resultCode, nativeCode, nativeDomain);
	}

	/**
	 * Must run once before any other slot call. Any allocated cache or non-zero count counts as
	 * initialized, so even init(0), which allocates empty arrays, blocks a second init. A repeated
	 * call reports AlreadyInitialized and keeps the earlier state.
	 */
	public static void init(int slots)
	{
		if (metaData != null || saveData != null || numSlots != 0)
		{
			Log.e(LOG_TAG, "CloudSaveManager::init already initialized");
			fireOnInitFinished(new Result(ResultCode.UNKNOWN_ERROR, 0, "AlreadyInitialized"));
			return;
		}
		numSlots = slots;
		snapshots = new SnapshotMetadata[numSlots];
		metaData = new byte[numSlots][];
		saveData = new byte[numSlots][];

		fireOnInitFinished(new Result());
	}

	/**
	 * Native callbacks take the Result split into plain values; the private overload beside each
	 * one does that split.
	 */
	private static native void fireOnAccountStatusRecieved(int status, int nativeCode, String nativeDomain, int accountStatus);
	private static void fireOnAccountStatusReceived(Result result, AccountStatus accountStatus)
	{
		fireOnAccountStatusRecieved(result.getResultCode().getValue(), result.getNativeCode(), result.getNativeDomain(), accountStatus.getValue());
	}

	/**
	 * Answers synchronously from the sign-in state, always with a success result, without asking
	 * the snapshot service.
	 */
	public static void getAccountStatus()
	{
		fireOnAccountStatusReceived(new Result(), PlayGamesManager.isSignedIn()?AccountStatus.AVAILABLE:AccountStatus.NO_ACCOUNT);
	}

	private static native void fireOnInitFinished(int status, int nativeCode, String nativeDomain);
	private static void fireOnInitFinished(Result result)
	{
		fireOnInitFinished(result.getResultCode().getValue(), result.getNativeCode(), result.getNativeDomain());
	}

	private static native void fireOnRefreshFinished(int status, int nativeCode, String nativeDomain);
	private static void fireOnRefreshFinished(Result result)
	{
		fireOnRefreshFinished(result.getResultCode().getValue(), result.getNativeCode(), result.getNativeDomain());
	}

	/**
	 * Rebuilds all caches from the cloud. The refresh ends with exactly one fireOnRefreshFinished:
	 * success once every slot is read, or the first failure.
	 */
	public static void refresh()
	{
		Log.d(LOG_TAG, "Refresh...");
		// Clearing first leaves slots that are missing from the cloud with no snapshot and with
		// empty, non-null byte arrays. Those arrays pass the null check in saveSlot, while
		// getMetaData and getSaveData still refuse such slots because slotExists is false.
		for (int i=0; i<numSlots; ++i)
		{
			snapshots[i] = null;
			metaData[i] = new byte[0];
			saveData[i] = new byte[0];
		}

		// load(true) forces a reload from the server instead of using locally cached data.
		getSnapshotsClient()
			.load(true)
			.addOnFailureListener(new OnFailureListener()
			{
				@Override
				public void onFailure(Exception e)
				{
					Log.e(LOG_TAG, "Refresh failed!", e);
					fireOnRefreshFinished(getResult(e));
				}
			})
			.addOnSuccessListener(new OnSuccessListener<AnnotatedData<SnapshotMetadataBuffer>>() {
				@Override
				public void onSuccess(AnnotatedData<SnapshotMetadataBuffer> dataOrStaleFlag)
				{
					// Stale data is not used: the buffer is released and the refresh ends with
					// NETWORK_FAILURE, leaving the caches as cleared above.
					if (dataOrStaleFlag.isStale())
					{
						Log.w(LOG_TAG, "Refresh data is stale!");
						dataOrStaleFlag.get().release();
						fireOnRefreshFinished(new Result(ResultCode.NETWORK_FAILURE, 666, "StaleAnnotatedData"));
						return;
					}
					Log.d(LOG_TAG, "Refresh successful! Found " + dataOrStaleFlag.get().getCount() + " Snapshots");

					// find the slot snapshots
					for (int i=0; i<dataOrStaleFlag.get().getCount(); ++i)
					{
						// This local shadows the static metaData field only inside this loop; the
						// loop further down writes the field.
						SnapshotMetadata metaData = dataOrStaleFlag.get().get(i);
						for (int j=0; j<numSlots; ++j)
						{
							// Slot index j maps to the unique name "slot" + j, so slot 2 is slot2.
							// saveSlot creates snapshots under the same names, so the two must
							// stay in step. Snapshots with other names are ignored.
							String uniqueName = "slot" + j;
							if (metaData.getUniqueName().equals(uniqueName))
							{
								// Frozen, so the entry outlives the buffer released below.
								snapshots[j] = metaData.freeze();
								break;
							}
						}
					}
					// Released only after every matching entry has been frozen into snapshots.
					dataOrStaleFlag.get().release();

					// get the meta data from those snapshots
					for (int i=0; i<numSlots; ++i)
					{
						SnapshotMetadata snapshot = snapshots[i];
						if (snapshot != null)
						{
							// Turns the Base64 text written by saveSlot back into the raw metadata
							// bytes.
							metaData[i] = Base64.decode(snapshot.getDescription(), Base64.DEFAULT);
						}
					}

					// Save bytes need a separate open per snapshot, so reading continues slot by
					// slot from index 0.
					refreshOpen(0);
				}
			});
	}

	/**
	 * Final step of a refresh chain that reached the last slot without error.
	 */
	private static void refreshCallHandler()
	{
		fireOnRefreshFinished(new Result());
	}

	/**
	 * Reads one slot, then hands off to refreshClose, which calls back here with slot + 1, so
	 * slots are read strictly one after another and slots without a snapshot are skipped. Example
	 * with 3 slots where only slot1 exists: 0 is skipped, 1 is opened, read and closed, 2 is
	 * skipped, and index 3 ends the chain with success.
	 */
	private static void refreshOpen(final int slot)
	{
		if (slot > numSlots - 1)
		{
			refreshCallHandler();
			return;
		}

		SnapshotMetadata snapshot = snapshots[slot];
		if (snapshot == null)
		{
			refreshOpen(slot + 1);
			return;
		}
		getSnapshotsClient()
			.open(snapshot, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
			.addOnFailureListener(new OnFailureListener()
			{
				@Override
				public void onFailure(Exception e)
				{
					// Any failure ends the whole refresh with that error; slots after this one
					// keep their empty save bytes.
					Log.e(LOG_TAG, "Failed to open slot " + slot, e);
					fireOnRefreshFinished(getResult(e));
				}
			})
			.addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>()
			{
				@Override
				public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict)
				{
					if (dataOrConflict.isConflict())
					{
						// A conflict ends the refresh with CONFLICT and a fixed native code and
						// domain.
						fireOnRefreshFinished(new Result(ResultCode.CONFLICT, 999, "SnapshotConflict"));
						return;
					}
					Snapshot snapshot = dataOrConflict.getData();
					SnapshotContents contents = snapshot.getSnapshotContents();
					byte[] data = null;
					try
					{
						data = contents.readFully();
					}
					catch(IOException ex)
					{
						Log.e(LOG_TAG, "Failed reading slot " + slot, ex);
						fireOnRefreshFinished(getResult(ex));
						return;
					}
					// The bytes are cached before closing, so they stay even if the close that
					// follows fails.
					saveData[slot] = data;
					refreshClose(slot, snapshot);
				}
			});
    }

	/**
	 * discardAndClose ends the open snapshot without writing, since refresh only reads. Its
	 * success continues the chain with the next slot.
	 */
	private static void refreshClose(final int slot, final Snapshot snapshot)
	{
		getSnapshotsClient()
			.discardAndClose(snapshot)
			.addOnFailureListener(new OnFailureListener()
			{
				@Override
				public void onFailure(Exception e)
				{
					Log.e(LOG_TAG, "Failed closing slot " + slot, e);
					fireOnRefreshFinished(getResult(e));
				}
			})
			.addOnSuccessListener(new OnSuccessListener<Void>()
			{
				@Override
				public void onSuccess(Void aVoid)
				{
					refreshOpen(slot + 1);
				}
			});
	}

	private static native void fireOnSlotSaved(int status, int nativeCode, String nativeDomain, int slot);
	private static void fireOnSlotSaved(Result result, int slot)
	{
		fireOnSlotSaved(result.getResultCode().getValue(), result.getNativeCode(), result.getNativeDomain(), slot);
	}

	/**
	 * Uploads whatever setSaveData and setMetaData last cached for the slot. Nothing is sent until
	 * this is called, and nothing is sent while either of the two is missing.
	 */
	public static void saveSlot(final int slot)
	{
		if (slot < 0 || slot >= numSlots)
		{
			Log.e(LOG_TAG, "CloudSaveManager::saveSlot invalid slot\n    Argument: " + slot + "\n    NumSlots: " + numSlots + "\n");
			fireOnSlotSaved(new Result(ResultCode.UNKNOWN_ERROR, 0, ""), slot);
			return;
		}

		if (saveData[slot] == null || metaData[slot] == null)
		{
			Log.e(LOG_TAG, "CloudSaveManager::saveSlot no save data or metadata set\n    Argument: " + slot + "\n    NumSlots: " + numSlots + "\n");
			fireOnSlotSaved(new Result(ResultCode.UNKNOWN_ERROR, 0, ""), slot);
			return;
		}

		// Kept in a local so that the commit below goes through the same client that opened the
		// snapshot.
		final SnapshotsClient snapshotsClient = getSnapshotsClient();

		// create the snapshot if missing
		snapshotsClient
			.open("slot" + slot, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
			.addOnFailureListener(new OnFailureListener()
			{
				@Override
				public void onFailure(Exception e)
				{
					Log.e(LOG_TAG, "Opening slot " + slot + " failed!", e);
					fireOnSlotSaved(getResult(e), slot);
				}
			})
			.addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>()
			{
				@Override
				public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict)
				{
					if (dataOrConflict.isConflict())
					{
						// A conflict is reported as CONFLICT with a fixed native code, and nothing
						// is written or committed.
						fireOnSlotSaved(new Result(ResultCode.CONFLICT, 999, "Conflict"), slot);
						return;
					}
					Log.d(LOG_TAG, "Opening slot " + slot + " successful!");
					Snapshot snapshot = dataOrConflict.getData();

					// The cached bytes replace the snapshot contents. The metadata travels as the
					// Base64 text of the description: bytes 1, 2, 3 become AQID plus a line break
					// under Base64.DEFAULT, which refresh decodes back.
					snapshot.getSnapshotContents().writeBytes(saveData[slot]);
					String description = Base64.encodeToString(metaData[slot], Base64.DEFAULT);

					SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
						.setDescription(description)
						.build();

					snapshotsClient.commitAndClose(snapshot, metadataChange)
						.addOnFailureListener(new OnFailureListener()
						{
							@Override
							public void onFailure(Exception e)
							{
								Log.e(LOG_TAG, "Committing slot " + slot + " failed!", e);
								fireOnSlotSaved(getResult(e), slot);
							}
						})
						.addOnSuccessListener(new OnSuccessListener<SnapshotMetadata>() {
							@Override
							public void onSuccess(SnapshotMetadata meta)
							{
								Log.d(LOG_TAG, "Committing slot " + slot + " successful!");
								// Storing the committed metadata makes slotExists true and updates
								// getModifiedTime without another refresh.
								snapshots[slot] = meta;
								fireOnSlotSaved(new Result(), slot);
							}
						});
				}
			});
	}

	private static native void fireOnSlotDeleted(int status, int nativeCode, String nativeDomain, int slot);
	private static void fireOnSlotDeleted(Result result, int slot)
	{
		fireOnSlotDeleted(result.getResultCode().getValue(), result.getNativeCode(), result.getNativeDomain(), slot);
	}

	/**
	 * Removes the slot in the cloud and, on success, clears all three caches. Afterwards
	 * getMetaData and getSaveData report an error for the slot. A slot that slotExists does not
	 * know is refused.
	 */
	public static void deleteSlot(final int slot)
	{
		if (slot < 0 || slot >= numSlots)
		{
			Log.e(LOG_TAG, "CloudSaveManager::deleteSlot invalid slot\n    Argument: " + slot + "\n    NumSlots: " + numSlots + "\n");
			fireOnSlotDeleted(new Result(ResultCode.UNKNOWN_ERROR, 0, ""), slot);
			return;
		}

		if (!slotExists(slot))
		{
			Log.e(LOG_TAG, "CloudSaveManager::deleteSlot slot does not exist\n    Argument: " + slot + "\n    NumSlots: " + numSlots + "\n");
			fireOnSlotDeleted(new Result(ResultCode.UNKNOWN_ERROR, 0, ""), slot);
			return;
		}

		// Deletion works from the cached metadata, so the slot must have come from refresh or from
		// a successful saveSlot.
		getSnapshotsClient().delete(snapshots[slot])
			.addOnFailureListener(new OnFailureListener()
			{
				@Override
				public void onFailure(Exception e)
				{
					Log.e(LOG_TAG, "Deleting slot " + slot + " failed!", e);
					fireOnSlotDeleted(getResult(e), slot);
				}
			})
			.addOnSuccessListener(new OnSuccessListener<String>()
			{
				@Override
				public void onSuccess(String message)
				{
					Log.d(LOG_TAG, "Deleting slot " + slot + " successful!");
					// Setting the caches to null, not to empty arrays, makes a saveSlot right
					// after deletion fail until both setters are called again.
					snapshots[slot] = null;
					metaData[slot] = null;
					saveData[slot] = null;
					fireOnSlotDeleted(new Result(), slot);
				}
			});
	}

	private static native void fireOnSlotMetaDataReceived(int status, int nativeCode, String nativeDomain, int slot, byte[] metaData);
	private static void fireOnSlotMetaDataReceived(Result result, int slot, byte[] metaData)
	{
		fireOnSlotMetaDataReceived(result.getResultCode().getValue(), result.getNativeCode(), result.getNativeDomain(), slot, metaData);
	}

	/**
	 * Delivers the cached bytes through the native callback instead of returning them. Every path
	 * passes a non-null array, an empty one on error.
	 */
	public static void getMetaData(int slot)
	{
		if (slot < 0 || slot >= numSlots)
		{
			Log.e(LOG_TAG, "CloudSaveManager::getMetaData invalid slot\n    Argument: " + slot + "\n    NumSlots: " + numSlots + "\n");
			fireOnSlotMetaDataReceived(new Result(ResultCode.UNKNOWN_ERROR, 0, ""), slot, new byte[0]);
			return;
		}

		if (!slotExists(slot))
		{
			Log.e(LOG_TAG, "CloudSaveManager::getMetaData slot does not exist\n    Argument: " + slot + "\n    NumSlots: " + numSlots + "\n");
			fireOnSlotMetaDataReceived(new Result(ResultCode.UNKNOWN_ERROR, 0, ""), slot, new byte[0]);
			return;
		}

		// Reached with null only when setMetaData stored null for a slot that exists; empty arrays
		// are delivered as success.
		byte[] meta = metaData[slot];
		if (meta == null)
		{
			Log.e(LOG_TAG, "CloudSaveManager::getMetaData no metadata found\n    Argument: " + slot + "\n    NumSlots: " + numSlots + "\n");
			fireOnSlotMetaDataReceived(new Result(ResultCode.UNKNOWN_ERROR, 0, ""), slot, new byte[0]);
			return;
		}

		fireOnSlotMetaDataReceived(new Result(), slot, meta);
	}

	/**
	 * Only replaces the cache, keeping the caller's array itself; nothing is uploaded until
	 * saveSlot. A null is accepted and makes a later saveSlot fail.
	 */
	public static boolean setMetaData(int slot, byte[] meta)
	{
		if (slot < 0 || slot >= numSlots)
		{
			Log.e(LOG_TAG, "CloudSaveManager::setMetaData invalid slot\n    Argument: " + slot + "\n    NumSlots: " + numSlots + "\n");
			return false;
		}

		metaData[slot] = meta;

		return true;
	}

	private static native void fireOnSlotSaveDataReceived(int status, int nativeCode, String nativeDomain, int slot, byte[] saveData);
	private static void fireOnSlotSaveDataReceived(Result result, int slot, byte[] saveData)
	{
			fireOnSlotSaveDataReceived(result.getResultCode().getValue(), result.getNativeCode(), result.getNativeDomain(), slot, saveData);
	}

	/**
	 * Same checks and callback shape as getMetaData, applied to the save bytes.
	 */
	public static void getSaveData(int slot)
	{
		if (slot < 0 || slot >= numSlots)
		{
			Log.e(LOG_TAG, "CloudSaveManager::getSaveData invalid slot\n    Argument: " + slot + "\n    NumSlots: " + numSlots + "\n");
			fireOnSlotSaveDataReceived(new Result(ResultCode.UNKNOWN_ERROR, 0, ""), slot, new byte[0]);
			return;
		}

		if (!slotExists(slot))
		{
			Log.e(LOG_TAG, "CloudSaveManager::getSaveData slot does not exist\n    Argument: " + slot + "\n    NumSlots: " + numSlots + "\n");
			fireOnSlotSaveDataReceived(new Result(ResultCode.UNKNOWN_ERROR, 0, ""), slot, new byte[0]);
			return;
		}

		byte[] save = saveData[slot];
		if (save == null)
		{
			Log.e(LOG_TAG, "CloudSaveManager::getSaveData no metadata found\n    Argument: " + slot + "\n    NumSlots: " + numSlots + "\n");
			fireOnSlotSaveDataReceived(new Result(ResultCode.UNKNOWN_ERROR, 0, ""), slot, new byte[0]);
			return;
		}

		fireOnSlotSaveDataReceived(new Result(), slot, save);
	}

	/**
	 * Only replaces the cache with the caller's array; saveSlot uploads it. A null is accepted and
	 * makes a later saveSlot fail.
	 */
	public static boolean setSaveData(int slot, byte[] save)
	{
		if (slot < 0 || slot >= numSlots)
		{
			Log.e(LOG_TAG, "CloudSaveManager::setSaveData invalid slot\n    Argument: " + slot + "\n    NumSlots: " + numSlots + "\n");
			return false;
		}

		saveData[slot] = save;

		return true;
	}

	/**
	 * True only for a slot whose metadata came from refresh or a committed saveSlot; calls to the
	 * setters alone do not make a slot exist.
	 */
	public static boolean slotExists(int slot)
	{
		if (slot < 0 || slot >= numSlots)
		{
			Log.e(LOG_TAG, "CloudSaveManager::slotExists invalid slot\n    Argument: " + slot + "\n    NumSlots: " + numSlots + "\n");
			return false;
		}
		return snapshots[slot] != null;
	}

	/**
	 * Read from the cached snapshot metadata. Out-of-range slots and slots that slotExists does not
	 * know return 0.
	 */
	public static long getModifiedTime(int slot)
	{
		if (slot < 0 || slot >= numSlots)
		{
			Log.e(LOG_TAG, "CloudSaveManager::getModifiedTime invalid slot\n    Argument: " + slot + "\n    NumSlots: " + numSlots + "\n");
			return 0;
		}
		// The timestamp comes from the metadata cached by refresh or by the last successful
		// saveSlot.
		return slotExists(slot) ? snapshots[slot].getLastModifiedTimestamp() : 0;
	}

	/**
	 * Checks the slot like getModifiedTime and logs out-of-range input; the value returned is 0 on
	 * both paths.
	 */
	public static long getCreatedTime(int slot)
	{
		if (slot < 0 || slot >= numSlots)
		{
			Log.e(LOG_TAG, "CloudSaveManager::getCreatedTime invalid slot\n    Argument: " + slot + "\n    NumSlots: " + numSlots + "\n");
			return 0;
		}
		return 0;
	}
}
