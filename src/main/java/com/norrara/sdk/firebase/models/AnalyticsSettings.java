/*
 * Holds the global tracker identifiers and their sampling values. Gson fills it through the
 * serialized names, or setFromFireBase fills it from a database map. The copy constructor
 * duplicates another instance, and shouldBeCached reports whether a tracker is set.
 */
package com.norrara.sdk.firebase.models;

import com.norrara.sdk.config.Cachable;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class AnalyticsSettings implements Cachable {

    @SerializedName("global_tracker")
    private String globalTracker;
    @SerializedName("global_tracker_sampling")
    private int globalTrackerSampling;
    @SerializedName("global_tracker_debug")
    private String globalTrackerDebug;
    @SerializedName("global_tracker_debug_sampling")
    private int globalTrackerDebugSampling;

    public AnalyticsSettings() {

    }

    /**
     * A null source yields an empty instance with null trackers and zero samplings.
     */
    public AnalyticsSettings(AnalyticsSettings analyticsSettings) {
        if (analyticsSettings != null) {
            this.globalTracker = analyticsSettings.getGlobal_tracker();
            this.globalTrackerSampling = analyticsSettings.getGlobal_tracker_sampling();
            this.globalTrackerDebug = analyticsSettings.getGlobal_tracker_debug();
            this.globalTrackerDebugSampling = analyticsSettings.getGlobal_tracker_debug_sampling();
        }
    }

    /**
     * Both sampling entries must be present as Long, since they are unboxed before reaching the
     * setters. The tracker strings go through setters that ignore null or empty text, so
     * {"global_tracker": ""} keeps the earlier tracker.
     */
    public static void setFromFireBase(AnalyticsSettings analyticsSettings, HashMap data) {
        analyticsSettings
                .setGlobal_tracker((String) data.get("global_tracker"))
                .setGlobal_tracker_sampling(((Long) data.get("global_tracker_sampling")).intValue())
                .setGlobal_tracker_debug((String) data.get("global_tracker_debug"))
                .setGlobal_tracker_debug_sampling(((Long) data.get("global_tracker_debug_sampling")).intValue());
    }

    public String getGlobal_tracker() {
        return globalTracker;
    }

    public String getGlobal_tracker_debug() {
        return globalTrackerDebug;
    }

    public int getGlobal_tracker_debug_sampling() {
        return globalTrackerDebugSampling;
    }

    public int getGlobal_tracker_sampling() {
        return globalTrackerSampling;
    }

    /**
     * Null or empty text is ignored and the old value kept; returns this so calls can be chained.
     */
    public AnalyticsSettings setGlobal_tracker(String globalTracker) {
        if (globalTracker != null && !"".equals(globalTracker)) {
            this.globalTracker = globalTracker;
        }
        return this;
    }

    public AnalyticsSettings setGlobal_tracker_debug(String globalTrackerDebug) {
        if (globalTrackerDebug != null && !"".equals(globalTrackerDebug)) {
            this.globalTrackerDebug = globalTrackerDebug;
        }
        return this;
    }

    /**
     * Unlike the string setters, any int is stored, including 0.
     */
    public AnalyticsSettings setGlobal_tracker_debug_sampling(int globalTrackerDebugSampling) {
        this.globalTrackerDebugSampling = globalTrackerDebugSampling;
        return this;
    }

    public AnalyticsSettings setGlobal_tracker_sampling(int globalTrackerSampling) {
        this.globalTrackerSampling = globalTrackerSampling;
        return this;
    }

    /**
     * Only a non-null global tracker marks the settings worth caching; sampling values alone do
     * not.
     */
    @Override
    public boolean shouldBeCached() {
        return globalTracker != null;
    }
}
