package com.hg.coreframework.billing;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

public class BillingManager {

  public static final String LOG_TAG = "BillingManager";

  public static final String BACKEND_KEY_DEVELOPER_KEY = "billingmanager.developer.key";
  public static final String BACKEND_KEY_CONSUMABLE_ITEM_PREFIX = "billingmanager.consumable.item.";
  public static final String BACKEND_KEY_MANAGED_ITEM_PREFIX = "billingmanager.managed.item.";
  /**
   * Maps game identifier to store identifier, only for items configured with a non-empty value.
   * Because it is static, entries survive repeated createBackend calls.
   */
  private static HashMap<String, String> mBillingItemMappings = new HashMap<String, String>();
  /**
   * Game identifiers of managed items purchased or restored while the process runs. This list is
   * only added to, so repeated restores produce duplicates.
   */
  private static ArrayList<String> purchasedManagedItems = new ArrayList<String>();

  public enum BillingError {
    /**
     * Transaction canceled by the user.
     */
    ERROR_USER_CANCELED,
    /**
     * Network error during request.
     */
    ERROR_NETWORK_ERROR,
    /**
     * In app purchases not supported.
     */
    ERROR_BILLING_NOT_SUPPORTED,
    /**
     * The item requested is not available for purchase.
     */
    ERROR_ITEM_UNAVAILABLE,
    /**
     * Error in the request, e.g. wrong format of public key
     */
    ERROR_DEVELOPER_ERROR,
    /**
     * Cannot repurchase the item, app specific (e.g. only one instance of non managed item).
     */
    ERROR_ITEM_ALREADY_OWNED,
    /**
     * Cannot re-/consume the item that was not purchased.
     */
    ERROR_ITEM_NOT_OWNED,
    /**
     * An undifferentiated error occurred during a request. Handle as error during a transaction.
     */
    ERROR_UNKNOWN
  }

  private static AbstractBilling billingBackend;

  public static void init() {
    if (billingBackend != null) {
      billingBackend.init();
    }
  }

