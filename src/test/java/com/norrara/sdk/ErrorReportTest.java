/*
 * Logs a warning and an error through LogF after init and checks that each reaches the global
 * tracker as an exception hit, described as "[Tag] text".
 */
package com.norrara.sdk;

import static org.junit.Assert.assertTrue;

import com.norrara.sdk.log.LogF;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Warnings and errors are reported as exception hits on the global tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {

  @Test
  public void warningsAndErrorsBecomeExceptionHits() throws Exception {
    Harness.useDatabase(Harness.startGeoServer().getPort());
    Harness.init(true, new ArrayList<String>());

    LogF.w("Tag", "msg");
    // With a throwable, the description adds its message after a colon: "[Tag] failed: boom".
    LogF.e("Tag", "failed", new IllegalStateException("boom"));

    Harness.idleUntil("the warning", () -> !Harness.hits("UA-GLOBAL-1", "&exd=[Tag] msg&").isEmpty());
    Harness.idleUntil("the error", () -> !Harness.hits("UA-GLOBAL-1", "&exd=[Tag] failed: boom&").isEmpty());
    String warning = Harness.hits("UA-GLOBAL-1", "&exd=[Tag] msg&").get(0);
    // The warning goes out as an exception hit ending in exf=0, the non-fatal flag.
    assertTrue(warning, warning.contains("&t=exception") && warning.endsWith("&exf=0"));
  }
}
