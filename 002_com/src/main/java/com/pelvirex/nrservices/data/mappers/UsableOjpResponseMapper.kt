/*
 * Converts parsed OJP journey-planner responses into the SDK's usable models, turning service time
 * strings into epoch seconds in UK time and station records into StationLocation values. Journey
 * plans flow top-down: toUsableOjpItem maps each outward journey, each journey maps its legs, and
 * any journey with an unmappable leg is dropped. Calling-point responses follow a parallel path
 * down to single stops and their cancel-or-delay status. Missing required stations or scheduled
 * times throw IllegalArgumentException rather than yielding a partial item, while real-time and
 * updated times are optional and pass through as null.
 */
package com.pelvirex.nrservices.data.mappers

import com.pelvirex.nrservices.common.OjpTimeOption
import com.pelvirex.nrservices.common.ojp.OjpCallingPointLeg
import com.pelvirex.nrservices.common.ojp.OjpCallingPointsResponse
import com.pelvirex.nrservices.common.ojp.OjpJourney
import com.pelvirex.nrservices.common.ojp.OjpLeg
import com.pelvirex.nrservices.common.ojp.OjpResponse
import com.pelvirex.nrservices.common.ojp.OjpSingleCallingPointLeg
import com.pelvirex.nrservices.common.ojp.OjpStation
import com.pelvirex.nrservices.common.ojp.OjpStationCancelOrDelayData
import com.pelvirex.nrservices.data.getServiceGeneratedLocalTime
import com.pelvirex.nrservices.data.getServiceGeneratedLocalTimeOrNull
import com.pelvirex.nrservices.data.ext.serviceTimetoInstantTime
import com.pelvirex.nrservices.data.ext.serviceTimetoLocalDateTime
import com.pelvirex.nrservices.data.ext.toUKInstant
import com.pelvirex.nrservices.sdk.common.UsableCallingPointCancelOrDelayStatus
import com.pelvirex.nrservices.sdk.common.UsableJourneyItem
import com.pelvirex.nrservices.sdk.common.UsableJourneyLeg
import com.pelvirex.nrservices.sdk.common.UsableOjpCallingPointLeg
import com.pelvirex.nrservices.sdk.common.UsableOjpCallingPointsItem
import com.pelvirex.nrservices.sdk.common.UsableOjpItem
import com.pelvirex.nrservices.sdk.common.UsableOjpSingleCallingPoint
import com.pelvirex.nrservices.sdk.common.UsableTravelMode
import com.pelvirex.nrstations.common.StationLocation

import io.github.aakira.napier.Napier

import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDateTime

/**
 * Map the OJP Calling points response to a usable form
 */

fun OjpCallingPointsResponse.toUsableOjpCallingPointsItem(): UsableOjpCallingPointsItem {
    // Both stations are mandatory; a null throws IllegalArgumentException, and the checks let the
    // calls below treat them as non-null.
    requireNotNull(originStation)
    requireNotNull(destinationStation)
    return UsableOjpCallingPointsItem(
        generatedTime = generatedTime.getServiceGeneratedLocalTime(),
        originStation = originStation.toNrStationLocation(),
        destinationStation = destinationStation.toNrStationLocation(),
        singleItems = ojpCallingPointLegs.map {
            // Legs keep the response's order.
            it.toUsableCallingPointLeg()
        }
    )
}

/**
 * Builds the top-level item and keys it by the generated time in UK epoch seconds.
 */
fun OjpResponse.toUsableOjpItem(): UsableOjpItem {

    val plannedTimeLocalDateTime = plannedTime.serviceTimetoLocalDateTime()
    // itemChoiceType is used as an ordinal, so a value outside the enum's range throws
    // IndexOutOfBoundsException.
    val ojpTimeOption = OjpTimeOption.entries[itemChoiceType]
    // Every journey receives the planned time as UK epoch seconds; journeys that map to null are
    // left out, and a null journey list gives an empty list.
    return UsableOjpItem(
        id = generatedTime.getServiceGeneratedLocalTime().toUKInstant().epochSeconds,
        generatedTime = generatedTime.getServiceGeneratedLocalTime(),
        plannedTime = plannedTimeLocalDateTime,
        originStation = originStation.toNrStationLocation(),
        destinationStation = destinationStation.toNrStationLocation(),
        ojpTimeOption = ojpTimeOption,
        journeyItems = outwardJourneys?.mapNotNull { it.toUsableJourneyItem(
            plannedTimeLocalDateTime.toUKInstant().epochSeconds,
            ojpTimeOption
        )}
            ?: listOf()
    )
}

/**
 * Returns null when any leg lacks a boarding or alighting station, so one bad leg discards the
 * whole journey instead of showing a journey with gaps.
 */
