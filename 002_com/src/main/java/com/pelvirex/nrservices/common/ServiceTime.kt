/*
 * Turns a service's scheduled and estimated times, given as feed time strings, into epoch seconds,
 * using a local date-time as the reference for the day. The ServiceType argument picks the fields:
 * departure fields (std/etd) or arrival fields (sta/eta). The overload for list items also sets
 * isOnTime by matching the estimate against DEFAULT_ON_TIME. The overload for details items leaves
 * isOnTime unset and gets the reported time from the details item's own helpers.
 */
package com.pelvirex.nrservices.common

import com.pelvirex.nrservices.data.ext.nrTimeToInstant
import com.pelvirex.nrservices.data.mappers.DEFAULT_ON_TIME
import com.pelvirex.nrservices.data.mappers.toOnRailsReportedTime
import com.pelvirex.nrservices.data.model.service.NRServiceDetailsItem
import com.pelvirex.nrservices.data.model.service.getReportedDepartureTime
import com.pelvirex.nrservices.data.model.service.getReportedArrivalTime
import com.pelvirex.nrservices.data.model.service.NRServiceItemWithCallingPoints

import kotlinx.datetime.LocalDateTime

/**
 * A service time
 *
 * @property actual scheduled time in epoch seconds
 * @property reported estimated time in epoch seconds
 * @property isOnTime whether the service is reported as on time
 */
data class ServiceTime(val actual: Long?, val reported: Long?, val isOnTime: Boolean? = null) {

    companion object {
        /**
         * Builds the time from a list item: actual is the scheduled string turned into an instant
         * and then into epoch seconds, and reported is the estimate string turned by
         * toOnRailsReportedTime.
         */
        internal fun from(
            serviceLocalTimeReference: LocalDateTime,
            serviceItemWithCallingPoints: NRServiceItemWithCallingPoints,
            nrServiceType: ServiceType
        ): ServiceTime =
            when (nrServiceType) {
                // Departures use std for the scheduled time and etd for the estimate.
                ServiceType.DEPARTURES -> {
                    // isOnTime is true only when etd equals DEFAULT_ON_TIME, ignoring case; a null
                    // etd gives false, not null, because of the "== true" comparison.
                    ServiceTime(
                        actual = serviceItemWithCallingPoints.std?.nrTimeToInstant(
                            serviceLocalTimeReference
                        )?.epochSeconds,
                        reported = serviceItemWithCallingPoints.etd?.toOnRailsReportedTime(
                            serviceLocalTimeReference
                        ),
                        isOnTime = serviceItemWithCallingPoints.etd?.lowercase()
                            ?.equals(other = DEFAULT_ON_TIME.lowercase()) == true
                    )
                }
                // Arrivals use sta for the scheduled time and eta for the estimate, with the same
                // on-time rule as departures.
                ServiceType.ARRIVALS -> {
                    ServiceTime(
                        actual = serviceItemWithCallingPoints.sta?.nrTimeToInstant(
                            serviceLocalTimeReference
                        )?.epochSeconds,
                        reported = serviceItemWithCallingPoints.eta?.toOnRailsReportedTime(
                            serviceLocalTimeReference
                        ),
                        isOnTime = serviceItemWithCallingPoints.eta?.lowercase()
                            ?.equals(other = DEFAULT_ON_TIME.lowercase()) == true
                    )
                }
            }

        /**
         * Builds the time from a details item: actual is parsed the same way as for list items,
         * and isOnTime keeps its default of null in both branches.
         */
        internal fun from(
            serviceLocalTimeReference: LocalDateTime,
            serviceDetailsItem: NRServiceDetailsItem,
            nrServiceType: ServiceType
        ): ServiceTime =
            when (nrServiceType) {
                // The reported departure time comes from getReportedDepartureTime, not straight
                // from an estimate field.
                ServiceType.DEPARTURES -> {
                    ServiceTime(
                        actual = serviceDetailsItem.std?.nrTimeToInstant(
                            serviceLocalTimeReference
                        )?.epochSeconds,
                        reported = serviceDetailsItem.getReportedDepartureTime(
                            serviceLocalTimeReference
                        )
                    )
                }
                // The reported arrival time comes from getReportedArrivalTime, so it can differ
                // from the list overload's eta handling.
                ServiceType.ARRIVALS -> {
                    ServiceTime(
                        actual = serviceDetailsItem.sta?.nrTimeToInstant(
                            serviceLocalTimeReference
                        )?.epochSeconds,
                        reported = serviceDetailsItem.getReportedArrivalTime(
                            serviceLocalTimeReference
                        )
                    )
                }
            }
    }

}
