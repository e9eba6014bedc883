/*
 * Exercises the SDK's favourites against a local RailDataServer: saving, reading, swapping,
 * reordering and removing them, the copy mirrored in servicesSettings, the stored services, and
 * geofence registration and switching. Each test gets a fresh SDK in start and stops it, with the
 * server, in stop. save and all wrap suspend calls in runBlocking, while success and failure
 * unwrap an SDK result into its value or its error.
 */
package com.pelvirex.nrservices

import com.pelvirex.nrservices.cache.FavouritesDBWrapper
import com.pelvirex.nrservices.common.FavouriteType
import com.pelvirex.nrservices.common.ServiceRequestOptions
import com.pelvirex.nrservices.common.SwappedRouteType
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.di.ServicesSdkKoinHolder
import com.pelvirex.nrservices.domain.GeofenceEvent
import com.pelvirex.nrservices.domain.StationSwitchedEvent
import com.pelvirex.nrservices.sdk.FavouriteResult
import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.sdk.common.ServiceRequestor
import com.pelvirex.nrservices.sdk.common.UsableServiceItem
import com.pelvirex.nrservices.sdk.common.UserServiceFavourite
import com.pelvirex.nrservices.sdk.servicesSettings
import com.pelvirex.nrstations.common.StationLocation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import raildata.RailDataServer

/**
 * Shared test stations, given as name, CRS code, latitude and longitude.
 */
val KGX = StationLocation("London Kings Cross", "KGX", 51.5308, -0.1238)
val SVG = StationLocation("Stevenage", "SVG", 51.9017, -0.2072)
val CBG = StationLocation("Cambridge", "CBG", 52.1943, 0.1376)
val PBO = StationLocation("Peterborough", "PBO", 52.5747, -0.2503)

@RunWith(RobolectricTestRunner::class)
class FavouritesRobolectricTest {

    private val server = RailDataServer(TEST_TOKEN).start()
    private lateinit var sdk: NrServicesSDK

    @Before fun start() { sdk = startSdk(server) }
    @After fun stop() { stopSdk(); server.close() }

    // Waits for the first value of the save flow, which is the stored favourite with its new id.
    private fun save(
        origin: StationLocation,
        destination: StationLocation?,
        type: UserServiceType,
        favouriteType: FavouriteType = FavouriteType.USER,
    ) = runBlocking { sdk.saveFavourite(origin, destination, favouriteType, type).first() }

    private fun all() = runBlocking { sdk.getAllFavourites() }

    // The settings copy as (id, origin CRS) pairs in stored order; the !! fails the test when
    // nothing was mirrored.
    private fun mirrored() = servicesSettings.favourites!!.favourites.map { it.id to it.primaryCrs }

    /** What the cache keeps of a board: each service's id, times, platform, destinations and coaches. */
    private fun UsableServiceItem.kept() = allServices.map {
        listOf(it.serviceId, it.basicServiceItem.serviceTime, it.basicServiceItem.platform, it.destinations,
            it.basicServiceItem.formationData?.coachData?.map { c -> c.coachId to c.coachClass })
    }

