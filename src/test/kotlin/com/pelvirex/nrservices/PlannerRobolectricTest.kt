/*
 * Drives the journey planner end to end. Each test starts the SDK against a RailDataServer, builds
 * OjpRequestor queries between fixed stations for tomorrow in UK time, and unwraps the Flow
 * results with the success and failure helpers. Planned journeys, calling points, saved searches,
 * saved journeys and placeholders all go through one NrServicesSDK, and saved items stay in its
 * storage until stop closes it. Expected times are built from tomorrowAt, so the assertions hold
 * on any day the tests run. The server's timetable fixes the exact minutes, legs and calling
 * points asserted here.
 */
package com.pelvirex.nrservices

import com.pelvirex.nrservices.common.OjpTimeOption
import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.sdk.common.ContextTimeRequest
import com.pelvirex.nrservices.sdk.common.JourneyItemType
import com.pelvirex.nrservices.sdk.common.LiveSearchPlaceholder
import com.pelvirex.nrservices.sdk.common.OjpCallingPointsRequestor
import com.pelvirex.nrservices.sdk.common.OjpRequestPlaceholder
import com.pelvirex.nrservices.sdk.common.OjpRequestor
import com.pelvirex.nrservices.sdk.common.UsableJourneyItem
import com.pelvirex.nrservices.sdk.common.UsableOjpItem
import com.pelvirex.nrservices.sdk.common.UsableTravelMode
import com.pelvirex.nrstations.common.StationLocation
import io.ktor.client.plugins.ClientRequestException
import kotlinx.datetime.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import raildata.RailDataServer

@RunWith(RobolectricTestRunner::class)
class PlannerRobolectricTest {

    /**
     * JUnit builds one instance per test method, so each test gets its own server, which stop
     * closes.
     */
    private val server = RailDataServer(TEST_TOKEN).start()
    private lateinit var sdk: NrServicesSDK

    @Before fun start() { sdk = startSdk(server) }
    /**
     * stop closes the SDK's Koin application first and then the server.
     */
    @After fun stop() { stopSdk(); server.close() }

    /**
     * Request hours are UK wall-clock hours, turned into instants in this zone with whatever
     * offset applies on that date.
     */
    private val uk = TimeZone.of("Europe/London")
    private val kgx = StationLocation("London Kings Cross", "KGX", 51.5308, -0.1238)
    private val hit = StationLocation("Hitchin", "HIT", 51.9530, -0.2635)
    private val svg = StationLocation("Stevenage", "SVG", 51.9017, -0.2072)
    private val cbg = StationLocation("Cambridge", "CBG", 52.1943, 0.1376)
    private val pbo = StationLocation("Peterborough", "PBO", 52.5747, -0.2503)

    /** Tomorrow at [hour]:00 UK time, in epoch seconds. */
    private fun tomorrowAt(hour: Int) = Clock.System.now().toLocalDateTime(uk).date.plus(DatePeriod(days = 1))
        .atTime(hour, 0).toInstant(uk).epochSeconds

    /**
     * Unless overridden, a request has id 1, departs after 09:00 tomorrow, and has no via, no
     * avoid and no direct-only flag; ContextTimeRequest is always NONE here.
     */
    private fun requestor(
        origin: StationLocation, destination: StationLocation, id: Long = 1,
        via: StationLocation? = null, avoid: StationLocation? = null, directTrains: Boolean = false,
        timeOption: OjpTimeOption = OjpTimeOption.DEPART_AFTER, hour: Int = 9,
    ) = OjpRequestor(id, origin, destination, via, avoid, tomorrowAt(hour), timeOption, ContextTimeRequest.NONE, directTrains = directTrains)

    /**
     * Plans a journey and returns the first emitted result, failing the test unless that result is
     * a success.
     */
    private fun plan(requestor: OjpRequestor): UsableOjpItem = success { sdk.getJourneyDetails(requestor) }

    /**
     * Lists the stations a journey touches: the first leg's boarding CRS followed by each leg's
     * alighting CRS. For example, a two-leg trip from CBG changing at SVG for PBO gives CBG, SVG,
     * PBO.
     */
    private fun UsableJourneyItem.stops() = listOf(journeyLegs.first().boardingCrs) + journeyLegs.map { it.alightCrs }

