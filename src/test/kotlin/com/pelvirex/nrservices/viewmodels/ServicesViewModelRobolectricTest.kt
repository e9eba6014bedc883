/*
 * Holds the helpers and station constants the view-model tests share, and checks ServicesViewModel
 * on a KGX to CBG live board from a local RailDataServer. The tests cover the loaded board and its
 * share text, and the fastest sort done by toPresentableService. They also cover earlier and later
 * pages, toggling a favourite, the planner navigation event and the arrivals share text. The last
 * test covers Error states for a refused request and for an SDK started without a token.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.TEST_TOKEN
import com.pelvirex.nrservices.common.FavouriteType
import com.pelvirex.nrservices.common.ServiceRequestOptions
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.sdk.common.DEFAULT_OJP_ID
import com.pelvirex.nrservices.sdk.common.ServiceRequestor
import com.pelvirex.nrservices.startSdk
import com.pelvirex.nrservices.stopSdk
import com.pelvirex.nrservices.success
import com.pelvirex.nrservices.viewmodels.live.FavouriteLoadedState
import com.pelvirex.nrservices.viewmodels.live.FavouriteUpdateState
import com.pelvirex.nrservices.viewmodels.live.NavigationEvent
import com.pelvirex.nrservices.viewmodels.live.ServicesUiState
import com.pelvirex.nrservices.viewmodels.live.ServicesViewModel
import com.pelvirex.nrservices.viewmodels.live.ShareableTextState
import com.pelvirex.nrservices.viewmodels.presentation.ItemHistory
import com.pelvirex.nrservices.viewmodels.presentation.toPresentableService
import com.pelvirex.nrstations.common.StationLocation
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import com.rickclephas.kmp.observableviewmodel.coroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.datetime.Clock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import raildata.RailDataServer

/** The first state of this view-model flow that matches [predicate], as a screen collecting it sees it. */
internal fun <T> StateFlow<T>.await(predicate: (T) -> Boolean): T = runBlocking {
    // runBlocking holds the test thread while first collects. A StateFlow gives its current value
    // first, so a predicate the present state already meets returns at once. After 20 seconds the
    // test fails and reports the state then held, instead of hanging.
    withTimeoutOrNull(20_000) { first(predicate) } ?: throw AssertionError("timed out, state is $value")
}

/** Ends the view model's work, as clearing it does when its screen goes. */
internal fun BaseKMMViewModel.end() = viewModelScope.coroutineScope.cancel()

/**
 * Each constant holds station name, CRS code, latitude and longitude. Tests compare them for
 * equality with what the view models load, so they must match the server's stations.
 */
internal val KGX = StationLocation("London Kings Cross", "KGX", 51.5308, -0.1238)
internal val SVG = StationLocation("Stevenage", "SVG", 51.9017, -0.2072)
internal val CBG = StationLocation("Cambridge", "CBG", 52.1943, 0.1376)
internal val PBO = StationLocation("Peterborough", "PBO", 52.5747, -0.2503)

@RunWith(RobolectricTestRunner::class)
class ServicesViewModelRobolectricTest {

    private val now = Clock.System.now()
    private val server = RailDataServer(TEST_TOKEN) { now }.start()
    private lateinit var sdk: NrServicesSDK
    private lateinit var viewModel: ServicesViewModel
    // Departures from KGX that call at CBG, the request most tests here use.
    private val kgxToCbg = ServiceRequestor("KGX", "CBG", UserServiceType.DEPARTURES_TO_STATION)

    @Before fun start() { sdk = startSdk(server); viewModel = ServicesViewModel() }
    @After fun stop() { viewModel.end(); stopSdk(); server.close() }

