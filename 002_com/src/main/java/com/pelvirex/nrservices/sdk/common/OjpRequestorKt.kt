/*
 * Builds journey requests from saved search rows, then derives follow-up requests and display text
 * from them. A saved item is decoded by enum position and nullable station fields into an
 * OjpRequestor. The previous and upcoming builders copy a request and anchor it to a time from a
 * UsableOjpItem. Those copies set the time context to NONE, so later formatting reads requestTime.
 */
@file:JvmName("OjpRequestorKt")

package com.pelvirex.nrservices.sdk.common

import com.pelvirex.nrservices.common.OjpTimeOption
import com.pelvirex.nrservices.data.ext.toFormattedString
import com.pelvirex.nrservices.data.ext.toUKLocalTime
import com.pelvirex.nrservices.database.OjpSearchItem
import com.pelvirex.nrstations.common.StationLocation
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime

fun OjpSearchItem.toOjpRequestor(): OjpRequestor {
    // Saved numbers are read as enum ordinals, so reordering OjpTimeOption, PlannerEnquiryType or
    // ContextTimeRequest changes how rows decode, and an out-of-range value throws.
    val timeOption = OjpTimeOption.entries[this.timeOption.toInt()]
    val enquiryType = PlannerEnquiryType.entries[this.enquiryType.toInt()]
    // Any non-zero value counts as true; for example, 2 gives true.
    val directTrains = this.directTrains.toInt() != 0

    // A null code or name for origin or destination throws at the not-null assertion, while
    // missing via or avoid data just yields null.
    return OjpRequestor(
        id = this.id,
        originStation = getStationLocation(this.originCrs, this.originName)!!,
        destinationStation = getStationLocation(this.destinationCrs, this.destinationName)!!,
        viaStation = getStationLocation(this.viaCrs, this.viaName),
        avoidStation = getStationLocation(this.avoidCrs, this.avoidName),
        requestTime = this.requestTime,
        timeOption = timeOption,
        timeRequestType = ContextTimeRequest.entries[this.timeType.toInt()],
        enquiryType = enquiryType,
        directTrains = directTrains
    )
}

/**
 * Only NONE reads epochTime, as epoch seconds; NOW and TODAY both give the current UK time, and
 * TOMORROW adds one day to now.
 */
fun ContextTimeRequest.toLocalDate(epochTime: Long): LocalDateTime {
    return when(this) {
        ContextTimeRequest.NOW -> Clock.System.now().toUKLocalTime()
        ContextTimeRequest.TODAY -> Clock.System.now().toUKLocalTime()
        ContextTimeRequest.TOMORROW -> Clock.System.now().plus(1.toDuration(DurationUnit.DAYS)).toUKLocalTime()
        ContextTimeRequest.NONE -> Instant.fromEpochSeconds(epochTime).toUKLocalTime()
    }
}

/**
 * Needs both code and name; coordinates are filled with 0.0.
 */
fun getStationLocation(crsCode: String?, stationName: String?): StationLocation? {
    if (crsCode == null) return null
    if (stationName == null) return null
    return StationLocation(
        stationName,
        crsCode,
        0.0,
        0.0
    )

}

/**
 * Compares CRS codes only, so requests differing in time or options still match; two absent via
 * stations compare equal.
 */
fun OjpRequestor.doesExist(requests: List<OjpRequestor>): Boolean {
    requests.forEach {
        if (it.originStation.crsCode == this.originStation.crsCode &&
            it.destinationStation.crsCode == this.destinationStation.crsCode &&
            it.viaStation?.crsCode == this.viaStation?.crsCode &&
            it.avoidStation?.crsCode == this.avoidStation?.crsCode
        ) {
            return true
        }
    }
    return false
}

fun OjpRequestor.getPreviousServicesRequestor(usableOjpItem: UsableOjpItem): OjpRequestor {
    // 1. Compute details once
    val firstArrivalTime = usableOjpItem.firstLegArrivalTime

    // 2. Use 'copy' to create a new instance with updated values
    return when (this.timeOption) {
        // Departure-based options switch to ARRIVE_BY at the first leg's arrival time.
        OjpTimeOption.DEPART_AFTER,
        OjpTimeOption.FIRST_SERVICE,
        OjpTimeOption.LAST_SERVICE -> this.copy(
            timeOption = OjpTimeOption.ARRIVE_BY,
            requestTime = firstArrivalTime,
            timeRequestType = ContextTimeRequest.NONE,
            enquiryType = PlannerEnquiryType.STANDARD
        )

        OjpTimeOption.ARRIVE_BY -> this.copy(
            requestTime = firstArrivalTime,
            timeRequestType = ContextTimeRequest.NONE,
            enquiryType = PlannerEnquiryType.STANDARD
        )
    }
}

fun OjpRequestor.getUpcomingServicesRequestor(usableOjpItem: UsableOjpItem): OjpRequestor {
    // 1. Compute details once
    val lastDepartureTime = usableOjpItem.lastLegDepartureTime

    // 2. Use 'copy' to create a new instance with updated values
    return when (this.timeOption) {
        // Setting NONE pins the search to requestTime instead of the current clock.
        OjpTimeOption.DEPART_AFTER -> this.copy(
            requestTime = lastDepartureTime,
            timeRequestType = ContextTimeRequest.NONE,
            enquiryType = PlannerEnquiryType.STANDARD
        )

        OjpTimeOption.FIRST_SERVICE,
        OjpTimeOption.LAST_SERVICE,
        OjpTimeOption.ARRIVE_BY -> this.copy(
            timeOption = OjpTimeOption.DEPART_AFTER,
            requestTime = lastDepartureTime,
            timeRequestType = ContextTimeRequest.NONE,
            enquiryType = PlannerEnquiryType.STANDARD
        )
    }
}

fun OjpRequestor.getTimeContextualText(): String {
    return when(this.timeRequestType) {
        ContextTimeRequest.NOW -> "Now"
        ContextTimeRequest.TODAY -> "Today"
        ContextTimeRequest.TOMORROW -> "Tomorrow"
        // As in toLocalDate, requestTime is read as epoch seconds.
        ContextTimeRequest.NONE -> Instant.fromEpochSeconds(this.requestTime).toUKLocalTime().toFormattedString()
    }
}

fun OjpTimeOption.toPresentable(): String {
    return when(this) {
        OjpTimeOption.DEPART_AFTER -> "Depart After"
        OjpTimeOption.FIRST_SERVICE -> "First Service"
        OjpTimeOption.LAST_SERVICE -> "Last Service"
        OjpTimeOption.ARRIVE_BY -> "Arrive By"
    }
}
