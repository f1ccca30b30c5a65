/*
 * Holds per-app identifiers and ad settings. Gson fills it through the serialized names, or
 * setAppSettingsFromFireBase merges it from a database map. Every setter skips null input, and for
 * strings also empty input, and returns this. Merging a partial map over an existing instance
 * therefore overwrites only the fields it carries. The copy constructor duplicates another
 * instance, and shouldBeCached keys on uuid.
 */
package com.norrara.sdk.firebase.models;

import com.norrara.sdk.config.Cachable;
import com.norrara.sdk.utils.AppTag;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class AppSettings implements Cachable {

    private static final String TAG = AppTag.getAppTag();
    @SerializedName("uuid")
    private String uuid;
    @SerializedName("adunit")
    private String adUnit;
    @SerializedName("min_s_between")
    private Integer minSBetween;
    @SerializedName("show_initial")
    private Boolean showInitial;
    @SerializedName("aid")
    private String aid;
    @SerializedName("tracking_id")
    private String trackingId;
    @SerializedName("test_tracking_id")
    private String testTrackingId;

    public AppSettings() {

    }

    /**
     * A null source yields an instance with every field null. adUnit is copied through getAdUnit,
     * so the copy stores it with {affiliateId} already replaced by the aid.
     */
    public AppSettings(AppSettings appSettings) {
        if (appSettings != null) {
            this.uuid = appSettings.getUuid();
            this.adUnit = appSettings.getAdUnit();
            this.minSBetween = appSettings.getMin_s_between();
            this.showInitial = appSettings.getShow_initial();
            this.aid = appSettings.getAid();
            this.trackingId = appSettings.getTracking_id();
            this.testTrackingId = appSettings.getTest_tracking_id();
        }
    }

    /**
     * Top-level keys are applied first. The ad fields are read only when an ad_settings map
     * exists, and then min_s_between has to be a Long, since it is unboxed before the setter's
     * null check. Example: {"uuid": "u1", "aid": ""} sets uuid to u1 and keeps the previous aid.
     */
    public static void setAppSettingsFromFireBase(AppSettings appSettings, HashMap data) {
        appSettings
                .setAid((String) data.get("aid"))
                .setTracking_id((String) data.get("tracking_id"))
                .setTest_tracking_id((String) data.get("test_tracking_id"))
                .setUuid((String) data.get("uuid"));

        HashMap adSettings = (HashMap) data.get("ad_settings");
        if (adSettings != null) {
            appSettings.setShow_initial((Boolean) adSettings.get("show_initial"))
                    .setMin_s_between(((Long) adSettings.get("min_s_between")).intValue())
                    .setAdUnit((String) adSettings.get("adunit"));
        }
    }

    /**
     * Substitutes the aid for each {affiliateId} marker: adunit "x/{affiliateId}" with aid "42"
     * gives "x/42". String.replace needs both adUnit and aid to be non-null.
     */
    public String getAdUnit() {
        return this.adUnit.replace("{affiliateId}", getAid());
    }

    public String getAid() {
        return aid;
    }

    public Integer getMin_s_between() {
        return minSBetween;
    }

    public Boolean getShow_initial() {
        return showInitial;
    }

    public String getTest_tracking_id() {
        return testTrackingId;
    }

    public String getTracking_id() {
        return trackingId;
    }

    public String getUuid() {
        return uuid;
    }

    public AppSettings setAdUnit(String adUnit) {
        if (adUnit != null && !"".equals(adUnit)) {
            this.adUnit = adUnit;
        }
        return this;
    }

    public AppSettings setAid(String aid) {
        if (aid != null && !"".equals(aid)) {
            this.aid = aid;
        }
        return this;
    }

    public AppSettings setMin_s_between(Integer minSBetween) {
        if (minSBetween != null) {
            this.minSBetween = minSBetween;
        }
        return this;
    }

    public AppSettings setShow_initial(Boolean showInitial) {
        if (showInitial != null) {
            this.showInitial = showInitial;
        }
        return this;
    }

    public AppSettings setTest_tracking_id(String testTrackingId) {
        if (testTrackingId != null && !"".equals(testTrackingId)) {
            this.testTrackingId = testTrackingId;
        }
        return this;
    }

    public AppSettings setTracking_id(String trackingId) {
        if (trackingId != null && !"".equals(trackingId)) {
            this.trackingId = trackingId;
        }
        return this;
    }

    public AppSettings setUuid(String uuid) {
        if (uuid != null && !"".equals(uuid)) {
            this.uuid = uuid;
        }
        return this;
    }

    /**
     * Only a stored uuid makes the settings worth caching.
     */
    @Override
    public boolean shouldBeCached() {
        return this.uuid != null;
    }
}