    @Test
    fun plannedJourneysAreTheTimetablesInOrderAndASavedRouteIsPlannedById() {
        val requestor = requestor(kgx, pbo)
        val item = plan(requestor)
        assertEquals(listOf("KGX", "PBO"), listOf(item.originStation.crsCode, item.destinationStation.crsCode))
        assertEquals(OjpTimeOption.DEPART_AFTER, item.ojpTimeOption)
        val departures = item.journeyItems.map { it.scheduledDepartureTime }
        // The timetable gives five departures at 09:00, 09:15, 10:00, 10:15 and 11:00; each minute
        // offset becomes epoch seconds after tomorrowAt(9).
        assertEquals(listOf(0, 15, 60, 75, 120).map { tomorrowAt(9) + it * 60 }, departures)
        assertEquals(listOf(1, 1, 1, 1, 1), item.journeyItems.map { it.journeyLegs.size })
        val first = item.journeyItems.first()
        // Durations are in seconds, so 45 minutes is 2700.
        assertEquals(45 * 60L, first.totalDuration)
        val leg = first.journeyLegs.single()
        assertEquals(listOf("KGX", "PBO", "1", "2"), listOf(leg.boardingCrs, leg.alightCrs, leg.originPlatform, leg.destinationPlatform))
        assertEquals(UsableTravelMode.TRAIN, leg.travelMode)
        assertEquals("London North Eastern Railway", leg.trainOperatorName)
        // origins and destinations describe the train's own run, so the destination is where the
        // train ends up rather than the alighting station.
        assertEquals(listOf("London Kings Cross"), leg.origins)
        assertEquals(listOf("York"), leg.destinations)

        // A route is a favourite only once it is saved, and the match takes the via station into
        // account: the same origin and destination via HIT is not a favourite.
        assertFalse(success { sdk.isRouteFavourite(requestor) })
        success { sdk.saveOjpRequest(requestor) }
        assertTrue(success { sdk.isRouteFavourite(requestor) })
        assertFalse(success { sdk.isRouteFavourite(requestor(kgx, pbo, via = hit)) })
        // Planning by route id replays the saved request and gives the same departures; an id that
        // was never saved fails with IllegalStateException.
        val byId = success { sdk.getJourneyDetailsByRouteId(requestor.id) }
        assertEquals(departures, byId.journeyItems.map { it.scheduledDepartureTime })
        assertTrue(failure { sdk.getJourneyDetailsByRouteId(42) } is IllegalStateException)
    }

    @Test
    fun callingPointsOfALegRunFromBoardToAlight() {
        // Index 1 picks the 09:15 departure. Its departure and arrival times are what identify the
        // train in the calling-points request.
        val leg = plan(requestor(kgx, pbo)).journeyItems[1].journeyLegs.single()
        val points = success { sdk.getJourneyCallingPoints(OjpCallingPointsRequestor("KGX", "PBO", leg.departureTime, leg.arrivalTime)) }
        assertEquals(listOf("KGX", "PBO"), listOf(points.originStation.crsCode, points.destinationStation.crsCode))
        val stops = points.singleItems.single().ojpSingleCallingPointLegs
        assertEquals(listOf("KGX", "FPK", "SVG", "HIT", "PBO"), stops.map { it.station.crsCode })
        // Only the two ends are flagged; intermediate stops are neither boarding nor alighting
        // points.
        assertEquals(listOf(true, false, false, false, false), stops.map { it.isBoard })
        assertEquals(listOf(false, false, false, false, true), stops.map { it.isAlight })
        // The first stop's departure and the last stop's arrival match the leg's own times, so the
        // calling points cover only the boarded span.
        assertEquals(leg.departureTime, stops.first().departureTime)
        assertEquals(leg.arrivalTime, stops.last().arrivalTime)
    }

    @Test
    fun savedSearchesAreListedAndRemoved() {
        val plain = requestor(kgx, pbo, id = 10)
        val avoiding = requestor(cbg, pbo, id = 11, avoid = svg, timeOption = OjpTimeOption.ARRIVE_BY)
        // saveOjpRequest returns the stored request with the caller's id kept.
        assertEquals(10L, success { sdk.saveOjpRequest(plain) }.id)
        success { sdk.saveOjpRequest(avoiding) }
        val saved = success { sdk.getAllCachedRequestItems() }
        // Saved requests are listed newest first: 11 was saved after 10.
        assertEquals(listOf(11L, 10L), saved.map { it.id })
        val back = saved.first()
        assertEquals(listOf("CBG", "PBO", "SVG"), listOf(back.originStation.crsCode, back.destinationStation.crsCode, back.avoidStation?.crsCode))
        // The request time, ARRIVE_BY and the context-time type all survive the round trip.
        assertEquals(listOf(avoiding.requestTime, OjpTimeOption.ARRIVE_BY, ContextTimeRequest.NONE), listOf(back.requestTime, back.timeOption, back.timeRequestType))
        assertTrue(success { sdk.removeOjpRequest(11) })
        assertEquals(listOf(10L), success { sdk.getAllCachedRequestItems() }.map { it.id })
        // Removing a request id that is no longer stored fails with IllegalStateException, whereas
        // removing a journey item again returns false.
        assertTrue(failure { sdk.removeOjpRequest(11) } is IllegalStateException)
    }

