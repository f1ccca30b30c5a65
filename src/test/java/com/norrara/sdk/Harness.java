package com.norrara.sdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.norrara.sdk.ads.AdEvents;
import com.norrara.sdk.ads.LoadingScreenActivity;
import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.log.LogF;

import geoip.GeoIpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Android's and the game's part: the provider created from the manifest, the database and geo
 * replacements, and a main looper idled until the SDK's answers have come.
 */
final class Harness {

  static final String APP_ID = "demo-game";
  static final String SAMPLE_DATABASE = "stubs/firebase-database.json";
  static final String SAMPLE_ENDPOINT = "http://127.0.0.1:8765/";

  private Harness() {
  }

  /**
   * Android creates the manifest's provider when something first asks for its authority. A real
   * device has an ANDROID_ID, which test mode hashes into the test device id.
   */
  static SDK createProvider() {
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.norrara.sdk.provider").close();
    return SDK.getInstance();
  }

  static GeoIpServer startGeoServer() throws Exception {
    return new GeoIpServer(0, GeoIpServer.DEFAULT_TABLE);
  }

  /**
   * Points the database replacement at a copy of the sample whose geo endpoint is the given port,
   * with each pair of replacements applied to its text.
   */
  static void useDatabase(int geoPort, String... replacements) throws Exception {
    String json = new String(Files.readAllBytes(Paths.get(SAMPLE_DATABASE)), UTF_8)
        .replace(SAMPLE_ENDPOINT, "http://127.0.0.1:" + geoPort + "/");
    for (int i = 0; i < replacements.length; i += 2) {
      json = json.replace(replacements[i], replacements[i + 1]);
    }
    File file = File.createTempFile("firebase-database", ".json");
    file.deleteOnExit();
    Files.write(file.toPath(), json.getBytes(UTF_8));
    System.setProperty(FirebaseDatabase.FILE_PROPERTY, file.getPath());
  }

  /**
   * A config value as TempCache stores it: the value read from its JSON under the class name, beside
   * the time it was saved.
   */
  static void cache(Class<?> type, String json, long savedMillis) {
    SDK.getInstance().getCache().put(type.getName(), new Gson().fromJson(json, type));
    SDK.getInstance().getCache().put("last_saved_millis" + type.getName(), savedMillis);
  }

  static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 30000;
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("Timed out waiting for " + what);
      }
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  /**
   * The game's start: the provider, the SDK facade and init, answered with onDone("") from the
   * SDK's pool.
   */
  static NorraraGameServices init(boolean testMode, List<String> adEvents) throws Exception {
    createProvider();
    NorraraGameServices gameServices = new NorraraGameServices(RuntimeEnvironment.getApplication());
    final List<String> done = Collections.synchronizedList(new ArrayList<String>());
    gameServices.init(APP_ID, testMode, result -> done.add(result), new RecordingAdEvents(adEvents));
    idleUntil("init", () -> done.contains(""));
    return gameServices;
  }

  /**
   * A device that has been up a while: the first ad's cooldown counts from boot.
   */
  static void deviceUpFor(Duration uptime) {
    shadowOf(Looper.getMainLooper()).idleFor(uptime);
  }

  static ActivityController<Activity> runningActivity() {
    return Robolectric.buildActivity(Activity.class).setup();
  }

  /**
   * Android's part of showAd: it launches the loading screen that the caller asked for, with the
   * caller set; the screen shows the ad a second later, and once it finishes Android stops and
   * destroys it.
   */
  static LoadingScreenActivity launchLoadingScreen(Activity caller) throws Exception {
    idleUntil("the loading screen's start", () -> shadowOf(caller).peekNextStartedActivityForResult() != null);
    Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
    ActivityController<LoadingScreenActivity> controller = Robolectric.buildActivity(LoadingScreenActivity.class, intent);
    shadowOf(controller.get()).setCallingActivity(new ComponentName(caller, caller.getClass()));
    controller.setup();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    idleUntil("the loading screen's end", () -> controller.get().isFinishing());
    controller.pause().stop().destroy();
    return controller.get();
  }

  /**
   * A game's showAd that Android answers with the loading screen, until the ad's close answers it.
   */
  static void showAd(NorraraGameServices gameServices, Activity game, boolean force) throws Exception {
    List<String> answers = new ArrayList<String>();
    gameServices.showAd(force, result -> answers.add(result), game);
    launchLoadingScreen(game);
    idleUntil("the ad's close", () -> answers.contains(""));
  }

  /**
   * Waits until every task already given to the SDK's pool has run and the main looper is idle, so
   * that what was not sent by then is not sent at all. Tasks that wait on a future still pending
   * would be refused afterwards: call it once the awaited work has shown up.
   */
  static void settle() throws Exception {
    ListenableFuturePool.get().shutdown();
    ListenableFuturePool.get().awaitTermination(10, TimeUnit.SECONDS);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * The hits the analytics replacement logged on the tracker with that id that hold the text.
   */
  static List<String> hits(String trackingId, String text) {
    List<String> hits = new ArrayList<String>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Tracker.LOG_TAG)) {
      if (item.msg.startsWith("&tid=" + trackingId + "&") && item.msg.contains(text)) {
        hits.add(item.msg);
      }
    }
    return hits;
  }

  /**
   * The SDK's own log lines, "[Tag] message", that start with the given text.
   */
  static List<String> logs(String start) {
    List<String> logs = new ArrayList<String>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogF.GLOBAL_TAG)) {
      if (item.msg.startsWith(start)) {
        logs.add(item.msg);
      }
    }
    return logs;
  }

  static class RecordingAdEvents implements AdEvents {
    private final List<String> events;

    RecordingAdEvents(List<String> events) {
      this.events = events;
    }

    public void onAdClosed() {
      events.add("onAdClosed");
    }

    public void onAdFailedToLoad(int errorCode) {
      events.add("onAdFailedToLoad:" + errorCode);
    }

    public void onAdLeftApplication() {
      events.add("onAdLeftApplication");
    }

    public void onAdOpened() {
      events.add("onAdOpened");
    }

    public void onAdLoaded() {
      events.add("onAdLoaded");
    }
  }
}
