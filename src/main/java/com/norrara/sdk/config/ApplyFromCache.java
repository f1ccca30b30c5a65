package com.norrara.sdk.config;

/**
 * Applies a value that TempCache read from the stored cache.
 */
public interface ApplyFromCache<C extends Cachable> {

	public void apply(C value);

}
