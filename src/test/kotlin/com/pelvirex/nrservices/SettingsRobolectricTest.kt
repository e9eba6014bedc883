/*
 * Exercises ServicesSettings, which the SDK exposes as servicesSettings once startSdk has run. The
 * tests write its fields directly and read back the derived values: the stations update text, the
 * recent-search list, the journey planner gate, and the purchase flags with the offer and feature
 * gates they open. The SDK and the server are both stopped after each test.
 */
package com.pelvirex.nrservices

import com.pelvirex.nrservices.cache.ServicesSettings
import com.pelvirex.nrservices.sdk.servicesSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import raildata.RailDataServer

@RunWith(RobolectricTestRunner::class)
class SettingsRobolectricTest {

    private val server = RailDataServer(TEST_TOKEN).start()
    private lateinit var settings: ServicesSettings

    /**
     * settings is read only after startSdk, since servicesSettings comes from the started SDK.
     */
    @Before fun start() { startSdk(server); settings = servicesSettings }
    @After fun stop() { stopSdk(); server.close() }

    @Test
    fun stationsUpdateTextRecentSearchesAndThePlannerGate() {
        // Nothing is stored yet, so no update text is built.
        assertNull(settings.stationsVersionUpdateText)
        // the stations library's update time is in epoch milliseconds: 1 Dec 2025 00:00 UTC
        settings.lastStationsUpdateTime = 1764547200000
        settings.lastStationsUpdateVersion = "3"
        // The stored milliseconds are shown as a day.month.year date with 24-hour time, after the
        // version.
        assertEquals("Stations version 3. Last server update on 01.12.2025 at 00:00.", settings.stationsVersionUpdateText)

        // Adding KGX again moves it to the end instead of repeating it, so codes run from oldest
        // to newest with no duplicates.
        listOf("KGX", "CBG", "KGX").forEach { settings.addRecentSearchStationCode(it) }
        assertEquals(listOf("CBG", "KGX"), settings.recentSearchStationCodes!!.codes)
        settings.deleteAllRecentSearches()
        // Deleting leaves an empty list, not null.
        assertEquals(emptyList<String>(), settings.recentSearchStationCodes!!.codes)

        assertTrue(settings.shouldShowJourneyPlanner())
        settings.updateJourneyPlannerAccessTime()
        // lastJourneyPlannerUsageTime is kept in seconds; the 5-second delta allows for time that
        // passes during the test.
        assertEquals(System.currentTimeMillis() / 1000.0, settings.lastJourneyPlannerUsageTime.toDouble(), 5.0)
        // Once the planner has been used, it is hidden again at once.
        assertFalse(settings.shouldShowJourneyPlanner())
    }

    @Test
    fun purchasesStayUnsetAtStartAndEachOpensOnlyItsGates() {
        with(settings) {
            assertEquals(listOf(false, false, false), listOf(subscriptionPurchased, commuterModePurchased, widgetPurchased))
            assertEquals(listOf(false, false), listOf(isGeofencingAvailable(), isCommuterModeEnabled()))

            // the offer shows once, then waits a day per showing
            assertTrue(shouldDisplaySubscriptionsOffer())
            incrementSubscriptionsOfferDisplayCount()
            assertFalse(shouldDisplaySubscriptionsOffer())
            // Setting the last display 25 hours back passes the one-day wait that follows a single
            // showing.
            lastDisplayTime = System.currentTimeMillis() - 25 * 3600 * 1000L
            assertTrue(shouldDisplaySubscriptionsOffer())

            // the planner once a day unless subscribed
            updateJourneyPlannerAccessTime()
            // The usage time is in seconds, so subtracting two days' worth makes the last use old
            // enough for the planner to show again.
            lastJourneyPlannerUsageTime -= 2 * 24 * 3600
            assertTrue(shouldShowJourneyPlanner())
            updateJourneyPlannerAccessTime()
            assertFalse(shouldShowJourneyPlanner())

            commuterModePurchased = true
            // The commuter purchase alone turns on both geofencing and commuter mode.
            assertEquals(listOf(true, true), listOf(isGeofencingAvailable(), isCommuterModeEnabled()))
            commuterModePurchased = false
            // A subscription turns on geofencing but not commuter mode. It reopens the planner
            // despite the recent use and stops the offer, and the widget stays unpurchased.
            onSubscriptionPurchased()
            assertEquals(listOf(true, false), listOf(isGeofencingAvailable(), isCommuterModeEnabled()))
            assertTrue(shouldShowJourneyPlanner())
            assertFalse(shouldDisplaySubscriptionsOffer())
            assertFalse(widgetPurchased)
        }
    }
}
