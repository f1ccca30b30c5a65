package com.norrara.sdk.analytics;

/**
 * What AnalyticsManager adds to every hit builder, whatever its kind.
 */
public interface FaBuilder<T> {

	T setCustomDimension(int index, String dimension);

	T setNewSession();
}
