package com.pelvirex.nrservices.ui.apprating

/**
 * Configuration for app rating prompt eligibility.
 */
data class AppRatingConfig(
    /** Minimum total app launches before a rating prompt can appear. */
    val minLaunchCount: Int = 5,
    /** Minimum days since the first recorded launch before showing. */
    val minDaysSinceFirstLaunch: Int = 7,
    /** Minimum days between successive rating prompts. */
    val minDaysBetweenPrompts: Int = 90
)
