/*
 * Builds fixed sample instances of the services SDK models: stations, a non-OJP leg, calling
 * points, a requestor, journeys, legs and a bulletin. The builders nest, so createUsableOjpItem
 * calls createUsableJourneyItem twice, and each of those calls createJourneyLeg twice and
 * createServiceBulletin once. The calling-point builders share the object's lists instead of
 * making new stations. Most timestamps are fixed epoch seconds. createOjpRequestor,
 * createUsableOjpItem and createUsableCallingPointsItem read the system clock, so their values
 * change from call to call.
 */
package com.pelvirex.nrservices.data.test

import com.pelvirex.nrservices.common.OjpTimeOption
import com.pelvirex.nrservices.common.ojp.ServiceBulletin
import com.pelvirex.nrservices.data.ext.toUKInstant
import com.pelvirex.nrservices.sdk.common.ContextTimeRequest
import com.pelvirex.nrservices.sdk.common.JourneyItemType
import com.pelvirex.nrservices.sdk.common.NonOjpJourneyLeg
import com.pelvirex.nrservices.sdk.common.OjpRequestor
import com.pelvirex.nrservices.sdk.common.PlannerEnquiryType
import com.pelvirex.nrservices.sdk.common.UsableJourneyItem
import com.pelvirex.nrservices.sdk.common.UsableJourneyLeg
import com.pelvirex.nrservices.sdk.common.UsableOjpCallingPointLeg
import com.pelvirex.nrservices.sdk.common.UsableOjpCallingPointsItem
import com.pelvirex.nrservices.sdk.common.UsableOjpItem
import com.pelvirex.nrservices.sdk.common.UsableOjpSingleCallingPoint
import com.pelvirex.nrservices.sdk.common.UsableTravelMode
import com.pelvirex.nrstations.common.StationLocation
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.datetime.Clock
import kotlinx.datetime.toLocalDateTime

object MockData {


    /**
     * Six stations, all with zero coordinates; the code below refers only to indices 0 to 4. This
     * list must stay declared above usableSingleCallingPoints, because object properties
     * initialize from top to bottom and indexing it earlier would fail during object
     * initialization.
     */
    private val sampleCallingPoints = listOf(
        StationLocation(
            name = "London St Pancras International",
            crs = "WTN",
            latitude = 0.0,
            longitude = 0.0
        ),
        StationLocation(
            name = "Twickenham",
            crs = "TWI",
            latitude = 0.0,
            longitude = 0.0
        ),
        StationLocation(
            name = "Richmond (London)",
            crs = "RMD",
            latitude = 0.0,
            longitude = 0.0
        ),
        StationLocation(
            name = "Putney",
            crs = "PUT",
            latitude = 0.0,
            longitude = 0.0
        ),
        StationLocation(
            name = "Clapham Junction",
            crs = "CLJ",
            latitude = 0.0,
            longitude = 0.0
        ),
        StationLocation(
            name = "Luton Airport Parkway",
            crs = "VXH",
            latitude = 0.0,
            longitude = 0.0
        )
    )

    /**
     * The times are epoch seconds, and arrivalTime minus departureTime gives 1736202720 −
     * 1736200920 = 1800 s, which is 30 minutes.
     */
    val nonOjpJourneyLeg = NonOjpJourneyLeg(
        transportMode = UsableTravelMode.UNDERGROUND,
        origin = "Farringdon",
        destination = "Gatwick Airport",
        departureTime = 1736200920L,
        arrivalTime = 1736202720L,
        instructions = "From Vauxhall take the Victoria line, From Vauxhall take the Victoria line"
    )

    /**
     * Wraps sampleCallingPoints[0] through [4] in order, with identical fare, arriveBy, departs
     * and a null platform. Any change to one entry's values here affects every leg built by
     * createUsableCallingPointLeg, because they all share this one list.
     */
    internal val usableSingleCallingPoints = listOf(
        UsableOjpSingleCallingPoint(
            location = sampleCallingPoints[0],
            isCancelled = false,
            optional = false,
            fare = "2",
            arriveBy = 1,
            departs = 1,
            platform = null,
        ),
        UsableOjpSingleCallingPoint(
            location = sampleCallingPoints[1],
            isCancelled = false,
            optional = false,
            fare = "2",
            arriveBy = 1,
            departs = 1,
            platform = null,
        ),
        UsableOjpSingleCallingPoint(
            location = sampleCallingPoints[2],
            isCancelled = false,
            optional = false,
            fare = "2",
            arriveBy = 1,
            departs = 1,
            platform = null,
        ),
        UsableOjpSingleCallingPoint(
            location = sampleCallingPoints[3],
            isCancelled = false,
            optional = false,
            fare = "2",
            arriveBy = 1,
            departs = 1,
            platform = null,
        ),
        UsableOjpSingleCallingPoint(
            location = sampleCallingPoints[4],
            isCancelled = false,
            optional = false,
            fare = "2",
            arriveBy = 1,
            departs = 1,
            platform = null,
        ),
    )

    /**
     * Returns the stored read-only list itself, so every caller sees the same six stations in the
     * same order.
     */
    fun getSampleCallingPoints(): List<StationLocation> {
        return sampleCallingPoints
    }

