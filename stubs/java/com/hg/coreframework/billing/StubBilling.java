/*
 * Stand-in for the store's billing service (no store is reached from here). Billing is supported,
 * items get their title and price from the small catalogue below, and every purchase is unpaid:
 * it fails, and a restore gives nothing, unless a test's own call to markPaid says otherwise.
 */
package com.hg.coreframework.billing;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;

public class StubBilling extends AbstractBilling {
  /** The store's catalogue: store identifier to its details, as the store sends them. */
  private static final HashMap<String, String> CATALOGUE = new HashMap<String, String>();
  static {
    CATALOGUE.put("unlock_all", "{\"title\":\"Unlock all levels\",\"price_amount_micros\":2990000,\"price_currency_code\":\"EUR\",\"price\":\"2,99 €\"}");
    CATALOGUE.put("hints_10", "{\"title\":\"10 hints\",\"price_amount_micros\":990000,\"price_currency_code\":\"EUR\",\"price\":\"0,99 €\"}");
  }

  private static final HashSet<String> paidItems = new HashSet<String>();

  public StubBilling(HashMap<String, String> initParams, HashMap<String, BillingItem> billingItems) {
    super(initParams, billingItems);
  }

  /** For tests only: the store takes the next payment for this item. */
  public static void markPaid(String storeItemIdentifier) {
    paidItems.add(storeItemIdentifier);
  }

  @Override
  public void init() {
    StringBuilder msg = new StringBuilder("StubBilling::init\n");
    logPurchaseableItems(msg);
    Log.d(BillingManager.LOG_TAG, msg.toString());
    isBillingSupported();
  }

  @Override
  public void dispose() {
    return;
  }

  @Override
  public void isBillingSupported() {
    BillingManager.fireOnInAppPurchaseSupported(true);
  }

  /** Items the catalogue does not list are not offered. */
  @Override
  public void requestItemInformation() {
    for (BillingItem billingItem : mBillingItems.values()) {
      String details = CATALOGUE.get(billingItem.getItemIdentifier());
      if (details == null) {
        continue;
      }
      try {
        billingItem.updateFromJsonObject(new JSONObject(details));
        BillingManager.fireCreateNativeItemInformation(billingItem.getItemIdentifier(), billingItem.getItemName(), billingItem.getItemPriceString());
      } catch (JSONException e) {
        Log.e(BillingManager.LOG_TAG, "Bad details for " + billingItem.getItemIdentifier(), e);
      }
    }
    BillingManager.fireOnReceivedItemInformation();
  }

  @Override
  public void requestPurchase(String storeItemIdentifier) {
    if (paidItems.contains(storeItemIdentifier)) {
      BillingManager.fireOnRequestPurchaseSuccess(storeItemIdentifier);
    } else {
      BillingManager.fireOnRequestPurchaseFailure(storeItemIdentifier, BillingManager.BillingError.ERROR_USER_CANCELED);
    }
  }

  @Override
  public void requestRestoreTransactions() {
    for (String storeItemIdentifier : paidItems) {
      if (!isConsumableItem(storeItemIdentifier)) {
        BillingManager.fireOnTransactionRestored(storeItemIdentifier);
      }
    }
  }

  /** A consumed item must be paid again; a managed item stays owned. */
  @Override
  public void consumePurchase(String storeItemIdentifier) {
    if (isConsumableItem(storeItemIdentifier)) {
      paidItems.remove(storeItemIdentifier);
    }
  }
}
