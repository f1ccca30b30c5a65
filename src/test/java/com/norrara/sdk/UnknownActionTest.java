/*
 * Sends an action that the plugin has no case for, once through the Cordova host and once straight
 * to the plugin's execute.
 */
package com.norrara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.apache.cordova.CallbackContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An action the plugin doesn't know.
 */
@RunWith(RobolectricTestRunner.class)
public class UnknownActionTest {

  @Test
  public void anUnknownActionIsAnErrorAndNotHandled() throws Exception {
    Harness.createProvider();
    CordovaHost host = new CordovaHost(Harness.runningActivity().get());

    String call = host.exec("shareScore", "[]");

    // The host records an Error that names the action.
    assertEquals(Arrays.asList(call + " Error: \"unknown action: shareScore\""), host.results);
    // A false return tells Cordova that the action was not handled.
    assertFalse(host.pluginManager.getPlugin("NorraraPlugin").execute("shareScore", "[]", new CallbackContext("direct", host.webView)));
  }
}
