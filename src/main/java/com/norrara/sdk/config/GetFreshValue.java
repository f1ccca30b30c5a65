/*
 * Supplies a freshly loaded value as a future for TempCache to store.
 */
package com.norrara.sdk.config;

import com.google.common.util.concurrent.ListenableFuture;

public interface GetFreshValue<C extends Cachable> {

	public ListenableFuture<C> get();

}
