/*
 * Holds a trip's duration and its arrival time in epoch seconds, chosen by service type.
 * Departures measure from this station to the destination found in the first subsequent
 * calling-point list. Arrivals measure from the origin in the previous points to this station.
 */
package com.pelvirex.nrservices.data.mappers

import com.pelvirex.nrservices.common.ServiceTime
import com.pelvirex.nrservices.common.ServiceType
import com.pelvirex.nrservices.common.SingleCallingPointItem

import kotlin.time.Duration

internal data class ServiceTripDetails(
    val duration: Duration,
    val arrivalTime: Long
) {
    companion object {
        fun from(
            nrServiceType: ServiceType,
            serviceTime: ServiceTime,
            destinationCrs: String?,
            subsequentCallingPoints: List<List<SingleCallingPointItem>>?,
            previousCallingPoints: List<List<SingleCallingPointItem>>?
        ): ServiceTripDetails? {
            // This when has no else branch, so a new ServiceType value needs its own case here.
            return when (nrServiceType) {
                ServiceType.DEPARTURES -> getDepartureTripDetails(
                    serviceTime,
                    destinationCrs,
                    subsequentCallingPoints
                )

                ServiceType.ARRIVALS -> getArrivalTripDetails(
                    serviceTime,
                    destinationCrs,
                    previousCallingPoints
                )
            }
        }
    }
}
