package com.norrara.sdk.geo;

/**
 * Told when the geo endpoint answered with a country code.
 */
public interface GeoLocationChangeListener {

    void onLocationChanged();
}
