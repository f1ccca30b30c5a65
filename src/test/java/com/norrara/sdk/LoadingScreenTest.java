/*
 * Builds LoadingScreenActivity twice under Robolectric and checks that it finishes during setup in
 * two cases: when no activity started it for a result, and when it is restored from saved state
 * holding a StartCount.
 */
package com.norrara.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Bundle;

import com.norrara.sdk.ads.LoadingScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The ad's loading screen: one that no game asked for, or that Android recreates, shows no ad.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingScreenTest {

  @Test
  public void aScreenWithoutCallerOrWithSavedStateClosesAtOnce() throws Exception {
    Harness.createProvider();
    assertTrue(Robolectric.buildActivity(LoadingScreenActivity.class).setup().get().isFinishing());

    ActivityController<LoadingScreenActivity> recreated = Robolectric.buildActivity(LoadingScreenActivity.class);
    // A calling activity is set so that only the saved bundle separates this case from a screen a
    // game started.
    shadowOf(recreated.get()).setCallingActivity(new ComponentName("com.example.game", "com.example.game.Game"));
    Bundle saved = new Bundle();
    saved.putInt("StartCount", 1);
    recreated.setup(saved);
    assertTrue(recreated.get().isFinishing());
  }
}
