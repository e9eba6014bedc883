/*
 * Builds the time pair for one service at a station from raw NR fields. The service type picks
 * which fields are read: sta and eta for arrivals, std and etd for departures. The scheduled field
 * is turned into an instant with nrTimeToInstant, anchored on serviceLocalTimeReference, then
 * converted to UK local time. The estimated field is mapped to an OnRailsReportedTime using the
 * same reference. A missing field leaves only its own half null.
 */
package com.pelvirex.nrservices.common

import com.pelvirex.nrservices.common.OnRailsServiceType.ARRIVALS
import com.pelvirex.nrservices.common.OnRailsServiceType.DEPARTURES
import com.pelvirex.nrservices.data.ext.nrTimeToInstant
import com.pelvirex.nrservices.data.ext.toUKLocalTime
import com.pelvirex.nrservices.data.mappers.toOnRailsReportedTime
import com.pelvirex.nrservices.data.model.service.NRServiceDetailsItem
import com.pelvirex.nrservices.data.model.service.NRServiceItemWithCallingPoints
import kotlinx.datetime.LocalDateTime

/**
 * actual is filled from the sta or std field, not from an observed time, while reported comes from
 * eta or etd.
 */
data class OnRailsServiceTime(
    val actual: LocalDateTime?,
    val reported: OnRailsReportedTime?
) {
    companion object {
        /**
         * Reads a list item that carries calling points; the same reference anchors both halves,
         * so both are resolved against one day.
         */
        internal fun from(
            serviceLocalTimeReference: LocalDateTime,
            serviceItemWithCallingPoints: NRServiceItemWithCallingPoints,
            nrServiceType: OnRailsServiceType
        ): OnRailsServiceTime {
            // The when is exhaustive over both enum values, so adding a service type will not
            // compile until it has a branch here and below.
            return when (nrServiceType) {
                ARRIVALS -> {
                    OnRailsServiceTime(actual = serviceItemWithCallingPoints.sta
                        ?.let { nrTimeToInstant(it, serviceLocalTimeReference) }
                        ?.toUKLocalTime(),
                        reported = serviceItemWithCallingPoints.eta?.toOnRailsReportedTime(serviceLocalTimeReference))
                }
                DEPARTURES -> {
                    OnRailsServiceTime(
                        actual = serviceItemWithCallingPoints.std
                            ?.let { nrTimeToInstant(it, serviceLocalTimeReference) }
                            ?.toUKLocalTime(),
                        reported = serviceItemWithCallingPoints.etd?.toOnRailsReportedTime(serviceLocalTimeReference))
                }
            }
        }

        /**
         * Mirrors the first overload field by field for detail items, so any change to one should
         * be made to both.
         */
        internal fun from(
            serviceLocalTimeReference: LocalDateTime,
            serviceDetailsItem: NRServiceDetailsItem,
            nrServiceType: OnRailsServiceType
        ): OnRailsServiceTime {
            return when (nrServiceType) {
                ARRIVALS -> {
                    OnRailsServiceTime(actual = serviceDetailsItem.sta
                        ?.let { nrTimeToInstant(it, serviceLocalTimeReference) }
                        ?.toUKLocalTime(),
                        reported = serviceDetailsItem.eta?.toOnRailsReportedTime(serviceLocalTimeReference))
                }
                DEPARTURES -> {
                    OnRailsServiceTime(
                        actual = serviceDetailsItem.std
                            ?.let { nrTimeToInstant(it, serviceLocalTimeReference) }
                            ?.toUKLocalTime(),
                        reported = serviceDetailsItem.etd?.toOnRailsReportedTime(serviceLocalTimeReference))
                }
            }
        }
    }
}