    @Test
    fun favouritesAreSavedReadSwappedReorderedAndRemovedMirroredInSettings() = runBlocking {
        val updates = Channel<List<UserServiceFavourite>>(Channel.UNLIMITED)
        // Collects on Dispatchers.Default because the nested runBlocking in save blocks this
        // thread; the unlimited channel means send never suspends.
        val observer = launch(Dispatchers.Default) { sdk.observeFavourites().collect { updates.send(it) } }
        withTimeout(5000) { assertEquals(emptyList<UserServiceFavourite>(), updates.receive()) }

        val toCbg = save(KGX, CBG, UserServiceType.DEPARTURES_TO_STATION)
        val svg = save(SVG, null, UserServiceType.ALL_DEPARTURES)
        // Newest first: svg was saved after toCbg yet is listed before it.
        assertEquals(listOf(svg, toCbg), all())
        // Skips intermediate lists until one holds both favourites, waiting at most five seconds.
        withTimeout(5000) { while (updates.receive().size < 2) Unit }
        observer.cancel()
        assertEquals(listOf(svg.favouriteId to "SVG", toCbg.favouriteId to "KGX"), mirrored())

        val home = save(PBO, null, UserServiceType.ALL_ARRIVALS, FavouriteType.HOME)
        // Only the HOME favourite is a place; USER favourites are not listed.
        assertEquals(listOf(home), success { sdk.getFavouritePlaces() })
        assertEquals(toCbg, success { sdk.getFavouriteById(toCbg.favouriteId) })
        val requestor = ServiceRequestor("KGX", "CBG", UserServiceType.DEPARTURES_TO_STATION)
        assertEquals(FavouriteResult.Favourite(toCbg), success { sdk.getFavouriteOrNull(requestor) })

        val swapped = sdk.swapRoute(SwappedRouteType.SERVICE, toCbg.favouriteId)
        assertEquals(toCbg.copy(userServiceType = UserServiceType.ARRIVALS_FROM_STATION), swapped)
        // The SERVICE swap turned departures-to into arrivals-from, so the old requestor matches
        // no favourite.
        assertEquals(FavouriteResult.None, success { sdk.getFavouriteOrNull(requestor) })

        assertTrue(sdk.swapFavourites(svg.favouriteId, toCbg.favouriteId))
        // HOME is filtered out here, and drop(1) below skips its settings entry, which comes first
        // because it is the newest.
        val reordered = all().filter { it.favouriteType == FavouriteType.USER }
        assertEquals(listOf("KGX", "SVG"), reordered.map { it.primaryLocation.crsCode })
        // The ids stay in place while their routes trade: svg's id now holds the KGX route and
        // toCbg's id holds the SVG one.
        assertEquals(listOf(svg.favouriteId, toCbg.favouriteId), reordered.map { it.favouriteId })
        assertEquals(listOf(svg.favouriteId to "KGX", toCbg.favouriteId to "SVG"), mirrored().drop(1))

        val first = reordered.first()
        assertEquals(first, success { sdk.removeFavourite(first.favouriteId) })
        assertEquals(listOf(toCbg.favouriteId to "SVG"), mirrored().drop(1))
        // What remains is home and toCbg's id, which now holds the SVG route.
        assertEquals(listOf(home, reordered.last()), all())

        // an edited row reaches the settings copy too
        val wrapper = ServicesSdkKoinHolder.koinApplication.koin.get<FavouritesDBWrapper>()
        // Goes below the SDK to FavouritesDBWrapper; setting primaryCrs to PBO shows up as the
        // mirrored CRS.
        assertTrue(wrapper.updateFavourite(wrapper.getFavouriteById(toCbg.favouriteId)!!.copy(primaryCrs = "PBO")))
        assertEquals(listOf(toCbg.favouriteId to "PBO"), mirrored().drop(1))
    }

