/*
 * Checks ServiceDetailsViewModel on one real service from SVG to CBG, taken from the server during
 * setup. The details must list every calling point of the train and mark where the user's journey
 * starts and ends. With no destination given, the secondary station must be named with its via
 * text, and a service id the server does not know must end in Error.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.TEST_TOKEN
import com.pelvirex.nrservices.common.ServiceRequestOptions
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.sdk.common.ServiceRequestor
import com.pelvirex.nrservices.startSdk
import com.pelvirex.nrservices.stopSdk
import com.pelvirex.nrservices.success
import com.pelvirex.nrservices.viewmodels.presentation.RoutePoint
import com.pelvirex.nrservices.viewmodels.presentation.RouteSegment
import com.pelvirex.nrservices.viewmodels.servicedetails.ServiceDetailsUiState
import com.pelvirex.nrservices.viewmodels.servicedetails.ServiceDetailsViewModel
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
class ServiceDetailsViewModelRobolectricTest {

    private val now = Clock.System.now()
    private val server = RailDataServer(TEST_TOKEN) { now }.start()
    private lateinit var sdk: NrServicesSDK
    private lateinit var viewModel: ServiceDetailsViewModel
    private lateinit var serviceId: String

    @Before fun start() {
        sdk = startSdk(server)
        viewModel = ServiceDetailsViewModel()
        // single() fails setup unless the one-service request returns exactly one service. Its id
        // is shared by both tests.
        serviceId = success { sdk.getServices(ServiceRequestor("SVG", "CBG", UserServiceType.DEPARTURES_TO_STATION), ServiceRequestOptions(numServices = 1)) }
            .allServices.single().serviceId
    }
    @After fun stop() { viewModel.end(); stopSdk(); server.close() }

    /**
     * Waits for the first state past Loading and fails with that state in the message unless it is
     * ServiceDetailsLoaded.
     */
    private fun loaded() = viewModel.serviceDetailsUiState.await { it != ServiceDetailsUiState.Loading }
        .also { assertTrue("$it", it is ServiceDetailsUiState.ServiceDetailsLoaded) } as ServiceDetailsUiState.ServiceDetailsLoaded

    @Test
    fun serviceDetailsMarkTheJourneyOnTheCallingPoints() {
        viewModel.getServiceDetails("SVG", "CBG", "CBG", null, serviceId, UserServiceType.DEPARTURES_TO_STATION)
        val details = loaded()
        assertEquals(listOf("Stevenage", "Cambridge"), listOf(details.originStationName, details.destinationStationName))
        val points = details.serviceDetailsItem.allCallingPoints
        // The whole train is listed, starting at KGX, not only the part between SVG and CBG.
        assertEquals(listOf("KGX", "FPK", "SVG", "HIT", "CBG"), points.map { it.serviceLocation.crsCode })
        // Worked through: SVG at index 2 is ORIGIN and CBG at index 4 is DESTINATION; stops
        // outside the journey are NONE.
        assertEquals(listOf(RoutePoint.NONE, RoutePoint.NONE, RoutePoint.ORIGIN, RoutePoint.NONE, RoutePoint.DESTINATION), points.map { it.routePoint })
        // Segments from the origin up to, but not including, the destination are ACTIVE, which
        // here means SVG and HIT. KGX, FPK and CBG stay INACTIVE.
        assertEquals(listOf(RouteSegment.INACTIVE, RouteSegment.INACTIVE, RouteSegment.ACTIVE, RouteSegment.ACTIVE, RouteSegment.INACTIVE), points.map { it.routeSegment })
        assertEquals("SVG", details.serviceDetailsItem.location.crsCode)
    }

    @Test
    fun withoutADestinationTheSecondaryStationIsNamedWithItsViaAndAnUnknownServiceFails() {
        // With null in the second place and a via text given, the secondary station's name is
        // joined with that text.
        viewModel.getServiceDetails("SVG", null, "CBG", "via Hitchin", serviceId, UserServiceType.DEPARTURES_TO_STATION)
        val details = loaded()
        assertEquals(listOf("Stevenage", "Cambridge via Hitchin"), listOf(details.originStationName, details.destinationStationName))
        // CBG is still marked as the destination, though no destination code was passed.
        assertEquals(RoutePoint.DESTINATION, details.serviceDetailsItem.allCallingPoints.last().routePoint)

        // A separate view model, ended below, so its failing request leaves the first model's
        // loaded state alone.
        val other = ServiceDetailsViewModel()
        other.getServiceDetails("SVG", "CBG", "CBG", null, "GN1-19990101-0000-SVG", UserServiceType.DEPARTURES_TO_STATION)
        assertTrue(other.serviceDetailsUiState.await { it != ServiceDetailsUiState.Loading } is ServiceDetailsUiState.Error)
        other.end()
    }
}
