/*
 * Walks showAd and its neighbouring actions through the Cordova host. Before init, each action
 * answers that the SDK is not initialised. After init and two minutes of uptime, showAd opens an
 * interstitial over a LoadingScreenActivity, and its close leads to the next request. Another
 * showAd inside the cooldown is refused, forceAd gets past it, and a showAd while the forced ad is
 * pending is refused. After the host activity finishes, forceAd reports it closed.
 */
package com.norrara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import com.norrara.sdk.ads.LoadingScreenActivity;
import com.norrara.sdk.android.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * showAd from JavaScript shows an interstitial over the loading screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowAdTest {

  @Test
  public void showAdShowsAnInterstitialThenCoolsDownUnlessForced() throws Exception {
    Harness.useDatabase(Harness.startGeoServer().getPort());
    Harness.createProvider();
    CordovaHost host = new CordovaHost(Harness.runningActivity().get());
    // Each early call is answered with OK rather than Error, always with the same not-initialised
    // message.
    for (String action : new String[] {"showAd", "forceAd", "levelUp", "gameOver", "submitHighscore"}) {
      String early = host.exec(action, "[]");
      host.awaitResult(early, "OK", "Norrara SDK is not yet initialized");
    }

    String init = host.exec("init", "[\"demo-game\", true]");
    host.awaitResult(init, "OK", "onAdLoaded");
    // Two minutes is longer than the 60-second min_s_between that InitTest reads from the same
    // database, so the first showAd is not held back by the cooldown.
    Harness.deviceUpFor(Duration.ofMinutes(2));
    String shown = host.exec("showAd", "[false]");
    LoadingScreenActivity screen = Harness.launchLoadingScreen(host.activity);
    // showAd's empty OK comes only once a loading screen runs, here started by the harness from
    // the host activity.
    host.awaitResult(shown, "OK", "");
    assertTrue(screen.findViewById(R.id.mainSpinner1) instanceof ProgressBar);
    // The screen finishes once the ad shows, and the interstitial in use closes right after
    // opening, so init's callback gets both events.
    assertTrue(screen.isFinishing());
    host.awaitResult(init, "OK", "onAdOpened");
    host.awaitResult(init, "OK", "onAdClosed");
    // adcount 01 marks the request for the next interstitial, made after the close.
    Harness.idleUntil("the next ad's request", () -> Harness.logs("[AdManager] adcount: 01").size() == 1);

    String cooling = host.exec("showAd", "[false]");
    // The first ad closed moments ago, so this showAd lands inside the cooldown.
    host.awaitResult(cooling, "OK", "Interstitial cooldown");
    host.exec("forceAd", "[]");
    String meanwhile = host.exec("showAd", "[true]");
    host.awaitResult(meanwhile, "OK", "Already showing interstitial.");
    Harness.launchLoadingScreen(host.activity);
    // If the last onAdClosed comes after the first one, two closes have arrived, so the forced ad
    // is done.
    Harness.idleUntil("the forced ad's close", () -> host.results.lastIndexOf(init + " OK: \"onAdClosed\"") > host.results.indexOf(init + " OK: \"onAdClosed\""));
    // Three requests: the first load, the reload after the first close, and the reload after the
    // forced ad's close.
    assertEquals(Arrays.asList("[AdManager] adcount: 00", "[AdManager] adcount: 01", "[AdManager] adcount: 02"), Harness.logs("[AdManager] adcount"));

    host.activity.finish();
    String closed = host.exec("forceAd", "[]");
    // Finishing the host activity makes forceAd refuse before anything is shown.
    host.awaitResult(closed, "OK", "Provided Activity on which an ad would have been shown has been closed.");
  }
}