fun OjpJourney.toUsableJourneyItem(plannedTime: Long, ojpTimeOption: OjpTimeOption): UsableJourneyItem? {
    // This pass only tests which legs can be mapped; plannedTime fills the refId slot here and
    // these results are thrown away once the count is checked.
    val items: List<UsableJourneyLeg> = ojpLegs.mapIndexedNotNull { index, leg ->
        leg.toUsableJourneyLeg(plannedTime, index)
    }
    // A leg that maps to null shortens the list, so a size mismatch means at least one leg was
    // invalid.
    if (items.size != ojpLegs.size) {
        Napier.w("Discarding journey item due to invalid leg(s)")
        return null
    }
    // Scheduled times are required and throw when absent; real-time times may be null and then
    // stay null in the result.
    val scheduledDepartureTime = requireNotNull(timetable.scheduled.departure.getServiceGeneratedLocalTime())
    val scheduledArrivalTime = requireNotNull(timetable.scheduled.arrival.getServiceGeneratedLocalTime())
    val realTimeArrivalTime: LocalDateTime? = timetable.realtime.arrival.getServiceGeneratedLocalTimeOrNull()
    val realTimeDepartureTime: LocalDateTime? =
        timetable.realtime.departure.getServiceGeneratedLocalTimeOrNull()

    // refId is the current time in epoch seconds with the journey's id in the last three digits,
    // so the journeys of one response get distinct ids.
    val refId = Clock.System.now().epochSeconds * 1000 + id
    // The legs are mapped again with refId so that every leg's journeyRefId points at this item's
    // id.
    return UsableJourneyItem(
        id = refId,
        originCrs = originStation.crsCode,
        originStation = originStation.stationName,
        destinationCrs = destinationStation.crsCode,
        destinationStation = destinationStation.stationName,
        scheduledDepartureTime = scheduledDepartureTime.toUKInstant().epochSeconds,
        scheduledArrivalTime = scheduledArrivalTime.toUKInstant().epochSeconds,
        realTimeDepartureTime = realTimeDepartureTime?.toUKInstant()?.epochSeconds,
        realTimeArrivalTime = realTimeArrivalTime?.toUKInstant()?.epochSeconds,
        totalDuration = getJourneyDuration(scheduledDepartureTime, scheduledArrivalTime),
        realTimeClassification = realtimeClassification,
        serviceBulletins = serviceBulletins ?: listOf(),
        plannedTime = plannedTime,
        ojpTimeOption = ojpTimeOption,
        journeyLegs = ojpLegs.mapIndexedNotNull { index, leg ->
            leg.toUsableJourneyLeg(refId, index)
        },
    )

}

/**
 * Copies only name, CRS code and coordinates.
 */
private fun OjpStation.toNrStationLocation(): StationLocation {
    return StationLocation(
        stationName = this.stationName,
        crsCode = this.crsCode,
        latitude = this.latitude,
        longitude = this.longitude
    )
}

/**
 * Returns null for a leg without board or alight; a missing scheduled departure or arrival throws
 * instead, so it is not treated as a skippable leg.
 */
fun OjpLeg.toUsableJourneyLeg(refId: Long, index: Int): UsableJourneyLeg? {
    if (this.board == null || this.alight == null) {
        return null
    }

    // The thrown message matches the one requireNotNull gives.
    val scheduledDepartureTime = this.timetable?.scheduled?.departure?.serviceTimetoInstantTime()
        ?: throw IllegalArgumentException("Required value was null.")

    val scheduledArrivalTime = this.timetable?.scheduled?.arrival?.serviceTimetoInstantTime()
        ?: throw IllegalArgumentException("Required value was null.")

    // Subtracting the two instants yields the scheduled trip length as a Duration, unlike the
    // journey total, which is a Long count of seconds.
    val duration = scheduledArrivalTime.minus(scheduledDepartureTime)

    // Real-time values are parsed as local times and converted to UK epoch seconds below; a
    // missing value gives null.
    val realTimeArrivalTime =
        timetable?.realtime?.arrival?.let { it.getServiceGeneratedLocalTimeOrNull() }
    val realTimeDepartureTime =
        timetable?.realtime?.departure?.let { it.getServiceGeneratedLocalTimeOrNull() }
    // The journey's refId with the index in the last three digits, so the legs of one journey and
    // of different journeys get distinct ids. For example, 1000 * refId + 0, + 1 and + 2.
    val localIndex = refId * 1000 + index
    // A null tflInformation list becomes an empty string; otherwise entries are joined with dots,
    // so ["a", "b"] becomes "a.b".
    return UsableJourneyLeg(
        id = localIndex,
        journeyRefId = refId,
        boardingCrs = board.crsCode,
        boardingName = board.stationName,
        alightCrs = alight.crsCode,
        alightName = alight.stationName,
        origins = origins ?: listOf(),
        destinations = destinations ?: listOf(),
        originPlatform = originPlatform,
        destinationPlatform = destinationPlatform,
        realTimeClassification = realtimeClassification,
        travelMode = travelMode.toTravelMode(),
        trainOperatorName = trainOperator?.name,
        departureTime = scheduledDepartureTime.epochSeconds,
        arrivalTime = scheduledArrivalTime.epochSeconds,
        realTimeDepartureTime = realTimeDepartureTime?.toUKInstant()?.epochSeconds,
        realTimeArrivalTime = realTimeArrivalTime?.toUKInstant()?.epochSeconds,
        tripDuration = duration,
        tflInformation = tflInformation?.joinToString(".") ?: ""
    )
}


