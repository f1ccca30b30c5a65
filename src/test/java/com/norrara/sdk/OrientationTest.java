/*
 * Feeds accelerometer readings to the SDK's sensor listeners and counts the "[SDK] ORIENTATION
 * CHANGE" log lines. Two upright readings after the first ad log a single change. Switching the
 * configuration to landscape and tilting sideways logs a second change. The forced ad that follows
 * finds no interstitial loaded, although one had loaded before.
 */
package com.norrara.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Turning the device to another orientation re-initialises the ads.
 */
@RunWith(RobolectricTestRunner.class)
public class OrientationTest {

  private final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
  private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

  @Test
  public void onlyAChangedOrientationGivesAFreshInterstitial() throws Exception {
    shadowOf(sensors).addSensor(accelerometer);
    Harness.useDatabase(Harness.startGeoServer().getPort());
    List<String> adEvents = new ArrayList<String>();
    NorraraGameServices gameServices = Harness.init(true, adEvents);
    Activity game = Harness.runningActivity().get();
    Harness.idleUntil("the first ad", () -> adEvents.contains("onAdLoaded"));
    // x carries sideways gravity and y upright gravity, in m/s²: both readings are upright and
    // differ only slightly.
    tilt(0f, 9.8f);
    tilt(1f, 9.8f);
    assertEquals(1, Harness.logs("[SDK] ORIENTATION CHANGE").size());
    // Runs anything the first change posted to the main looper before the orientation flips.
    shadowOf(Looper.getMainLooper()).idle();

    // The configuration turns landscape as well, so the sideways reading agrees with the screen.
    RuntimeEnvironment.setQualifiers("+land");
    tilt(9.8f, 0f);
    List<String> answers = new ArrayList<String>();
    gameServices.forceAd(result -> answers.add(result), game);
    Harness.idleUntil("the answer", () -> !answers.isEmpty());

    assertEquals(2, Harness.logs("[SDK] ORIENTATION CHANGE").size());
    // The interstitial that loaded before the turn is not ready for the forced ad.
    assertEquals(Arrays.asList("Interstitial ad not loaded"), answers);
  }

  /**
   * Sends one accelerometer event to every registered listener, with gravity split over x and y
   * and none on z.
   */
  private void tilt(float x, float y) {
    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, y, 0f}).build());
  }
}
