/*
 * Places a service between two of its calling points using the current UK local time.
 * getCurrentLocationIndex finds the segment whose two times bracket now, and
 * getOffsetBetweenCallingPoints gives the elapsed fraction of that segment. Both read each stop's
 * time through getCallingPointTime. The second function needs currentPos + 1 inside the list,
 * which any non-negative result of the first satisfies.
 */
package com.pelvirex.nrservices.common

import com.pelvirex.nrservices.data.ext.toUKInstant
import com.pelvirex.nrservices.data.ext.toUKLocalTime
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDateTime

// Index of the calling point after which the current UK time falls, before the next one; -1 if none
fun List<OnRailsCallingPointItem>.getCurrentLocationIndex(): Int {
    val currentTime = Clock.System.now().toUKLocalTime()
    forEachIndexed { pos, callingPointItem ->
        if (pos < size - 1) {
            val first = callingPointItem.getCallingPointTime()
            val second = get(pos + 1).getCallingPointTime()
            // Both bounds are inclusive, so a time equal to a shared stop matches the earlier
            // segment first.
            if (first != null && second != null
                && currentTime >= first && currentTime <= second
            ) {
                return pos
            }
        }
    }
    return -1
}

fun List<OnRailsCallingPointItem>.getOffsetBetweenCallingPoints(currentPos: Int): Float {
    var offset = 0f
    // currentPos must be between 0 and size - 2, or indexing throws.
    val firstCallingPoint = this[currentPos].getCallingPointTime()
    val secondCallingPoint = this[currentPos + 1].getCallingPointTime()
    val currentTime: LocalDateTime = Clock.System.now().toUKLocalTime()
    if (firstCallingPoint != null && secondCallingPoint != null) {
        val end = secondCallingPoint.toUKInstant()
        val start = firstCallingPoint.toUKInstant()
        val deltaTotal = (end.epochSeconds - start.epochSeconds)
        val deltaCurrent =
            (
                currentTime.toUKInstant().epochSeconds -
                    firstCallingPoint.toUKInstant().epochSeconds
                )

        // Example: stops at 10:00 and 10:20 with now at 10:05 give 300 / 1200 = 0.25. Float
        // division by a zero span does not throw.
        offset = deltaCurrent.toFloat() / deltaTotal
    }
    // Stays 0 when either stop time is missing.
    return offset
}

// Prefers the reported actual time, otherwise falls back to the service's actual time
private fun OnRailsCallingPointItem.getCallingPointTime(): LocalDateTime? {
    return when (
        val serviceTimeReported = serviceTime.reported
    ) {
        is OnRailsReportedTime.ActualTime -> {
            serviceTimeReported.time
        }
        else -> serviceTime.actual
    }
}
