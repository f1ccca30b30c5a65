/*
 * Keeps a persistent listener on the LSG node for the current country and the device category, and
 * stores each delivered value in static state. init attaches the listener on a pool thread and
 * waits up to five seconds for a first value. A geo-location listener moves the database listener
 * to a new child whenever the configured country code changes.
 */
package com.norrara.sdk.firebase.globalaccessors;

import com.norrara.sdk.SDK;
import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.firebase.ValueSetter;
import com.norrara.sdk.firebase.listeners.LSGEventListener;
import com.norrara.sdk.firebase.models.LSG;
import com.norrara.sdk.geo.GeoLocationChangeListener;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.database.DatabaseReference;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class LSGAccessor {

    private static final String logTag = AppTag.getAppTag();
    /**
     * Set once by the first init and then read by createReference on every country change.
     */
    private static DatabaseReference baseReference;
    private static String deviceCategory;
    private static LSGEventListener lsgListener;
    private static ListenableFuture<LSG> lsgFuture;
    private static LSG lsg;
    private static DatabaseReference currentReference;
    /**
     * Records the country used to build currentReference, so location callbacks can tell whether
     * the country really changed.
     */
    private static String currentCountryCode;

    public static LSG getLSG() {
        return lsg;
    }

    /**
     * Updates currentCountryCode as a side effect. For example, country "DE" and category "x" give
     * the child "DE/x/" under the base reference.
     */
    private static DatabaseReference createReference() {
        currentCountryCode = fetchCountryCode();
        return baseReference.child(
                String.format("%s/%s/", currentCountryCode, deviceCategory));
    }

    private static String fetchCountryCode() {
        return SDK.getInstance().getConfig().getCountryCode();
    }

    public static synchronized ListenableFuture<LSG> init(DatabaseReference baseReference, String deviceCategory) {
        if (lsgFuture != null) {
            return lsgFuture;
        }

        // These statics must be assigned before createReference, which reads them.
        LSGAccessor.baseReference = baseReference;
        LSGAccessor.deviceCategory = deviceCategory;

        currentReference = createReference();

        // One listener is reused across all references; each value passed to set replaces the
        // static lsg, which getLSG returns.
        lsgListener = new LSGEventListener(new ValueSetter<LSG>() {
            @Override
            public void set(LSG value) {
                setLsg(value);
            }

            private void setLsg(LSG lsg) {
                LogF.i(logTag, "lsg values were set");
                LSGAccessor.lsg = lsg;
            }

        });

        lsgFuture = ListenableFuturePool.get().submit(new Callable<LSG>() {
            public LSG call() throws InterruptedException {
                return awaitLsg();
            }

            private LSG awaitLsg() throws InterruptedException {
                // The listener is attached on the pool thread, and as a persistent value listener
                // it keeps updating lsg after the future completes.
                currentReference.addValueEventListener(lsgListener);
                // The limit is always five seconds; on timeout the future completes with the
                // current lsg, which may be null.
                if (!lsgListener.await(5, TimeUnit.SECONDS)) {
                    // We didn't get LSG Data in 5 seconds
                    LogF.w(logTag, "Didn't wait for LSG");
                }
                return lsg;
            }

        });

        LogF.i(logTag, "register GEOAPI listener");
        // Registered once, by the first init call.
        SDK.getInstance().getConfig().getGeoApi().registerListener(new GeoLocationChangeListener() {
            @Override
            public void onLocationChanged() {
                // Switch the listener to the new country's data
                if (!currentCountryCode.equals(fetchCountryCode())) {
                    // The new reference is built first (updating currentCountryCode), and the
                    // listener is removed from the old one while currentReference still points to
                    // it, then attached to the new node.
                    DatabaseReference newReference = createReference();
                    currentReference.removeEventListener(lsgListener);
                    currentReference = newReference;
                    currentReference.addValueEventListener(lsgListener);
                }
            }
        });

        return lsgFuture;
    }

}
