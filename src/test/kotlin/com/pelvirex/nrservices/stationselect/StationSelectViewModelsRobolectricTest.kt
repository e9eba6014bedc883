/*
 * Checks the station-select view models directly against an SDK on a RailDataServer, with the
 * global Koin context from nrSdkViewModelsModule. awaitValue blocks on any Flow until a value
 * passes a predicate, and setDeviceLocation gives Robolectric's LocationManager a GPS last known
 * location. Both are top-level, so the Compose station screen test uses them too. One test runs
 * the searchable selector from loading through filtering and selection to its stored placeholder;
 * the other covers history, saved places, favourites and nearby stations before and after a
 * location exists.
 */
package com.pelvirex.nrservices.stationselect

import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import com.pelvirex.nrservices.CBG
import com.pelvirex.nrservices.KGX
import com.pelvirex.nrservices.SVG
import com.pelvirex.nrservices.TEST_TOKEN
import com.pelvirex.nrservices.common.FavouriteType
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.DEFAULT_SEARCH_ID
import com.pelvirex.nrservices.sdk.common.UserServiceFavourite
import com.pelvirex.nrservices.sdk.servicesSettings
import com.pelvirex.nrservices.startSdk
import com.pelvirex.nrservices.stopSdk
import com.pelvirex.nrservices.viewmodels.nrSdkViewModelsModule
import com.pelvirex.nrservices.viewmodels.planner.SelectingState
import com.pelvirex.nrservices.viewmodels.search.LiveSearchStations
import com.pelvirex.nrservices.viewmodels.search.SearchableStationSelectViewModel
import com.pelvirex.nrservices.viewmodels.select.FavouriteSelectUiState
import com.pelvirex.nrservices.viewmodels.select.FavouriteSelectViewModel
import com.pelvirex.nrservices.viewmodels.select.NearbySelectUiState
import com.pelvirex.nrservices.viewmodels.select.NearbySelectViewModel
import com.pelvirex.nrservices.viewmodels.select.RecentSelectViewModel
import com.pelvirex.nrservices.viewmodels.select.RecentUiState
import com.pelvirex.nrservices.viewmodels.select.SelectUiState
import com.pelvirex.nrservices.viewmodels.select.StationSelectViewModel
import com.pelvirex.nrstations.cache.CachePolicy
import com.pelvirex.nrstations.common.StationLocation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import raildata.RailDataServer

/** The first value of [flow] that [predicate] accepts (within 5 s). */
fun <T> awaitValue(flow: Flow<T>, predicate: (T) -> Boolean): T = runBlocking {
    var last: T? = null
    // last records each value seen, so a timeout reports what the flow did show instead of
    // nothing.
    withTimeoutOrNull(5000) { flow.first { last = it; predicate(it) } } ?: throw AssertionError("timed out; last value: $last")
}

/** Sets the device's last known location (the fused-location stand-in reports it). */
fun setDeviceLocation(latitude: Double, longitude: Double) {
    val manager = ApplicationProvider.getApplicationContext<Context>().getSystemService(Context.LOCATION_SERVICE) as LocationManager
    val location = Location(LocationManager.GPS_PROVIDER).also { it.latitude = latitude; it.longitude = longitude; it.time = 1 }
    // The location is registered for the GPS provider only.
    shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
}

@RunWith(RobolectricTestRunner::class)
class StationSelectViewModelsRobolectricTest {

    private val server = RailDataServer(TEST_TOKEN).start()
    private lateinit var sdk: NrServicesSDK
    private lateinit var koin: Koin

    @Before fun start() {
        sdk = startSdk(server)
        // The application's koin is kept so tests call get directly.
        koin = startKoin { modules(nrSdkViewModelsModule) }.koin
    }

    @After fun stop() { stopKoin(); stopSdk(); server.close() }

