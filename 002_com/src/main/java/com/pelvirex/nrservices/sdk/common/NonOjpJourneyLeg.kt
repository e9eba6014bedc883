/*
 * Keeps one travel leg's mode, endpoint names, departure and arrival times and provider text; the
 * extensions below turn it into times, duration, date and section labels.
 */
package com.pelvirex.nrservices.sdk.common

import com.pelvirex.nrservices.common.epochToLocalTime
import com.pelvirex.nrservices.common.epochToPresentableTime
import com.pelvirex.nrservices.common.toFormattedDuration
import com.pelvirex.nrservices.data.ext.toHumanReadableDate
import kotlin.time.DurationUnit
import kotlin.time.toDuration

data class NonOjpJourneyLeg(
    val travelMode: UsableTravelMode,
    val originName: String,
    val destinationName: String,
    val departureTime: Long,
    val arrivalTime: Long,
    val providerTravelInfo: String,
)

fun NonOjpJourneyLeg.toPresentableDepartureTime(): String =
    departureTime.epochToPresentableTime()

fun NonOjpJourneyLeg.toPresentableArrivalTime(): String =
    arrivalTime.epochToPresentableTime()

fun NonOjpJourneyLeg.getTotalDuration(): String {
    /**
     * The difference is read as seconds: departure 1000 and arrival 1600 give 600 s, formatted as
     * ten minutes.
     */
    val durationSeconds = arrivalTime - departureTime
    return durationSeconds.toDuration(DurationUnit.SECONDS).toFormattedDuration()
}

fun NonOjpJourneyLeg.toDisplayablePlannedDate(): String {
    val time = departureTime.epochToLocalTime()
    // A null conversion gives an empty string instead of a date.
    return time?.toHumanReadableDate() ?: ""
}

fun UsableTravelMode.toDisplayable(): String {
    return when (this) {
        UsableTravelMode.TRANSFER -> "Transfer details"
        UsableTravelMode.UNDERGROUND -> "Tube calling points"
        UsableTravelMode.WALK -> "Walking details"
        UsableTravelMode.REPLACEMENT_BUS -> "Bus calling points"
        // Both bus modes share one label, and any other mode gets the tube label.
        UsableTravelMode.SCHEDULED_BUS -> "Bus calling points"
        else -> "Tube calling points"
    }
}
