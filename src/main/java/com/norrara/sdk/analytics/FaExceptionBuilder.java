package com.norrara.sdk.analytics;

import com.google.android.gms.analytics.HitBuilders;

/**
 * Exception hit builder that can be used as a FaBuilder
 */
class FaExceptionBuilder extends HitBuilders.ExceptionBuilder implements FaBuilder<HitBuilders.ExceptionBuilder> {
}
