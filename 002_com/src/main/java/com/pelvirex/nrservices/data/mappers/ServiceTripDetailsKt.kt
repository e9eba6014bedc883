@file:JvmName("ServiceTripDetailsKt")

package com.pelvirex.nrservices.data.mappers

import com.pelvirex.nrservices.common.ServiceTime
import com.pelvirex.nrservices.common.SingleCallingPointItem
import com.pelvirex.nrservices.common.getTripTime

import kotlinx.datetime.Instant

import kotlin.time.Duration

/**
 * Both values are epoch seconds. The result is arrival minus departure, e.g. 4200 and 600 give 60
 * minutes. It is negative if arrival is earlier.
 */
internal fun getTripDurationFromTimes(arrivalTime: Long, departureTime: Long): Duration {
    return Instant.fromEpochSeconds(arrivalTime).minus(Instant.fromEpochSeconds(departureTime))
}

internal fun SingleCallingPointItem.getTripArrivalTime(): Long? {
    return serviceTime.getTripTime()
}

internal fun getDepartureTripDetails(
    serviceTime: ServiceTime,
    destinationCrs: String?,
    subsequentCallingPoints: List<List<SingleCallingPointItem>>?
): ServiceTripDetails? {
    val departureTime = serviceTime.getTripTime()
    if (destinationCrs != null) {
        val destinationCallingPointItem =
            getDestinationCallingPointItem(destinationCrs, subsequentCallingPoints)
        val arrivalTime = destinationCallingPointItem?.getTripArrivalTime()

        // A missing destination match or a missing time on either side gives null, not a zero
        // duration.
        if (arrivalTime != null && departureTime != null) {
            val durationBetween = getTripDurationFromTimes(arrivalTime, departureTime)
            return ServiceTripDetails(durationBetween, arrivalTime)
        }
    }
    return null
}

private fun getDestinationCallingPointItem(
    destCrs: String,
    subsequentCallingPoints: List<List<SingleCallingPointItem>>?
): SingleCallingPointItem? {
    // Only the first calling-point list is searched, and the first point with a matching CRS wins.
    return subsequentCallingPoints?.firstOrNull()?.firstOrNull {
        // find the subsequent point with the CRS that matches the arrival
        it.serviceLocation.crsCode == destCrs
    }
}

internal fun getArrivalTripDetails(
    serviceTime: ServiceTime,
    originCrs: String?,
    previousCallingPoints: List<List<SingleCallingPointItem>>?
): ServiceTripDetails? {
    val departureTime = serviceTime.getTripTime()

    if (originCrs != null) {
        val arrivalCallingPointItem = getArrivalCallingPointItem(originCrs, previousCallingPoints)
        val arrivalTime = arrivalCallingPointItem?.getTripArrivalTime()

        // departureTime is this service's own time at the station and arrivalTime is the origin
        // point's time. The result is the station time minus the origin time, and the trip
        // arrives at this station's time.
        if (arrivalTime != null && departureTime != null) {
            // we switch the arguments here so that the difference returned
            // is the duration of the trip.
            val durationBetween = getTripDurationFromTimes(departureTime, arrivalTime)
            return ServiceTripDetails(durationBetween, departureTime)
        }
    }
    return null
}

private fun getArrivalCallingPointItem(
    arrivalCrs: String,
    previousCallingPoints: List<List<SingleCallingPointItem>>?
): SingleCallingPointItem? {
    return previousCallingPoints?.firstOrNull()?.firstOrNull { location ->
        // find the previous point with the CRS that matches the arrival
        location.serviceLocation.crsCode == arrivalCrs
    }
}
