/*
 * Runs as a ContentProvider. onCreate stores the provider as the static instance and registers
 * activity lifecycle callbacks, and getInstance returns null until then. Setup has two stages,
 * each run once: init(Context) builds the UI handler and the orientation listener, and init(appId,
 * isTestMode) stores the settings and releases a latch. The lifecycle callbacks count started
 * activities and pause or resume the orientation listener. They also reset analytics and the ad
 * count when the app returns after more than five minutes in the background. The provider's data
 * methods do nothing and return 0 or null.
 */
package com.norrara.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.OrientationEventListener;

import com.norrara.sdk.ads.AdManager;
import com.norrara.sdk.affiliate.AttributionManager;
import com.norrara.sdk.analytics.AnalyticsManager;
import com.norrara.sdk.config.ConfigManager;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.ApiClient;
import com.norrara.sdk.utils.AppTag;
import com.norrara.sdk.utils.CacheUtil;

import java.util.concurrent.CountDownLatch;

public class SDK extends ContentProvider {
  public static final String VERSION = "2.2.2";
  private static final String logTag = AppTag.getAppTag();
  /**
   * Set when the class loads, on the elapsedRealtime clock, which counts from boot and includes
   * deep sleep.
   */
  private static final long appStartTime = SystemClock.elapsedRealtime();
  private static SDK instance;
  private ApiClient apiClient;
  private String appId;
  private CacheUtil cacheUtil;
  private Handler uiThreadHandler;
  private boolean initialized = false;
  private boolean settingsInitialized = false;
  /**
   * Counted down once, in init(appId, isTestMode). Code that awaits it blocks until the app
   * settings have been given.
   */
  private CountDownLatch initAppCalledLatch = new CountDownLatch(1);
  private boolean testMode;
  private OrientationEventListener orientationListener;
  /**
   * 0 means the app has not been paused or stopped yet, and isBackgroundTimeExceeded then returns
   * false.
   */
  private long lastBackgroundTime = 0;
  /**
   * Starts minus stops, so a value of 1 right after a start means the app came back from having no
   * started activity.
   */
  private int activityCount = 0;
  /**
   * -1 matches no configuration orientation, so the first reading taken once the SDK is ready
   * counts as a change and re-inits ads.
   */
  private int lastOrientation = -1;

  public interface ConfigCallback {
    void onConfigLoaded(Boolean isConfigLoaded);
  }


  public SDK() {
    LogF.i(logTag, "CONSTRUCTOR");
  }


  // Orientation Listener

  private void initOrientationListener() {

    orientationListener = new OrientationEventListener(getContext(), SensorManager.SENSOR_DELAY_NORMAL) {
      @Override
      public void onOrientationChanged(int orientation) {

        // Reads the coarse configuration orientation, not the sensor angle, so small tilts do not
        // trigger an ads re-init.
        int newOrientation = getContext().getResources().getConfiguration().orientation;

        if (settingsInitialized && getConfig().mandantoryApisLoaded()) {
          // Reinitialize Ads if orientation changed
          if (newOrientation != lastOrientation) {
            LogF.i(logTag, "ORIENTATION CHANGE");
            getAds().init();
          }
        }
        // Updated even before the SDK is ready, so a rotation in that time does not cause a
        // re-init later.
        lastOrientation = newOrientation;
      }
    };
    orientationListener.enable();
  }

  private void resumeOrientationListener() {
    if (orientationListener != null) {
      orientationListener.enable();
    }
  }

  private void pauseOrientationListener() {
    if (orientationListener != null) {
      orientationListener.disable();
    }
  }


  private void registerLifecycleCallbacks() {
    Application app = (Application) getContext().getApplicationContext();

    app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

      private String getActivityName(Activity activity) {
        // A local class name without a dot gets the package name put in front, giving a full name
        // for the log.
        return activity.getLocalClassName().contains(".") ? activity.getLocalClassName() : activity.getPackageName() + "." + activity.getLocalClassName();
      }

      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LogF.i(logTag, "LifeCycle onActivityCreated: " + getActivityName(activity));
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
        LogF.i(logTag, "LifeCycle onActivityDestroyed: " + getActivityName(activity));
      }

      @Override
      public void onActivityPaused(Activity activity) {
        LogF.i(logTag, "LifeCycle onActivityPaused: " + getActivityName(activity));

        // A pause records the time too. A later stop overwrites it, so the gap is measured from
        // the last pause or stop.
        lastBackgroundTime = SystemClock.elapsedRealtime();


        pauseOrientationListener();
      }

