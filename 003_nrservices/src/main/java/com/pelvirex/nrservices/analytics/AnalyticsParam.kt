package com.pelvirex.nrservices.analytics

/** Shared analytics parameter keys and values. */
object AnalyticsParam {
    const val SELECTION_TYPE = "selection_type"
    const val TARGET_SCREEN = "target_screen"
    /**
     * These two are parameter values rather than keys, unlike the two above.
     */
    const val PURCHASE_ORIGIN_APP = "app"
    const val PURCHASE_ORIGIN_WIDGET = "widget"
}
