/*
 * Checks NearbyServicesViewModel against a local RailDataServer. A position near Stevenage must
 * load every station the server lists, each with its own departures, and SVG must be nearest; a
 * given destination must be left out. It also checks that a station code resolves to the matching
 * StationLocation.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.TEST_TOKEN
import com.pelvirex.nrservices.sdk.servicesSettings
import com.pelvirex.nrservices.startSdk
import com.pelvirex.nrservices.stopSdk
import com.pelvirex.nrservices.viewmodels.nearby.NearbyServicesUiState
import com.pelvirex.nrservices.viewmodels.nearby.NearbyServicesViewModel
import com.pelvirex.nrservices.viewmodels.nearby.StationLocationUiState
import kotlinx.datetime.Clock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import raildata.RailDataServer

@RunWith(RobolectricTestRunner::class)
class NearbyServicesViewModelRobolectricTest {

    private val now = Clock.System.now()
    private val server = RailDataServer(TEST_TOKEN) { now }.start()
    private lateinit var viewModel: NearbyServicesViewModel

    @Before fun start() { startSdk(server); viewModel = NearbyServicesViewModel() }
    @After fun stop() { viewModel.end(); stopSdk(); server.close() }

    @Test
    fun nearbyStationsComeWithTheirDepartures() {
        // Set before the request, so each station's board holds three services, as the loop below
        // asserts.
        servicesSettings.numServicesDisplayed = 3
        // 0.01 degrees north of Stevenage, so SVG must have the smallest distance.
        viewModel.getNearbyServices(SVG.latitude + 0.01, SVG.longitude)
        val state = viewModel.servicesUiState.await { it != NearbyServicesUiState.Loading }
        assertTrue("$state", state is NearbyServicesUiState.ServicesLoaded)
        val nearby = (state as NearbyServicesUiState.ServicesLoaded).uiData
        // Keys are compared as a set; only minBy on distanceInMiles decides which station is
        // nearest.
        assertEquals(setOf("KGX", "FPK", "SVG", "HIT", "CBG", "PBO", "YRK"), nearby.keys.map { it.station.crsCode }.toSet())
        assertEquals("SVG", nearby.keys.minBy { it.distanceInMiles }.station.crsCode)
        nearby.forEach { (station, services) ->
            assertEquals(station.station.stationName, services.departureLocation)
            assertEquals(3, services.allServices.size)
        }

        // The resolved location must equal the PBO constant, name and coordinates included.
        viewModel.resolveStationLocation("PBO")
        assertEquals(StationLocationUiState.Resolved(PBO), viewModel.stationLocationState.await { it != StationLocationUiState.Loading })
    }

    @Test
    fun theDestinationIsLeftOutOfTheNearbyStations() {
        // No service count is set here; only the station set is asserted.
        viewModel.getNearbyServices(SVG.latitude, SVG.longitude, destinationCrs = "KGX")
        val state = viewModel.servicesUiState.await { it != NearbyServicesUiState.Loading }
        assertTrue("$state", state is NearbyServicesUiState.ServicesLoaded)
        // The same stations as the first test except KGX, the destination.
        assertEquals(setOf("FPK", "SVG", "HIT", "CBG", "PBO", "YRK"),
            (state as NearbyServicesUiState.ServicesLoaded).uiData.keys.map { it.station.crsCode }.toSet())
    }
}
