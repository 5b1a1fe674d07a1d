package com.hg.coreframework.ads;

import java.util.HashMap;

/**
 * Base class for the interstitials backend. The {@link #isInterstitialReady()} method provides access to a base flag
 * that triggers only if the interstitial is initialized and loaded. Initialization and loading states are managed by
 * the subclasses. Please make sure that interstitial implementations call {@link InterstitialManager#fireOnInitComplete()}
 * and other related fire-methods at the points specified in the JavaDoc comments of those methods. This is necessary for
 * changing the state flags in this base class. The base class will <strong>NOT</strong> change the state flags itself!
 * 
 */
public abstract class AbstractInterstitials {

  /** Whether the interstitial backend is initialized */
  protected boolean mIsInitialized;
  /** Whether an interstitial is currently available */
  protected boolean mIsInterstitialLoaded;

  /**
   * Subclasses need a public constructor taking exactly one HashMap, because InterstitialManager
   * looks it up by reflection. The parameters are not stored here.
   */
  protected AbstractInterstitials(HashMap<String, String> initParams) {
    super();
  }
  
  /**
   * Initializes the advertisement network. This should take care of the following callbacks:
   *  1. Network is ready and an interstitial can be requested
   *  {@link InterstitialManager#fireOnInitComplete()}
   *  2. Initialization failure (usually a network error or missing internet connection)
   *  {@link InterstitialManager#fireOnInitFailure(InterstitialManager.InterstitialError, String)}
   */
  public abstract void init();
  
  /**
   * Is called to check if the network is both initialized and an interstitial is locally loaded.
   * 
   * @return <code>true</code> if both initialized an loaded, <code>false</code> otherwise.
   */
  public boolean isInterstitialReady() {
    // Both flags start false and only subclasses change them. A backend that never sets them is
    // never reported as ready.
    return mIsInitialized && mIsInterstitialLoaded;
  }

  /**
   * Requests a new interstitial from the server to display. This should take care of the following callbacks:
   *  1. Loading succeeded
   *  {@link InterstitialManager#fireOnLoadSuccess(String)}
   *  2. Loading failure (usually a network error)
   *  {@link InterstitialManager#fireOnLoadFailure(String, InterstitialManager.InterstitialError, String)}
   */
  public abstract void requestInterstitial();
  
  /**
   * Shows the currently locally loadeds interstitial. There must be an interstitial loaded, if this is called. The
   * {@link #isInterstitialReady()} method must be used to prevent crashes. This should take care of the following:
   *  1. Pause and save game
   *  2. Pause application
   *  3. Pause game sound
   *  4. Show interstitial
   *  5. Notify listener if the interstitial has been closed
   *  {@link InterstitialManager#fireOnShowComplete(String)}
   */
  public abstract void showInterstitial();
}
