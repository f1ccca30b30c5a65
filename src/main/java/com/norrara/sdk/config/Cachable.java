package com.norrara.sdk.config;

/**
 * A config value that TempCache may store once it is worth keeping.
 */
public interface Cachable {

	public boolean shouldBeCached();

}
