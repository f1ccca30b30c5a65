/*
 * Caches an attribution id before init and checks three things: it becomes the aid, it fills the
 * ad unit id's last segment, and no attribution request is made.
 */
package com.norrara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An attribution id cached by an earlier start becomes the app's affiliate id.
 */
@RunWith(RobolectricTestRunner.class)
public class CachedAttributionTest {

  @Test
  public void aCachedIdIsTheAidWithoutAskingAgain() throws Exception {
    Harness.useDatabase(Harness.startGeoServer().getPort());
    // The id is stored before init, as an earlier start would have left it.
    Harness.createProvider().getCache().put("attributionId", "7777");
    List<String> adEvents = new ArrayList<String>();
    Harness.init(false, adEvents);
    // Outside test mode, the test waits for the first ad's load, by which time the ad unit id has
    // been logged.
    Harness.idleUntil("the first ad", () -> adEvents.contains("onAdLoaded"));

    assertEquals("7777", SDK.getInstance().getConfig().getAppSettings().getAid());
    // The cached id fills the last segment of the ad unit id.
    assertEquals(Arrays.asList("[AdManager] using ad unit id: /2000/demo-game/7777"), Harness.logs("[AdManager] using ad unit id"));
    // No tracking URL was logged, so the attribution API was not asked.
    assertTrue(Harness.logs("[AttributionManager] tracking url").isEmpty());
  }
}
