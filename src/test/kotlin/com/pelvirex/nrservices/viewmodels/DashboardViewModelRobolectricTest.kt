/*
 * Checks DashboardViewModel against a local RailDataServer through the real SDK. Each test saves
 * favourites with the SDK, drives the view model, and reads its StateFlows with the shared await
 * helper. A StateFlow hands its current value to a new collector at once, so every await predicate
 * is chosen so that the state left by the previous step cannot match it. Expected values come from
 * the SDK itself through listed(), so the tests assert the SDK's own favourite order rather than a
 * fixed one.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.TEST_TOKEN
import com.pelvirex.nrservices.common.FavouriteType
import com.pelvirex.nrservices.common.SwappedRouteType
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.sdk.common.UserServiceFavourite
import com.pelvirex.nrservices.startSdk
import com.pelvirex.nrservices.stopSdk
import com.pelvirex.nrservices.viewmodels.dashboard.DashboardServiceSwappedState
import com.pelvirex.nrservices.viewmodels.dashboard.DashboardUiState
import com.pelvirex.nrservices.viewmodels.dashboard.DashboardViewModel
import com.pelvirex.nrstations.common.StationLocation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.datetime.Clock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import raildata.RailDataServer

@RunWith(RobolectricTestRunner::class)
class DashboardViewModelRobolectricTest {

    private val now = Clock.System.now()
    /**
     * The server gets a lambda that always returns the instant captured when this test instance
     * was built. JUnit builds a fresh instance, and so a fresh server, for every test.
     */
    private val server = RailDataServer(TEST_TOKEN) { now }.start()
    private lateinit var sdk: NrServicesSDK
    private lateinit var viewModel: DashboardViewModel

    @Before fun start() { sdk = startSdk(server); viewModel = DashboardViewModel() }
    /**
     * The view model's coroutines are cancelled first, so none is still running while the SDK
     * stops and the server closes.
     */
    @After fun stop() { viewModel.end(); stopSdk(); server.close() }

    /**
     * Saves a station-to-station departures favourite and returns the first favourite the SDK's
     * flow emits, whose favouriteId the tests key on.
     */
    private fun save(origin: StationLocation, destination: StationLocation) = runBlocking {
        sdk.saveFavourite(origin, destination, FavouriteType.USER, UserServiceType.DEPARTURES_TO_STATION).first()
    }

    /**
     * Turns a loaded dashboard into (favourite id, departure station name, service count) triples
     * in map iteration order. This is the same shape as listed(), so the two can be compared
     * directly.
     */
    private fun DashboardUiState.ServicesLoaded.routes() =
        data.map { (favourite, service) -> Triple(favourite.favouriteId, service.departureLocation, service.allServices.size) }

    /** The favourites' ids and origins in the order the SDK lists them. */
    private fun listed() = runBlocking { sdk.getAllFavourites() }.map { Triple(it.favouriteId, it.primaryLocation.stationName, 4) }

    @Test
    fun dashboardShowsEachFavouriteWithItsLiveThenCachedServices() {
        val toCbg = save(KGX, CBG)
        val toPbo = save(SVG, PBO)
        viewModel.getFavouritesUI(false)
        // The predicate admits only ServicesLoaded, so the cast cannot fail here.
        val live = viewModel.uiState.await { it is DashboardUiState.ServicesLoaded } as DashboardUiState.ServicesLoaded
        val expected = listed()
        // Both saved favourites must be listed, in whatever order the SDK keeps them.
        assertEquals(setOf(toCbg.favouriteId, toPbo.favouriteId), expected.map { it.first }.toSet())
        // The dashboard's map must follow that same order, with four services per favourite.
        assertEquals(expected, live.routes())

        // without the server a refresh fails, and the services saved by the last load are shown
        server.close()
        // With the server closed this load must end in Error. That moves the state off
        // ServicesLoaded, so the await below sees only the cached load.
        viewModel.getFavouritesUI(true)
        viewModel.uiState.await { it is DashboardUiState.Error }
        viewModel.getCachedServices()
        val cached = viewModel.uiState.await { it is DashboardUiState.ServicesLoaded } as DashboardUiState.ServicesLoaded
        // Compared as sets, because only the content of the cached load is asserted, not its
        // order.
        assertEquals(expected.toSet(), cached.routes().toSet())
        // the cache keeps the coaches with an UNKNOWN toilet where none was given (CoachData.kt)
        val services = { state: DashboardUiState.ServicesLoaded ->
            state.data.map { (favourite, service) -> favourite.favouriteId to service.allServices.map { it.copy(coachData = emptyList()) } }.toMap()
        }
        // Apart from coach data, every field of each favourite's services must come back from the
        // cache unchanged.
        assertEquals(services(live), services(cached))
    }

    @Test
    fun switchingReorderingAndRemovingFavourites() {
        val toCbg = save(KGX, CBG)
        val toPbo = save(SVG, PBO)
        viewModel.getFavouritesUI(false)
        viewModel.uiState.await { it is DashboardUiState.ServicesLoaded }

        // Switches the KGX to CBG favourite by station; the swapped state must report it as CBG to
        // KGX with Cambridge's four departures.
        viewModel.switchRoute(SwappedRouteType.STATION, toCbg.favouriteId)
        // The cast fails the test unless the first non-Loading swapped state is Swapped.
        val swapped = viewModel.swappedState.await { it != DashboardServiceSwappedState.Loading } as DashboardServiceSwappedState.Swapped
        assertEquals(listOf(CBG.crsCode, KGX.crsCode), listOf(swapped.favourite.primaryLocation.crsCode, swapped.favourite.secondaryLocation?.crsCode))
        assertEquals("Cambridge", swapped.uiData.departureLocation)
        assertEquals(4, swapped.uiData.allServices.size)

        // the two places swap their routes
        viewModel.swapFavourites(toCbg.favouriteId, toPbo.favouriteId)
        // The old ServicesLoaded is still the current value, so the predicate waits for the load
        // where toPbo's id carries the CBG origin. Worked through: before, toCbg is CBG to KGX
        // after the switch and toPbo is SVG to PBO; after, toPbo shows Cambridge and toCbg shows
        // Stevenage.
        val reordered = viewModel.uiState.await {
            it is DashboardUiState.ServicesLoaded && it.data.keys.any { f -> f.favouriteId == toPbo.favouriteId && f.primaryLocation.crsCode == "CBG" }
        } as DashboardUiState.ServicesLoaded
        // The reordered map must still follow the SDK's listing order.
        assertEquals(listed(), reordered.routes())
        assertEquals(setOf(Triple(toPbo.favouriteId, "Cambridge", 4), Triple(toCbg.favouriteId, "Stevenage", 4)), reordered.routes().toSet())

        // Removes the favourite as the dashboard holds it, so Removed must carry that exact object
        // back.
        val toRemove = reordered.data.keys.single { it.favouriteId == toPbo.favouriteId }
        viewModel.removeFavourite(toRemove)
        assertEquals(DashboardUiState.Removed(toRemove), viewModel.uiState.await { it is DashboardUiState.Removed })
        // Only toCbg, now with the Stevenage origin, stays in the SDK.
        assertEquals(listOf(Triple(toCbg.favouriteId, "Stevenage", 4)), listed())
    }

    @Test
    fun backgroundPermissionRefreshesAndHandsBackTheFavourites() {
        val toCbg = save(KGX, CBG)
        viewModel.getFavouritesUI(false)
        viewModel.uiState.await { it is DashboardUiState.ServicesLoaded }
        // The callback's result goes into a CompletableDeferred, so the test can wait on it with a
        // timeout.
        val handedBack = CompletableDeferred<List<UserServiceFavourite>>()
        viewModel.onBackgroundPermissionDenied(true) { handedBack.complete(it) }
        // With one favourite saved, the call with true must hand back exactly that favourite
        // within 20 seconds.
        assertEquals(listOf(toCbg), runBlocking { withTimeout(20_000) { handedBack.await() } })

        // once every favourite is gone and the dashboard reloads, there is nothing to refresh
        runBlocking { sdk.removeFavourite(toCbg.favouriteId).first() }
        // The reload makes the view model hold the empty list before the action below is tried.
        viewModel.getFavouritesUI(false)
        // Waits for a load with an empty map, which the earlier one-favourite state cannot match.
        viewModel.uiState.await { it == DashboardUiState.ServicesLoaded(mapOf()) }
        val afterRemoval = CompletableDeferred<List<UserServiceFavourite>>()
        viewModel.onBackgroundPermissionAction { afterRemoval.complete(it) }
        // The callback must not run: withTimeoutOrNull gives null once 3 seconds pass without
        // completion.
        assertNull(runBlocking { withTimeoutOrNull(3_000) { afterRemoval.await() } })
    }
}
