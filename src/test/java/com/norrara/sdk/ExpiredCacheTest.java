/*
 * Caches app settings saved 20 minutes ago, past the 15-minute freshness, and removes the uuid and
 * test tracking id from the database. It checks that the database's values win and the old cache
 * fills only what the database lacks.
 */
package com.norrara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norrara.sdk.firebase.models.AppSettings;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A cache older than 15 minutes gives the defaults of a fresh load.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpiredCacheTest {

  @Test
  public void theDatabaseOverridesAnExpiredCacheThatFillsWhatItLacks() throws Exception {
    // Each pair replaces a database line with nothing, so only the cache can supply the uuid and
    // test tracking id.
    Harness.useDatabase(Harness.startGeoServer().getPort(),
        "\"uuid\": \"5f0c2a9e-demo-game\",", "", "\"test_tracking_id\": \"UA-TEST-1\",", "");
    Harness.createProvider();
    long twentyMinutesAgo = System.currentTimeMillis() - 20 * 60000;
    Harness.cache(AppSettings.class, FreshCacheTest.CACHED_APP_SETTINGS, twentyMinutesAgo);

    Harness.init(true, new ArrayList<String>());

    AppSettings app = SDK.getInstance().getConfig().getAppSettings();
    // The uuid and test tracking id come from the expired cache, because the database has neither.
    assertEquals("cached-uuid", app.getUuid());
    assertEquals("UA-3000-TEST", app.getTest_tracking_id());
    // The aid is the database's 2000, which overrides the cache's 3000.
    assertEquals("2000", app.getAid());
    // The value is 60, not the cache's 45, so the database's value won.
    assertEquals(Integer.valueOf(60), app.getMin_s_between());
    long saved = SDK.getInstance().getCache().get("last_saved_millis" + AppSettings.class.getName(), Long.class);
    // The save time moved past the 15-minute mark, so the merged settings were stored again.
    assertTrue(saved > twentyMinutesAgo + 15 * 60000);
  }
}
