/*
 * Runs init through the Cordova host in test mode, then reads the config sections the SDK loaded
 * and compares each to a value in the database served by the harness. The init callback receives
 * onInitDone and later onAdLoaded, so it stays open after its first answer. A second init on the
 * same SDK answers onInitDone straight away.
 */
package com.norrara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norrara.sdk.config.ConfigManager;
import com.norrara.sdk.firebase.models.AppSettings;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Init from JavaScript loads the remote config and gets the SDK ready.
 */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

  @Test
  public void initLoadsTheConfigAndKeepsOnInitDoneOpenForAdEvents() throws Exception {
    // The geo server's port reappears below in the LSG endpoint, so it is kept.
    int geoPort = Harness.startGeoServer().getPort();
    Harness.useDatabase(geoPort);
    Harness.createProvider();
    CordovaHost host = new CordovaHost(Harness.runningActivity().get());

    String init = host.exec("init", "[\"demo-game\", true]");
    host.awaitResult(init, "OK", "onInitDone");
    host.awaitResult(init, "OK", "onAdLoaded");
    // The true second argument to init turns test mode on, which shows this toast.
    Harness.idleUntil("the test mode toast", () -> "NorraraPlugin: Testmode is active!".equals(ShadowToast.getTextOfLatestToast()));

    ConfigManager config = SDK.getInstance().getConfig();
    AppSettings app = config.getAppSettings();
    assertEquals("5f0c2a9e-demo-game", app.getUuid());
    assertEquals("2000", app.getAid());
    assertEquals(Integer.valueOf(60), app.getMin_s_between());
    assertEquals("UA-TEST-1", app.getTest_tracking_id());
    assertEquals("UA-GLOBAL-1", config.getAnalyticsSettings().getGlobal_tracker());
    assertEquals(10, config.getAnalyticsSettings().getGlobal_tracker_debug_sampling());
    assertEquals("http://127.0.0.1:" + geoPort + "/", config.getLSGSettings().getEndpoint());
    assertEquals(Double.valueOf(2.5), config.getLSGRules().getRules().get("pr_2_50"));
    assertEquals("DE", config.getCountryCode());
    // With country code DE, a picked rule is one of the two de_phone entries; the default
    // configuration counts as a phone.
    assertTrue(Arrays.asList("de_phone_1", "de_phone_2").contains(config.getLSG().pickRule()));
    // Only the first interstitial request has been made so far, and its ad count is logged as 00.
    assertEquals(Arrays.asList("[AdManager] adcount: 00"), Harness.logs("[AdManager] adcount"));

    // The answer to a second init is read straight after exec without awaiting, so it must arrive
    // synchronously.
    String reloaded = host.exec("init", "[\"demo-game\", true]");
    assertEquals(reloaded + " OK: \"onInitDone\"", host.results.get(host.results.size() - 1));
  }
}
