/*
 * Reads the current country code and registers or removes change listeners.
 */
package com.norrara.sdk.geo;

public interface GeoApiI {

    String getCountryCode();

    void registerListener(GeoLocationChangeListener listener);

    void removeListener(GeoLocationChangeListener listener);
}
