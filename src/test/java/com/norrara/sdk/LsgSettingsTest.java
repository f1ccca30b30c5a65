/*
 * Covers two ways the LSG settings read can fall short. A renamed random_all_rules key still lets
 * init complete with a rate of 0 and the right endpoint. A cancelled read still releases await on
 * both listeners within a second.
 */
package com.norrara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.DatabaseError;
import com.norrara.sdk.config.ConfigManager;
import com.norrara.sdk.firebase.listeners.AppSettingsSingleEventListener;
import com.norrara.sdk.firebase.listeners.LSGSettingsSingleEventListener;
import com.norrara.sdk.firebase.models.AppSettings;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * LSG settings that lack a value, or whose read is cancelled, still let init go on.
 */
@RunWith(RobolectricTestRunner.class)
public class LsgSettingsTest {

  @Test
  public void aSamplingNodeWithoutItsRateKeepsTheDefault() throws Exception {
    int geoPort = Harness.startGeoServer().getPort();
    // The key is renamed, so the sampling node has no rate and the field keeps its default of 0.
    Harness.useDatabase(geoPort, "\"random_all_rules\"", "\"random_rules\"");
    Harness.init(false, new ArrayList<String>());

    ConfigManager config = SDK.getInstance().getConfig();
    assertEquals(0, config.getLSGSettings().getRandom_all_rules());
    assertEquals("http://127.0.0.1:" + geoPort + "/", config.getLSGSettings().getEndpoint());
  }

  @Test
  public void aCancelledReadReleasesItsWaiters() throws Exception {
    // These listeners are called directly, without the database, so onCancelled alone must release
    // await before its one-second limit.
    LSGSettingsSingleEventListener settings = new LSGSettingsSingleEventListener(value -> { });
    settings.onCancelled(new DatabaseError());
    assertTrue(settings.await(1, TimeUnit.SECONDS));

    AppSettingsSingleEventListener app = new AppSettingsSingleEventListener(new AppSettings(null));
    app.onCancelled(new DatabaseError());
    assertTrue(app.await(1, TimeUnit.SECONDS));
    // Processing after a cancel, when no snapshot was ever received, must not throw.
    app.processLastDataSnapShot();
  }
}
