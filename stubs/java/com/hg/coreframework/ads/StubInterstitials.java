/*
 * Stand-in for an ad network's interstitials backend (no ad network is reached from here). It
 * keeps the base class's flags: init marks it initialized, a request after init loads at once, and
 * a shown interstitial is no longer loaded.
 */
package com.hg.coreframework.ads;

import com.hg.coreframework.FrameworkWrapper;

import java.util.HashMap;

public class StubInterstitials extends AbstractInterstitials {
  private final String itemId;

  public StubInterstitials(HashMap<String, String> initParams) {
    super(initParams);
    itemId = FrameworkWrapper.getStringProperty(InterstitialManager.BACKEND_KEY_ITEM_ID, initParams, "");
  }

  @Override
  public void init() {
    mIsInitialized = true;
    InterstitialManager.fireOnInitComplete();
  }

  @Override
  public void requestInterstitial() {
    if (!mIsInitialized) {
      InterstitialManager.fireOnLoadFailure(itemId, InterstitialManager.InterstitialError.INTERSTITIAL_ERROR_INVALID_REQUEST, "not initialized");
      return;
    }
    mIsInterstitialLoaded = true;
    InterstitialManager.fireOnLoadSuccess(itemId);
  }

  @Override
  public void showInterstitial() {
    if (!isInterstitialReady()) {
      InterstitialManager.fireOnShowFailure(itemId, InterstitialManager.InterstitialError.INTERSTITIAL_ERROR_INVALID_REQUEST, "no interstitial loaded");
      return;
    }
    InterstitialManager.fireOnShowStart(itemId);
    mIsInterstitialLoaded = false;
    InterstitialManager.fireOnShowComplete(itemId);
  }
}