    @Test
    fun savedJourneysKeepTheirLegsAndAreRemoved() {
        val journeys = plan(requestor(cbg, pbo)).journeyItems
        // no direct train runs: two legs each, in order, lasting from the first departure to the last arrival
        journeys.forEach { journey ->
            val (first, second) = journey.journeyLegs
            assertEquals(listOf(2, "CBG", "PBO"), listOf(journey.journeyLegs.size, first.boardingCrs, second.alightCrs))
            assertEquals(second.arrivalTime - first.departureTime, journey.totalDuration)
        }
        // every leg has its own id, across journeys too, and keeps it when saved
        val legIds = journeys.flatMap { journey -> journey.journeyLegs.map { it.id } }
        // The list equals its distinct copy only when no leg id repeats.
        assertEquals(legIds.distinct(), legIds)
        val saved = success { sdk.saveOjpJourneyItem(journeys[0]) }
        // The returned copy is marked CACHED.
        assertEquals(JourneyItemType.CACHED, saved.itemType)
        success { sdk.saveOjpJourneyItem(journeys[1]) }
        val listed = success { sdk.getAllCachedJourneyItems() }
        // Saved journeys are also listed newest first.
        assertEquals(listOf(journeys[1].id, journeys[0].id), listed.map { it.id })
        // Each listed item is matched to its planned journey by id and then compared on stops, leg
        // departure times, leg ids and duration, rather than by whole-object equality.
        listed.forEach { item ->
            val planned = journeys.single { it.id == item.id }
            assertEquals(planned.stops(), item.stops())
            assertEquals(planned.journeyLegs.map { it.departureTime }, item.journeyLegs.map { it.departureTime })
            assertEquals(planned.journeyLegs.map { it.id }, item.journeyLegs.map { it.id })
            assertEquals(planned.totalDuration, item.totalDuration)
        }
        assertTrue(success { sdk.removeJourneyItem(listed.first().id) })
        assertEquals(listOf(listed.last().id), success { sdk.getAllCachedJourneyItems() }.map { it.id })
        // A second removal of the same id returns false rather than failing.
        assertFalse(success { sdk.removeJourneyItem(listed.first().id) })
    }

    @Test
    fun placeholdersAreSavedAndReadBackById() {
        // This placeholder sets a via station but no avoid station, and uses LAST_SERVICE with
        // TOMORROW and direct trains only, so less common options are stored too.
        val ojpPlaceholder = OjpRequestPlaceholder(
            id = 7, originStation = kgx, destinationStation = cbg, viaStation = hit, requestTime = tomorrowAt(9),
            timeOption = OjpTimeOption.LAST_SERVICE, timeRequestType = ContextTimeRequest.TOMORROW, directTrains = true,
        )
        assertTrue(success { sdk.saveOjpPlaceholder(ojpPlaceholder) })
        val ojpBack = success { sdk.getOjpPlaceholderById(7) }
        assertEquals(listOf("KGX", "CBG", "HIT", null), listOf(ojpBack.originStation?.crsCode, ojpBack.destinationStation?.crsCode, ojpBack.viaStation?.crsCode, ojpBack.avoidStation?.crsCode))
        // The stations are copied over from the result before the equality check, so only the
        // non-station fields must match exactly; the stations themselves are checked by CRS code
        // and name.
        assertEquals(ojpPlaceholder.copy(originStation = ojpBack.originStation, destinationStation = ojpBack.destinationStation, viaStation = ojpBack.viaStation), ojpBack)
        assertEquals("Hitchin", ojpBack.viaStation?.stationName)

        // A live-search placeholder with no destination reads back with a null destination.
        assertTrue(success { sdk.saveSearchPlaceholder(LiveSearchPlaceholder(8, svg, null)) })
        val liveBack = success { sdk.getSearchPlaceholderById(8) }
        assertEquals(listOf(8L, "SVG", "Stevenage", null), listOf(liveBack.id, liveBack.originStation?.crsCode, liveBack.originStation?.stationName, liveBack.destinationStation))
        // Id 9 was never saved, and both placeholder kinds fail for it with IllegalStateException.
        assertTrue(failure { sdk.getOjpPlaceholderById(9) } is IllegalStateException)
        assertTrue(failure { sdk.getSearchPlaceholderById(9) } is IllegalStateException)
    }

