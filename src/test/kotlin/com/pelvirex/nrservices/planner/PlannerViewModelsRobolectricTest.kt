/*
 * Exercises the planner, planner-cache and calling-points view models without UI, against a
 * RailDataServer and an SDK started fresh for each test. View models come from a private Koin
 * application built from nrSdkViewModelsModule. Each one handed out is recorded so stop can cancel
 * its coroutine scope before the SDK is stopped. View-model calls run asynchronously: awaitState
 * blocks on the matching StateFlow until a wanted state appears, and results are compared with
 * what the SDK returns for the same request.
 */
package com.pelvirex.nrservices.planner

import com.pelvirex.nrservices.TEST_TOKEN
import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.ContextTimeRequest
import com.pelvirex.nrservices.sdk.common.DEFAULT_OJP_ID
import com.pelvirex.nrservices.sdk.common.OjpCallingPointsRequestor
import com.pelvirex.nrservices.sdk.common.OjpRequestor
import com.pelvirex.nrservices.startSdk
import com.pelvirex.nrservices.stopSdk
import com.pelvirex.nrservices.success
import com.pelvirex.nrservices.viewmodels.BaseKMMViewModel
import com.pelvirex.nrservices.viewmodels.nrSdkViewModelsModule
import com.pelvirex.nrservices.viewmodels.planner.PlannerCacheUiState
import com.pelvirex.nrservices.viewmodels.planner.PlannerCacheViewModel
import com.pelvirex.nrservices.viewmodels.planner.PlannerCallingPointsUiState
import com.pelvirex.nrservices.viewmodels.planner.PlannerCallingPointsViewModel
import com.pelvirex.nrservices.viewmodels.planner.PlannerSearchRequestUiState
import com.pelvirex.nrservices.viewmodels.planner.PlannerUiState
import com.pelvirex.nrservices.viewmodels.planner.PlannerViewModel
import com.pelvirex.nrservices.viewmodels.planner.RouteFavouriteState
import com.pelvirex.nrservices.viewmodels.planner.RoutePlannerStations
import com.pelvirex.nrservices.viewmodels.planner.SelectingState
import com.pelvirex.nrstations.common.StationLocation
import com.rickclephas.kmp.observableviewmodel.coroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.datetime.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.koin.dsl.koinApplication
import org.robolectric.RobolectricTestRunner
import raildata.RailDataServer

/**
 * Internal so the Compose planner test in this package shares the same station values.
 */
internal val KGX = StationLocation("London Kings Cross", "KGX", 51.5308, -0.1238)
internal val CBG = StationLocation("Cambridge", "CBG", 52.1943, 0.1376)
internal val PBO = StationLocation("Peterborough", "PBO", 52.5747, -0.2503)

/** Tomorrow at [hour]:00 UK time, in epoch seconds. */
internal fun tomorrowAt(hour: Int): Long {
    // Takes today's date in London, adds one calendar day and converts hour:00 back through the
    // same zone, so summer time is applied. For example, tomorrowAt(9) on a summer date is 08:00
    // UTC.
    val uk = TimeZone.of("Europe/London")
    return Clock.System.now().toLocalDateTime(uk).date.plus(DatePeriod(days = 1)).atTime(hour, 0).toInstant(uk).epochSeconds
}

/** The first state of [this] that matches [predicate], as a screen collecting it sees it. */
private fun <T> StateFlow<T>.awaitState(predicate: (T) -> Boolean): T = runBlocking {
    // StateFlow always holds a value, so first checks the current value before any later one. On
    // timeout the error shows the value the flow was left in.
    withTimeoutOrNull(20_000) { first(predicate) } ?: throw AssertionError("timed out, state is $value")
}

@RunWith(RobolectricTestRunner::class)
class PlannerViewModelsRobolectricTest {

    private val server = RailDataServer(TEST_TOKEN).start()
    private lateinit var sdk: NrServicesSDK
    private lateinit var host: Koin
    /**
     * Every view model handed out by viewModel(), kept so stop can cancel their scopes.
     */
    private val viewModels = mutableListOf<BaseKMMViewModel>()

    /** A view model from nrSdkViewModelsModule, as a host's Koin hands it out. */
    private inline fun <reified T : BaseKMMViewModel> viewModel(): T = host.get<T>().also { viewModels += it }

