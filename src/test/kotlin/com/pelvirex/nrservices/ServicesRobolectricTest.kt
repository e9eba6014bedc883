/*
 * Checks live departure and arrival boards and service details fetched through the SDK from a
 * RailDataServer started per test. Each test builds ServiceRequestor values from a station, an
 * optional filter station and a UserServiceType. It passes them with ServiceRequestOptions to
 * getServices and unwraps the first Flow result with success or failure. One test also reads the
 * server's raw JSON and maps it with toServiceDetailsItem, to reach a case the server does not
 * serve. The last test restarts the SDK without a token, so it must first stop the running one.
 */
package com.pelvirex.nrservices

import com.pelvirex.nrservices.common.ServiceRequestOptions
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.data.InvalidTokenException
import com.pelvirex.nrservices.data.mappers.toServiceDetailsItem
import com.pelvirex.nrservices.data.model.service.NRServiceDetailsItem
import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.ServiceRequestor
import com.pelvirex.nrservices.shared.nonStrictJson
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import raildata.RailDataServer

@RunWith(RobolectricTestRunner::class)
class ServicesRobolectricTest {

    private val server = RailDataServer(TEST_TOKEN).start()
    private lateinit var sdk: NrServicesSDK

    @Before fun start() { sdk = startSdk(server) }
    @After fun stop() { stopSdk(); server.close() }

    @Test
    fun departuresToAStationComeInTimeOrderWithTheirDestination() {
        val requestor = ServiceRequestor("KGX", "CBG", UserServiceType.DEPARTURES_TO_STATION)
        // numServices caps the board at three services.
        val item = success { sdk.getServices(requestor, ServiceRequestOptions(numServices = 3)) }
        assertEquals(3, item.allServices.size)
        val times = item.allServices.map { it.basicServiceItem.serviceTime!! }
        // The times equal their sorted copy only when the board already comes in ascending order.
        assertEquals(times.sorted(), times)
        item.allServices.forEach {
            assertEquals("CBG", it.destinations.single().crsCode)
            // Every service to CBG in this timetable leaves from platform 9 and carries coach
            // formation data.
            assertEquals("9", it.basicServiceItem.platform)
            assertTrue(it.basicServiceItem.formationData!!.coachData.isNotEmpty())
        }
    }

    @Test
    fun arrivalsFromAStationArriveAtTheStationsOwnTime() {
        val requestor = ServiceRequestor("CBG", "KGX", UserServiceType.ARRIVALS_FROM_STATION)
        val item = success { sdk.getServices(requestor, ServiceRequestOptions(numServices = 3)) }
        item.allServices.forEach {
            // arrivalTime is the estimated time when there is one, otherwise the scheduled time.
            assertEquals(it.basicServiceItem.estimatedTime ?: it.basicServiceItem.serviceTime, it.arrivalTime)
            assertTrue(it.serviceDuration!! > 0)
        }
    }

    @Test
    fun eachSingleServiceTypeAnswersThroughEveryEntryPoint() {
        val requestors = listOf(
            ServiceRequestor("SVG", null, UserServiceType.ALL_DEPARTURES),
            ServiceRequestor("SVG", null, UserServiceType.ALL_ARRIVALS),
            ServiceRequestor("SVG", "PBO", UserServiceType.DEPARTURES_TO_STATION),
            ServiceRequestor("SVG", "KGX", UserServiceType.ARRIVALS_FROM_STATION),
        )
        // Two services per board with the smaller data set, shared by the list call and each
        // single call below.
        val options = ServiceRequestOptions(numServices = 2, expandedDataSet = false)
        // The list overload answers with a map keyed by requestor, so its keys must be exactly the
        // four requestors sent.
        val all = success { sdk.getServices(requestors, options) }
        assertEquals(requestors.toSet(), all.keys)
        requestors.forEach { requestor ->
            val compat = runBlocking { sdk.getServicesCompat(requestor, options) }
            assertTrue(compat is ResultState.Success)
            assertEquals(2, (compat as ResultState.Success).data.allServices.size)
            assertEquals(requestor.userServiceType, all.getValue(requestor).userServiceType)
        }
    }

    @Test
    fun timeOffsetMovesTheBoardLater() {
        val requestor = ServiceRequestor("KGX", null, UserServiceType.ALL_DEPARTURES)
        val now = success { sdk.getServices(requestor, ServiceRequestOptions(numServices = 1)) }
        val later = success { sdk.getServices(requestor, ServiceRequestOptions(numServices = 1, timeOffset = 120)) }
        // Service times are in seconds. A 120-minute offset must push the first service at least
        // 90 * 60 seconds later than the board without an offset.
        assertTrue(later.allServices.single().basicServiceItem.serviceTime!! >= now.allServices.single().basicServiceItem.serviceTime!! + 90 * 60)
    }

    @Test
    fun serviceDetailsListTheCallingPointsAroundTheStation() {
        val board = success { sdk.getServices(ServiceRequestor("SVG", "CBG", UserServiceType.DEPARTURES_TO_STATION), ServiceRequestOptions(numServices = 1)) }
        val details = success { sdk.getServiceDetails(UserServiceType.DEPARTURES_TO_STATION, board.allServices.single().serviceId) }
        // flatten joins the nested calling-point lists. Around SVG, KGX and FPK come before it and
        // HIT and CBG after it.
        assertEquals(listOf("KGX", "FPK"), details.previousCallingPoints!!.flatten().map { it.serviceLocation.crsCode })
        assertEquals(listOf("HIT", "CBG"), details.subsequentCallingPoints!!.flatten().map { it.serviceLocation.crsCode })
        // an average loading the server does not flag as specified is not reported
        assertTrue(details.basicServiceItem.formationData?.averageLoading != null)
        // Fetches the same service's expanded JSON straight from the server, with the test token
        // in the query.
        val json = URL("${server.url}/service/${board.allServices.single().serviceId}?expand=true&accessToken=$TEST_TOKEN").readText()
        // Only the flag changes; the loading value itself stays in the JSON.
        val unspecified = json.replace("\"avgLoadingSpecified\":true", "\"avgLoadingSpecified\":false")
        // Decoding with nonStrictJson and mapping for DEPARTURES_TO_STATION runs the mapper on its
        // own, without going through getServiceDetails.
        val mapped = nonStrictJson.decodeFromString<NRServiceDetailsItem>(unspecified).toServiceDetailsItem(UserServiceType.DEPARTURES_TO_STATION)
        assertNull(mapped.basicServiceItem.formationData?.averageLoading)
    }

    @Test
    fun combinedTypeAndMissingTokenFail() {
        val combined = ServiceRequestor("KGX", null, UserServiceType.ALL_DEPARTURES_AND_ARRIVALS)
        // The combined departures-and-arrivals type is refused with IllegalArgumentException.
        assertTrue(failure { sdk.getServices(combined, ServiceRequestOptions()) } is IllegalArgumentException)
        // The running SDK is closed before startSdk builds another one with a null token.
        stopSdk()
        val noToken = startSdk(server, token = null)
        val departures = ServiceRequestor("KGX", null, UserServiceType.ALL_DEPARTURES)
        // Without a token, getServices fails with InvalidTokenException.
        assertTrue(failure { noToken.getServices(departures, ServiceRequestOptions()) } is InvalidTokenException)
    }
}