    @Test
    fun swappedTypesStationSwapsDuplicatesAndPlaces() {
        val all = save(SVG, null, UserServiceType.ALL_DEPARTURES)
        val toCbg = save(KGX, CBG, UserServiceType.DEPARTURES_TO_STATION)
        // A SERVICE swap flips ALL_DEPARTURES with ALL_ARRIVALS and DEPARTURES_TO_STATION with
        // ARRIVALS_FROM_STATION, and a second swap restores each.
        val types = listOf(all, toCbg).map { sdk.swapRoute(SwappedRouteType.SERVICE, it.favouriteId).userServiceType }
        assertEquals(listOf(UserServiceType.ALL_ARRIVALS, UserServiceType.ARRIVALS_FROM_STATION), types)
        val back = listOf(all, toCbg).map { sdk.swapRoute(SwappedRouteType.SERVICE, it.favouriteId).userServiceType }
        assertEquals(listOf(UserServiceType.ALL_DEPARTURES, UserServiceType.DEPARTURES_TO_STATION), back)

        // A STATION swap trades origin and destination and keeps the service type.
        val reversed = sdk.swapRoute(SwappedRouteType.STATION, toCbg.favouriteId)
        assertEquals(toCbg.copy(primaryLocation = CBG, secondaryLocation = KGX), reversed)
        // a favourite with no destination has no stations to swap, and stays as it was
        assertTrue(runCatching { sdk.swapRoute(SwappedRouteType.STATION, all.favouriteId) }.exceptionOrNull() is IllegalArgumentException)
        assertEquals(all, success { sdk.getFavouriteById(all.favouriteId) })

        // the same route twice is refused; a second home replaces the first
        assertTrue(runCatching { save(CBG, KGX, UserServiceType.DEPARTURES_TO_STATION) }.exceptionOrNull() is IllegalArgumentException)
        save(PBO, null, UserServiceType.ALL_DEPARTURES, FavouriteType.HOME)
        val work = save(SVG, KGX, UserServiceType.DEPARTURES_TO_STATION, FavouriteType.WORK)
        val home = save(KGX, null, UserServiceType.ALL_DEPARTURES, FavouriteType.HOME)
        // Four favourites remain: all, toCbg, work and the KGX home, which replaced the PBO one.
        assertEquals(listOf(home, work), success { sdk.getFavouritePlaces() })
        assertEquals(4, all().size)

        // favourites made one after another before any is stored all keep their own row
        val made = runBlocking { listOf(SVG, CBG, PBO).map { sdk.saveFavourite(it, null, FavouriteType.USER, UserServiceType.ALL_ARRIVALS) } }
        val stored = runBlocking { made.map { it.first() } }
        assertEquals(3, stored.map { it.favouriteId }.toSet().size)
        assertEquals(7, all().size)

        // An unknown id fails differently by call: lookup throws IllegalStateException and removal
        // throws IllegalArgumentException.
        assertTrue(failure { sdk.getFavouriteById(-1) } is IllegalStateException)
        assertTrue(failure { sdk.removeFavourite(-1) } is IllegalArgumentException)
    }

    @Test
    fun favouriteServicesAreFetchedLiveStoredAndReadBackFromTheCache() {
        val toCbg = save(KGX, CBG, UserServiceType.DEPARTURES_TO_STATION)
        val kgx = save(KGX, null, UserServiceType.ALL_DEPARTURES)
        val favourites = listOf(toCbg, kgx)
        val live = success { sdk.getFavouriteServices(favourites, ServiceRequestOptions(numServices = 6)) }
        assertEquals(favourites.toSet(), live.keys)
        // numServices = 6 gives exactly six services on each board, and the result is keyed by the
        // favourite objects themselves.
        favourites.forEach { assertEquals(6, live.getValue(it).allServices.size) }
        // the boards share services, each kept once per favourite with all its coaches
        assertTrue(live.getValue(kgx).allServices.any { it.serviceId == live.getValue(toCbg).allServices.first().serviceId })

        // The cached boards match the live ones field by field through kept(), and they keep each
        // favourite's service type.
        val cached = success { sdk.getCachedServices(favourites) }
        favourites.forEach { favourite ->
            assertEquals(live.getValue(favourite).kept(), cached.getValue(favourite).kept())
            assertEquals(favourite.userServiceType, cached.getValue(favourite).userServiceType)
        }
        // a removed favourite takes its stored services with it
        success { sdk.removeFavourite(kgx.favouriteId) }
        // After kgx is removed, its cache read fails rather than returning an empty board.
        assertTrue(failure { sdk.getCachedServices(listOf(kgx)) } != null)
    }

