package com.norrara.sdk.analytics;

import com.google.android.gms.analytics.HitBuilders;

/**
 * Screen view hit builder that can be used as a FaBuilder
 */
class FaScreenViewBuilder extends HitBuilders.ScreenViewBuilder implements FaBuilder<HitBuilders.ScreenViewBuilder> {
}
