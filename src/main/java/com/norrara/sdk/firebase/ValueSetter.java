package com.norrara.sdk.firebase;

/**
 * Receives the value a listener built from a database snapshot.
 */
public interface ValueSetter<V> {

    void set(V value);

}
