/*
 * Turns calling-point data into lists of SingleCallingPointItem, one inner list per NRCallingPoint
 * group. Each item's "HH:mm" scheduled time becomes epoch seconds through nrTimeToInstant. Its
 * reported time comes from the actual time, or failing that the estimated time, through
 * toOnRailsReportedTime. Every group and every item is resolved against the same reference
 * date-time, which supplies the date and decides whether a time falls on the day before or the day
 * after.
 */
package com.pelvirex.nrservices.data.mappers

import com.pelvirex.nrservices.common.ServiceLocation
import com.pelvirex.nrservices.common.ServiceTime
import com.pelvirex.nrservices.common.SingleCallingPointItem
import com.pelvirex.nrservices.data.ext.nrTimeToInstant
import com.pelvirex.nrservices.data.model.service.NRCallingPoint
import com.pelvirex.nrservices.data.model.service.NRCallingPointItem
import kotlinx.datetime.LocalDateTime

/**
 * Keeps input order and one inner list per NRCallingPoint, so the outer list is always the same
 * size as the input.
 */
fun List<NRCallingPoint>.toSingleCallingPointItems(serviceLocalTimeReference: LocalDateTime): List<List<SingleCallingPointItem>> {
    return this.map { callingPoints ->
        callingPoints.toSingleCallingPointItem(serviceLocalTimeReference)
    }
}

fun NRCallingPoint.toSingleCallingPointItem(serviceLocalTimeReference: LocalDateTime): List<SingleCallingPointItem> {
    // A null callingPoint list gives an empty inner list instead of dropping the group.
    return callingPoint?.map { callingPoint ->
        callingPoint.toSingleCallingPointItem(serviceLocalTimeReference)
    } ?: emptyList()
}

/**
 * A missing or non-"HH:mm" scheduled time leaves the actual (scheduled) time null.
 */
private fun NRCallingPointItem.toSingleCallingPointItem(serviceLocalTimeReference: LocalDateTime): SingleCallingPointItem {
    // With reference 23:30 and scheduled "00:15", hourDiff is 0 - 23 = -23, so nrTimeToInstant
    // moves the time to 00:15 on the next day.
    return SingleCallingPointItem(
        serviceLocation = ServiceLocation(locationName, crs, null),
        serviceTime = ServiceTime(
            actual = scheduledTime
                ?.nrTimeToInstant(serviceLocalTimeReference)
                ?.epochSeconds,
            reported = if (actualTime != null) {
                // A non-null actualTime wins even when it maps to null (for example "On Time"), so
                // estimatedTime is not consulted then.
                actualTime?.toOnRailsReportedTime(serviceLocalTimeReference)
            } else {
                // Only reached when actualTime is null.
                estimatedTime?.toOnRailsReportedTime(serviceLocalTimeReference)
            },
        ),
    )
}
