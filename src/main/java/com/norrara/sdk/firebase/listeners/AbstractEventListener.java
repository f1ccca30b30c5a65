/*
 * Lets a caller block until a database read has been handled. A one-count latch is released by
 * onDataProcessed or onError, and the await methods wait on it. Subclasses either fill in a value
 * passed at construction and read through getValue, or pass a newly built result to a ValueSetter
 * through setValue.
 */
package com.norrara.sdk.firebase.listeners;

import com.norrara.sdk.firebase.ValueSetter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class AbstractEventListener<V> {

    private ValueSetter<V> setter;
    private V value;
    private CountDownLatch latch;
    private DatabaseError error;

    public AbstractEventListener(ValueSetter<V> setter) {
        this.latch = new CountDownLatch(1);
        this.setter = setter;
    }

    public AbstractEventListener(V value) {
        this.latch = new CountDownLatch(1);
        this.value = value;
    }

    /**
     * Waits on each listener in turn, returning once all of them have been released.
     */
    public static void await(AbstractEventListener... listeners) throws InterruptedException {
        for (AbstractEventListener listener : listeners) {
            listener.await();
        }
    }

    public void await() throws InterruptedException {
        latch.await();
    }

    public boolean await(long count, TimeUnit timeUnit) throws InterruptedException {
        return latch.await(count, timeUnit);
    }

    protected V getValue() {
        return this.value;
    }

    protected void onDataProcessed(DataSnapshot dataSnapshot) {
        latch.countDown();
    }

    /**
     * A cancelled read releases the waiters too; they go on with the values they already hold.
     */
    protected void onError(DatabaseError error) {
        this.error = error;
        latch.countDown();
    }

    /**
     * Needs the setter constructor; the value constructor leaves setter null.
     */
    protected void setValue(V object) {
        this.setter.set(object);
    }
}
