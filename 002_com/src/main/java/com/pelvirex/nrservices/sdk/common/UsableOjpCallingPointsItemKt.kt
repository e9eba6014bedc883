/*
 * Derives display values for a calling-points item from the legs of its first single item only.
 * Departure comes from the first leg, while arrival and duration span the first to the last leg.
 * The delay and cancellation flags and reasons scan every leg in order. Every getter here throws
 * if singleItems or that leg list is empty.
 */
package com.pelvirex.nrservices.sdk.common

import com.pelvirex.nrservices.common.toFormattedDuration
import com.pelvirex.nrservices.common.epochToLocalTime
import com.pelvirex.nrservices.data.ext.toHumanReadableDate
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Any single items after the first are ignored, and the delay and cancellation getters below read
 * this list.
 */
val UsableOjpCallingPointsItem.allLegs: List<UsableOjpSingleCallingPoint>
    get() = singleItems.first().ojpSingleCallingPointLegs


val UsableOjpCallingPointsItem.presentableDepartureTime
    get(): String? {
        val firstItem = singleItems.first().ojpSingleCallingPointLegs.first()
        return firstItem.toDepartureTime()
    }

val UsableOjpCallingPointsItem.presentableArrivalTime
    get(): String? {
        val lastItem = singleItems.first().ojpSingleCallingPointLegs.last()
        return lastItem.toArrivalTime()
    }

val UsableOjpCallingPointsItem.totalDuration
    get(): String? {
        val firstItem = singleItems.first().ojpSingleCallingPointLegs.first()
        val lastItem = singleItems.first().ojpSingleCallingPointLegs.last()

        // Null when either end time is missing; e.g. departure 1000 and arrival 4600 give 3600,
        // which becomes a one-hour Duration for formatting.
        if (lastItem.arrivalTime != null && firstItem.departureTime != null) {
            val durationSeconds = lastItem.arrivalTime - firstItem.departureTime
            return durationSeconds.toDuration(DurationUnit.SECONDS).toFormattedDuration()
        }
        return null
    }


fun UsableOjpCallingPointsItem.toDisplayablePlannedDate(): String? {
    val firstItem = singleItems.first().ojpSingleCallingPointLegs.first()
    return firstItem.departureTime.epochToLocalTime()?.toHumanReadableDate()
}

val UsableOjpCallingPointsItem.isServiceDelayed: Boolean
    get() = allLegs.any { it.isDelayed() }

/**
 * Taken from the first delayed leg in order; null if no leg is delayed or that leg's status is
 * null.
 */
val UsableOjpCallingPointsItem.delayReason: String?
    get() =
        allLegs.firstOrNull { it.isDelayed() }?.callingPointCancelOrDelayStatus?.delayedReason

val UsableOjpCallingPointsItem.isServiceCancelled: Boolean
    get() = allLegs.any { it.isCancelled() }

val UsableOjpCallingPointsItem.cancelledReason: String?
    get() =
        allLegs.firstOrNull { it.isCancelled() }?.callingPointCancelOrDelayStatus?.cancellationReason