    @Test
    fun cacheStateDecidesWhetherFavouriteServicesAreFetchedAgain() {
        val toCbg = save(KGX, CBG, UserServiceType.DEPARTURES_TO_STATION)
        val fromCache = ServiceRequestOptions(numServices = 3, forceRefresh = false)
        val live = success { sdk.getFavouriteServices(listOf(toCbg), fromCache) }
        // With the server closed, any fetch fails, so each later success must come from stored
        // data.
        server.close()
        // fresh and stored: usable without the server
        assertEquals(live.getValue(toCbg).kept(), success { sdk.getFavouriteServices(listOf(toCbg), fromCache) }.getValue(toCbg).kept())
        // forced, or a favourite with nothing stored: fetched again, which now fails
        assertTrue(failure { sdk.getFavouriteServices(listOf(toCbg), fromCache.copy(forceRefresh = true)) } != null)
        val svg = save(SVG, null, UserServiceType.ALL_DEPARTURES)
        // One favourite with nothing stored fails the whole request, even though toCbg alone could
        // come from storage.
        assertTrue(failure { sdk.getFavouriteServices(listOf(toCbg, svg), fromCache) } != null)
        // a failed refresh leaves what was stored
        assertEquals(live.getValue(toCbg).kept(), success { sdk.getCachedServices(listOf(toCbg)) }.getValue(toCbg).kept())
    }

    @Test
    fun geofencesAreRegisteredSwitchOnlyAtTheDestinationAndKeepSharedCodes() = runBlocking {
        val toCbg = save(KGX, CBG, UserServiceType.DEPARTURES_TO_STATION)
        val fromSvg = save(KGX, SVG, UserServiceType.ARRIVALS_FROM_STATION)
        val svg = save(SVG, null, UserServiceType.ALL_DEPARTURES)
        assertEquals(emptyList<Any>(), sdk.getAllRegisterableGeofences(listOf(svg)))
        val geofences = sdk.getAllRegisterableGeofences(all())
        // svg gives no geofence, fromSvg gives KGX and SVG, and toCbg gives KGX and CBG; KGX
        // appears once, in all() order.
        assertEquals(listOf("KGX", "SVG", "CBG"), geofences.map { it.id })
        assertEquals(CBG.latitude, geofences.last().geoLocation.latitude, 0.0)
        assertEquals(listOf("KGX", "SVG", "CBG"), servicesSettings.geofences!!.codes)

        // the origin, a station no favourite ends at, or a type that can't switch: nothing happens
        assertEquals(emptyList<StationSwitchedEvent>(), sdk.handleGeofenceTrigger(GeofenceEvent("KGX")))
        assertEquals(emptyList<StationSwitchedEvent>(), sdk.handleGeofenceTrigger(GeofenceEvent("PBO")))
        // Only fromSvg has SVG as its second station, so it becomes SVG and KGX; svg, an
        // ALL_DEPARTURES favourite at SVG, is left alone.
        val atSvg = sdk.handleGeofenceTrigger(GeofenceEvent("SVG"))
        assertEquals(listOf(StationSwitchedEvent(KGX, SVG)), atSvg)
        assertEquals(fromSvg.copy(primaryLocation = SVG, secondaryLocation = KGX), success { sdk.getFavouriteById(fromSvg.favouriteId) })
        assertEquals(svg, success { sdk.getFavouriteById(svg.favouriteId) })

        // switched once, the same station again does nothing; the other end switches back
        assertEquals(1, sdk.handleGeofenceTrigger(GeofenceEvent("CBG")).size)
        assertEquals(emptyList<StationSwitchedEvent>(), sdk.handleGeofenceTrigger(GeofenceEvent("CBG")))
        // Both switched favourites now have KGX as their second station, so both switch back, in
        // all() order: fromSvg, then toCbg.
        val atKgx = sdk.handleGeofenceTrigger(GeofenceEvent("KGX"))
        assertEquals(listOf(StationSwitchedEvent(SVG, KGX), StationSwitchedEvent(CBG, KGX)), atKgx)
        assertEquals(listOf(svg, fromSvg, toCbg), all())

        // KGX is still needed by another favourite
        assertEquals(listOf("CBG"), sdk.getAllRemovableGeofenceCodes(toCbg))
        assertEquals(setOf("KGX", "SVG"), servicesSettings.geofences!!.codes.toSet())
    }
}
