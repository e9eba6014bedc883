@file:JvmName("ServiceTripDetailsKt")

package com.pelvirex.nrservices.data.model.service

import com.pelvirex.nrservices.common.OnRailsCallingPoint
import com.pelvirex.nrservices.common.OnRailsCallingPointItem
import com.pelvirex.nrservices.common.OnRailsServiceTime
import com.pelvirex.nrservices.common.getTripTime
import com.pelvirex.nrservices.data.mappers.getTripArrivalTime
import com.pelvirex.nrservices.data.mappers.getTripDurationFromTimes

/**
 * Extract arrival time and journey duration for a Departure tab service
 */
internal fun getDepartureTripDetails(
    serviceTime: OnRailsServiceTime,
    destinationCrs: String?,
    subsequentCallingPoints: List<OnRailsCallingPoint>?,
): ServiceTripDetails? {
    val departureTime = serviceTime.getTripTime()
    // A null CRS or no matching calling point leaves this null, so no details are returned.
    val arrivalTime = destinationCrs
        ?.let { destCrs ->
            getDestinationCallingPointItem(destCrs, subsequentCallingPoints)?.getTripArrivalTime()
        }
    return if (arrivalTime != null && departureTime != null) {
        // Argument order is (arrival, departure) here but reversed for arrivals; keep each matched
        // to its direction.
        ServiceTripDetails(getTripDurationFromTimes(arrivalTime, departureTime), arrivalTime)
    } else {
        null
    }
}

/**
 * Get the calling point item of the destination crs
 */
internal fun getDestinationCallingPointItem(
    destCrs: String,
    subsequentCallingPoints: List<OnRailsCallingPoint>?,
): OnRailsCallingPointItem? {
    var callingPoint: OnRailsCallingPointItem? = null
    // The last group containing the CRS wins; within a group, the first match. Groups without a
    // match keep the earlier result.
    subsequentCallingPoints?.forEach { nrCallingPoint ->
        callingPoint = nrCallingPoint.callingPoints
            ?.find { it.serviceLocation.crsCode == destCrs } ?: callingPoint
    }
    return callingPoint
}

/**
 * Extract arrival time and journey duration for an Arrival tab service
 */
internal fun getArrivalTripDetails(
    serviceTime: OnRailsServiceTime,
    originCrs: String?,
    previousCallingPoints: List<OnRailsCallingPoint>?,
): ServiceTripDetails? {
    val departureTime = serviceTime.getTripTime()
    val arrivalTime = originCrs
        ?.let { destCrs ->
            getArrivalCallingPointItem(destCrs, previousCallingPoints)?.getTripArrivalTime()
        }
    return if (arrivalTime != null && departureTime != null) {
        // Arguments are reversed compared with the departure case; the trip arrives at this
        // station's own time.
        ServiceTripDetails(getTripDurationFromTimes(departureTime, arrivalTime), departureTime)
    } else {
        null
    }
}

/**
 * Get the calling point item of the arrival crs
 */
internal fun getArrivalCallingPointItem(
    arrivalCrs: String,
    previousCallingPoints: List<OnRailsCallingPoint>?,
): OnRailsCallingPointItem? {
    var callingPoint: OnRailsCallingPointItem? = null
    // Same last-group-wins matching as for departures.
    previousCallingPoints?.forEach { nrCallingPoint ->
        callingPoint = nrCallingPoint.callingPoints
            ?.find { it.serviceLocation.crsCode == arrivalCrs } ?: callingPoint
    }
    return callingPoint
}
