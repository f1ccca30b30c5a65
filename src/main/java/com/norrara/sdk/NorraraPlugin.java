package com.norrara.sdk;

import android.content.Context;
import android.util.Log;

import com.norrara.sdk.ads.AdEvents;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

/**
 * Cordova bridge that maps JavaScript action names to NorraraGameServices calls and answers through
 * the CallbackContext.
 */
public class NorraraPlugin extends CordovaPlugin {
  private final String logTag = "NorraraPlugin";

  private CordovaInterface cordova;
  private NorraraGameServices gameServices;

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    super.initialize(cordova, webView);
    this.cordova = cordova;
    Log.i(logTag, "init NorraraPlugin");

    Context context = webView.getContext();
    // One NorraraGameServices per plugin instance, though the SDK behind it is a singleton.
    gameServices = new NorraraGameServices(context);
  }

  @Override
  public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) {
    boolean handled = true;
    Log.i(logTag, "action: " + action);

    if (action.equals("init")) {
      initSdk(args, callbackContext);
    } else if (action.equals("showAd")) {
      showAd(args, callbackContext);
    } else if (action.equals("forceAd")) {
      forceAd(callbackContext);
    } else if (action.equals("submitHighscore")) {
      submitHighscore(args, callbackContext);
    } else if (action.equals("levelUp")) {
      levelUp(callbackContext);
    } else if (action.equals("gameOver")) {
      gameOver(callbackContext);
    } else if (action.equals("trackView")) {
      trackView(args, callbackContext);
    } else if (action.equals("trackEvent")) {
      trackEvent(args, callbackContext);
    } else {
      // Only unknown actions return false. They also get an error result.
      handled = false;
      callbackContext.error("unknown action: " + action);
    }

    return handled;
  }

  private void initSdk(JSONArray args, final CallbackContext callbackContext) {
    // A missing appId becomes an empty string, and a missing test flag means test mode off.
    String appId = args.optString(0, "");
    boolean isTestMode = args.optBoolean(1, false);
    Log.i(logTag, "appId: " + appId);
    Log.i(logTag, "isTestmode: " + isTestMode);

    // This callback context carries onInitDone and every later ad event, so sendEvent keeps it
    // open; a failed init closes it with an error. A load failure arrives as "onAdFailedToLoad:"
    // plus the code, for example "onAdFailedToLoad:3".
    gameServices.init(appId, isTestMode, new SDKCallback() {
      @Override
      public void onDone(String result) {
        // An empty result means ready; any other text is why init failed.
        if (result.isEmpty()) {
          sendEvent(callbackContext, "onInitDone");
        } else {
          callbackContext.error(result);
        }
      }
    }, new AdEvents() {
      @Override
      public void onAdClosed() {
        sendEvent(callbackContext, "onAdClosed");
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        sendEvent(callbackContext, "onAdFailedToLoad:" + errorCode);
      }

      @Override
      public void onAdLeftApplication() {
        sendEvent(callbackContext, "onAdLeftApplication");
      }

      @Override
      public void onAdOpened() {
        sendEvent(callbackContext, "onAdOpened");
      }

      @Override
      public void onAdLoaded() {
        sendEvent(callbackContext, "onAdLoaded");
      }
    });
  }

  // Keeps the callback alive so further events can be delivered on it
  private void sendEvent(final CallbackContext callbackContext, final String eventName) {
    PluginResult result = new PluginResult(PluginResult.Status.OK, eventName);
    result.setKeepCallback(true);
    callbackContext.sendPluginResult(result);
  }

  private void showAd(JSONArray args, final CallbackContext callbackContext) {
    // A missing or non-boolean first argument means a non-forced ad.
    boolean force = args.optBoolean(0, false);
    gameServices.showAd(force, new SDKCallback() {
      @Override
      public void onDone(String result) {
        // Even the not-initialized message is delivered through success, not error.
        callbackContext.success(result);
      }
    }, cordova.getActivity());
  }

  private void forceAd(final CallbackContext callbackContext) {
    gameServices.forceAd(new SDKCallback() {
      @Override
      public void onDone(String result) {
        callbackContext.success(result);
      }
    }, cordova.getActivity());
  }

  private void submitHighscore(JSONArray args, final CallbackContext callbackContext) {
    // A missing score or level defaults to 0.
    int score = args.optInt(0, 0);
    int level = args.optInt(1, 0);
    gameServices.submitHighscore(score, level, new SDKCallback() {
      @Override
      public void onDone(String result) {
        callbackContext.success(result);
      }
    }, cordova.getActivity());
  }

  private void levelUp(final CallbackContext callbackContext) {
    gameServices.levelUp(new SDKCallback() {
      @Override
      public void onDone(String result) {
        callbackContext.success(result);
      }
    }, cordova.getActivity());
  }

  private void gameOver(final CallbackContext callbackContext) {
    gameServices.gameOver(new SDKCallback() {
      @Override
      public void onDone(String result) {
        callbackContext.success(result);
      }
    }, cordova.getActivity());
  }

  private void trackView(JSONArray args, CallbackContext callbackContext) {
    String screenName = args.optString(0, "");
    gameServices.trackView(screenName);
    callbackContext.success();
  }

  private void trackEvent(JSONArray args, CallbackContext callbackContext) {
    String category = args.optString(0, "");
    String action = args.optString(1, "");
    String label = args.optString(2, "");
    // Stays null when the fourth argument is absent or JSON null. Otherwise it is read as a long,
    // so 42 becomes 42L, a numeric string counts as its number and a decimal loses its fraction.
    Long value = null;
    if (!args.isNull(3)) {
      value = args.optLong(3);
    }

    Log.i(logTag, "trackEvent: " + category + "/" + action + "/" + label + "/" + value);
    gameServices.trackEvent(category, action, label, value);
    callbackContext.success();
  }
}
