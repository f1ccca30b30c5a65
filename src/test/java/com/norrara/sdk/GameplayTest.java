/*
 * Inits in test mode with the attribution id cached as NONE and checks the gameplay tracking. It
 * expects one request to the play URL, one start screenview and one Install event on the global
 * tracker, and the campaign marking the install as tracked.
 */
package com.norrara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norrara.sdk.affiliate.Campaign;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Init tracks the gameplay on the play URL and on the global tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class GameplayTest {

  /**
   * The path ends with the app's uuid, 5f0c2a9e-demo-game, then its aid, 2000.
   */
  static final String PLAY_URL = "https://play.example/play/hit/5f0c2a9e-demo-game/2000";

  @Test
  public void initHitsThePlayUrlAndSendsTheViewAndTheInstallOnTheGlobalTracker() throws Exception {
    Harness.useDatabase(Harness.startGeoServer().getPort());
    // the attribution API answered "no id" before: its warning doesn't open the session
    Harness.createProvider().getCache().put("attributionId", "NONE");
    Harness.init(true, new ArrayList<String>());
    Harness.idleUntil("the install event", () -> !Harness.hits("UA-GLOBAL-1", "&ea=Install").isEmpty());
    // The logged response error shows that the request to the play URL was sent; the test waits
    // for that and not for a success.
    Harness.idleUntil("the play URL's answer", () -> !Harness.logs("[ApiClient] Response error on get: " + PLAY_URL).isEmpty());

    assertEquals(Arrays.asList("[AnalyticsManager] tracking url: " + PLAY_URL), Harness.logs("[AnalyticsManager] tracking url"));
    List<String> views = Harness.hits("UA-GLOBAL-1", "&t=screenview");
    assertEquals(1, views.size());
    // The view is named after the app id, opens the session with sc=start and sets custom
    // dimension 1 to 2.2.2.
    assertTrue(views.get(0), views.get(0).endsWith("&cd=demo-game&t=screenview&sc=start&cd1=2.2.2"));
    String install = Harness.hits("UA-GLOBAL-1", "&ea=Install").get(0);
    // The install is an event in category Game with ni=0, so it counts as an interaction, and it
    // is labelled with the app id.
    assertTrue(install, install.endsWith("&t=event&cd1=2.2.2&ec=Game&ea=Install&el=demo-game&ni=0"));
    // Campaign records the install as tracked once the event has gone out.
    assertTrue(Campaign.getInstance(RuntimeEnvironment.getApplication()).isInstallTracked());
  }
}
