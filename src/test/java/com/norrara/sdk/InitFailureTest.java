/*
 * Checks that init answers JavaScript with an error instead of success when the database text it
 * reads cannot be parsed.
 */
package com.norrara.sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An init whose remote config can't be read answers JavaScript with an error.
 */
@RunWith(RobolectricTestRunner.class)
public class InitFailureTest {

  @Test
  public void anUnreadableDatabaseFailsInitInsteadOfLeavingItOpen() throws Exception {
    // The two extra strings appear to rewrite the database text: the fgs_android key loses its
    // colon, so the document no longer parses.
    Harness.useDatabase(Harness.startGeoServer().getPort(), "\"fgs_android\":", "\"fgs_android\"");
    Harness.createProvider();
    CordovaHost host = new CordovaHost(Harness.runningActivity().get());

    String init = host.exec("init", "[\"demo-game\", false]");
    host.awaitResult(init, "Error", "Failed To load mandatory api/s");
  }
}
