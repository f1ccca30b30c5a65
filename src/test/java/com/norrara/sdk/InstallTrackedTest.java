/*
 * Seeds the SDK cache as though an earlier start had already tracked the install from a campaign,
 * then inits and reads the global tracker's hits. Exactly one screen view is sent, carrying the
 * cached campaign source, and no Install event.
 */
package com.norrara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.norrara.sdk.affiliate.Campaign;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Gameplay on a later start: the install was tracked once already.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallTrackedTest {

  @Test
  public void aTrackedInstallIsNotSentAgain() throws Exception {
    Harness.useDatabase(Harness.startGeoServer().getPort());
    SDK sdk = Harness.createProvider();
    sdk.getCache().put("attributionId", "NONE");
    // The cached Campaign has install_tracked true and utm_source a; every other field holds the
    // text undefined.
    sdk.getCache().put(Campaign.class.getName(), new Gson().fromJson("{\"utm_content\":\"undefined\",\"utm_medium\":\"undefined\",\"utm_term\":\"undefined\","
        + "\"utm_id\":\"undefined\",\"utm_source\":\"a\",\"utm_campaign\":\"undefined\",\"install_tracked\":true}", Campaign.class));
    Harness.init(true, new ArrayList<String>());
    Harness.idleUntil("the view", () -> !Harness.hits("UA-GLOBAL-1", "&t=screenview").isEmpty());
    // Settling lets late hits arrive, so the counts below would also catch a second view or an
    // Install event.
    Harness.settle();

    List<String> views = Harness.hits("UA-GLOBAL-1", "&t=screenview");
    assertEquals(1, views.size());
    // cs and ck are the measurement protocol's campaign source and keyword; cd is the screen name,
    // here the game id.
    assertTrue(views.get(0), views.get(0).contains("&cs=a&ck=undefined&cd=demo-game&t=screenview"));
    assertEquals(0, Harness.hits("UA-GLOBAL-1", "&ea=Install").size());
  }
}
