/*
 * Keeps the store billing items shared between this base and a store backend, and declares the
 * operations each backend must supply. The constructor stores the given map itself, so later
 * updates through it are seen here; keys are store identifiers, not game identifiers. Logging
 * lists managed items, then consumable items, then the game-to-store mappings from BillingManager.
 */
package com.hg.coreframework.billing;

import java.util.HashMap;

public abstract class AbstractBilling {
  protected final HashMap<String, BillingItem> mBillingItems;

  protected AbstractBilling(HashMap<String, String> initParams, HashMap<String, BillingItem> billingItems) {
    mBillingItems = billingItems;
  }

  /**
   * The same flag is reset between the two passes so each section prints "none" on its own when it
   * has no items.
   */
  protected void logPurchaseableItems(StringBuilder msg) {
    msg.append("    Managed Items:\n");
    boolean hasProductDetails = false;
    for (BillingItem billingItem : mBillingItems.values()) {
      if (!billingItem.getIsConsumable()) {
        msg.append("        ").append(billingItem.getItemIdentifier()).append("\n");
        hasProductDetails = true;
      }
    }
    if (!hasProductDetails) {
      msg.append("        none\n");
    }

    msg.append("    Consumable Items:\n");
    hasProductDetails = false;
    for (BillingItem billingItem : mBillingItems.values()) {
      if (billingItem.getIsConsumable()) {
        msg.append("        ").append(billingItem.getItemIdentifier()).append("\n");
        hasProductDetails = true;
      }
    }
    if (!hasProductDetails) {
      msg.append("        none\n");
    }
    BillingManager.logMappedBillingItems(msg);
  }

  public abstract void init();

  public abstract void dispose();

  /**
   * An identifier with no entry counts as non-consumable; callers must pass the store identifier,
   * as BillingManager does after mapping.
   */
  public boolean isConsumableItem(String storeItemIdentifier) {
    BillingItem billingItem = mBillingItems.get(storeItemIdentifier);
    if (billingItem != null) {
      return billingItem.getIsConsumable();
    }
    return false;
  }

  public abstract void requestItemInformation();

  public abstract void requestPurchase(String storeItemIdentifier);

  public abstract void requestRestoreTransactions();

  public abstract void consumePurchase(String storeItemIdentifier);

  public abstract void isBillingSupported();
}
