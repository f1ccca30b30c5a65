/*
 * Runs the main methods of three classes with System.out captured and checks the exact text each
 * one prints.
 */
package com.norrara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norrara.sdk.simpletests.ListenableFutureTimeout;
import com.norrara.sdk.utils.AppTag;
import com.norrara.sdk.utils.CacheUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The console mains.
 */
public class ConsoleMainsTest {

  /**
   * A main that may throw, so that each main can be passed as a lambda.
   */
  interface Main {
    void run() throws Exception;
  }

  @Test
  public void eachMainPrintsWhatItShows() throws Exception {
    assertEquals("AppTag\n", output(() -> AppTag.main(new String[0])));
    assertEquals("\"test\"\n", output(() -> CacheUtil.main(new String[0])));
    // ListenableFutureTimeout prints four lines, checked in order; the second only has to mention
    // ListenableFuture.
    String[] lines = output(() -> ListenableFutureTimeout.main(new String[0])).split("\n");
    assertEquals("Timeout", lines[0]);
    assertTrue(lines[1], lines[1].contains("ListenableFuture"));
    assertEquals("hallo", lines[2]);
    assertEquals("LOL", lines[3]);
  }

  private static String output(Main main) throws Exception {
    PrintStream console = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Autoflush puts everything printed into the buffer before it is read.
    System.setOut(new PrintStream(printed, true));
    try {
      main.run();
    } finally {
      // Restoring in finally keeps a throwing main from leaving System.out redirected for later
      // tests.
      System.setOut(console);
    }
    // The platform's line separators become \n, so the expected strings match on any system.
    return printed.toString().replace(System.lineSeparator(), "\n");
  }
}
