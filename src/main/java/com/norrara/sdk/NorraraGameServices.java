/*
 * Wraps the SDK singleton for game code and holds calls back until the SDK is ready. The
 * constructor sets up the SDK's handler and orientation listener. init then passes the app
 * settings and waits on the config's mandatory-APIs future. When that future succeeds, the ad
 * events are attached, game play is tracked, sdkReady is set and the callback gets an empty
 * string. The ad calls all go through showAd, which answers with an error text until ready, and
 * the tracking calls just return until then.
 */
package com.norrara.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.norrara.sdk.ads.AdEvents;
import com.norrara.sdk.analytics.AnalyticsManager;
import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;

public class NorraraGameServices {
  private static final String logTag = AppTag.getAppTag();
  /**
   * Static, so it is shared by every instance. Each init raises it, so a pending callback can tell
   * that a newer init began. For example, two inits before the future completes give snapshots 1
   * and 2 with initCount at 2, so only the second callback acts.
   */
  private static int initCount = 0;
  private SDK sdk;
  private boolean sdkReady;

  public NorraraGameServices(Context context) {
    LogF.i(logTag, "NorraraGameServices constructor");
    sdk = SDK.getInstance();
    // SDK.init(Context) runs its setup once, so building a second instance does not build a second
    // handler or listener.
    sdk.init(context);
    sdkReady = false;
  }

  public void forceAd(SDKCallback callback, Activity anchorActivity) {
    showAd(true, callback, anchorActivity);
  }

  public void gameOver(SDKCallback callback, Activity anchorActivity) {
    showAd(false, callback, anchorActivity);
  }

  public synchronized void init(final String appId, final boolean isTestMode, final SDKCallback callback, final AdEvents adEvents) {
    LogF.i(logTag, "Initializing SDK: " + appId);

    initCount++;
    SDK sdk = SDK.getInstance();
    // Only the first settings stick. A later call with another appId is logged and the first appId
    // is kept.
    sdk.init(appId, isTestMode);

    // Fast path: callback.onDone runs on the caller's thread, with no game-play tracking and no
    // test-mode toast.
    if (sdk.getConfig().mandantoryApisLoaded()) {
      LogF.i(logTag, "MandatoryApis already loaded don't initialize again, just set AdEvents and call Callback");
      sdk.getAds().setAdEvents(adEvents);
      sdkReady = true;
      callback.onDone("");
    } else {

      // The callbacks run on the ListenableFuturePool executor, so callback.onDone may arrive on a
      // background thread.
      Futures.addCallback(SDK.getInstance().getConfig().getMandatoryApisFuture(), new FutureCallback<Void>() {
        // Only the most recent init call may act on the result
        final private int snapshotInitCount = initCount;

        @Override
        public void onSuccess(Void nothing) {
          if (this.snapshotInitCount == initCount) {
            LogF.i(logTag, "Mandatory apis loaded.");

            final SDK sdk = SDK.getInstance();

            sdk.getAds().setAdEvents(adEvents);
            sdk.getAnalytics().trackGamePlay();
            sdkReady = true;
            callback.onDone("");

            if (sdk.isTestMode()) {
              // The toast goes through the handler so it is shown on that handler's looper thread,
              // not on the pool thread.
              sdk.getUiThreadHandler().sendMessage(Message.obtain(sdk.getUiThreadHandler(), UiThreadHandler.TOAST_TEST_MODE_ACTIVE));
            }
          }
        }

        @Override
        public void onFailure(Throwable thrown) {
          if (this.snapshotInitCount == initCount) {
            // On failure sdkReady stays false and the callback gets the error text.
            LogF.e(logTag, "Failed To load mandatory api/s", thrown);
            callback.onDone("Failed To load mandatory api/s");
          }
        }

      }, ListenableFuturePool.get());
    }
  }

  public void levelUp(SDKCallback callback, Activity anchorActivity) {
    showAd(false, callback, anchorActivity);
  }

  public void showAd(boolean forceAd, SDKCallback callback, Activity anchorActivity) {
    if (!sdkReady) {
      LogF.e(logTag, "Norrara SDK is not yet initialized");
      callback.onDone("Norrara SDK is not yet initialized");
      return;
    }
    sdk.getAds().showAd(forceAd, callback, anchorActivity);
  }

  /**
   * Like gameOver and levelUp, this asks showAd for a non-forced ad, so it gets the same not-ready
   * error.
   */
  public void submitHighscore(int highscore, int level, SDKCallback callback, Activity anchorActivity) {
    showAd(false, callback, anchorActivity);
  }

  /**
   * When not ready, this returns without reporting anything to the caller. A null value is passed
   * on as is.
   */
  public void trackEvent(String category, String action, String label, Long value) {
    if (!sdkReady) {
      LogF.e(logTag, "Norrara SDK is not yet initialized");
      return;
    }
    sdk.getAnalytics().trackEvent(AnalyticsManager.Trackers.APP_TRACKER, category, action, label, value);
  }

  public void trackView(String screenName) {
    if (!sdkReady) {
      LogF.e(logTag, "Norrara SDK is not yet initialized");
      return;
    }
    sdk.getAnalytics().trackView(AnalyticsManager.Trackers.APP_TRACKER, screenName);
  }
}