  // Collect the billing items and create the backend from the given class name
  private static void createBackend(String className, HashMap<String, String> initParams) {
    try {
      HashMap<String, BillingItem> billingItems = new HashMap<String, BillingItem>();
      // Example: key "billingmanager.managed.item.noads" with value "store_noads" maps "noads" to
      // "store_noads" and registers a managed item keyed "store_noads".
      for (String key : initParams.keySet()) {
        boolean isManagableItem = false;
        String billingItemIdentifier = null;
        // The consumable prefix is tested first, and keys matching neither prefix are skipped.
        if (key.startsWith(BACKEND_KEY_CONSUMABLE_ITEM_PREFIX)) {
          billingItemIdentifier = key.substring(BACKEND_KEY_CONSUMABLE_ITEM_PREFIX.length());
        } else if (key.startsWith(BACKEND_KEY_MANAGED_ITEM_PREFIX)) {
          isManagableItem = true;
          billingItemIdentifier = key.substring(BACKEND_KEY_MANAGED_ITEM_PREFIX.length());
        }
        if (billingItemIdentifier != null) {
          // map game item to store item
          if (!initParams.get(key).isEmpty()) {
            mBillingItemMappings.put(billingItemIdentifier, initParams.get(key));

            // replace the item identifier to work with the store api
            billingItemIdentifier = initParams.get(key);
          }
          // Items are keyed by store identifier. If two keys resolve to the same store identifier,
          // the later one in HashMap order replaces the entry and its consumable flag.
          billingItems.put(billingItemIdentifier, new BillingItem(billingItemIdentifier, !isManagableItem));
        }
      }
      // Mappings collected above persist even if backend creation fails. Each failure is only
      // printed.
      @SuppressWarnings("unchecked")
      Class<AbstractBilling> clazz = (Class<AbstractBilling>) Class.forName(className);
      Constructor<AbstractBilling> constructor = clazz.getConstructor(HashMap.class, HashMap.class);
      billingBackend = constructor.newInstance(new Object[] {initParams, billingItems});
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * Called to fire the JNI callback that there is a product available for purchase.
   *
   * @param itemId
   *          The item identifier.
   * @param name
   *          The user-visible name of the item.
   * @param price
   *          The localized price string including currency symbol.
   */
  public static void fireCreateNativeItemInformation(String itemId, String name, String price) {
    // The store identifier is translated to the game identifier before crossing to native code.
    fireCreateNativeItemInformationJNI(getGameItemIdentifier(itemId), name, price);
  }

  /**
   * @see #fireCreateNativeItemInformation(String, String, String)
   * @param itemId
   *          The item identifier.
   * @param name
   *          The user-visible name of the item.
   * @param price
   *          The localized price string including currency symbol.
   */
  public static native void fireCreateNativeItemInformationJNI(String itemId, String name, String price);

  /**
   * Called to fire the JNI callback that purchases are supported. This happens, when we could send a request for the
   * items (refer to #isBillingSupported and #requestItemInformation for further information)
   * 
   * @param isSupported
   *          Is true when the in app purchase feature is supported, false otherwise.
   */
  public static native void fireOnInAppPurchaseSupported(boolean isSupported);

  /**
   * Called to fire the JNI callback that we have received all item information (managed items and pending consumable
   * items).
   */
  public static native void fireOnReceivedItemInformation();

  /**
   * Called to fire the JNI callback that a product purchase failed. Will work for unmanaged products too, when the
   * consume purchase failed.
   * 
   * @param storeItemIdentifier
   *          The store identifier for the product that should be purchased.
   * @param error
   *          The error code for the failed purchase.
   */
  public static void fireOnRequestPurchaseFailure(String storeItemIdentifier, BillingError error) {
    // The error crosses as its ordinal string, e.g. ERROR_ITEM_UNAVAILABLE becomes "3". Reordering
    // the enum changes these codes.
    fireOnRequestPurchaseFailureJNI(getGameItemIdentifier(storeItemIdentifier), String.valueOf(error.ordinal()));
  }

  /**
   * @see #fireOnRequestPurchaseFailure(String, BillingError)
   * @param gameItemIdentifier
   *          The game identifier for the product that should be purchased.
   * @param error
   *          The error code for the failed purchase.
   */
  private static native void fireOnRequestPurchaseFailureJNI(String gameItemIdentifier, String error);

  /**
   * Called to fire the JNI callback that the product purchase was successful. The purchase is then consumed by the
   * backend.
   * 
   * @param storeItemIdentifier
   *          The identifier for the product that should be purchased.
   */
  public static void fireOnRequestPurchaseSuccess(String storeItemIdentifier) {
    handlePurchase(storeItemIdentifier, false);
  }

  /**
   * @see #fireOnRequestPurchaseSuccess(String)
   * @param gameItemIdentifier
   *          The identifier for the product that should be purchased.
   */
  private static native void fireOnRequestPurchaseSuccessJNI(String gameItemIdentifier);

  /**
   * Called to fire the JNI callback that the product purchase was successfully restored. This is similar to purchase
   * success.
   * 
   * @param storeItemIdentifier
   *          The identifier for restored purchase.
   */
  public static void fireOnTransactionRestored(String storeItemIdentifier) {
    handlePurchase(storeItemIdentifier, true);
  }

  /**
   * @see #fireOnTransactionRestored(String)
   * @param gameItemIdentifier
   *          The identifier for restored purchase.
   */
  private static native void fireOnTransactionRestoredJNI(String gameItemIdentifier);

  /**
   * Reverse lookup by linear scan. When several game identifiers share one store identifier, the
   * first in HashMap order wins. Unmapped identifiers are returned unchanged.
   */
  private static String getGameItemIdentifier(String storeItemIdentifier) {
    for (String gameItemIdentifier : mBillingItemMappings.keySet()) {
      if (mBillingItemMappings.get(gameItemIdentifier).equals(storeItemIdentifier)) {
        return gameItemIdentifier;
      }
    }
    return storeItemIdentifier;
  }

  /**
   * Example: "noads" becomes "store_noads", while "gold" without a mapping stays "gold".
   */
  private static String getStoreItemIdentifier(String gameItemIdentifier) {
    String product = mBillingItemMappings.get(gameItemIdentifier);
    if (product == null) {
      product = gameItemIdentifier;
    }
    return product;
  }

  /**
   * The order is record, consume, then notify, so isItemPurchased already returns true inside the
   * native callback.
   */
  private static void handlePurchase(String storeItemIdentifier, boolean fromRestore) {
    String gameItemIdentifier = getGameItemIdentifier(storeItemIdentifier);

    // add the purchased item to the list of purchased items
    if (!isItemConsumable(gameItemIdentifier)) {
      purchasedManagedItems.add(gameItemIdentifier);
    }

    // Called for managed and consumable items alike; the backend decides what consuming means.
    billingBackend.consumePurchase(storeItemIdentifier);
    if (fromRestore) {
      fireOnTransactionRestoredJNI(gameItemIdentifier);
    } else {
      fireOnRequestPurchaseSuccessJNI(gameItemIdentifier);
    }
  }

  /**
   * Returns false without a backend or for unknown items, so callers cannot tell these apart from
   * managed items.
   */
  public static boolean isItemConsumable(String gameItemIdentifier) {
    // Only call this, if we already have receveived the managed item and pending consumable item information
    if (billingBackend != null) {
      return billingBackend.isConsumableItem(getStoreItemIdentifier(gameItemIdentifier));
    }
    return false;
  }

  /**
   * Reflects only purchases and restores reported through handlePurchase while the process runs.
   */
  public static boolean isItemPurchased(String gameItemIdentifier) {
    return purchasedManagedItems.contains(gameItemIdentifier);
  }

  /**
   * Entries appear in HashMap iteration order, not configuration order.
   */
  public static void logMappedBillingItems(StringBuilder msg) {
    msg.append("    Item Mappings:\n");
    for (String gameItemIdentifier : mBillingItemMappings.keySet()) {
      msg.append("        ").append(gameItemIdentifier).append(" -> ").append(mBillingItemMappings.get(gameItemIdentifier)).append("\n");
    }
  }

  /**
   * Provides the possibility to query managed products and pending consumable products (i.e. purchased, but not
   * consumed yet).
   * <p>
   * Before this, it is necessary to check if in app purchases are supported by the store, see
   * {@link AbstractBilling#isBillingSupported()}.
   */
  public static void requestItemInformation() {
    // Without a backend nothing happens and no callback fires.
    if (billingBackend != null) {
      billingBackend.requestItemInformation();
    }
  }

  /**
   * Request the purchase for a specific item.
   * 
   * @param gameItemIdentifier
   *          The game identifier of the item, mapped to the store identifier if a mapping exists.
   */
  public static void requestPurchase(String gameItemIdentifier) {
    // The game identifier is translated to the store identifier. Unmapped identifiers are passed
    // through unchanged.
    if (billingBackend != null) {
      billingBackend.requestPurchase(getStoreItemIdentifier(gameItemIdentifier));
    }
  }

  /**
   * Provides the possibility to restore all managed products that had been purchased before, e.g. when restoring the
   * device with the store backup. Just as with the item information query, {@link AbstractBilling#isBillingSupported()}
   * needs to succeed first.
   */
  public static void requestRestoreTransactions() {
    // Without a backend nothing happens and no restore callback fires.
    if (billingBackend != null) {
      billingBackend.requestRestoreTransactions();
    }
  }
}
