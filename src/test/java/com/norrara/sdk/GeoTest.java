/*
 * Starts with the geo endpoint on a free port where nothing listens and checks that the country
 * falls back to RoW. It then starts a geo server on that port and cuts the retry's wait short. The
 * country then becomes DE and the LSG rule follows. retryThread finds the waiting retry by
 * scanning every thread's stack.
 */
package com.norrara.sdk;

import static org.junit.Assert.assertEquals;

import com.norrara.sdk.config.ConfigManager;
import com.norrara.sdk.geo.GeoApi;

import geoip.GeoIpServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The country comes from the geo endpoint, "RoW" while it can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoTest {

  @Test
  public void anUnreachableEndpointGivesRowUntilARetryFindsTheCountry() throws Exception {
    int port;
    // Binding port 0 finds a free port, and closing it leaves nothing listening there until the
    // server below starts.
    try (ServerSocket unused = new ServerSocket(0)) {
      port = unused.getLocalPort();
    }
    Harness.useDatabase(port);
    Harness.init(true, new ArrayList<String>());
    ConfigManager config = SDK.getInstance().getConfig();
    assertEquals("RoW", config.getCountryCode());
    // The LSG rule follows the fallback country.
    assertEquals("row_phone_1", config.getLSG().pickRule());

    // The server on the same port answers the next try; its default table gives DE, as checked
    // below.
    new GeoIpServer(port, GeoIpServer.DEFAULT_TABLE);
    // Waiting until a retry is sleeping makes the interrupt land on the wait, not on a request.
    Harness.idleUntil("the retry's wait", () -> retryThread() != null);
    // The interrupted wait makes the retry try at once instead of after the rest of the minute.
    retryThread().interrupt();

    Harness.idleUntil("the table's country", () -> "DE".equals(config.getCountryCode()));
    // The LSG is reloaded for DE, so its rules now start with de_phone_.
    Harness.idleUntil("the LSG of DE", () -> config.getLSG().pickRule().startsWith("de_phone_"));
  }

  /**
   * The thread that waits out the minute between two tries; an interrupted wait tries at once.
   */
  private static Thread retryThread() {
    // Scans every live thread's stack, from the newest frame down, for a TimeUnit.sleep frame with
    // a GeoApi inner-class frame below it.
    for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
      boolean sleeping = false;
      for (StackTraceElement frame : thread.getValue()) {
        // The |= keeps the flag once the sleep frame is seen, because its GeoApi caller comes
        // later in the top-down stack.
        sleeping |= frame.getClassName().equals("java.util.concurrent.TimeUnit") && frame.getMethodName().equals("sleep");
        if (sleeping && frame.getClassName().startsWith(GeoApi.class.getName() + "$")) {
          return thread.getKey();
        }
      }
    }
    // It returns null while no retry is waiting, and idleUntil above keeps polling until then.
    return null;
  }
}
