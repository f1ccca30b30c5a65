package com.norrara.sdk;

import com.google.firebase.database.FirebaseDatabase;

import geoip.GeoIpServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: NorraraPlugin inside Cordova on Robolectric's Android, with the sample
 * database and the geo replacement on its port 8765, called as a game's JavaScript calls it.
 * Each line it prints is what a callback would send to JavaScript, or a hit the SDK sent.
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaStart {

  @Test
  public void run() throws Exception {
    System.setProperty(FirebaseDatabase.FILE_PROPERTY, Harness.SAMPLE_DATABASE);
    GeoIpServer geoServer = new GeoIpServer(8765, GeoIpServer.DEFAULT_TABLE);
    Harness.createProvider();
    CordovaHost host = new CordovaHost(Harness.runningActivity().get());

    String init = host.exec("init", "[\"" + Harness.APP_ID + "\", true]");
    host.awaitResult(init, "OK", "onInitDone");
    host.awaitResult(init, "OK", "onAdLoaded");

    Harness.deviceUpFor(Duration.ofMinutes(2));
    String showAd = host.exec("showAd", "[false]");
    Harness.launchLoadingScreen(host.activity);
    host.awaitResult(showAd, "OK", "");
    host.awaitResult(init, "OK", "onAdClosed");

    host.exec("trackView", "[\"menu\"]");
    host.exec("trackEvent", "[\"ui\", \"click\", \"play\", 42]");
    Harness.idleUntil("the view's and the event's hits", () -> Harness.hits("UA-TEST-1", "").size() >= 2);
    for (String hit : Harness.hits("UA-TEST-1", "")) {
      System.out.println("hit " + hit);
    }

    host.exec("shareScore", "[]");
    geoServer.stop();
  }
}
