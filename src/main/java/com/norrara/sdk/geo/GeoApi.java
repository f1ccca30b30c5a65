/*
 * Resolves a country code from a remote endpoint and shares it through a process-wide singleton
 * that other code can read, listen to and cache. init sets the default first, then fetches the
 * code through the SDK's ApiClient and blocks its pool thread for up to five seconds. A success
 * stores the code, sets ONLINE and notifies listeners. A failure or timeout leaves the status
 * OFFLINE, and a background task then retries once a minute.
 */
package com.norrara.sdk.geo;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrara.sdk.SDK;
import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.config.Cachable;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.ApiClient;
import com.norrara.sdk.utils.AppTag;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class GeoApi implements Cachable, GeoApiI {

    private static final String logTag = AppTag.getAppTag();
    private static GeoApi instance = null;
    /**
     * Fallback returned until a response arrives; setDefaultCountryCode changes it for later init
     * calls.
     */
    private static String defaultCountryCode = "RoW";

    /**
     * Gson reads and writes this field under the JSON key "countryCode".
     */
    @SerializedName("countryCode")
    private String countryCode;

    /**
     * volatile because request callbacks write it while the init task and retry loop poll it.
     */
    private volatile Status apiStatus = Status.OFFLINE;

    private ArrayList<GeoLocationChangeListener> listeners = new ArrayList<GeoLocationChangeListener>();

    private GeoApi() {

    }

    /**
     * The Resolver latch opens only after the listener below has run, so when await returns true
     * the status already reflects the response.
     */
    private void requestCountryCode(final String url) throws InterruptedException {
        LogF.i(logTag, "Requesting Country Code GeoApi..");

        ApiClient.Resolver resolver = SDK.getInstance().getApi().get(url, CountryCode.class,
                new Response.Listener<CountryCode>() {
                    @Override
                    public void onResponse(CountryCode response) {
                        LogF.i(logTag, "CountryCode from Api: " + response.cc);
                        countryCode = response.cc;
                        apiStatus = Status.ONLINE;
                        shouldBeCached();
                        notifyListeners();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogF.w(logTag, "Failed to access GeoAPI.", error);
                apiStatus = Status.OFFLINE;
            }
        });

        // On timeout the request stays queued; a late response still stores the code and sets
        // ONLINE, which also ends the retry loop.
        if (!resolver.await(5, TimeUnit.SECONDS)) {
            apiStatus = Status.OFFLINE;
            LogF.w(logTag, "GEOApi took too long, didn't wait for it");
        }
    }

    private void notifyListeners() {
        for (GeoLocationChangeListener listener : listeners) {
            listener.onLocationChanged();
        }
    }

    public static synchronized GeoApi getInstance() {
        if (instance == null) {
            instance = new GeoApi();
        }

        return instance;
    }

    public static void setDefaultCountryCode (String defaultCC) {
        defaultCountryCode = defaultCC;
    }

    public static void setFromCache(GeoApi geoApi) {
        instance = geoApi;
        LogF.i(logTag, "GeoApi was set from cache");
    }

    public enum Status {
        ONLINE, OFFLINE
    }

    public Status getAPIStatus() {
        return apiStatus;
    }

    @Override
    public String getCountryCode() {
        return countryCode;
    }

    public ListenableFuture<GeoApi> init(final String url) {
        return ListenableFuturePool.get().submit(new Callable<GeoApi>() {
            @Override
            public GeoApi call() throws Exception {
                // Set before the request so getCountryCode returns the default rather than null
                // while the lookup is pending.
                countryCode = defaultCountryCode;

                try {
                    requestCountryCode(url);
                } catch (InterruptedException e) {
                    LogF.e(logTag, "Requesting Country Code From Api was interrupted", e);
                }

                // Reached on error, timeout or interrupt; the future still completes now, so
                // callers wait no longer than the five-second limit.
                if (apiStatus == Status.OFFLINE) {
                    LogF.i(logTag, "Couldn't Access GeoApi, CountryCode was set to 'RoW'");

                    countryCode = defaultCountryCode;

                    // Each pass sleeps one minute, then makes another request with its own
                    // five-second wait, and exits once a response has set ONLINE. An interrupt
                    // during the sleep is ignored and the retry goes ahead.
                    ListenableFuturePool.get().submit(new Runnable() {
                        @Override
                        public void run() {
                            while(apiStatus == Status.OFFLINE) {
                                LogF.i(logTag, "Retrying to access GeoApi in 1 minute");
                                try {
                                    TimeUnit.MINUTES.sleep(1);
                                } catch (InterruptedException e) {
                                }

                                try {
                                    requestCountryCode(url);
                                } catch (InterruptedException e) {
                                    LogF.e(logTag, "Requesting Country Code From Api was interrupted", e);
                                }
                            }
                        }
                    });
                }

                return GeoApi.this;
            }
        });
    }

    @Override
    public void registerListener(GeoLocationChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(GeoLocationChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean shouldBeCached() {
        // Only an instance that has received a real response reports true; one still holding the
        // default reports false.
        return apiStatus == Status.ONLINE;
    }
}