    @Test
    fun liveBoardShowsServicesWithTheStationNames() {
        viewModel.getServicesWithLocations(kgxToCbg)
        val state = viewModel.servicesUiState.await { it != ServicesUiState.Loading }
        assertTrue("$state", state is ServicesUiState.ServicesLoaded)
        state as ServicesUiState.ServicesLoaded
        assertEquals(KGX, state.originLocation)
        assertEquals(CBG, state.destinationLocation)
        val services = state.presentableService.allServices
        // Ten services come back when no count is given; later tests ask for three or twelve
        // through ServiceRequestOptions.
        assertEquals(10, services.size)
        services.forEach {
            assertEquals("CBG", it.destinationLocation1.crsCode)
            assertEquals(ItemHistory.CURRENT, it.itemHistory)
        }
        // The !! fails the test if the loaded state carries no share text.
        val text = state.shareableInformationText!!
        assertTrue(text, text.startsWith("London Kings Cross Departures\nlast updated at "))
        // Ten services are loaded, but only eight appear in the text.
        assertEquals(8, Regex("to Cambridge").findAll(text).count())
    }

    @Test
    fun fastestSortOrdersByArrivalWithUnknownArrivalsLast() {
        val board = success { sdk.getServices(kgxToCbg, ServiceRequestOptions(numServices = 3)) }
        val (first, second, third) = board.allServices
        // Builds the input order: third, then second with its arrival cleared, then first.
        val mixed = board.copy(allServices = listOf(third, second.copy(arrivalTime = null), first))
        val sorted = mixed.toPresentableService(ItemHistory.CURRENT, showUnknownArrivalTimes = true, fastestSort = true)
        // Worked through: the two known arrivals come first in arrival order, first then third.
        // The second, with no arrival, goes last even though unknown arrivals are shown.
        assertEquals(listOf(first, third, second).map { it.serviceId }, sorted.allServices.map { it.serviceId })
    }

    @Test
    fun earlierAndLaterPagesAddToTheCurrentServices() {
        viewModel.getPreviousServices(kgxToCbg)
        val previous = (viewModel.servicesUiState.await { it is ServicesUiState.PreviousServicesLoaded }
            as ServicesUiState.PreviousServicesLoaded).presentableService.allServices
        // The ten CURRENT items are the normal board; the rest come from the earlier page.
        val current = previous.filter { it.itemHistory == ItemHistory.CURRENT }
        assertEquals(10, current.size)
        // Joining pages must not repeat a service id.
        assertEquals(previous.map { it.serviceId }.distinct(), previous.map { it.serviceId })
        // Items timed before the earliest current service come from the earlier page and must all
        // be marked PREVIOUS. The serviceTime!! requires every item to carry a time.
        val earlier = previous.filter { it.serviceTime!! < current.minOf { c -> c.serviceTime!! } }
        assertTrue("no earlier services: $previous", earlier.isNotEmpty())
        assertTrue(earlier.all { it.itemHistory == ItemHistory.PREVIOUS })

        viewModel.getUpcomingServices(kgxToCbg)
        val upcoming = (viewModel.servicesUiState.await { it is ServicesUiState.UpcomingServicesLoaded }
            as ServicesUiState.UpcomingServicesLoaded).presentableService.allServices
        // The current ten keep their ids and order. The upcoming list adds later items and carries
        // none marked PREVIOUS.
        assertEquals(current.map { it.serviceId }, upcoming.filter { it.itemHistory == ItemHistory.CURRENT }.map { it.serviceId })
        assertEquals(upcoming.map { it.serviceId }.distinct(), upcoming.map { it.serviceId })
        assertTrue(upcoming.size > 10 && upcoming.all { it.itemHistory != ItemHistory.PREVIOUS })
    }

