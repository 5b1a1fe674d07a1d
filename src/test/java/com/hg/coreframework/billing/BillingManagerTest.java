/*
 * Checks that BillingManager, with StubBilling as its backend, maps game item ids to store ids and
 * reports purchases, restores and item details to the engine. setUp registers three things: a
 * managed item unlock stored as unlock_all, a consumable hints_10 with an empty store id, and a
 * developer key. Each test then calls the manager's static methods and compares the recorded
 * callbacks, in order, with an expected list.
 */
package com.hg.coreframework.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.engine.Engine;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest
{
	@Before
	public void setUp()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(BillingManager.BACKEND_KEY_MANAGED_ITEM_PREFIX + "unlock", "unlock_all");
		// The log below shows hints_10 with no mapping line, so an empty store id is expected to
		// keep the game id as the store id.
		params.put(BillingManager.BACKEND_KEY_CONSUMABLE_ITEM_PREFIX + "hints_10", "");
		params.put(BillingManager.BACKEND_KEY_DEVELOPER_KEY, "KEY");
		ReflectionHelpers.callStaticMethod(BillingManager.class, "createBackend",
				ClassParameter.from(String.class, StubBilling.class.getName()),
				ClassParameter.from(HashMap.class, params));
		Engine.calls.clear();
	}

	@Test
	public void paidManagedItemIsPurchasedAndRestored()
	{
		BillingManager.init();
		BillingManager.requestPurchase("unlock");
		// Before StubBilling.markPaid, the purchase is expected to fail with error 0 and leave the
		// item unowned.
		assertFalse(BillingManager.isItemPurchased("unlock"));

		StubBilling.markPaid("unlock_all");
		BillingManager.requestPurchase("unlock");
		BillingManager.requestRestoreTransactions();

		assertTrue(BillingManager.isItemPurchased("unlock"));
		assertEquals(Arrays.asList(
				"fireOnInAppPurchaseSupported[true]",
				"fireOnRequestPurchaseFailureJNI[unlock, 0]",
				"fireOnRequestPurchaseSuccessJNI[unlock]",
				"fireOnTransactionRestoredJNI[unlock]"), Engine.calls);
	}

	@Test
	public void gameIdsMapToStoreIdsBothWays()
	{
		BillingManager.requestItemInformation();
		// The item-information callback is expected third, after both item callbacks. Their own
		// order is not fixed, so this callback is removed by index and the rest are sorted.
		assertEquals("fireOnReceivedItemInformation[]", Engine.calls.remove(2));
		Engine.calls.sort(null);
		assertEquals(Arrays.asList(
				"fireCreateNativeItemInformationJNI[hints_10, 10 hints, 0,99 €]",
				"fireCreateNativeItemInformationJNI[unlock, Unlock all levels, 2,99 €]"), Engine.calls);

		assertTrue(BillingManager.isItemConsumable("hints_10"));
		assertFalse(BillingManager.isItemConsumable("unlock"));
		assertFalse(BillingManager.isItemConsumable("unknown"));
		AbstractBilling backend = ReflectionHelpers.getStaticField(BillingManager.class, "billingBackend");
		// The price string 2,99 € is kept as 2.99 under the store id, and the delta of 0.0 demands
		// an exact double.
		assertEquals(2.99, backend.mBillingItems.get("unlock_all").getItemPrice(), 0.0);
		StringBuilder log = new StringBuilder();
		backend.logPurchaseableItems(log);
		assertEquals("    Managed Items:\n        unlock_all\n    Consumable Items:\n        hints_10\n"
				+ "    Item Mappings:\n        unlock -> unlock_all\n", log.toString());

		// A paid consumable is consumed: bought once, not owned, and not restored.
		Engine.calls.clear();
		StubBilling.markPaid("hints_10");
		BillingManager.requestPurchase("hints_10");
		BillingManager.requestPurchase("hints_10");
		// A failure raised on the store id unlock_all is expected under the game id unlock, with
		// ERROR_ITEM_UNAVAILABLE sent as 3. The second hints_10 purchase fails with 0 because the
		// first was consumed.
		BillingManager.fireOnRequestPurchaseFailure("unlock_all", BillingManager.BillingError.ERROR_ITEM_UNAVAILABLE);
		assertFalse(BillingManager.isItemPurchased("hints_10"));
		assertEquals(Arrays.asList(
				"fireOnRequestPurchaseSuccessJNI[hints_10]",
				"fireOnRequestPurchaseFailureJNI[hints_10, 0]",
				"fireOnRequestPurchaseFailureJNI[unlock, 3]"), Engine.calls);
	}
}
