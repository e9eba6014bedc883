/*
 * Extension functions turn a WalkingJourneyLeg's departure and arrival Long values into display
 * strings: clock times, a formatted total duration and a planned date.
 */
@file:JvmName("WalkingJourneyLegKt")

package com.pelvirex.nrservices.sdk.common

import com.pelvirex.nrservices.common.epochToLocalTime
import com.pelvirex.nrservices.common.epochToPresentableTime
import com.pelvirex.nrservices.common.toFormattedDuration
import com.pelvirex.nrservices.data.ext.toHumanReadableDate
import kotlin.time.DurationUnit
import kotlin.time.toDuration

fun WalkingJourneyLeg.toPresentableDepartureTime(): String =
    departureTime.epochToPresentableTime()

fun WalkingJourneyLeg.toPresentableArrivalTime(): String =
    arrivalTime.epochToPresentableTime()

fun WalkingJourneyLeg.getTotalDuration(): String {
    // The gap is read as seconds, e.g. departure 1000 and arrival 1600 give 600 seconds; arrival
    // before departure gives a negative duration.
    val durationSeconds: Long = this.arrivalTime - this.departureTime
    return durationSeconds.toDuration(DurationUnit.SECONDS).toFormattedDuration()
}

fun WalkingJourneyLeg.toDisplayablePlannedDate(): String =
    departureTime.epochToLocalTime()?.toHumanReadableDate() ?: ""
