/*
 * Loads LSGRules through a persistent value listener on one database node, stored in a static
 * field that each delivered value replaces. init runs this once on a pool thread and waits up to
 * five seconds for a first value.
 */
package com.norrara.sdk.firebase.globalaccessors;

import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.firebase.ValueSetter;
import com.norrara.sdk.firebase.listeners.LSGRuleEventListener;
import com.norrara.sdk.firebase.models.LSGRules;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.database.DatabaseReference;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class LSGRulesAccessor {

    private static final String logTag = AppTag.getAppTag();
    private static LSGRules rules;
    private static ListenableFuture<LSGRules> rulesFuture;

    public static LSGRules getLSGRules() {
        return rules;
    }

    /**
     * The first call wins; later calls return the stored future and ignore their reference.
     */
    public static synchronized ListenableFuture<LSGRules> init(final DatabaseReference reference) {
        if (rulesFuture != null) {
            return rulesFuture;
        }

        rulesFuture = ListenableFuturePool.get().submit(new Callable<LSGRules>() {
            public LSGRules call() throws InterruptedException {
                return compute();
            }

            private LSGRules compute() throws InterruptedException {
                LSGRuleEventListener l = new LSGRuleEventListener(new ValueSetter<LSGRules>() {
                    @Override
                    public void set(LSGRules value) {
                        setRules(value);
                    }

                    private void setRules(LSGRules rules) {
                        LogF.i(logTag, "LSGRules were set");
                        // Each call replaces the shared rules, so getLSGRules reflects the latest
                        // value the listener delivers.
                        LSGRulesAccessor.rules = rules;
                    }

                });
                // The value listener stays attached after the future completes, so rules keeps
                // changing while the future's own result stays fixed.
                reference.addValueEventListener(l);

                // On timeout the future completes with the current rules, which may be null.
                if (!l.await(5, TimeUnit.SECONDS)) {
                    // We didn't get LSGRules Data in 5 seconds
                    LogF.w(logTag, "Didn't wait for LSGRules Settings");
                }
                return rules;
            }
        });

        return rulesFuture;
    }

}
