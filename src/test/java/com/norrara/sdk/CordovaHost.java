package com.norrara.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

/**
 * Cordova's part, as CordovaActivity plays it: a web view on a running activity with NorraraPlugin
 * loaded at start, as a plugin.xml with onload does, and cordova.exec's calls. Each result that
 * would go to JavaScript is kept as "callbackId Status: message", the message as JSON.
 */
class CordovaHost {

  final Activity activity;
  final CordovaWebViewImpl webView;
  final PluginManager pluginManager;
  final List<String> results = Collections.synchronizedList(new ArrayList<String>());
  private int callbackCount = 0;

  CordovaHost(Activity activity) {
    this.activity = activity;
    CordovaPreferences preferences = new CordovaPreferences();
    CordovaInterfaceImpl cordova = new CordovaInterfaceImpl(activity);
    webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, preferences)) {
      @Override
      public void sendPluginResult(PluginResult result, String callbackId) {
        String line = callbackId + " " + PluginResult.StatusMessages[result.getStatus()] + ": " + result.getMessage();
        System.out.println(line);
        results.add(line);
      }
    };
    webView.init(cordova, Collections.singletonList(new PluginEntry("NorraraPlugin", "com.norrara.sdk.NorraraPlugin", true)), preferences);
    cordova.onCordovaInit(webView.getPluginManager());
    pluginManager = webView.getPluginManager();
  }

  /**
   * cordova.exec(ok, err, "NorraraPlugin", action, args) from JavaScript; returns its callback id.
   */
  String exec(String action, String jsonArgs) {
    String callbackId = "NorraraPlugin" + (++callbackCount);
    pluginManager.exec("NorraraPlugin", action, callbackId, jsonArgs);
    return callbackId;
  }

  void awaitResult(String callbackId, String status, String message) throws Exception {
    String line = callbackId + " " + status + ": " + JSONObject.quote(message);
    Harness.idleUntil(line, () -> results.contains(line));
  }
}
