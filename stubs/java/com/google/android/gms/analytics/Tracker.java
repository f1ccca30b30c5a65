/*
 * Replacement for play-services-analytics' Tracker: send() joins the tracking id, the tracker's
 * fields and the hit's parameters and logs them under LOG_TAG as one line, "&tid=...&t=...".
 */
package com.google.android.gms.analytics;

import android.os.SystemClock;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    public static final String LOG_TAG = "GAv4";

    private final Map<String, String> fields = new LinkedHashMap<String, String>();
    private final String clientId;
    private double sampleRate = 100;
    private long sessionTimeoutMillis = 30 * 60 * 1000;
    private long lastHitMillis = 0;

    Tracker(String trackingId, String clientId) {
        this.clientId = clientId;
        fields.put("&tid", trackingId);
        fields.put("&cid", clientId);
    }

    /**
     * In percent. A client outside the sampled share sends no hits.
     */
    public void setSampleRate(double sampleRate) {
        this.sampleRate = sampleRate;
        set("&sf", String.valueOf(sampleRate));
    }

    /**
     * A hit that comes more than this many seconds after the previous one starts a new session.
     */
    public void setSessionTimeout(long sessionTimeoutSeconds) {
        sessionTimeoutMillis = sessionTimeoutSeconds * 1000;
    }

    /**
     * Uncaught exceptions are sent as fatal exception hits before the previous handler runs.
     */
    public void enableExceptionReporting(boolean enable) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (enable) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    send(new HitBuilders.ExceptionBuilder().setDescription(thread.getName() + ": " + throwable)
                            .setFatal(true).build());
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            });
        }
    }

    /**
     * Sent with every later hit.
     */
    public void set(String field, String value) {
        fields.put(field, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public synchronized void send(Map<String, String> params) {
        if ((clientId.hashCode() & Integer.MAX_VALUE) % 10000 >= sampleRate * 100) {
            return;
        }
        Map<String, String> hit = new LinkedHashMap<String, String>(fields);
        long now = SystemClock.elapsedRealtime();
        if (lastHitMillis != 0 && now - lastHitMillis > sessionTimeoutMillis) {
            hit.put("&sc", "start");
        }
        lastHitMillis = now;
        hit.putAll(params);

        StringBuilder line = new StringBuilder();
        for (Map.Entry<String, String> entry : hit.entrySet()) {
            line.append(entry.getKey()).append('=').append(entry.getValue());
        }
        Log.i(LOG_TAG, line.toString());
    }
}