    @Before fun start() {
        runCatching { stopSdk() } // an SDK left running by an earlier test class
        sdk = startSdk(server)
        // The Koin application is standalone and never registered globally, so stop needs no
        // stopKoin.
        host = koinApplication { modules(nrSdkViewModelsModule) }.koin
    }

    @After fun stop() {
        // Scopes are cancelled first so no view-model coroutine is still running when the SDK and
        // server go away.
        viewModels.forEach { it.viewModelScope.coroutineScope.cancel() }
        stopSdk(); server.close()
    }

    /**
     * The default id is 1. Another id stores the same route under a different key, as the failure
     * test does with 5.
     */
    private fun kgxToPbo(id: Long = 1) = OjpRequestor(id, KGX, PBO, requestTime = tomorrowAt(9), timeRequestType = ContextTimeRequest.NONE)

    @Test
    fun plannerPlansSavesTheSearchAndTheCacheKeepsAJourneyAndItsCallingPoints() {
        val planner = viewModel<PlannerViewModel>()
        val requestor = kgxToPbo()
        planner.getOjpByRequest(requestor)
        // Any state other than Loading ends the wait. The cast then fails the test if that state
        // is an error.
        val loaded = planner.uiState.awaitState { it !is PlannerUiState.Loading } as PlannerUiState.Loaded
        val departures = loaded.ojpItem.journeyItems.map { it.scheduledDepartureTime }
        assertEquals(success { sdk.getJourneyDetails(requestor) }.journeyItems.map { it.scheduledDepartureTime }, departures)
        // A request for 09:00 must give a first departure at exactly 09:00.
        assertEquals(tomorrowAt(9), departures.first())

        // An unsaved request reads Loaded(false). RequestSaved is awaited before the second
        // lookup, so that lookup sees the saved row and reads Loaded(true).
        planner.getRouteFavouriteState(requestor)
        assertEquals(RouteFavouriteState.Loaded(false), planner.uiRouteFavouriteState.awaitState { it != RouteFavouriteState.Loading })
        planner.savePlannerSearchRequest(requestor)
        planner.uiState.awaitState { it == PlannerUiState.RequestSaved }
        planner.getRouteFavouriteState(requestor)
        planner.uiRouteFavouriteState.awaitState { it == RouteFavouriteState.Loaded(true) }

        val cache = viewModel<PlannerCacheViewModel>()
        cache.loadSearchRequestItems()
        val searches = cache.requestUiState.awaitState { it is PlannerSearchRequestUiState.Loaded } as PlannerSearchRequestUiState.Loaded
        // The saved search must be the only one, compared by origin and destination CRS codes.
        assertEquals(listOf("KGX" to "PBO"), searches.cachedRequestItems.map { it.originStation.crsCode to it.destinationStation.crsCode })

        // Index 1 requires the plan to return at least two journeys.
        val journey = loaded.ojpItem.journeyItems[1]
        cache.saveJourneyItem(journey)
        // Saved carries the stored item, and its id must equal the journey's id.
        assertEquals(journey.id, (cache.uiState.awaitState { it is PlannerCacheUiState.Saved } as PlannerCacheUiState.Saved).cachedJourneyItem.id)
        cache.loadJourneyItems()
        val saved = cache.uiState.awaitState { it is PlannerCacheUiState.Loaded } as PlannerCacheUiState.Loaded
        assertEquals(listOf(journey.scheduledDepartureTime), saved.cachedJourneyItems.map { it.scheduledDepartureTime })

        // single() requires exactly one leg. Its boarding and alighting codes and times form the
        // calling-points request.
        val leg = journey.journeyLegs.single()
        val callingPoints = viewModel<PlannerCallingPointsViewModel>()
        callingPoints.getOjpCallingPoints(OjpCallingPointsRequestor(leg.boardingCrs, leg.alightCrs, leg.departureTime, leg.arrivalTime))
        val points = callingPoints.uiState.awaitState { it !is PlannerCallingPointsUiState.Loading } as PlannerCallingPointsUiState.Loaded
        // The stops must be exactly KGX, FPK, SVG, HIT, PBO in order, all in one single item.
        assertEquals(listOf("KGX", "FPK", "SVG", "HIT", "PBO"), points.ojpCallingPointsItem.singleItems.single().ojpSingleCallingPointLegs.map { it.station.crsCode })

        cache.deleteJourneyItem(journey.id)
        // Deleting reports Deleted with the same id, and the next load gives an empty list.
        assertEquals(PlannerCacheUiState.Deleted(journey.id), cache.uiState.awaitState { it is PlannerCacheUiState.Deleted })
        cache.loadJourneyItems()
        assertEquals(PlannerCacheUiState.Loaded(emptyList()), cache.uiState.awaitState { it is PlannerCacheUiState.Loaded })
    }