    @Test
    fun favouriteToggleSavesThenRemovesTheRoute() {
        // No favourite exists yet, so the lookup must give None.
        viewModel.getFavouriteOrNull(kgxToCbg)
        assertEquals(FavouriteLoadedState.None, viewModel.favouriteLoadedState.await { it != FavouriteLoadedState.Loading })

        // A null id makes the toggle save. The saved favourite is USER and takes its service type
        // from the requestor.
        viewModel.toggleFavouriteStatus(null, KGX, CBG, kgxToCbg)
        val saved = (viewModel.favouriteUpdateState.await { it != FavouriteUpdateState.Loading }
            as FavouriteUpdateState.FavouriteSaved).favourite
        assertEquals(listOf(KGX, CBG), listOf(saved.primaryLocation, saved.secondaryLocation))
        assertEquals(FavouriteType.USER, saved.favouriteType)
        assertEquals(UserServiceType.DEPARTURES_TO_STATION, saved.userServiceType)
        // The loaded state follows the save without a new lookup.
        val loaded = viewModel.favouriteLoadedState.await { it is FavouriteLoadedState.Loaded } as FavouriteLoadedState.Loaded
        assertEquals(saved, loaded.favourite)

        // Passing the saved id makes the toggle remove the favourite.
        viewModel.toggleFavouriteStatus(saved.favouriteId, KGX, CBG, kgxToCbg)
        // The update state still holds FavouriteSaved, so the predicate waits for the next value.
        val removed = viewModel.favouriteUpdateState.await { it !is FavouriteUpdateState.FavouriteSaved }
        assertEquals(FavouriteUpdateState.FavouriteRemoved(saved), removed)
        viewModel.favouriteLoadedState.await { it == FavouriteLoadedState.None }
        assertEquals(emptyList<Any>(), runBlocking { sdk.getAllFavourites() })
    }

    @Test
    fun savingAPlannerPlaceholderNavigatesToThePlanner() = runBlocking {
        // UNDISPATCHED starts collecting before saveOjpPlaceholder runs, so the collector is
        // already subscribed when the event is sent.
        val event = async(start = CoroutineStart.UNDISPATCHED) { viewModel.navigationEvents.first() }
        viewModel.saveOjpPlaceholder(KGX, CBG)
        assertEquals(NavigationEvent.NavigateToPlanner, withTimeout(20_000) { event.await() })
        // The placeholder is stored under DEFAULT_OJP_ID with the two stations passed above.
        val placeholder = success { sdk.getOjpPlaceholderById(DEFAULT_OJP_ID) }
        assertEquals(listOf("KGX", "CBG"), listOf(placeholder.originStation?.crsCode, placeholder.destinationStation?.crsCode))
    }

    @Test
    fun shareableArrivalsTextNamesTheOriginsAndStopsAtEightServices() {
        // Twelve arrivals at CBG from KGX, more than the share text takes.
        val arrivals = success { sdk.getServices(ServiceRequestor("CBG", "KGX", UserServiceType.ARRIVALS_FROM_STATION), ServiceRequestOptions(numServices = 12)) }
            .toPresentableService(ItemHistory.CURRENT).allServices
        assertEquals(12, arrivals.size)
        // true selects the Arrivals heading, as the assertion below checks.
        viewModel.getShareableText("Cambridge", true, arrivals)
        val text = (viewModel.shareableTextState.await { it is ShareableTextState.Loaded } as ShareableTextState.Loaded).text
        assertTrue(text, text.startsWith("Cambridge Arrivals\nlast updated at "))
        // Twelve services go in and eight are named; the double space is part of the text's
        // format.
        assertEquals(8, Regex("from  London Kings Cross ").findAll(text).count())
    }

    @Test
    fun failedRequestsShowAnError() {
        // A KGX request for departures and arrivals with no destination must end in Error.
        viewModel.getServicesWithLocations(ServiceRequestor("KGX", null, UserServiceType.ALL_DEPARTURES_AND_ARRIVALS))
        assertTrue(viewModel.servicesUiState.await { it != ServicesUiState.Loading } is ServicesUiState.Error)
        stopSdk()
        // The new SDK is assigned to sdk, so @After stops this one.
        sdk = startSdk(server, token = null)
        // This model is built after the restart; it is ended below, since @After ends only
        // viewModel.
        val noToken = ServicesViewModel()
        noToken.getPreviousServices(kgxToCbg)
        assertTrue(noToken.servicesUiState.await { it != ServicesUiState.Loading } is ServicesUiState.Error)
        noToken.end()
    }
}