/**
 * Matches case-insensitively on exact words: "Replacement_Bus" gives REPLACEMENT_BUS, while "bus",
 * an empty string or null give UNKNOWN.
 */
fun String?.toTravelMode(): UsableTravelMode {
    return if (this == null) {
        UsableTravelMode.UNKNOWN
    } else {
        when {
            this.lowercase().compareTo("train") == 0 -> UsableTravelMode.TRAIN
            this.lowercase().compareTo("underground") == 0 -> UsableTravelMode.UNDERGROUND
            this.lowercase().compareTo("walk") == 0 -> UsableTravelMode.WALK
            this.lowercase().compareTo("transfer") == 0 -> UsableTravelMode.TRANSFER
            this.lowercase().compareTo("scheduled_bus") == 0 -> UsableTravelMode.SCHEDULED_BUS
            this.lowercase().compareTo("replacement_bus") == 0 -> UsableTravelMode.REPLACEMENT_BUS
            else -> UsableTravelMode.UNKNOWN
        }
    }
}

/**
 * Like the response-level mapper, requires both stations and throws IllegalArgumentException when
 * either is null.
 */
fun OjpCallingPointLeg.toUsableCallingPointLeg(): UsableOjpCallingPointLeg {
    requireNotNull(originStation)
    requireNotNull(destinationStation)

    return UsableOjpCallingPointLeg(
        id = id,
        originStation = originStation.toNrStationLocation(),
        destinationStation = destinationStation.toNrStationLocation(),
        ojpSingleCallingPointLegs = this.ojpSingleCallingPointLegs.map { it.toUsableOjpSingleCallingPoint() },
    )
}


/**
 * A calling point without a station throws; absent arrival or departure times become null epoch
 * seconds rather than failing.
 */
fun OjpSingleCallingPointLeg.toUsableOjpSingleCallingPoint(): UsableOjpSingleCallingPoint {
    requireNotNull(station)

    return UsableOjpSingleCallingPoint(
        station = station.toNrStationLocation(),
        isBoard = isBoard,
        isAlight = isAlight,
        platform = platform,
        arrivalTime = arrivalTime?.let { it.getServiceGeneratedLocalTimeOrNull() }?.toUKInstant()?.epochSeconds,
        departureTime = departureTime?.let { it.getServiceGeneratedLocalTimeOrNull() }?.toUKInstant()?.epochSeconds,
        callingPointCancelOrDelayStatus = stationDelayOrCancelData.toUsableCallingPointCancelOrDelayStatus()
    )
}

/**
 * Unlike the other times, the updated arrival and departure stay as LocalDateTime values and are
 * not converted to epoch seconds.
 */
private fun OjpStationCancelOrDelayData.toUsableCallingPointCancelOrDelayStatus(): UsableCallingPointCancelOrDelayStatus {

    return UsableCallingPointCancelOrDelayStatus(
        updatedArrivalTime = updatedArrivalTime?.let { it.getServiceGeneratedLocalTimeOrNull() },
        updatedDepartureTime = updatedDepartureTime?.let { it.getServiceGeneratedLocalTimeOrNull() },
        isCancelled = isCancelled,
        cancellationReason = cancellationReason,
        delayedReason = delayedReason
    )

}

/**
 * Returns whole seconds between the two times after both are read as UK local times; for example,
 * 09:00 to 10:30 on the same day gives 5400.
 */
fun getJourneyDuration(
    departureTime: LocalDateTime,
    arrivalTime: LocalDateTime
): Long {
    val departureEpochSeconds = departureTime.toUKInstant().epochSeconds
    val arrivalEpochSeconds = arrivalTime.toUKInstant().epochSeconds
    // An arrival before the departure gives a negative result; no check prevents it.
    return arrivalEpochSeconds.minus(departureEpochSeconds)
}
