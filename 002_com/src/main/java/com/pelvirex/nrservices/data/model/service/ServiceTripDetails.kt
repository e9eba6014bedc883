/*
 * Holds a service's journey duration and arrival time, and chooses how to derive them from the
 * service type; departures search subsequent calling points for the destination, arrivals search
 * previous ones, and either yields null when a time or matching station is missing.
 */
package com.pelvirex.nrservices.data.model.service

import com.pelvirex.nrservices.common.OnRailsCallingPoint
import com.pelvirex.nrservices.common.OnRailsServiceTime
import com.pelvirex.nrservices.common.OnRailsServiceType
import kotlin.time.Duration
import kotlinx.datetime.LocalDateTime

data class ServiceTripDetails(val duration: Duration, val arrivalTime: LocalDateTime) {
    companion object {
        fun from(
            nrServiceType: OnRailsServiceType,
            serviceTime: OnRailsServiceTime,
            destinationCrs: String?,
            subsequentCallingPoints: List<OnRailsCallingPoint>?,
            previousCallingPoints: List<OnRailsCallingPoint>?,
        ): ServiceTripDetails? {
            return when (nrServiceType) {
                OnRailsServiceType.DEPARTURES -> getDepartureTripDetails(
                    serviceTime = serviceTime,
                    destinationCrs = destinationCrs,
                    subsequentCallingPoints = subsequentCallingPoints,
                )
                // For arrivals, destinationCrs is passed as the origin, so one field names the
                // other end of the trip either way.
                OnRailsServiceType.ARRIVALS -> getArrivalTripDetails(
                    serviceTime = serviceTime,
                    originCrs = destinationCrs,
                    previousCallingPoints = previousCallingPoints,
                )
            }
        }
    }
}