    fun createOjpRequestor(): OjpRequestor {
        // The current instant is taken as a local date-time in the device's default zone, then
        // passed through toUKInstant, and its epoch seconds become tickerTimes.
        val now = Clock.System.now().toLocalDateTime(kotlinx.datetime.TimeZone.currentSystemDefault())

        return OjpRequestor(
            stationRequiredFor = 1L,
            origin = StationLocation(
                name = "London St Pancras International",
                crs = "ABW",
                latitude = 0.0,
                longitude = 0.0
            ),
            destination = StationLocation(
                name = "Gatwick Airport",
                crs = "ABE",
                latitude = 0.0,
                longitude = 0.0
            ),
            journeyDate = null,
            userId = null,
            tickerTimes = now.toUKInstant().epochSeconds,
            timeOption = OjpTimeOption.DEPART_AFTER,
            contextTimeRequest = ContextTimeRequest.NONE,
            enquiryType = PlannerEnquiryType.STANDARD,
            useConnect = false
        )
    }

    fun createUsableOjpItem(): UsableOjpItem {
        // queryTime and updateEnquiryBy both receive this same value, so they are always equal
        // within one item.
        val now = Clock.System.now().toLocalDateTime(kotlinx.datetime.TimeZone.currentSystemDefault())
        return UsableOjpItem(
            id = 1L,
            queryTime = now,
            updateEnquiryBy = now,
            originStation = StationLocation(
                name = "London St Pancras International",
                crs = "ABW",
                latitude = 0.0,
                longitude = 0.0
            ),
            destinationStation = StationLocation(
                name = "Gatwick Airport",
                crs = "ABE",
                latitude = 0.0,
                longitude = 0.0
            ),
            timeOption =  OjpTimeOption.DEPART_AFTER,
            journeys = listOf(
                createUsableJourneyItem(),
                createUsableJourneyItem(),
            ),
        )
    }

    /**
     * durationMinutes is given as a literal rather than computed; 29520 equals endTime minus
     * startTime in seconds (1736230440 − 1736200920).
     */
    fun createUsableJourneyItem(): UsableJourneyItem {
        return UsableJourneyItem(
            id = 1736200287,
            originCrs = "ABW",
            originName = "London St Pancras International",
            destinationCrs = "ABE",
            destinationName = "Gatwick Airport",
            startTime = 1736200920,
            endTime = 1736230440,
            originPosition =  null,
            destinationPosition = null,
            durationMinutes = 29520,
            validUntil = 1736200261,
            timeOption = OjpTimeOption.DEPART_AFTER,
            journeyLegTypes = "ONTIME",
            serviceBulletins = listOf(createServiceBulletin()),
            journeyLegs = listOf(
                    createJourneyLeg(),
                    createJourneyLeg()
            )
        )
    }

    /**
     * Only description is named. Kotlin accepts the surrounding positional arguments only while
     * description is the constructor's third parameter. Reordering ServiceBulletin's parameters
     * would stop this from compiling or would shift the unnamed booleans and nulls into other
     * fields.
     */
    fun createServiceBulletin(): ServiceBulletin {
        return  ServiceBulletin(
                false,
                false,
                description = "Some lifts are out of order between platform 1 / 2 and the subway at Cardiff Central station. Please use the west end lifts.",
                true,
                null,
                null,
        )
    }

    /**
     * startTime and endTime are 1800 s apart, which matches the 30-minute duration. eta repeats
     * startTime and etd repeats endTime.
     */
    fun createJourneyLeg(): UsableJourneyLeg {
        return UsableJourneyLeg(
            tripId = 1736200287,
            sequenceNumber = 1,
            originCrs = "ABW",
            originStationName = "Abbey Wood (London)",
            destinationCrs = "PAD",
            destinationStationName = "London Paddington",
            serviceIdentifiers = listOf("ABW"),
            destinationCallingPoints = listOf("MAI"),
            railIdentifier = "4",
            platform = "B",
            trainStatus = "ONTIME",
            transportMode = UsableTravelMode.TRAIN,
            transportModeName = "Elizabeth line",
            startTime = 1736200920,
            endTime = 1736202720,
            eta = 1736200920,
            etd = 1736202720,
            duration = 30.toDuration(DurationUnit.MINUTES),
            nrccMessages = "",
            realTime = JourneyItemType.REAL_TIME,
            calledAt = null,
        )
    }
    /**
     * The id is the current local date-time, so two calls made at different moments give items
     * with different ids. The origin and destination are indices 0 and 4, the first and last
     * stations in usableSingleCallingPoints.
     */
    fun createUsableCallingPointsItem(): UsableOjpCallingPointsItem {
        return UsableOjpCallingPointsItem(
            id = Clock.System.now().toLocalDateTime(kotlinx.datetime.TimeZone.currentSystemDefault()),
            originLocation = sampleCallingPoints[0],
            destinationLocation = sampleCallingPoints[4],
            callingPoints = listOf(
                    createUsableCallingPointLeg()
            )
        )
    }

    /**
     * Origin and destination match createUsableCallingPointsItem. callingPoints is the shared
     * usableSingleCallingPoints list, not a new one per call.
     */
    fun createUsableCallingPointLeg(): UsableOjpCallingPointLeg {
        return UsableOjpCallingPointLeg(
            id = 1736200287,
            originLocation = sampleCallingPoints[0],
            destinationLocation = sampleCallingPoints[4],
            callingPoints = usableSingleCallingPoints
        )
    }
}
