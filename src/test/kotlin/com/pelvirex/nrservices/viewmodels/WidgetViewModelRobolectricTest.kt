/*
 * Checks WidgetViewModel against favourites saved through the SDK. The widget must show
 * NoFavourites when none exist, the first N favourites in the SDK's order, or a single chosen
 * favourite. An id that is not found must give an Error. The second test checks that the
 * deprecated compat call loads only the first favourite and that counts outside the accepted range
 * throw.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.TEST_TOKEN
import com.pelvirex.nrservices.common.FavouriteType
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.startSdk
import com.pelvirex.nrservices.stopSdk
import com.pelvirex.nrservices.viewmodels.widget.WidgetState
import com.pelvirex.nrservices.viewmodels.widget.WidgetViewModel
import com.pelvirex.nrstations.common.StationLocation
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import raildata.RailDataServer

@RunWith(RobolectricTestRunner::class)
class WidgetViewModelRobolectricTest {

    private val now = Clock.System.now()
    private val server = RailDataServer(TEST_TOKEN) { now }.start()
    private lateinit var sdk: NrServicesSDK
    private lateinit var viewModel: WidgetViewModel

    @Before fun start() { sdk = startSdk(server); viewModel = WidgetViewModel() }
    @After fun stop() { viewModel.end(); stopSdk(); server.close() }

    private fun save(origin: StationLocation, destination: StationLocation) = runBlocking {
        sdk.saveFavourite(origin, destination, FavouriteType.USER, UserServiceType.DEPARTURES_TO_STATION).first()
    }

    /** The favourites' origins in the order the SDK lists them. */
    private fun listed() = runBlocking { sdk.getAllFavourites() }.map { it.primaryLocation.stationName }

    /**
     * Waits for a ServicesLoaded whose departure names pass predicate, and returns those names.
     * The default accepts any load, so it is only safe to use where the present state is not
     * already ServicesLoaded.
     */
    private fun loadedOrigins(predicate: (List<String>) -> Boolean = { true }) =
        (viewModel.widgetState.await { it is WidgetState.ServicesLoaded && predicate(it.presentableServices.map { s -> s.departureLocation }) }
            as WidgetState.ServicesLoaded).presentableServices.map { it.departureLocation }

    @Test
    fun widgetShowsTheFirstFavouritesOrOneChosenFavourite() {
        viewModel.getServices(1)
        // With no favourites saved, the first settled state must be NoFavourites.
        assertEquals(WidgetState.NoFavourites, viewModel.widgetState.await { it != WidgetState.Loading })

        save(KGX, CBG)
        save(SVG, PBO)
        val third = save(PBO, KGX)
        viewModel.getServices(2)
        // The state was NoFavourites, so the default predicate waits for this load. The load must
        // show the first two favourites in SDK order.
        assertEquals(listed().take(2), loadedOrigins())

        viewModel.getServicesByFavouriteId(third.favouriteId)
        // The two-item load is still current, so the predicate waits for a one-item list.
        assertEquals(listOf("Peterborough"), loadedOrigins { it.size == 1 })

        // a favourite that is not found ends in an error, not an endless load
        viewModel.getServicesByFavouriteId(-1)
        // -1 matches no favourite; the Error carries an empty list of requested favourites.
        assertEquals(emptyList<Any>(), (viewModel.widgetState.await { it is WidgetState.Error } as WidgetState.Error).requestedFavourites)
    }

    @Test
    fun compatLoadsOnlyTheFirstFavouriteAndCountsOutsideTheRangeAreRefused() {
        save(SVG, PBO)
        save(KGX, CBG)
        @Suppress("DEPRECATION")
        viewModel.getServicesCompat(2)
        // Asked for two, compat still shows one.
        assertEquals(listed().take(1), loadedOrigins())
        // assertThrows sees the exception from the call itself, not from a coroutine. Here 1 and 2
        // are accepted, while 0 and 3 are refused.
        assertThrows(IllegalArgumentException::class.java) { viewModel.getServices(3) }
        assertThrows(IllegalArgumentException::class.java) { viewModel.getServices(0) }
    }
}
