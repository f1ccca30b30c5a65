/*
 * Loads LSGSettings once through a single-value listener and stores them in a static field. init
 * waits for the listener without any time limit, and setFromCache can provide a value in the
 * meantime.
 */
package com.norrara.sdk.firebase.globalaccessors;

import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.firebase.ValueSetter;
import com.norrara.sdk.firebase.listeners.LSGSettingsSingleEventListener;
import com.norrara.sdk.firebase.models.LSGSettings;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.database.DatabaseReference;

import java.util.concurrent.Callable;

public class LSGSettingsAccessor {

    private static final String logTag = AppTag.getAppTag();
    private static LSGSettings settings;
    private static ListenableFuture<LSGSettings> settingsFuture;

    public static LSGSettings getLSGSettings() {
        return settings;
    }

    /**
     * The first call wins; later calls return the same future regardless of the reference passed.
     */
    public static synchronized ListenableFuture<LSGSettings> init(final DatabaseReference ref) {

        if (settingsFuture == null) {
            settingsFuture = ListenableFuturePool.get().submit(new Callable<LSGSettings>() {
                @Override
                public LSGSettings call() throws InterruptedException {
                    return compute();
                }

                private LSGSettings compute() throws InterruptedException {
                    LSGSettingsSingleEventListener l = new LSGSettingsSingleEventListener(new ValueSetter<LSGSettings>() {
                        @Override
                        public void set(LSGSettings value) {
                            setSettings(value);
                        }

                        private void setSettings(LSGSettings settings) {
                            // Replaces any value given to setFromCache.
                            LSGSettingsAccessor.settings = settings;
                        }

                    });
                    // A single-value listener delivers at most once, so settings is not updated
                    // after this load.
                    ref.addListenerForSingleValueEvent(l);
                    // There is no timeout here, unlike the other accessors, so this task and any
                    // get() on its future block until the listener signals.
                    l.await();
                    // Returns the static field, so if the listener signals without calling set,
                    // the result is whatever setFromCache stored, or null.
                    return settings;
                }
            });
        }

        return settingsFuture;
    }

    /**
     * There is no default-settings hook here; this is the only way to provide a value before the
     * load completes.
     */
    public static void setFromCache(LSGSettings lsgSettings) {
        settings = lsgSettings;
        LogF.i(logTag, "LSGSettings were set from Cache");
    }

}
