/*
 * Loads several groups of remote settings from the Firebase Realtime Database under the
 * "fgs_android" root and exposes them through static accessor classes. getInstance lazily builds
 * one shared Firebase object on a pool thread. Each init method chains onto that future, builds a
 * database reference from fixed path segments, and blocks on the matching accessor's own init
 * future. If that wait fails, the method falls back to whatever value the accessor already holds.
 * The instance getters read the accessors' static state directly, so they see the same values that
 * the init futures produce.
 */
package com.norrara.sdk.firebase;

import com.norrara.sdk.SDK;
import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.firebase.globalaccessors.AnalyticsSettingsAccessor;
import com.norrara.sdk.firebase.globalaccessors.AppSettingsAccessor;
import com.norrara.sdk.firebase.globalaccessors.LSGAccessor;
import com.norrara.sdk.firebase.globalaccessors.LSGRulesAccessor;
import com.norrara.sdk.firebase.globalaccessors.LSGSettingsAccessor;
import com.norrara.sdk.firebase.models.AnalyticsSettings;
import com.norrara.sdk.firebase.models.AppSettings;
import com.norrara.sdk.firebase.models.LSG;
import com.norrara.sdk.firebase.models.LSGRules;
import com.norrara.sdk.firebase.models.LSGSettings;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.norrara.sdk.utils.DeviceInfo;
import com.google.common.base.Function;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class Firebase {

    private static final String logTag = AppTag.getAppTag();
    /**
     * Created at most once, under the class lock in getInstance. Every init method chains onto
     * this one future, so they all share a single Firebase object.
     */
    private static ListenableFuture<Firebase> instanceFuture;

    /**
     * Field initializers run before the constructor body, on the pool thread that builds the
     * instance, so the SDK singleton must already be set up before the first getInstance call. The
     * captured appId selects the per-app node in initAppSettings.
     */
    private String appId = SDK.getInstance().getAppId();
    private FirebaseDatabase database = FirebaseDatabase.getInstance();

    private Firebase() {
        // The returned analytics object is discarded; the call is made only for its side effect of
        // obtaining the analytics instance for the SDK context.
        FirebaseAnalytics.getInstance(SDK.getInstance().getContext());
        LogF.i(logTag, "Firebase Constructor DONE.");
    }

    /**
     * The synchronized null check makes concurrent first callers receive the same future, and
     * construction happens on the pool rather than on the caller's thread. The future is never
     * reset, so if construction fails, later callers get that same failed future.
     */
    public static synchronized ListenableFuture<Firebase> getInstance() {
        if (instanceFuture == null) {
            instanceFuture = ListenableFuturePool.get().submit(new Callable<Firebase>() {
                @Override
                public Firebase call() {
                    return createInstance();
                }

                private Firebase createInstance() {
                    return new Firebase();
                }

            });
        }

        return instanceFuture;
    }

    /**
     * The mapping function runs with the Firebase instance produced by getInstance's future and
     * reads the node "fgs_android/analytics".
     */
    public static ListenableFuture<AnalyticsSettings> initAnalyticsSettings() {
        return ListenableFuturePool.transformFuture(getInstance(), new Function<Firebase, AnalyticsSettings>() {

            @Override
            public AnalyticsSettings apply(Firebase f) {
                return load(f);
            }

            private AnalyticsSettings load(Firebase firebase) {
                DatabaseReference ref = firebase.database.getReference(
                        String.format("%s/%s", "fgs_android", "analytics"));

                AnalyticsSettings settings;
                try {
                    // get() blocks the pool thread until the accessor's future finishes. On
                    // interruption or failure, the fallback is the accessor's cached value, which
                    // may be null, so the returned future can complete with null.
                    settings = AnalyticsSettingsAccessor.init(ref).get();
                } catch (InterruptedException | ExecutionException e) {
                    LogF.e(logTag, "AnalyticsSettingsAccessor Error", e);
                    settings = AnalyticsSettingsAccessor.getAnalyticsSettings();
                    if (settings == null) {
                        LogF.w(logTag, "AnalyticsSettings are null after calling init");
                    }
                }
                return settings;
            }

        });
    }

    public static ListenableFuture<AppSettings> initAppSettings() {
        return ListenableFuturePool.transformFuture(getInstance(), new Function<Firebase, AppSettings>() {

            @Override
            public AppSettings apply(Firebase f) {
                return load(f);
            }

            private AppSettings load(Firebase firebase) {
                // Two nodes feed one AppSettings object: a shared "fgs_android/defaults" node and
                // a per-app node, for example "fgs_android/apps/abc" for appId "abc".
                DatabaseReference defaultReference = firebase.database.getReference(
                        String.format("%s/%s", "fgs_android", "defaults"));
                DatabaseReference appReference = firebase.database.getReference(
                        String.format("%s/%s/%s", "fgs_android", "apps", firebase.appId));

                AppSettings settings;
                try {
                    // AppSettingsAccessor.init ignores these references on every call after its
                    // first, because it returns its stored future.
                    settings = AppSettingsAccessor.init(defaultReference, appReference).get();
                } catch (InterruptedException | ExecutionException e) {
                    LogF.e(logTag, "AppSettingsAccessor Error", e);
                    settings = AppSettingsAccessor.getAppSettings();
                    if (settings == null) {
                        LogF.w(logTag, "AppSettings are null after calling init");
                    }
                }

                return settings;
            }

        });
    }

    public static ListenableFuture<LSG> initLSG() {
        return ListenableFuturePool.transformFuture(getInstance(), new Function<Firebase, LSG>() {

            @Override
            public LSG apply(Firebase f) {
                return load(f);
            }

            private LSG load(Firebase firebase) {
                // The trailing slash gives "fgs_android/lsg_v1/", and LSGAccessor appends country
                // and device-category children to it.
                DatabaseReference ref = firebase.database.getReference(
                        String.format("%s/%s/", "fgs_android", "lsg_v1"));

                LSG lsg;
                try {
                    // The device category is computed here from the SDK context and fixed for the
                    // accessor's lifetime; only the country part of the path is re-evaluated
                    // later.
                    lsg = LSGAccessor.init(ref, DeviceInfo.getDeviceCategory(SDK.getInstance().getContext())).get();
                } catch (InterruptedException | ExecutionException e) {
                    LogF.e(logTag, "LSGAccessor Error", e);
                    lsg = LSGAccessor.getLSG();
                    if (lsg == null) {
                        LogF.w(logTag, "LSG ist null after calling init");
                    }
                }
                return lsg;
            }

        });
    }

    public static ListenableFuture<LSGRules> initLSGRules() {
        return ListenableFuturePool.transformFuture(getInstance(), new Function<Firebase, LSGRules>() {

            @Override
            public LSGRules apply(Firebase f) {
                return load(f);
            }

            private LSGRules load(Firebase firebase) {
                // Reads "fgs_android/lsg_rules". The accessor keeps listening after this future
                // completes, so the value returned here can later be superseded in
                // LSGRulesAccessor.
                DatabaseReference ref = firebase.database.getReference(
                        String.format("%s/%s", "fgs_android", "lsg_rules"));

                LSGRules lsgRules;
                try {
                    lsgRules = LSGRulesAccessor.init(ref).get();
                } catch (InterruptedException | ExecutionException e) {
                    LogF.e(logTag, "LSGRulesAccesor Error", e);
                    lsgRules = LSGRulesAccessor.getLSGRules();
                    if (lsgRules == null) {
                        LogF.w(logTag, "LSGRules are null after calling init");
                    }
                }
                return lsgRules;
            }

        });
    }

    public static ListenableFuture<LSGSettings> initLSGSettings() {
        return ListenableFuturePool.transformFuture(getInstance(), new Function<Firebase, LSGSettings>() {

            @Override
            public LSGSettings apply(Firebase f) {
                return load(f);
            }

            private LSGSettings load(Firebase firebase) {
                DatabaseReference ref = firebase.database.getReference(
                        String.format("%s/%s", "fgs_android", "lsg_settings"));

                LSGSettings settings;
                try {
                    // LSGSettingsAccessor waits without a timeout, so this get() can block the
                    // pool thread until the database answers.
                    settings = LSGSettingsAccessor.init(ref).get();
                } catch (InterruptedException | ExecutionException e) {
                    LogF.e(logTag, "LSGSettingsAccessor Error", e);
                    settings = LSGSettingsAccessor.getLSGSettings();
                    if (settings == null) {
                        LogF.w(logTag, "LSGSettings are null after calling init");
                    }
                }
                return settings;
            }

        });
    }

    /**
     * These getters do not depend on this instance's state. Each returns null until the matching
     * init, or a setFromCache call where one exists, has stored a value.
     */
    public AnalyticsSettings getAnalyticsSettings() {
        return AnalyticsSettingsAccessor.getAnalyticsSettings();
    }

    public AppSettings getAppSettings() {
        return AppSettingsAccessor.getAppSettings();
    }

    public LSG getLSG() {
        return LSGAccessor.getLSG();
    }

    public LSGRules getLSGRules() {
        return LSGRulesAccessor.getLSGRules();
    }

    public LSGSettings getLSGSettings() {
        return LSGSettingsAccessor.getLSGSettings();
    }
}
