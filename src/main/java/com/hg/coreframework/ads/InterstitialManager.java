package com.hg.coreframework.ads;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * This is the main Interstitial manager singleton. This will provide a common interface for the
 * application and routes the calls to the specific backend implementation.
 * Each implementation has its own set of keys and values, which might be used for initialization.
 * 
 */
public class InterstitialManager {
  /**
   * An implementation's ad-unit id (id refer to the according documentation).
   * Should be placed in the game's properties in order to provide different ids for ios and android.
   */
  public static final String BACKEND_KEY_ITEM_ID = "interstitialmanager.item.id";
  
  /**
   * An advertisement network's game identifier.
   * Should be placed in the game's properties in order to provide different ids for ios and android.
   */
  public static final String BACKEND_KEY_GAME_ID = "interstitialmanager.game.id";

  /**
   * The error values to be used with fireOnInitFailure, fireOnLoadFailure and fireOnShowFailure.
   * The enum ordinal is passed on as a string.
   */
  public enum InterstitialError {
    /**
     * Network error (most likely no connection)
     */
    INTERSTITIAL_ERROR_NETWORK,
    /**
     * The implementation detected the usage of an ad blocker
     */
    INTERSTITIAL_ERROR_AD_BLOCKER_DETECTED,
    /**
     * Initializing the advertisement network failed.
     */
    INTERSTITIAL_ERROR_INITIALIZE_FAILED,
    /**
     * There is currently an interstitial being previewed. This is transient and only returned from the showInterstitial
     * request.
     */
    INTERSTITIAL_ERROR_ALREADY_SHOWING,
    /**
     * The network could not load an interstitial.
     */
    INTERSTITIAL_ERROR_NO_FILL,
    /**
     * The network may not have been initialized and an interstitial may not have been requested.
     */
    INTERSTITIAL_ERROR_INVALID_REQUEST,
    /**
     * Some unknown error.
     */
    INTERSTITIAL_ERROR_UNKNOWN,
  }

  /**
   * Stays null until createBackend succeeds. The public methods below check for null and then do
   * nothing.
   */
  private static AbstractInterstitials interstitialBackend;

  public static void init() {
    if (interstitialBackend != null) {
      interstitialBackend.init();
    }
  }

  // Create the backend from the given class name
  private static void createBackend(String className, HashMap<String, String> initParams) {
    // Each failure below is only printed. interstitialBackend then keeps its previous value, so
    // calls stay no-ops if it was still null.
    try {
      @SuppressWarnings("unchecked")
      Class<AbstractInterstitials> clazz = (Class<AbstractInterstitials>) Class.forName(className);
      // getConstructor finds only a public constructor whose single parameter is declared exactly
      // as HashMap, not Map or a subclass of HashMap.
      Constructor<AbstractInterstitials> constructor = clazz.getConstructor(HashMap.class);
      // The array makes the map the single constructor argument. An exception thrown inside the
      // subclass constructor arrives here as InvocationTargetException.
      interstitialBackend = constructor.newInstance(new Object[] {initParams});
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
   * Called to fire an initialization failure.
   * 
   * @param error
   *          The error cause
   * @param reason
   *          The error message
   */
  public static void fireOnInitFailure(InterstitialError error, String reason) {
    // Native code receives the enum ordinal as a decimal string, e.g. INTERSTITIAL_ERROR_NO_FILL
    // becomes "4". Reordering or inserting constants changes these codes, and a null error throws
    // NullPointerException.
    fireOnInitFailureJNI(String.valueOf(error.ordinal()), reason);
  }

  /**
   * @see #fireOnInitFailure(InterstitialError, String)
   * @param error
   *          The error cause
   * @param reason
   *          The error message
   */
  public static native void fireOnInitFailureJNI(String error, String reason);

  /**
   * Called to fire an initialization success.
   */
  public static native void fireOnInitComplete();

  /**
   * Called to fire an interstitial load failure.
   * 
   * @param gameItemId
   *          The id of the interstitial that failed to load.
   * @param error
   *          The error cause
   * @param reason
   *          The error message.
   */
  public static void fireOnLoadFailure(String gameItemId, InterstitialError error, String reason) {
    // Uses the same ordinal-as-string encoding as fireOnInitFailure.
    fireOnLoadFailureJNI(gameItemId, String.valueOf(error.ordinal()), reason);
  }
  /**
   * @see #fireOnLoadFailure(String, InterstitialError, String)
   * @param gameItemId
   *          The id of the interstitial that failed to load.
   * @param error
   *          The error cause
   * @param reason
   *          The error message.
   */
  public static native void fireOnLoadFailureJNI(String gameItemId, String error, String reason);
  
  /**
   * Called to fire an interstitial load success event. After this, the interstitial can be shown.
   * 
   * @param gameItemId
   *          The id of the interstitial that was loaded.
   */
  public static native void fireOnLoadSuccess(String gameItemId);

  /**
   * Called to fire an interstitial show complete event. After this the user has either manually closed it or it has
   * closed itself.
   * 
   * @param gameItemId
   *          The name of the interstitial that was closed.
   */
  public static native void fireOnShowComplete(String gameItemId);

  /**
   * Called to fire an interstial show failure. After this the interstitial is no longer valid.
   * 
   * @param gameItemId
   *          The id of the interstitial that failed to show.
   * @param error
   *          The error cause
   * @param reason
   *          The error message
   */
  public static void fireOnShowFailure(String gameItemId, InterstitialError error, String reason) {
    // Uses the same ordinal-as-string encoding as fireOnInitFailure.
    fireOnShowFailureJNI(gameItemId, String.valueOf(error.ordinal()), reason);
  }

  /**
   * @see #fireOnShowFailure(String, InterstitialError, String)
   * @param gameItemId
   *          The id of the interstitial that failed to show.
   * @param error
   *          The error cause
   * @param reason
   *          The error message
   */
  public static native void fireOnShowFailureJNI(String gameItemId, String error, String reason);
  
  /**
   * Called to fire an interstial show event. After this, the application should pause.
   * 
   * @param gameItemId
   *          The id of the interstitial that is being shown.
   */
  public static native void fireOnShowStart(String gameItemId);

  /**
   * Request a new interstitial.
   */
  public static void requestInterstitial() {
    // Without a backend the request is dropped and no load callback ever fires.
    if (interstitialBackend != null) {
      interstitialBackend.requestInterstitial();
    }
  }
  
  /**
   * Show the current interstitial.
   */
  public static void showInterstitial() {
    // Only checks that a backend exists. Whether an interstitial is actually loaded is left to the
    // backend's showInterstitial.
    if (interstitialBackend != null) {
      interstitialBackend.showInterstitial();
    }
  }
}
