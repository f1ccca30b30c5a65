/*
 * Sends a running game to the background twice, for 200 and then 301 seconds, and checks that only
 * the longer absence starts a new session. The new session shows as a second tracking URL, a
 * second session-start hit and an ad count that begins again at 00.
 */
package com.norrara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A game back from more than 300 seconds in the background starts anew.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

  @Test
  public void moreThanFiveMinutesAwayStartsANewSessionAndCountsAdsAnew() throws Exception {
    Harness.useDatabase(Harness.startGeoServer().getPort());
    NorraraGameServices gameServices = Harness.init(true, new ArrayList<String>());
    ActivityController<Activity> game = Harness.runningActivity();
    Harness.deviceUpFor(Duration.ofMinutes(2));
    Harness.showAd(gameServices, game.get(), false);

    game.pause().stop();
    Harness.deviceUpFor(Duration.ofSeconds(200));
    game.restart().resume();
    // 200 seconds is under the 300-second limit, so the session goes on and no second tracking URL
    // is logged.
    assertEquals(1, Harness.logs("[AnalyticsManager] tracking url").size());

    game.pause().stop();
    // 301 seconds is one past the limit, so this resume starts a new session.
    Harness.deviceUpFor(Duration.ofSeconds(301));
    game.restart().resume();
    Harness.showAd(gameServices, game.get(), false);

    // The second screenview is the new session's start hit, since views carry sc=start; the test
    // waits for it before settling.
    Harness.idleUntil("the second view", () -> Harness.hits("UA-GLOBAL-1", "&t=screenview").size() == 2);
    // Settling drains the pool, so the counts below can't miss hits that are still in flight.
    Harness.settle();
    assertEquals(2, Harness.logs("[AnalyticsManager] tracking url").size());
    assertEquals(2, Harness.hits("UA-GLOBAL-1", "&sc=start").size());
    List<String> shows = Harness.hits("UA-GLOBAL-1", "&ea=Show");
    assertEquals(2, shows.size());
    // The new session's first ad is labelled 00, so the ad count was reset along with the session.
    assertTrue(shows.get(1), shows.get(1).contains("&el=Interstitial 00&"));
  }
}
