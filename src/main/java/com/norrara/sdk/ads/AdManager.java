/*
 * Manages a single interstitial ad for the SDK: loading it, showing it behind a loading screen,
 * and reloading it after each close. init posts to the main thread, where it creates the ad,
 * attaches a listener and requests the first load. showAd checks readiness, cooldown and the host
 * Activity, then starts LoadingScreenActivity, which calls showInterstitial. The listener's
 * onAdClosed runs the close callback, stamps the close time, notifies showAd's callback and
 * preloads the next ad. The fields isShowing, the two callbacks, lastAdClosedMillis and adCount
 * are shared across these steps, and setAdEvents must be called before any ad event arrives,
 * because the listener uses adEvents without a null check.
 */
package com.norrara.sdk.ads;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.norrara.sdk.SDK;
import com.norrara.sdk.SDKCallback;
import com.norrara.sdk.analytics.AnalyticsManager;
import com.norrara.sdk.config.ConfigManager;
import com.norrara.sdk.firebase.models.LSG;
import com.norrara.sdk.firebase.models.LSGRules;
import com.norrara.sdk.firebase.models.LSGSettings;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.norrara.sdk.utils.DeviceInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.common.base.Strings;
import com.google.common.hash.Hashing;

import java.nio.charset.Charset;
import java.util.Random;

public class AdManager {
  private static AdManager instance;

  /* ---------- Class Variables ---------- */
  private static final String logTag = AppTag.getAppTag();


  /**
   * Stays null until the runnable posted by init has run on the main thread; every caller treats
   * null as "not ready".
   */
  private PublisherInterstitialAd interstitialAd;

  private SDKCallback showCallback;

  /**
   * Set by showInterstitial and cleared on close, on a show() exception, or through the
   * AlreadyGotClosed handle.
   */
  private SDKCallback closeCallback;

  /**
   * Holds the elapsedRealtime value of the last close. Zero means no ad has closed yet, so
   * onAdOpened falls back to the app start time and hasCoolDownOver measures from boot.
   */
  private long lastAdClosedMillis = 0;

  /**
   * True from the moment showAd starts the loading screen until the ad closes or fails to load;
   * while true it blocks new requests and a second showAd.
   */
  private boolean isShowing = false;

  /* ---------- Dependinces ---------- */
  private AdEvents adEvents;

  /**
   * Increases once per opened ad and returns to zero only through resetAdCount; it feeds both the
   * targeting value and the analytics label.
   */
  private long adCount = 0;

  /* ---------- Constructors ---------- */
  private AdManager() {    
    // Because init runs here, the first getInstance call already starts loading an ad.
    init();
  }

  /**
   * Pads the count to two digits and caps it: 3 becomes "03", 20 stays "20", and 21 becomes
   * "gt20".
   */
  private String formatAdCount(long adCount){
    if(adCount > 20){
      return "gt20";
    }
    return  Strings.padStart(Long.toString(adCount), 2, '0');
  }

