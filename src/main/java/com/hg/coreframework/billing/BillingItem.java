/*
 * Describes one store product: identifier and consumable flag are fixed at construction, while
 * name, price, currency, price text and an opaque product-details object stay null or zero until
 * filled from a store JSON response. The deprecated SKU methods read and write the same details
 * field as the product-details ones.
 */
package com.hg.coreframework.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingItem {
  private final String mItemIdentifier;
  private final boolean mIsConsumeable;
  private String mItemName;
  private double mItemPrice;
  private String mItemCurrency;
  private String mItemPriceString;
  private Object mProductDetails;

  public BillingItem(String itemIdentifier, boolean isConsumeable) {
    super();
    mItemIdentifier = itemIdentifier;
    mIsConsumeable = isConsumeable;
  }

  public boolean getIsConsumable() {
    return mIsConsumeable;
  }

  public String getItemCurrency() {
    return mItemCurrency;
  }

  public String getItemIdentifier() {
    return mItemIdentifier;
  }

  public String getItemName() {
    return mItemName;
  }

  public double getItemPrice() {
    return mItemPrice;
  }

  public String getItemPriceString() {
    return mItemPriceString;
  }

  public Object getProductDetails() {
    return mProductDetails;
  }

  @Deprecated
  public Object getSKUDetails() {
    return mProductDetails;
  }

  /**
   * Fields are assigned in order, so if a later key is missing the JSONException leaves earlier
   * fields already updated.
   */
  public void updateFromJsonObject(JSONObject response) throws JSONException {
    mItemName = response.getString("title");
    // The long is cast before dividing to keep the fraction, e.g. 1990000 micros becomes 1.99.
    mItemPrice = (double) response.getLong("price_amount_micros") / 1000000;
    mItemCurrency = response.getString("price_currency_code");
    mItemPriceString = response.getString("price");
  }

  public void updateFromJsonObjectWithProductDetails(JSONObject response, Object productDetails) throws JSONException {
    updateFromJsonObject(response);
    // Details are set only after parsing succeeds, so a JSONException leaves the previous details
    // in place.
    mProductDetails = productDetails;
  }

  @Deprecated
  public void updateFromJsonObjectWithSKU(JSONObject response, Object skuDetails) throws JSONException {
    updateFromJsonObject(response);
    mProductDetails = skuDetails;
  }
}
