/*
 * Reads scheduled times from the first and last journey items, each getter throwing on an empty
 * list, and builds header and title strings for a journey.
 */
package com.pelvirex.nrservices.sdk.common

import com.pelvirex.nrservices.data.ext.toHumanReadableDate

val UsableOjpItem.firstLegArrivalTime: Long
    get() = journeyItems.first().scheduledArrivalTime

val UsableOjpItem.lastLegDepartureTime: Long
    get() = journeyItems.last().scheduledDepartureTime

val UsableOjpItem.lastLegArrivalTime: Long
    get() = journeyItems.last().scheduledArrivalTime

val UsableOjpItem.firstLegDepartureTime: Long
    get() = journeyItems.first().scheduledDepartureTime

fun UsableOjpItem.toHeaderDisplayableFormat(ojpRequestor: OjpRequestor): String {
    // NOW and TODAY both give "Today"; any other request type shows plannedTime as a readable
    // date.
    return when (ojpRequestor.timeRequestType) {
        ContextTimeRequest.NOW -> "Today"
        ContextTimeRequest.TODAY -> "Today"
        ContextTimeRequest.TOMORROW -> "Tomorrow"
        else -> plannedTime.toHumanReadableDate()
    }
}

fun UsableOjpItem.getJourneyTitle(): String {
    return "${originStation.stationName} to ${destinationStation.stationName}"
}
