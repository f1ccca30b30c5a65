/*
 * Runs init outside test mode on a sw600dp configuration, with random_all_rules rewritten from 0
 * to 100, and reads the targeting AdManager logs for the first interstitial request. The request
 * uses the app's own ad unit and a price rule from the general rule set, the device category is
 * tablet, and no test device id is logged.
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
import org.robolectric.annotation.Config;

/**
 * What an interstitial request targets outside test mode, on a tablet, with every request sampled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class TabletTargetingTest {

  @Test
  public void aSampledTabletRequestTakesTheAppsAdUnitAndARandomRule() throws Exception {
    // At 100 every request is sampled, so each one takes a random rule instead of the country's
    // rule.
    Harness.useDatabase(Harness.startGeoServer().getPort(), "\"random_all_rules\": 0", "\"random_all_rules\": 100");
    List<String> adEvents = new ArrayList<String>();
    Harness.init(false, adEvents);
    Harness.idleUntil("the first ad", () -> adEvents.contains("onAdLoaded"));

    // The country's rule for a tablet stays de_tablet_1, yet the pr logged below comes from the
    // random pick.
    assertEquals("de_tablet_1", SDK.getInstance().getConfig().getLSG().pickRule());
    // The unit is the aid 2000, the game id, then the aid again.
    assertEquals(Arrays.asList("[AdManager] using ad unit id: /2000/demo-game/2000"), Harness.logs("[AdManager] using ad unit id"));
    String priceRule = Harness.logs("[AdManager] pr: ").get(0);
    assertTrue(priceRule, Arrays.asList("[AdManager] pr: pr_0_50", "[AdManager] pr: pr_1_00", "[AdManager] pr: pr_2_50").contains(priceRule));
    assertEquals(Arrays.asList("[AdManager] dc: tablet"), Harness.logs("[AdManager] dc: "));
    // A test device id is logged only in test mode.
    assertTrue(Harness.logs("[AdManager] sdk.getConfigFuture().deviceId()").isEmpty());
  }
}
