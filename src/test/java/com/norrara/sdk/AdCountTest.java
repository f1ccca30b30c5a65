/*
 * Shows 21 forced interstitials in a row and checks the ad count logged with each request: two
 * zero-padded digits up to 20, then gt20.
 */
package com.norrara.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ad count that interstitial requests target: two digits up to 20 ads, then "gt20".
 */
@RunWith(RobolectricTestRunner.class)
public class AdCountTest {

  @Test
  public void theTwentyFirstShownAdIsCountedAsGt20() throws Exception {
    Harness.useDatabase(Harness.startGeoServer().getPort());
    NorraraGameServices gameServices = Harness.init(true, new ArrayList<String>());
    Activity game = Harness.runningActivity().get();
    // Each pass runs a full show through Harness.showAd, from the loading screen to the ad's
    // close.
    for (int shown = 0; shown < 21; shown++) {
      Harness.showAd(gameServices, game, true);
    }

    // Entry i of the logged counts holds count i, so index 9 is 09 and index 10 is 10.
    assertEquals(Arrays.asList("[AdManager] adcount: 09", "[AdManager] adcount: 10"), Harness.logs("[AdManager] adcount: ").subList(9, 11));
    // There are 22 logged requests for 21 shows, and the one after the 21st show is the first past
    // 20, logged as gt20.
    assertEquals(Arrays.asList("[AdManager] adcount: 20", "[AdManager] adcount: gt20"), Harness.logs("[AdManager] adcount: ").subList(20, 22));
  }
}