      @Override
      public void onActivityResumed(Activity activity) {
        LogF.i(logTag, "LifeCycle onActivityResume: " + getActivityName(activity));


        resumeOrientationListener();
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        LogF.i(logTag, "LifeCycle onActivitySaveInstanceState: " + getActivityName(activity));
      }


      @Override
      public void onActivityStarted(Activity activity) {
        activityCount++;
        LogF.i(logTag, "LifeCycle onActivityStarted: " + getActivityName(activity));

        // When app was Inactive for more than 5 minutes reset
        if (isBackgroundTimeExceeded() && settingsInitialized && getConfig().mandantoryApisLoaded() && activityCount == 1) {
          LogF.i(logTag, "Timelimit while Application was in Background got Exceeded");
          SDK.getInstance().getAnalytics().init();
          SDK.getInstance().getAnalytics().trackGamePlay();
          SDK.getInstance().getAds().resetAdCount();
        }
        LogF.i(logTag, "Activity Counter " + activityCount);
      }

      @Override
      public void onActivityStopped(Activity activity) {
        LogF.i(logTag, "LifeCycle onActivityStopped: " + getActivityName(activity));

        lastBackgroundTime = SystemClock.elapsedRealtime();
        activityCount--;
        LogF.i(logTag, "Activity Counter " + activityCount);
      }
    });
  }

  private boolean isBackgroundTimeExceeded() {

    if (lastBackgroundTime == 0) {
      return false;
    }

    long elapsedRealtime = SystemClock.elapsedRealtime();

    // For example, a 301000 ms gap gives 301.0, which is exceeded. Exactly 300000 ms gives 300.0,
    // which is not, since the test is strictly greater.
    double elapsedSeconds = (elapsedRealtime - lastBackgroundTime) / 1000.0;

    // Check if App in background elapsed Time is greater than 5 Min
    if (elapsedSeconds > 300.0) {
      return true;
    }
    return false;
  }

  // Provider Methods

  public static SDK getInstance() {
    // Null until onCreate has run.
    return instance;
  }

  public static long getMillisWhenAppStarted() {
    return appStartTime;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  public AdManager getAds() {
    return AdManager.getInstance();
  }

  public AnalyticsManager getAnalytics() {
    return AnalyticsManager.getInstance();
  }

  public synchronized ApiClient getApi() {
    // Created lazily. The method is synchronized, so concurrent first calls share one ApiClient.
    if (apiClient == null) {
      apiClient = new ApiClient();
    }
    return apiClient;
  }

  public String getAppId() {
    return appId;
  }

  public synchronized AttributionManager getAttribution() {
    return AttributionManager.getInstance();
  }

  public synchronized CacheUtil getCache() {
    if (cacheUtil == null) {
      cacheUtil = new CacheUtil(getContext());
    }
    return cacheUtil;
  }

  public ConfigManager getConfig() {
    return ConfigManager.getInstance();
  }

  public CountDownLatch getInitAppCalledLatch() {
    return initAppCalledLatch;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  public Handler getUiThreadHandler() {
    return uiThreadHandler;
  }

  public synchronized void init(Context context) {
    if (initialized) {
      LogF.i(logTag, "SDK is already initialized.");
    } else {
      initialized = true;
      // UiThreadHandler's constructor uses the default Handler constructor, so the handler binds
      // to the looper of the thread calling this method. The provider's own context is used, not
      // the context argument.
      uiThreadHandler = new UiThreadHandler(getContext());
      initOrientationListener();
    }
  }

  /**
   * isTestMode must not be null, because it is unboxed into the boolean field.
   */
  public void init(String appId, Boolean isTestMode) {
    if (settingsInitialized) {
      LogF.i(logTag, "SDK is already initialized with App Settings.");
    } else {
      this.appId = appId;

      this.testMode = isTestMode;

      settingsInitialized = true;
      // Counted down after the fields are set, so waiters see appId and testMode already stored.
      initAppCalledLatch.countDown();
    }
  }

  @Override
  public Uri insert(Uri uri, ContentValues contentValues) {
    return null;
  }

  public boolean isTestMode() {
    return testMode;
  }

  @Override
  public boolean onCreate() {
    // Providers are created when the process starts, so instance is normally set before any app
    // code calls getInstance.
    instance = this;
    registerLifecycleCallbacks();
    LogF.i(logTag, "onCreate");

    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    return null;
  }

  /**
   * Unlike init, the setters skip the once-only guard and do not touch the latch.
   */
  public void setAppId(String appId) {
    this.appId = appId;
  }

  public void setTestMode(boolean testMode) {
    this.testMode = testMode;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }
}
