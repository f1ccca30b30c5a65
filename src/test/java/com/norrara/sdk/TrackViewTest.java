/*
 * Calls trackView before init, with an empty name, and with "menu". Only the named view after init
 * reaches the test tracker UA-TEST-1.
 */
package com.norrara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * trackView from JavaScript sends a screen view on the app tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackViewTest {

  @Test
  public void aNamedViewAfterInitIsTheOnlyScreenViewSent() throws Exception {
    Harness.useDatabase(Harness.startGeoServer().getPort());
    Harness.createProvider();
    CordovaHost host = new CordovaHost(Harness.runningActivity().get());
    // Sent before init, so it must not produce a hit.
    host.exec("trackView", "[\"early\"]");
    String init = host.exec("init", "[\"demo-game\", true]");
    host.awaitResult(init, "OK", "onInitDone");

    // An empty name must not be sent either; the single hit below shows that it was dropped.
    host.exec("trackView", "[\"\"]");
    host.exec("trackView", "[\"menu\"]");
    Harness.idleUntil("the view", () -> !Harness.hits("UA-TEST-1", "").isEmpty());
    Harness.settle();

    List<String> hits = Harness.hits("UA-TEST-1", "");
    assertEquals(1, hits.size());
    assertTrue(hits.get(0), hits.get(0).contains("&cd=menu&t=screenview"));
  }
}
