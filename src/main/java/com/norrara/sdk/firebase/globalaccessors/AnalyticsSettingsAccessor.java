/*
 * Loads AnalyticsSettings once from a single database node and keeps the result in static state.
 * An optional default, set through setDefaultSettings before init, both seeds the object and
 * decides whether init waits indefinitely or for at most five seconds. setFromCache can supply a
 * value before the load finishes.
 */
package com.norrara.sdk.firebase.globalaccessors;

import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.firebase.listeners.AnalyticsSettingsSingleEventListener;
import com.norrara.sdk.firebase.models.AnalyticsSettings;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.database.DatabaseReference;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class AnalyticsSettingsAccessor {

    private static final String logTag = AppTag.getAppTag();
    /**
     * Must be set before init's task runs to have any effect; null means wait with no time limit.
     */
    private static AnalyticsSettings defaultSettings;
    private static AnalyticsSettings cachedSettings;
    private static ListenableFuture<AnalyticsSettings> settingsFuture;

    public static AnalyticsSettings getAnalyticsSettings() {
        return cachedSettings;
    }

    /**
     * Only the first call creates the task; later calls get the same future even if they pass a
     * different reference.
     */
    public static synchronized ListenableFuture<AnalyticsSettings> init(final DatabaseReference reference) {
        if (settingsFuture == null) {
            settingsFuture = ListenableFuturePool.get().submit(new Callable<AnalyticsSettings>() {
                @Override
                public AnalyticsSettings call() throws InterruptedException {
                    return compute();
                }

                private AnalyticsSettings compute() throws InterruptedException {
                    // Seeded from defaultSettings, which may be null; this same object is handed
                    // to the listener and returned.
                    AnalyticsSettings settings = new AnalyticsSettings(defaultSettings);
                    boolean waitForever = defaultSettings == null;
                    // Published before the listener is attached, so getAnalyticsSettings returns
                    // this object immediately, replacing any value given to setFromCache.
                    cachedSettings = settings;
                    AnalyticsSettingsSingleEventListener l = new AnalyticsSettingsSingleEventListener(settings);
                    reference.addListenerForSingleValueEvent(l);
                    // Without defaults there is nothing useful to return early, so the task waits
                    // for the listener. With defaults it returns after five seconds in whatever
                    // state the object has reached.
                    if (waitForever) {
                        l.await();
                    } else {
                        // Block for at most 5 Seconds
                        if (!l.await(5, TimeUnit.SECONDS)) {
                            // We didn't get AnalyticsSettings in 5 seconds,
                            // so we return the settings as they are
                            LogF.w(logTag, "Didn't wait for AnalyticsSettingsListener, stick to " +
                                    "empty/default AppSettings (" +
                                    (settings.getGlobal_tracker() == null ? "empty)" : "not empty)")
                            );
                        }
                    }
                    return settings;
                }
            });
        }

        return settingsFuture;
    }

    public static void setDefaultSettings(AnalyticsSettings defaultSettings) {
        AnalyticsSettingsAccessor.defaultSettings = defaultSettings;
    }

    /**
     * If called after init's task has started, this replaces the object that init published.
     */
    public static void setFromCache(AnalyticsSettings settings) {
        cachedSettings = settings;
        LogF.i(logTag, "AnalyticsSettings were set from Cache");
    }
}
