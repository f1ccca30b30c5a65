/*
 * Holds the geoip endpoint and the random_all_rules sampling value, filled by Gson through the
 * serialized names or by the settings listener.
 */
package com.norrara.sdk.firebase.models;

import com.norrara.sdk.config.Cachable;
import com.google.gson.annotations.SerializedName;

public class LSGSettings implements Cachable {

    @SerializedName("endpoint")
    private String endpoint;
    @SerializedName("random_all_rules")
    private int randomAllRules;

    public String getEndpoint() {
        return endpoint;
    }

    public int getRandom_all_rules() {
        return randomAllRules;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setRandom_all_rules(int randomAllRules) {
        this.randomAllRules = randomAllRules;
    }

    /**
     * Always cacheable, even when the endpoint is null.
     */
    @Override
    public boolean shouldBeCached() {
        return true;
    }
}
