/*
 * Inits in test mode on the default phone configuration and checks the targeting lines AdManager
 * logs for the first interstitial request, by their position among all "[AdManager] " lines. Test
 * mode logs a fixed ad unit and a device id, and the price rule comes from the country's phone
 * rules.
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
 * What an interstitial request targets, in test mode on a phone.
 */
@RunWith(RobolectricTestRunner.class)
public class TargetingTest {

  @Test
  public void theRequestTargetsTheGameTheDeviceAndAnLsgRule() throws Exception {
    Harness.useDatabase(Harness.startGeoServer().getPort());
    List<String> adEvents = new ArrayList<String>();
    Harness.init(true, adEvents);
    Harness.idleUntil("the first ad", () -> adEvents.contains("onAdLoaded"));

    assertEquals(Arrays.asList("[AdManager] using ad unit id: /6499/example/interstitial"), Harness.logs("[AdManager] using ad unit id"));
    assertEquals(Arrays.asList("[AdManager] AffId: 2000", "[AdManager] uuid: 5f0c2a9e-demo-game",
        "[AdManager] game: demo-game", "[AdManager] gametype: android-app"), Harness.logs("[AdManager] ").subList(6, 10));
    String priceRule = Harness.logs("[AdManager] pr: ").get(0);
    // DE's phone rules are de_phone_1 and de_phone_2; which one is picked varies between runs.
    assertTrue(priceRule, Arrays.asList("[AdManager] pr: de_phone_1", "[AdManager] pr: de_phone_2").contains(priceRule));
    // Indices 11 to 13; index 10 lies between the two slices and is not compared.
    assertEquals(Arrays.asList("[AdManager] adcount: 00", "[AdManager] dc: phone",
        "[AdManager] ContentUrl: https://api.adsdk.example/sda/description/demo-game"), Harness.logs("[AdManager] ").subList(11, 14));
    assertEquals(Arrays.asList("[AdManager] sdk.getConfigFuture().deviceId(): 6D7E9146FDC6416658B5E148489E7172"),
        Harness.logs("[AdManager] sdk.getConfigFuture().deviceId()"));
  }
}
