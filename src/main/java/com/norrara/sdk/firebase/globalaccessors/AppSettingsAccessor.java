/*
 * Builds AppSettings from a shared defaults node and a per-app node, then applies attribution
 * data. Two single-event listeners write into one settings object. A helper task waits for both
 * listeners, processes the app snapshot and releases a latch, while the main task waits on that
 * latch with or without a five-second limit. The result is stored in static state for
 * getAppSettings, and setFromCache can supply a value beforehand.
 */
package com.norrara.sdk.firebase.globalaccessors;

import com.norrara.sdk.SDK;
import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.firebase.listeners.AppSettingsSingleEventListener;
import com.norrara.sdk.firebase.listeners.DefaultSettingsSingleEventListener;
import com.norrara.sdk.firebase.models.AppSettings;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.database.DatabaseReference;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AppSettingsAccessor {

    private static final String logTag = AppTag.getAppTag();
    private static AppSettings defaultSettings;
    private static AppSettings cachedSettings;
    private static ListenableFuture<AppSettings> settingsFuture;

    public static AppSettings getAppSettings() {
        return cachedSettings;
    }

    /**
     * The first call wins; later calls return the stored future and ignore their arguments.
     */
    public static synchronized ListenableFuture<AppSettings> init(
            final DatabaseReference defaultsReference, final DatabaseReference appReference) {
        if (settingsFuture != null) {
            return settingsFuture;
        }

        settingsFuture = ListenableFuturePool.get().submit(new Callable<AppSettings>() {
            @Override
            public AppSettings call() throws InterruptedException {
                return compute();
            }

            private AppSettings compute() throws InterruptedException {
                AppSettings settings = new AppSettings(defaultSettings);
                boolean waitForever = defaultSettings == null;
                // Both listeners receive the same settings object, seeded from defaultSettings,
                // which may be null.
                final DefaultSettingsSingleEventListener defaultsListener = new DefaultSettingsSingleEventListener(settings);
                final AppSettingsSingleEventListener appSettingsSingleEventListener = new AppSettingsSingleEventListener(settings);
                // The latch turns the two listener waits into one signal, so a single timeout can
                // cover the combined wait.
                final CountDownLatch latch = new CountDownLatch(1);

                defaultsReference.addListenerForSingleValueEvent(defaultsListener);
                appReference.addListenerForSingleValueEvent(appSettingsSingleEventListener);

                // The helper runs as its own pool task and is not cancelled on timeout, so it can
                // still process the app snapshot into the settings object after that object has
                // been returned and cached.
                ListenableFuturePool.get().submit(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws InterruptedException {
                        return compute();
                    }

                    private Boolean compute() throws InterruptedException {
                        defaultsListener.await();
                        appSettingsSingleEventListener.await();

                        // Both listeners are done; now apply the recorded app snapshot
                        appSettingsSingleEventListener.processLastDataSnapShot();

                        latch.countDown();

                        return null;
                    }
                });

                // As in AnalyticsSettingsAccessor, having no defaults means waiting without a
                // limit; with defaults the wait is at most five seconds.
                if (waitForever) {
                    latch.await();
                } else {
                    // Block for at most 5 Seconds
                    if (!latch.await(5, TimeUnit.SECONDS)) {
                        // We didn't get AppSettings in 5 seconds,
                        // so we return the settings as they are
                        LogF.w(logTag, "Didn't wait for AppSettingsListeners, stick to " +
                                "default AppSettings (" +
                                (settings.getUuid() == null ? "empty)" : "not empty)")
                        );
                    }
                }


                // Unlike AnalyticsSettingsAccessor, the result is published only after the wait,
                // so during the wait getAppSettings returns null or a setFromCache value.
                cachedSettings = settings;

                LogF.i(logTag, "Initializing AttributionManager");
                // Attribution is initialized here on the pool thread, after the settings are
                // cached, and once per first init. Because the cached object is the same instance,
                // setAid below also changes what getAppSettings returns.
                SDK.getInstance().getAttribution().init();
                String affId = SDK.getInstance().getAttribution().getAffId();
                if (affId != null) {
                    settings.setAid(affId);
                }

                return settings;
            }

        });

        return settingsFuture;
    }

    public static void setDefaultSettings(AppSettings defaultSettings) {
        AppSettingsAccessor.defaultSettings = defaultSettings;
    }

    /**
     * A later-running init task overwrites this value when it stores its own result.
     */
    public static void setFromCache(AppSettings settings) {
        cachedSettings = settings;
        LogF.i(logTag, "Appsettings were set from Cache");
    }
}