    @Test
    fun stationsAreSearchedSelectedSwappedAndKeptAsThePlaceholder() {
        val vm = koin.get<SearchableStationSelectViewModel>()
        vm.getAllStations()
        // The server gives 7 stations. The first load also yields a text for stations version 3
        // and records "3" in servicesSettings.
        val loaded = awaitValue(vm.uiState) { it is SelectUiState.Loaded } as SelectUiState.Loaded
        assertEquals(7, loaded.stations.size)
        assertTrue(loaded.lastUpdateText!!.startsWith("Stations version 3."))
        assertEquals("3", servicesSettings.lastStationsUpdateVersion)
        // The version text comes once per stations version; the forced cache serves the same stations.
        vm.getAllStations(CachePolicy.ALWAYS_USE_CACHE)
        // The wait also needs ALWAYS_USE_CACHE, so the earlier Loaded state cannot satisfy it.
        val again = awaitValue(vm.uiState) { it is SelectUiState.Loaded && it.cachePolicy == CachePolicy.ALWAYS_USE_CACHE } as SelectUiState.Loaded
        assertNull(again.lastUpdateText)
        assertEquals(loaded.stations, again.stations)

        // A screen watches the list from the start: setting the stations must reach it.
        val sizes = Channel<Int>(Channel.UNLIMITED)
        // Collects on Dispatchers.Default, so collection goes on while the test thread blocks in
        // receive.
        val watcher = CoroutineScope(Dispatchers.Default).launch { vm.stationsList.collect { sizes.send(it.size) } }
        assertEquals(0, runBlocking { withTimeout(5000) { sizes.receive() } })
        vm.setAllStations(loaded.stations)
        assertEquals(7, runBlocking { withTimeout(5000) { sizes.receive() } })
        watcher.cancel()
        // "cam" leaves only Cambridge. For "kgx" the predicate also excludes CBG, so the stale
        // single-item list cannot pass.
        vm.onSearchTextChange("cam")
        assertEquals(listOf(CBG), awaitValue(vm.stationsList) { it.size < 7 })
        vm.onSearchTextChange("kgx")
        assertEquals(listOf(KGX), awaitValue(vm.stationsList) { it.size == 1 && it[0] != CBG })
        vm.onToogleSearch()
        vm.onToogleSearch()
        // After two toggles the search text must be empty.
        assertEquals("", vm.searchText.value)

        vm.updateStation(SelectingState.ORIGIN, KGX)
        vm.updateStation(SelectingState.DESTINATION, CBG)
        vm.updateStation(SelectingState.VIA, SVG)
        // The value must equal LiveSearchStations(KGX, CBG), so the VIA update leaves it
        // unchanged.
        awaitValue(vm.searchedStations) { it == LiveSearchStations(KGX, CBG) }
        vm.swapStationSelection()
        awaitValue(vm.searchedStations) { it == LiveSearchStations(CBG, KGX) }
        vm.clearSelectedStation(SelectingState.DESTINATION)
        awaitValue(vm.searchedStations) { it == LiveSearchStations(CBG, null) }

        vm.updateSearchedStations(LiveSearchStations(KGX, CBG))
        // The placeholder keeps a station's name and CRS code (its table has no coordinates).
        val route: (StationLocation?, StationLocation?) -> List<String?> = { o, d -> listOf(o?.crsCode, d?.crsCode) }
        // getSearchPlaceholderById(...).first() gives a single snapshot, so this flow re-reads it
        // every 50 ms until the stored pair is KGX to CBG or 5 seconds pass.
        awaitValue(flow { while (true) { emit(sdk.getSearchPlaceholderById(DEFAULT_SEARCH_ID).first()); delay(50) } }) {
            (it as? ResultState.Success)?.data?.let { p -> route(p.originStation, p.destinationStation) } == listOf("KGX", "CBG")
        }
        val restored = koin.get<SearchableStationSelectViewModel>()
        // The view model Koin hands out now must show the stored KGX to CBG pair.
        awaitValue(restored.searchedStations) { route(it.origin, it.destination) == listOf("KGX", "CBG") }
    }

    @Test
    fun historyFavouritesPlacesAndNearbyStations() {
        val recent = koin.get<RecentSelectViewModel>()
        recent.addStationToHistory("CBG")
        recent.addStationToHistory("KGX")
        recent.addStationToHistory("CBG")
        recent.getRecentlySearchedStations()
        // Three adds with CBG repeated load as KGX then CBG, one entry per station.
        assertEquals(RecentUiState.Loaded(listOf(KGX, CBG)), awaitValue(recent.recentUiState) { it is RecentUiState.Loaded })

        val select = koin.get<SearchableStationSelectViewModel>()
        val saved = CompletableDeferred<UserServiceFavourite>()
        select.savePlace(SVG, StationSelectViewModel.SELECT_PLACE_WORK) { saved.complete(it) }
        // The callback completes the deferred, and the test waits up to 5 seconds for the stored
        // favourite.
        val place = runBlocking { withTimeout(5000) { saved.await() } }
        assertEquals(FavouriteType.WORK to UserServiceType.ALL_DEPARTURES, place.favouriteType to place.userServiceType)
        assertEquals(listOf(place), runBlocking { sdk.getAllFavourites() })
        runBlocking { sdk.saveFavourite(KGX, SVG, FavouriteType.USER, UserServiceType.DEPARTURES_TO_STATION).first() }
        val favourites = koin.get<FavouriteSelectViewModel>()
        favourites.getFavouriteStations()
        val favouriteStations = (awaitValue(favourites.favouriteSelectUiState) { it is FavouriteSelectUiState.Loaded } as FavouriteSelectUiState.Loaded).stations
        // SVG is in both the work place and the KGX to SVG favourite, yet it is listed once, so
        // there are 2 stations.
        assertEquals(setOf(SVG, KGX), favouriteStations.toSet())
        assertEquals(2, favouriteStations.size)

        val nearby = koin.get<NearbySelectViewModel>()
        nearby.getNearbyStations()
        // No location has been set yet, so the lookup must fail with this message.
        assertEquals(NearbySelectUiState.Error("Unable to get current location"), awaitValue(nearby.nearbyUiState) { it is NearbySelectUiState.Error })
        setDeviceLocation(51.95, -0.26) // by Hitchin
        nearby.getNearbyStations()
        val stations = (awaitValue(nearby.nearbyUiState) { it is NearbySelectUiState.Loaded } as NearbySelectUiState.Loaded).stations
        // Near Hitchin the three closest must be HIT, SVG and CBG in that order, with Hitchin
        // under a mile away.
        assertEquals(listOf("HIT", "SVG", "CBG"), stations.take(3).map { it.station.crsCode })
        assertTrue(stations.first().distanceInMiles < 1.0)
    }
}
