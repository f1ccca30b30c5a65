/*
 * Caches app, analytics, LSG and geo values saved a minute ago, and points the geo endpoint at
 * port 1, where nothing answers. It then checks that init runs on the cached values alone: the
 * cached uuid, aid and tracker, country RoW, the RoW rule, and no geo or attribution request.
 * ExpiredCacheTest reuses the cached app settings.
 */
package com.norrara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norrara.sdk.config.ConfigManager;
import com.norrara.sdk.firebase.models.AnalyticsSettings;
import com.norrara.sdk.firebase.models.AppSettings;
import com.norrara.sdk.firebase.models.LSGSettings;
import com.norrara.sdk.geo.GeoApi;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A second start within 15 minutes takes the config that the first one cached.
 */
@RunWith(RobolectricTestRunner.class)
public class FreshCacheTest {

  /**
   * The aid 3000 and the uuid differ from the database's, so a test can tell which source won.
   */
  static final String CACHED_APP_SETTINGS = "{\"uuid\":\"cached-uuid\",\"adunit\":\"/3000/cached/{affiliateId}\","
      + "\"min_s_between\":45,\"show_initial\":false,\"aid\":\"3000\",\"tracking_id\":\"UA-3000-1\",\"test_tracking_id\":\"UA-3000-TEST\"}";

  @Test
  public void cachedSettingsAreUsedWithoutAskingTheDatabaseOrTheGeoEndpoint() throws Exception {
    // The geo endpoint is port 1, where nothing answers; the assertions below show it is never
    // asked.
    Harness.useDatabase(1);
    Harness.createProvider();
    // A minute ago is well within the 15 minutes a cached value stays fresh.
    long minuteAgo = System.currentTimeMillis() - 60000;
    Harness.cache(AppSettings.class, CACHED_APP_SETTINGS, minuteAgo);
    Harness.cache(AnalyticsSettings.class, "{\"global_tracker\":\"UA-CACHED\",\"global_tracker_sampling\":100,"
        + "\"global_tracker_debug\":\"UA-CACHED-DEBUG\",\"global_tracker_debug_sampling\":100}", minuteAgo);
    Harness.cache(LSGSettings.class, "{\"endpoint\":\"http://127.0.0.1:1/\",\"random_all_rules\":0}", minuteAgo);
    // The cached geo state holds RoW, the country used when none is known.
    Harness.cache(GeoApi.class, "{\"countryCode\":\"RoW\",\"apiStatus\":\"ONLINE\",\"listeners\":[]}", minuteAgo);

    Harness.init(true, new ArrayList<String>());

    ConfigManager config = SDK.getInstance().getConfig();
    assertEquals("cached-uuid", config.getAppSettings().getUuid());
    assertEquals("3000", config.getAppSettings().getAid());
    assertEquals("UA-CACHED", config.getAnalyticsSettings().getGlobal_tracker());
    assertEquals("RoW", config.getCountryCode());
    // The picked rule belongs to the cached country RoW on a phone-sized screen.
    assertEquals("row_phone_1", config.getLSG().pickRule());
    // No request log shows that the geo endpoint was never asked.
    assertTrue(Harness.logs("[GeoApi] Requesting").isEmpty());
    // No attribution log appears although no attribution id is cached, so fresh cached settings
    // keep init from asking the attribution API.
    assertTrue(Harness.logs("[AttributionManager]").isEmpty());
  }
}
