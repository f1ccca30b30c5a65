/*
 * A package-private, single-method source of an int, usable as a lambda.
 */
package com.norrara.sdk.analytics;

interface SamplingRateSupplier {

	int get();
}
