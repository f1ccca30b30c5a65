/*
 * Broadcasts two install referrers before init and checks that every hit on the global tracker
 * carries the first referrer's campaign. Fields that referrer lacks read undefined.
 */
package com.norrara.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The install referrer's campaign, broadcast by the store before the game's first start.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

  @Test
  public void theFirstCampaignIsSetOnTheGlobalTrackersHits() throws Exception {
    Harness.useDatabase(Harness.startGeoServer().getPort());
    referrer("utm_source=a&utm_campaign=b");
    // This later referrer must leave the campaign unchanged.
    referrer("utm_source=later&utm_medium=later");

    Harness.init(true, new ArrayList<String>());
    Harness.idleUntil("the view", () -> !Harness.hits("UA-GLOBAL-1", "").isEmpty());

    for (String hit : Harness.hits("UA-GLOBAL-1", "")) {
      // cn and cs come from the first referrer's utm_campaign and utm_source; cm stays undefined,
      // so the later utm_medium was ignored.
      assertTrue(hit, hit.contains("&ci=undefined&cn=b&cc=undefined&cm=undefined&cs=a&ck=undefined&"));
    }
  }

  private static void referrer(String referrer) {
    Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer);
    RuntimeEnvironment.getApplication().sendBroadcast(intent);
    // Idling the main looper delivers the broadcast to its receiver before the test goes on.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
