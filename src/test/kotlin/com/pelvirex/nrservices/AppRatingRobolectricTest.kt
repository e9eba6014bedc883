/*
 * Checks when AppRatingManager shows the rating prompt, with its counters stored in the SDK's
 * ServicesSettings. The prompt only counts up prompts, and the version is read through a lambda so
 * a test can change it between calls.
 */
package com.pelvirex.nrservices

import com.pelvirex.nrservices.cache.ServicesSettings
import com.pelvirex.nrservices.sdk.servicesSettings
import com.pelvirex.nrservices.ui.apprating.AppRatingManager
import com.pelvirex.nrservices.ui.apprating.BlockRatingRequester
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import raildata.RailDataServer

@RunWith(RobolectricTestRunner::class)
class AppRatingRobolectricTest {

    private val server = RailDataServer(TEST_TOKEN).start()
    private lateinit var settings: ServicesSettings
    private var prompts = 0
    private var version = "1.0"

    @Before fun start() { startSdk(server); settings = servicesSettings }
    @After fun stop() { stopSdk(); server.close() }

    private fun manager(debugBuild: Boolean = false) =
        AppRatingManager(settings, { version }, BlockRatingRequester { prompts++ }, isDebugBuild = debugBuild)

    /**
     * Milliseconds for a moment the given number of days ago. The 24L keeps the product a Long,
     * since 400 days is 34,560,000,000 ms, beyond the range of Int.
     */
    private fun daysAgo(days: Int) = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000

    @Test
    fun fiveLaunchesAWeekAfterTheFirstGiveOnePrompt() {
        settings.appRatingFirstLaunchTime = daysAgo(8)
        val manager = manager()
        repeat(5) {
            manager.trackAppLaunch()
            // The fifth pass is the first with five launches and more than a week since the first
            // launch, so the prompt fires on that pass alone.
            manager.askForRatingIfNeeded()
        }
        assertEquals(1, prompts)
        manager.askForRatingIfNeeded()
        assertEquals(1, prompts)
        assertEquals(5, settings.appRatingLaunchCount)
        // Compared in whole minutes because this daysAgo(8) is computed moments after the stored
        // one; the first-launch time set above is kept, not overwritten.
        assertEquals(daysAgo(8) / 60_000, settings.appRatingFirstLaunchTime / 60_000)
        assertEquals("1.0", settings.appRatingLastPromptedVersion)
    }

    @Test
    fun launchCountAndDaysSinceFirstLaunchMustBothBeReached() {
        val manager = manager()
        repeat(5) { manager.trackAppLaunch() }
        manager.askForRatingIfNeeded()
        assertEquals(0, prompts)
        // The limits traced here: 6 days is too soon, 7 days with 4 launches is too few, and 7
        // days with 5 launches prompts.
        settings.appRatingFirstLaunchTime = daysAgo(6)
        manager.askForRatingIfNeeded()
        assertEquals(0, prompts)
        settings.appRatingFirstLaunchTime = daysAgo(7)
        settings.appRatingLaunchCount = 4
        manager.askForRatingIfNeeded()
        assertEquals(0, prompts)
        settings.appRatingLaunchCount = 5
        manager.askForRatingIfNeeded()
        assertEquals(1, prompts)
    }

    @Test
    fun aNewPromptNeedsNinetyDaysAndANewVersion() {
        settings.appRatingFirstLaunchTime = daysAgo(400)
        settings.appRatingLaunchCount = 50
        settings.appRatingLastPromptedVersion = "1.0"
        // At 89 days even a new version is blocked; at 90 days the same version is still blocked;
        // 90 days plus version 2.0 prompts and records it.
        settings.appRatingLastPromptTime = daysAgo(89)
        version = "2.0"
        manager().askForRatingIfNeeded()
        assertEquals(0, prompts)
        settings.appRatingLastPromptTime = daysAgo(90)
        version = "1.0"
        manager().askForRatingIfNeeded()
        assertEquals(0, prompts)
        version = "2.0"
        manager().askForRatingIfNeeded()
        assertEquals(1, prompts)
        assertEquals("2.0", settings.appRatingLastPromptedVersion)
    }

    @Test
    fun debugOverridePromptsOnlyInADebugBuild() {
        manager(debugBuild = false).setDebuggingEnabled(true)
        manager(debugBuild = false).askForRatingIfNeeded()
        assertEquals(0, prompts)
        val debug = manager(debugBuild = true)
        // With debugging on in a debug build, each call prompts, even twice in a row; turning it
        // off stops that.
        debug.askForRatingIfNeeded()
        debug.askForRatingIfNeeded()
        assertEquals(2, prompts)
        debug.setDebuggingEnabled(false)
        debug.askForRatingIfNeeded()
        assertEquals(2, prompts)
    }
}
