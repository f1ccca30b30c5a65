/*
 * A package-private, single-method source of a String, usable as a lambda.
 */
package com.norrara.sdk.analytics;

interface TrackingIdSupplier {

	String get();
}