    @Test
    fun plannerStationsAreSwappedAndTheSavedPlaceholderIsRestoredByTheNextPlanner() {
        val planner = viewModel<PlannerViewModel>()
        planner.updateStation(SelectingState.ORIGIN, KGX)
        planner.updateStation(SelectingState.DESTINATION, CBG)
        planner.updateStation(SelectingState.VIA, PBO)
        // The expected pair after the swap is CBG to KGX with no via, so the NONE update changed
        // neither end.
        planner.updateStation(SelectingState.NONE, PBO)
        planner.swapStationSelection()
        planner.clearSelectedStation(SelectingState.VIA)
        val stations = planner.plannedStations.awaitState { it.origin != null }
        assertEquals(RoutePlannerStations(origin = CBG, destination = KGX), stations)

        // Saving writes the pair to the placeholder under DEFAULT_OJP_ID. The loop re-reads it
        // every 50 ms until its origin is CBG.
        planner.updateRoutePlannerStations(stations)
        val saved = runBlocking {
            withTimeoutOrNull(20_000) {
                while ((sdk.getOjpPlaceholderById(DEFAULT_OJP_ID).first() as? ResultState.Success)?.data?.originStation?.crsCode != "CBG") delay(50)
            }
        }
        // withTimeoutOrNull gives Unit when the loop ends and null on timeout, so this fails only
        // if the placeholder never updated.
        assertEquals(Unit, saved)

        // A new PlannerViewModel must load CBG to KGX from that placeholder.
        val next = viewModel<PlannerViewModel>()
        val restored = next.plannedStations.awaitState { it.origin != null }
        assertEquals(listOf("CBG", "KGX"), listOf(restored.origin?.crsCode, restored.destination?.crsCode))
    }

    @Test
    fun failuresCarryTheirHttpStatusAndSavedRoutesArePlannedById() {
        val planner = viewModel<PlannerViewModel>()
        // XXX is not a station the server knows, and the Error state must carry HTTP 404.
        planner.getOjpByRequest(OjpRequestor(1, KGX, StationLocation("Nowhere", "XXX", 0.0, 0.0), requestTime = tomorrowAt(9), timeRequestType = ContextTimeRequest.NONE))
        assertEquals(404, (planner.uiState.awaitState { it is PlannerUiState.Error } as PlannerUiState.Error).httpStatusCode)

        // Id 5 is saved through the SDK directly, so getOjpById has to read it back. Id 6 was
        // never saved and gives "null ojpItem 6".
        success { sdk.saveOjpRequest(kgxToPbo(id = 5)) }
        planner.getOjpById(5)
        val byId = planner.uiState.awaitState { it is PlannerUiState.Loaded } as PlannerUiState.Loaded
        assertEquals("PBO", byId.ojpItem.destinationStation.crsCode)
        planner.getOjpById(6)
        assertEquals(PlannerUiState.Error(error = "null ojpItem 6"), planner.uiState.awaitState { it is PlannerUiState.Error })

        val callingPoints = viewModel<PlannerCallingPointsViewModel>()
        // Requests KGX to PBO from 09:01 to 10:00 tomorrow, and the expected result is an error
        // carrying 404.
        callingPoints.getOjpCallingPoints(OjpCallingPointsRequestor("KGX", "PBO", tomorrowAt(9) + 60, tomorrowAt(10)))
        assertEquals(404, (callingPoints.uiState.awaitState { it is PlannerCallingPointsUiState.Error } as PlannerCallingPointsUiState.Error).httpStatusCode)

        val cache = viewModel<PlannerCacheViewModel>()
        // Deleting unknown id 99 reports "element: 99 not found". Id 5, saved above, is then
        // deleted.
        cache.deletePlannerSearchRequest(99)
        assertEquals(PlannerSearchRequestUiState.Error("element: 99 not found"), cache.requestUiState.awaitState { it is PlannerSearchRequestUiState.Error })
        cache.deletePlannerSearchRequest(5)
        assertEquals(PlannerSearchRequestUiState.Deleted(5), cache.requestUiState.awaitState { it is PlannerSearchRequestUiState.Deleted })
    }
}
