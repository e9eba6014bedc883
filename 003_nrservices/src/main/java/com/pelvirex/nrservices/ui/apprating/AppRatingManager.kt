/*
 * Decides when to ask the user for an app rating, using launch counts and timestamps kept in
 * ServicesSettings. trackAppLaunch is meant to run on each launch: it records the first launch
 * time once and increments the count. askForRatingIfNeeded checks shouldAskForRating, saves the
 * prompt time and version, then calls the RatingRequester.
 */
package com.pelvirex.nrservices.ui.apprating

import com.pelvirex.nrservices.cache.ServicesSettings
import io.github.aakira.napier.Napier
import kotlin.time.Clock

/**
 * Manages request for a rating.
 */
class AppRatingManager(
    private val settings: ServicesSettings,
    private val applicationVersionProvider: () -> String,
    private val ratingRequester: RatingRequester,
    private val config: AppRatingConfig = AppRatingConfig(),
    private val isDebugBuild: Boolean = false
){

    fun trackAppLaunch() {
        // Zero means no first launch is recorded yet, so only the first call stores a timestamp.
        val alreadyLaunched = settings.appRatingFirstLaunchTime != 0L
        if (!alreadyLaunched) {
            settings.appRatingFirstLaunchTime = now()
        }
        settings.appRatingLaunchCount = settings.appRatingLaunchCount + 1

        Napier.d(
            "trackAppLaunch: launchCount=${settings.appRatingLaunchCount}"
        )
    }


    fun askForRatingIfNeeded() {
        Napier.d("askForRatingIfNeeded enter")
        if (!shouldAskForRating()) return
        val currentTime = now()
        // Prompt time and version are saved before the request, so the next check applies the
        // interval and same-version rules.
        settings.appRatingLastPromptTime = currentTime
        settings.appRatingLastPromptedVersion = applicationVersionProvider()
        ratingRequester.requestRating()
        Napier.d("askForRatingIfNeeded exit")
    }

    fun shouldAskForRating(): Boolean {
        // The debug override skips every eligibility rule, so each call prompts.
        if (isDebuggingEnabled()) {
            Napier.d("shouldAskForRating: debug override enabled")
            return true
        }

        if (settings.appRatingLaunchCount < config.minLaunchCount) return false

        val currentTime = now()

        if (settings.appRatingFirstLaunchTime > 0L) {
            val daysSinceFirstLaunch = daysBetween(settings.appRatingFirstLaunchTime, currentTime)
            if (daysSinceFirstLaunch < config.minDaysSinceFirstLaunch) return false
        }

        if (settings.appRatingLastPromptTime > 0L) {
            val daysSinceLastPrompt = daysBetween(settings.appRatingLastPromptTime, currentTime)
            if (daysSinceLastPrompt < config.minDaysBetweenPrompts) return false
        }

        val currentVersion = applicationVersionProvider()
        val lastPromptedVersion = settings.appRatingLastPromptedVersion
        // An empty stored version means there has been no prompt yet; otherwise the user is
        // prompted at most once per app version.
        if (lastPromptedVersion.isNotEmpty() && lastPromptedVersion == currentVersion) {
            return false
        }

        return true
    }

    /**
     * The stored override only takes effect in a debug build, even when the setting is true.
     */
    fun isDebuggingEnabled(): Boolean = isDebugBuild && settings.appRatingDebugOverrideEnabled

    fun setDebuggingEnabled(enabled: Boolean) {
        settings.appRatingDebugOverrideEnabled = enabled
    }

    private fun now(): Long = Clock.System.now().toEpochMilliseconds()

    /**
     * Counts whole elapsed days, truncating, so 47 hours gives 1; equal or reversed times give 0.
     */
    private fun daysBetween(startMillis: Long, endMillis: Long): Int {
        if (endMillis <= startMillis) return 0
        val diffMs = endMillis - startMillis
        return (diffMs / (24L * 60L * 60L * 1000L)).toInt()
    }
}