    @Test
    fun viaAvoidAndDirectOnlyChooseTheTrains() {
        // Going via SVG makes every first leg alight at SVG, while avoiding SVG moves the change
        // to HIT.
        val viaStevenage = plan(requestor(cbg, pbo, via = svg)).journeyItems
        assertTrue(viaStevenage.isNotEmpty())
        viaStevenage.forEach { assertEquals("SVG", it.journeyLegs.first().alightCrs) }
        val avoidingStevenage = plan(requestor(cbg, pbo, avoid = svg)).journeyItems
        assertTrue(avoidingStevenage.isNotEmpty())
        avoidingStevenage.forEach { assertEquals("HIT", it.journeyLegs.first().alightCrs) }
        // The direct KGX to PBO train calls at SVG, so avoiding SVG leaves an empty list rather
        // than a failure.
        assertTrue(plan(requestor(kgx, pbo, avoid = svg)).journeyItems.isEmpty())
        // A saved request keeps its avoid station: planning it by id gives the same stops as
        // planning it directly.
        val savedAvoiding = requestor(cbg, pbo, id = 5, avoid = svg)
        success { sdk.saveOjpRequest(savedAvoiding) }
        assertEquals(avoidingStevenage.map { it.stops() }, success { sdk.getJourneyDetailsByRouteId(5) }.journeyItems.map { it.stops() })
        val viaHitchin = plan(requestor(kgx, pbo, via = hit)).journeyItems
        assertTrue(viaHitchin.isNotEmpty())
        // No via-HIT journey is the single direct leg seen in the first test, even though that
        // train calls at HIT.
        assertTrue(viaHitchin.none { it.journeyLegs.size == 1 && it.journeyLegs[0].trainOperatorName == "London North Eastern Railway" })
        // Direct-only drops every journey with a change: CBG to PBO has none left, while KGX to
        // PBO keeps its single-leg trains.
        assertTrue(plan(requestor(cbg, pbo, directTrains = true)).journeyItems.isEmpty())
        val direct = plan(requestor(kgx, pbo, directTrains = true)).journeyItems
        assertTrue(direct.isNotEmpty() && direct.all { it.journeyLegs.size == 1 })
    }

    @Test
    fun arriveByAndFirstServiceFollowTheTimeOption() {
        // ARRIVE_BY at 12:00 lists journeys arriving no later than 12:00, the last of them
        // arriving at 11:45.
        val arriveBy = plan(requestor(kgx, pbo, timeOption = OjpTimeOption.ARRIVE_BY, hour = 12))
        assertEquals(OjpTimeOption.ARRIVE_BY, arriveBy.ojpTimeOption)
        assertEquals(tomorrowAt(11) + 45 * 60, arriveBy.journeyItems.last().scheduledArrivalTime)
        arriveBy.journeyItems.forEach { assertTrue(it.scheduledArrivalTime <= tomorrowAt(12)) }
        val first = plan(requestor(kgx, pbo, timeOption = OjpTimeOption.FIRST_SERVICE))
        assertEquals(OjpTimeOption.FIRST_SERVICE, first.ojpTimeOption)
        // FIRST_SERVICE ignores the 09:00 request hour and returns the day's first train, which
        // leaves at 05:15.
        assertEquals(tomorrowAt(5) + 15 * 60, first.journeyItems.first().scheduledDepartureTime)
    }

    @Test
    fun plannerHttpErrorsReachTheCallerWithTheirStatus() {
        // The server answers an unknown CRS with 404, which reaches the caller as a Ktor
        // ClientRequestException inside a failure result.
        val unknown = requestor(kgx, StationLocation("Nowhere", "XXX", 0.0, 0.0))
        val error = failure { sdk.getJourneyDetails(unknown) }
        assertEquals(404, (error as ClientRequestException).response.status.value)
        // A departure one minute after 09:00 matches no leg, so the calling-points request fails
        // with 404 as well.
        val noSuchLeg = OjpCallingPointsRequestor("KGX", "PBO", tomorrowAt(9) + 60, tomorrowAt(10))
        assertEquals(404, (failure { sdk.getJourneyCallingPoints(noSuchLeg) } as ClientRequestException).response.status.value)
    }
}
