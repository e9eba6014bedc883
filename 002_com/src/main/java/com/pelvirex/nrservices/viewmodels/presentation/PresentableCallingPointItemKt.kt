/*
 * Places the present moment within an ordered list of calling points. getCurrentLocationIndex
 * finds the adjacent pair whose times bracket now, and getOffsetBetweenCallingPoints gives the
 * fraction of that gap already passed. Both read times through getTime, and each reads the clock
 * separately.
 */
@file:JvmName("PresentableCallingPointItemKt")

package com.pelvirex.nrservices.viewmodels.presentation

import com.pelvirex.nrservices.common.ServiceStatus
import kotlinx.datetime.Clock

fun List<PresentableCallingPointItem>.getCurrentLocationIndex(): Int {
    val nowEpochSeconds = Clock.System.now().epochSeconds
    forEachIndexed { index, callingPoint ->
        if (index < size - 1) {
            val time1 = callingPoint.getTime()
            val time2 = this[index + 1].getTime()

            // Both ends are inclusive, so a now equal to a shared boundary picks the earlier
            // index.
            if (time1 != null && time2 != null && nowEpochSeconds >= time1 && nowEpochSeconds <= time2) {
                return index
            }
        }
    }

    // Also returned for lists under two items or when null times hide the bracket.
    return -1
}

/**
 * Needs currentPos + 1 in range; times 100 and 200 with now 150 give 0.5, and null times give 0.
 */
fun List<PresentableCallingPointItem>.getOffsetBetweenCallingPoints(currentPos: Int): Float {
    var offset = 0f

    val time1 = this[currentPos].getTime()
    val time2 = this[currentPos + 1].getTime()
    val nowEpochSeconds = Clock.System.now().epochSeconds

    if (time1 != null && time2 != null) {
        val delta = time2 - time1
        val deltaCurrent = nowEpochSeconds - time1
        offset = deltaCurrent.toFloat() / delta.toFloat()
    }
    return offset
}

private fun PresentableCallingPointItem.getTime(): Long? {
    // Delayed stops use the estimate so progress follows the expected running.
    return if (status == ServiceStatus.DELAYED) {
        estimatedTime
    } else {
        serviceTime
    }
}
