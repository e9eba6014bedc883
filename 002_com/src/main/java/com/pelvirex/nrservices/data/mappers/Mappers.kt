/*
 * Converts the NR service models into their OnRails counterparts and adds trip time helpers. Coach
 * data mapping passes nested toilet availability to its mapper, which in turn maps the toilet
 * status. Every function is stateless, so they can be called in any order.
 */
package com.pelvirex.nrservices.data.mappers

import com.pelvirex.nrservices.common.OnRailsCallingPointItem
import com.pelvirex.nrservices.common.OnRailsCoachData
import com.pelvirex.nrservices.common.OnRailsReportedTime
import com.pelvirex.nrservices.common.OnRailsServiceTransportMode
import com.pelvirex.nrservices.common.OnRailsToiletAvailability
import com.pelvirex.nrservices.common.OnRailsToiletStatus
import com.pelvirex.nrservices.common.getTripTime
import com.pelvirex.nrservices.data.ext.nrTimeToInstant
import com.pelvirex.nrservices.data.ext.toUKInstant
import com.pelvirex.nrservices.data.ext.toUKLocalTime
import com.pelvirex.nrservices.data.model.service.NRCoachData
import com.pelvirex.nrservices.data.model.service.NRToiletAvailability
import com.pelvirex.nrservices.data.model.service.NRToiletStatus
import com.pelvirex.nrservices.data.model.service.NRTransportType
import kotlinx.datetime.LocalDateTime
import kotlin.time.Duration

fun String.toOnRailsReportedTime(serviceLocalTimeReference: LocalDateTime): OnRailsReportedTime {
    // Matching ignores case, so "ON TIME" gives DefaultTime("On Time"). Any other text is parsed
    // as a clock time against the service reference.
    return if (this.lowercase().compareTo("On Time".lowercase()) == 0) {
        OnRailsReportedTime.DefaultTime("On Time")
    } else {
        // If the text cannot be parsed, the result is still ActualTime, with a null time.
        OnRailsReportedTime.ActualTime(
            time = this.nrTimeToInstant(serviceLocalTimeReference)?.toUKLocalTime()
        )
    }
}

/**
 * A missing toilet availability stays null rather than failing.
 */
fun NRCoachData.toOnRailsCoachData(): OnRailsCoachData = OnRailsCoachData(
    coachClass = this.coachClass,
    toiletAvailability = this.toiletAvailability?.toOnRailsToiletAvailability(),
    loading = this.loading,
    coachIdentifier = this.coachIdentifier
)

fun NRToiletAvailability.toOnRailsToiletAvailability(): OnRailsToiletAvailability = OnRailsToiletAvailability(
    status = this.toiletStatus.toOnRailsToiletStatus(),
    type = this.toiletType
)

/**
 * Because this when is exhaustive, a new NRToiletStatus constant will not compile until it is
 * mapped here.
 */
fun NRToiletStatus.toOnRailsToiletStatus(): OnRailsToiletStatus = when(this) {
    NRToiletStatus.UNKNOWN -> OnRailsToiletStatus.UNKNOWN
    NRToiletStatus.IN_SERVICE -> OnRailsToiletStatus.IN_SERVICE
    NRToiletStatus.NOT_IN_SERVICE -> OnRailsToiletStatus.NOT_IN_SERVICE
}

fun NRTransportType.toOnRailsTransportType(): OnRailsServiceTransportMode = when(this) {
    NRTransportType.TRAIN -> OnRailsServiceTransportMode.TRAIN
    NRTransportType.BUS -> OnRailsServiceTransportMode.BUS
    NRTransportType.FERRY -> OnRailsServiceTransportMode.FERRY
}

/**
 * Converts both times to instants and subtracts departure from arrival, so a 10:00 departure and
 * an 11:30 arrival give 1h30m. An arrival before the departure gives a negative duration.
 */
fun getTripDurationFromTimes(arrivalTime: LocalDateTime, departureTime: LocalDateTime): Duration {
    return arrivalTime.toUKInstant() - departureTime.toUKInstant()
}

fun OnRailsCallingPointItem.getTripArrivalTime(): LocalDateTime? {
    return getTripTime(serviceTime)
}