  private void requestInterstitial() {
    // onAdClosed clears isShowing before calling this method, so the preload after a close is not
    // skipped here.
    if(interstitialAd == null || isShowing){
        LogF.w(logTag, "Can't requestNewInterstitial, Ad is already showing");
        return;
    }
    LogF.i(logTag, " -- Request Interstitial -- ");
    SDK sdk = SDK.getInstance();
    ConfigManager configManager = sdk.getConfig();
    LSG lsg = configManager.getLSG();
    LSGRules lsgRules;
    String priceRule = null;
    if(lsg == null){
        LogF.w(logTag, "LSG isn't loaded for current AdRequest");
    }else{
       priceRule = lsg.pickRule();
    }
    if(lsg != null && priceRule == null){
        LogF.i(logTag, "No LSG entry found for Country/Device");
    }
    // sampling stays active when no settings are loaded
    boolean doRandomSampling = true;
    LSGSettings lsgSettings = configManager.getLSGSettings();
    if(lsgSettings != null){
        // The random value lies in 0..99, so a setting of 30 enables sampling when the value is
        // 0..29, about 30% of requests. A setting of 0 never samples and 100 always does.
        int random = new Random().nextInt(100);
        int randomSetting = lsgSettings.getRandom_all_rules();
        doRandomSampling = (random < randomSetting);
        LogF.i(logTag, "Random Sampling Result: " + random + " (randomValue) < " + randomSetting + " (randomSetting) ?");
    }else{
        LogF.w(logTag, "LSGSettings aren't loaded for current AdRequest");
    }
    if(doRandomSampling){
        LogF.i(logTag, "For this AdRequest Sampling is activated!!!");
    }
    // The LSG rule is kept only when one was found and sampling is off. Otherwise a random rule
    // comes from LSGRules, or null if those rules aren't loaded. With no LSGSettings, sampling
    // stays on, so the LSG rule is always replaced.
    boolean needToPickRandom = true;
    if(priceRule != null && !doRandomSampling){
        LogF.i(logTag, "Picking rule from LSG");
        needToPickRandom = false;
    }
    if(needToPickRandom){
        LogF.i(logTag, "Picking Random Rule");
        lsgRules = configManager.getLSGRules();
        if(lsgRules != null){
            priceRule =  lsgRules.pickRandomRule().getKey();
        }else{
            LogF.w(logTag, "LSGRules aren't loaded for current AdRequest");
            priceRule = null;
        }
    }
    LogF.i(logTag,"Requesting AD: ");
    LogF.i(logTag, "AffId: " + configManager.getAppSettings().getAid());
    LogF.i(logTag, "uuid: " + configManager.getAppSettings().getUuid());
    LogF.i(logTag, "game: " + SDK.getInstance().getAppId());
    LogF.i(logTag, "gametype: " + "android-app");
    LogF.i(logTag, "pr: " + priceRule);    
    LogF.i(logTag, "adcount: "+ formatAdCount(adCount));
    LogF.i(logTag, "dc: " + DeviceInfo.getDeviceCategory(sdk.getContext()));
    LogF.i(logTag, "ContentUrl: " + "https://api.adsdk.example/sda/description/" + SDK.getInstance().getAppId());
    PublisherAdRequest.Builder publisherAdRequestBuilder = new PublisherAdRequest.Builder();
    // These targeting values repeat the ones logged just above, so the log shows exactly what is
    // sent.
    publisherAdRequestBuilder.addCustomTargeting("a", configManager.getAppSettings().getAid())
       .addCustomTargeting("uuid", configManager.getAppSettings().getUuid())
       .addCustomTargeting("game", SDK.getInstance().getAppId())
       .addCustomTargeting("gametype", "android-app")
       .addCustomTargeting("pr", priceRule)
       .addCustomTargeting("adcount", formatAdCount(adCount))
       .addCustomTargeting("dc",DeviceInfo.getDeviceCategory(sdk.getContext())  )
       .setContentUrl("https://api.adsdk.example/sda/description/" + SDK.getInstance().getAppId());
    LogF.i(logTag, "sdk.getConfigFuture().isTestmode(): " + sdk.isTestMode());
    // In test mode the device is registered as a test device under the uppercase MD5 hex of its
    // ANDROID_ID.
    if(sdk.isTestMode()){
       String android_id = Settings.Secure.getString(sdk.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
       String deviceId = Hashing.md5().newHasher()
                   .putString(android_id, Charset.defaultCharset())
                   .hash().toString().toUpperCase();
       LogF.i(logTag, "sdk.getConfigFuture().deviceId(): " + deviceId);
       publisherAdRequestBuilder.addTestDevice(deviceId);
    }
    PublisherAdRequest publisherAdRequest = publisherAdRequestBuilder.build();
    interstitialAd.loadAd(publisherAdRequest);
  }

  /**
   * Example: with min_s_between set to 30 and the last close 25,000 ms ago, 25000 > 30000 is
   * false, so the cooldown is still on. The comparison is strict, so exactly 30,000 ms does not
   * pass.
   */
  private boolean hasCoolDownOver() {
     long now = SystemClock.elapsedRealtime();
     long timeSinceLastAd = now - lastAdClosedMillis;
     int timeoutSeconds = SDK.getInstance().getConfig().getAppSettings().getMin_s_between();
     boolean hasCooled = timeSinceLastAd > timeoutSeconds * 1000;
     LogF.i(logTag, "timeoutSeconds: " + timeoutSeconds);
     LogF.i(logTag, "timeSinceLastAd: " + timeSinceLastAd);
     LogF.i(logTag, "hasCooled: " + hasCooled);
     return hasCooled;
  }
  /* ---------- Singleton ---------- */
  public static synchronized AdManager getInstance() {
    // getInstance is synchronized, so concurrent first calls still create only one instance and
    // run init only once.
    if(AdManager.instance == null) {
      AdManager.instance = new AdManager();
    }
    return instance;
  }


  /**
   * Called by LoadingScreenActivity. It returns null when there is no ad or show() throws; the
   * throw case is reported to adEvents as load error 0 and also clears isShowing.
   */
  AlreadyGotClosed showInterstitial(SDKCallback onClosed) {

    if(interstitialAd == null){
        isShowing= false;
        return null;
    }
    closeCallback = onClosed;
    LogF.i(logTag, "interstitialAd.show()");
    try {
      interstitialAd.show();
    } catch (Exception e) {
      LogF.e(logTag, "show() on interstitial threw internal error.", e);
      isShowing = false;
      closeCallback = null;
      adEvents.onAdFailedToLoad(0);
      return null;
    }
    // The caller uses this handle to drop closeCallback, for example when its screen is destroyed,
    // so a later close does not call back into it.
    return new AlreadyGotClosed() {
      @Override
      public void call() {
        closeCallback = null;
      }
    };
  }

  public void init() {
    LogF.i(logTag, "init ads");
    // The ad object is created and configured on the main looper, and its first request is made
    // there too.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        interstitialAd = new PublisherInterstitialAd(SDK.getInstance().getContext());
        String adUnitId;
        // In test mode a fixed test ad unit replaces the unit from the app settings.
        if (SDK.getInstance().isTestMode()) {
            adUnitId = "/6499/example/interstitial";
        } else {
            adUnitId = SDK.getInstance().getConfig().getAppSettings().getAdUnit();
        }
        LogF.i(logTag, "using ad unit id: " + adUnitId);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {

          // Used only for logging; any code not listed maps to UNKNOWN_ERROR.
          private String errorCodeToString(int errorCode){
             String errorCodeString = "UNKNOWN_ERROR";
             switch (errorCode) {
                case PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR:
                        errorCodeString = "ERROR_CODE_INTERNAL_ERROR";
                        break;
                case PublisherAdRequest.ERROR_CODE_INVALID_REQUEST:
                        errorCodeString = "ERROR_CODE_INVALID_REQUEST";
                         break;
                case PublisherAdRequest.ERROR_CODE_NETWORK_ERROR:
                        errorCodeString = "ERROR_CODE_NETWORK_ERROR";
                        break;
                case PublisherAdRequest.ERROR_CODE_NO_FILL:
                        errorCodeString = "ERROR_CODE_NO_FILL";
                        break;
             }
             return errorCodeString;
          }

          @Override
          public void onAdClosed() {
            super.onAdClosed();
            LogF.i(logTag, "onAdClosed");
            if(closeCallback != null){
              closeCallback.onDone("");
            }
            closeCallback = null;
            lastAdClosedMillis = SystemClock.elapsedRealtime();
            adEvents.onAdClosed();
            if (showCallback != null) {
              showCallback.onDone("");
            }
            isShowing = false;
            // preload the next interstitial
            requestInterstitial();
          }

          @Override
          public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            LogF.i(logTag, "onAdFailedToLoad: errorCode: " + errorCode + " (" +  errorCodeToString(errorCode)  + ")");
            adEvents.onAdFailedToLoad(errorCode);
            isShowing = false;
          }

          @Override
          public void onAdLeftApplication() {
            super.onAdLeftApplication();
            LogF.i(logTag, "onAdLeftApplication");
            adEvents.onAdLeftApplication();
          }

          @Override
          public void onAdLoaded() {
            super.onAdLoaded();
            LogF.i(logTag, "onAdLoaded");
            adEvents.onAdLoaded();
          }

          @Override
          public void onAdOpened() {
            super.onAdOpened();
            LogF.i(logTag, "onAdOpened");
            adEvents.onAdOpened();
            // time since the last ad was closed, or since app start if none was shown yet
            long lastCalled = SDK.getMillisWhenAppStarted();
            if(lastAdClosedMillis != 0){
                lastCalled = lastAdClosedMillis;
            }
            LogF.i(logTag, String.valueOf(SystemClock.elapsedRealtime()));
            LogF.i(logTag, String.valueOf(lastCalled));
            // then convert it to seconds
            long showTimeSeconds = (SystemClock.elapsedRealtime() - lastCalled) / 1000;            
            SDK.getInstance().getAnalytics().trackEvent(AnalyticsManager.Trackers.GLOBAL_TRACKER,
                      "AdEvent", "Show", "Interstitial " + formatAdCount(adCount),
                       showTimeSeconds
            );
            adCount++;
          }

        });
        requestInterstitial();
      }
    });
  }

  public void resetAdCount() {
    adCount = 0;
  }

  /* ---------- setter and getter for dependencies----------*/
  public void setAdEvents(AdEvents adEvents){
    // This must be set before the listener fires, because every callback calls adEvents directly.
    this.adEvents = adEvents;
  }
  /* ---------- Public Methods ---------- */
  public void showAd(final boolean force, final SDKCallback onClosed, final Activity ctx) {
     LogF.i(logTag, "showAd");
     // The callback is stored before the post, so a second showAd made before the runnable runs
     // replaces the first caller's callback.
     showCallback = onClosed;

     // The checks run in order on the main thread, and the first one that fails sets err.
     new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        boolean isInErrorState = false;
        String err = "";
        if (interstitialAd == null) {
          err = "Interstitial ad not loaded";
          LogF.i(logTag, err);
          isInErrorState = true;
        }
        else if (!interstitialAd.isLoaded()) {
          err = "Interstitial ad not loaded";
          LogF.i(logTag, err);
          isInErrorState = true;
          requestInterstitial();
        }
        else if (!hasCoolDownOver() && !force) {
          err = "Interstitial cooldown";
          LogF.i(logTag, err);
          isInErrorState = true;
        }
        else if(isShowing){
          err = "Already showing interstitial.";
          LogF.i(logTag, err);
          isInErrorState = true; 
        }else if(ctx == null || ctx.isFinishing()
            || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ctx.isDestroyed())){
          err = "Provided Activity on which an ad would have been shown has been closed.";
          LogF.w(logTag, err);
          isInErrorState = true;
        } else {
          // isShowing is set before the loading screen starts; the screen calls showInterstitial
          // after its delay.
          isShowing = true;
          // Show full screen Activity with loading screen and display ad.
          SDK sdk = SDK.getInstance();
          Intent intent = new Intent(sdk.getContext(), LoadingScreenActivity.class);

          // The fade-in/fade-out animation is applied only on API 16 and above.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bundle bundle = ActivityOptions.makeCustomAnimation(sdk.getContext(), android.R.anim.fade_in,
              android.R.anim.fade_out).toBundle();
              ctx.startActivityForResult(intent, 0, bundle);
          } else {
              ctx.startActivityForResult(intent, 0);
          }
        }
        // Only failures are reported here; success reaches showCallback later, from onAdClosed,
        // with an empty string.
        if(isInErrorState){
          if(showCallback != null){
            showCallback.onDone(err);
          }
        }
      }
    });


  }

}
