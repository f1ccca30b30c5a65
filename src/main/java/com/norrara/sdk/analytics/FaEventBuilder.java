package com.norrara.sdk.analytics;

import com.google.android.gms.analytics.HitBuilders;

/**
 * Event hit builder that can be used as a FaBuilder
 */
class FaEventBuilder extends HitBuilders.EventBuilder implements FaBuilder<HitBuilders.EventBuilder> {
}
