/*
 * Checks CloudSaveManager's slots against the exact list of engine callbacks in Engine.calls. It
 * covers a save, refresh, read and delete round trip, the mapping from failures to result codes,
 * and the refusal of out-of-range slots and of a second init. setUp clears the sign-in account and
 * the manager's slot count and buffers by reflection, so each test starts as if init had never
 * run.
 */
package com.hg.coreframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.hg.engine.Engine;
import com.hg.engine.Host;
import com.hg.locksquest.MainActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class CloudSaveManagerTest
{
	@Before
	public void setUp()
	{
		Robolectric.buildActivity(MainActivity.class).setup();
		ReflectionHelpers.setStaticField(PlayGamesManager.class, "signInAccount", null);
		ReflectionHelpers.setStaticField(CloudSaveManager.class, "numSlots", 0);
		ReflectionHelpers.setStaticField(CloudSaveManager.class, "metaData", null);
		ReflectionHelpers.setStaticField(CloudSaveManager.class, "saveData", null);
		// Cleared after the activity is built, so the assertions see only calls from the test
		// body.
		Engine.calls.clear();
	}

	@Test
	public void savedSlotsComeBackOnRefreshUntilDeleted()
	{
		PlayGamesManager.signIn(1);
		// Completes the sign-in opened with callback id 1. In the trace it is
		// fireOnActivityResult[1, 1, -1]: id 1, request code RC_SIGN_IN (1) and Activity.RESULT_OK
		// (-1).
		Host.signIn("saver@example.com");
		CloudSaveManager.init(2);
		CloudSaveManager.setSaveData(1, new byte[] { 1, 2, 3 });
		CloudSaveManager.setMetaData(1, new byte[] { 9 });
		CloudSaveManager.saveSlot(1);
		Host.idle();
		CloudSaveManager.refresh();
		Host.idle();
		// Only slot 1 was saved, so slot 0 reads as absent, with a modified time of 0.
		assertTrue(CloudSaveManager.slotExists(1));
		assertFalse(CloudSaveManager.slotExists(0));
		assertTrue(CloudSaveManager.getModifiedTime(1) > 0);
		assertEquals(0, CloudSaveManager.getModifiedTime(0));
		CloudSaveManager.getSaveData(1);
		CloudSaveManager.getMetaData(1);
		CloudSaveManager.deleteSlot(1);
		Host.idle();
		// After the delete the read fails with empty data, appearing as [1, 0, , 1, []] below.
		CloudSaveManager.getSaveData(1);
		// Without its snapshot and data the slot can be neither deleted nor saved again.
		CloudSaveManager.deleteSlot(1);
		CloudSaveManager.saveSlot(1);
		Host.idle();

		// Successful calls carry 0, 0, null ahead of the slot number. The failures that follow the
		// delete carry 1, 0 and an empty string instead.
		assertEquals(Arrays.asList(
				"fireOnActivityResult[1, 1, -1]",
				"fireOnInitFinished[0, 0, null]",
				"fireOnSlotSaved[0, 0, null, 1]",
				"fireOnRefreshFinished[0, 0, null]",
				"fireOnSlotSaveDataReceived[0, 0, null, 1, [1, 2, 3]]",
				"fireOnSlotMetaDataReceived[0, 0, null, 1, [9]]",
				"fireOnSlotDeleted[0, 0, null, 1]",
				"fireOnSlotSaveDataReceived[1, 0, , 1, []]",
				"fireOnSlotDeleted[1, 0, , 1]",
				"fireOnSlotSaved[1, 0, , 1]"), Engine.calls);
	}

	/**
	 * Calls getResult on a failure by reflection and reads getResultCode().getValue(), so the
	 * mapping can be checked without a live service.
	 */
	private static int resultCodeOf(Throwable failure)
	{
		Object result = ReflectionHelpers.callStaticMethod(CloudSaveManager.class, "getResult", ClassParameter.from(Throwable.class, failure));
		Object resultCode = ReflectionHelpers.callInstanceMethod(result, "getResultCode");
		return ReflectionHelpers.<Integer>callInstanceMethod(resultCode, "getValue");
	}

	@Test
	public void failuresMapFromApiStatusCodes()
	{
		// Pins the mapping: statuses 5, 6 and 7 give 100, 200 and 300; 16 gives 2; 17 gives 303;
		// 13 and a plain IOException give 1. Status 7 inside an ExecutionException still maps to
		// 300, so the wrapped cause is the one that is read.
		assertEquals(100, resultCodeOf(new ApiException(new Status(5))));
		assertEquals(200, resultCodeOf(new ApiException(new Status(6))));
		assertEquals(300, resultCodeOf(new ExecutionException(new ApiException(new Status(7)))));
		assertEquals(2, resultCodeOf(new ApiException(new Status(16))));
		assertEquals(303, resultCodeOf(new ApiException(new Status(17))));
		assertEquals(1, resultCodeOf(new ApiException(new Status(13))));
		assertEquals(1, resultCodeOf(new IOException("closed")));

		// Without a signed-in account the service asks for sign-in (status 4).
		CloudSaveManager.init(1);
		CloudSaveManager.setSaveData(0, new byte[] { 1 });
		CloudSaveManager.setMetaData(0, new byte[] { 1 });
		CloudSaveManager.saveSlot(0);
		Host.idle();
		// Index 1, because init's fireOnInitFinished is entry 0. The whole entry is the assertion
		// message, so a mismatch shows what was recorded.
		assertTrue(Engine.calls.get(1), Engine.calls.get(1).startsWith("fireOnSlotSaved[100, 4, "));
	}

	@Test
	public void slotsOutsideTheRangeAndASecondInitAreRefused()
	{
		// Slots 0 and 1 are valid. Slots 2 and -1 below are refused, with false or 0 returned and
		// a failure callback for each asynchronous call.
		CloudSaveManager.init(2);
		assertFalse(CloudSaveManager.setSaveData(2, new byte[] { 1 }));
		assertFalse(CloudSaveManager.setMetaData(-1, new byte[] { 1 }));
		assertFalse(CloudSaveManager.slotExists(2));
		assertEquals(0, CloudSaveManager.getModifiedTime(-1));
		CloudSaveManager.saveSlot(2);
		CloudSaveManager.deleteSlot(-1);
		CloudSaveManager.getMetaData(2);
		// Slot 0 is in range, but nothing was saved or refreshed, so this read fails too.
		CloudSaveManager.getSaveData(0);
		// A second init is refused with AlreadyInitialized and leaves the two slots in place.
		CloudSaveManager.init(3);

		assertEquals(Arrays.asList(
				"fireOnInitFinished[0, 0, null]",
				"fireOnSlotSaved[1, 0, , 2]",
				"fireOnSlotDeleted[1, 0, , -1]",
				"fireOnSlotMetaDataReceived[1, 0, , 2, []]",
				"fireOnSlotSaveDataReceived[1, 0, , 0, []]",
				"fireOnInitFinished[1, 0, AlreadyInitialized]"), Engine.calls);
	}
}
