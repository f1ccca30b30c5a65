/*
 * Sends three trackEvent calls after an init outside test mode and reads the hits logged for the
 * app tracker UA-2000-1. The fourth array element becomes &ev only when it is given, and a value
 * beyond the int range arrives intact. Only the first hit carries the new-session flag among its
 * parameters.
 */
package com.norrara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * trackEvent from JavaScript sends an event on the app tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackEventTest {

  @Test
  public void anEventCarriesItsValueOnlyWhenGiven() throws Exception {
    Harness.useDatabase(Harness.startGeoServer().getPort());
    Harness.createProvider();
    CordovaHost host = new CordovaHost(Harness.runningActivity().get());
    String init = host.exec("init", "[\"demo-game\", false]");
    host.awaitResult(init, "OK", "onInitDone");

    host.exec("trackEvent", "[\"ui\", \"click\", \"play\", 42]");
    // Waiting for each hit before the next call keeps the hits in call order for the index checks
    // below.
    Harness.idleUntil("the first event", () -> Harness.hits("UA-2000-1", "").size() == 1);
    host.exec("trackEvent", "[\"ui\", \"click\", \"quit\"]");
    Harness.idleUntil("the second event", () -> Harness.hits("UA-2000-1", "").size() == 2);
    host.exec("trackEvent", "[\"score\", \"total\", \"run\", 3000000000]");
    // The last hit is not awaited; settling lets it arrive, and the count of 3 also rules out any
    // extra hit.
    Harness.settle();

    List<String> hits = Harness.hits("UA-2000-1", "");
    assertEquals(3, hits.size());
    assertTrue(hits.get(0), hits.get(0).endsWith("&t=event&sc=start&ec=ui&ea=click&el=play&ev=42&ni=0"));
    assertTrue(hits.get(1), hits.get(1).endsWith("&t=event&ec=ui&ea=click&el=quit&ni=0"));
    assertFalse(hits.get(1).contains("&ev="));
    // 3000000000 is larger than Integer.MAX_VALUE (2147483647), so it arrives unchanged only if it
    // is carried as a long all the way.
    assertTrue(hits.get(2), hits.get(2).endsWith("&t=event&ec=score&ea=total&el=run&ev=3000000000&ni=0"));
  }
}
