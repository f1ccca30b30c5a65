/*
 * Starts in test mode with no attribution id cached and checks that attribution asks the staging
 * API once and fails. It caches no id and leaves the aid at the database's value.
 */
package com.norrara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With no attribution id cached, init asks the attribution API, here out of reach.
 */
@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

  @Test
  public void anUnreachableApiIsAskedInTestModeAndLeavesNothingCached() throws Exception {
    Harness.useDatabase(Harness.startGeoServer().getPort());
    Harness.init(true, new ArrayList<String>());

    // In test mode the URL goes to the staging host, and exactly one such URL is logged.
    assertEquals(Arrays.asList("[AttributionManager] tracking url: https://attribution-api.staging.gc.example/read/470x320/demo-game.android"),
        Harness.logs("[AttributionManager] tracking url"));
    assertEquals(1, Harness.logs("[AttributionManager] Couldn't reach Attribution API").size());
    // The failed request stores no id, so nothing marks attribution as done.
    assertNull(SDK.getInstance().getCache().get("attributionId", String.class));
    // With no id found, the aid stays the database's 2000.
    assertEquals("2000", SDK.getInstance().getConfig().getAppSettings().getAid());
  }
}
