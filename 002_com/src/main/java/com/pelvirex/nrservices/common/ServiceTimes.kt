package com.pelvirex.nrservices.common

import com.pelvirex.nrservices.data.ext.toUKInstant
import com.pelvirex.nrservices.data.ext.toUKLocalTime
import com.pelvirex.nrservices.sdk.common.PRESENTABLE_JOURNEY_TIME

import kotlin.math.roundToInt
import kotlin.time.Duration
import kotlin.time.DurationUnit

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime

/**
 * Get trip time, preferring the reported time over the actual one
 */
fun ServiceTime.getTripTime(): Long? =
    this.reported ?: this.actual

/**
 * To estimated time
 */
fun ServiceTime.toEstimatedTime(): Long? {
    // Unlike getTripTime, this never falls back to actual; a missing estimate gives null.
    return if (this.reported != null) this.reported else null
}

/**
 * To remaining time duration in minutes, or null when not in the future
 */
fun LocalDateTime?.toRemainingTimeDuration(): Int? {
    this?.let {
        val instantDepTime: Instant = it.toUKInstant()
        val currentTime: Instant = Clock.System.now()
        // Rounds to the nearest minute, so 90 seconds ahead gives 2 and 20 seconds ahead gives 0.
        val remainingDuration = (instantDepTime - currentTime).toDouble(DurationUnit.MINUTES).roundToInt()
        // Zero and negative minutes both yield null, so anything under half a minute ahead counts
        // as not in the future.
        return if (remainingDuration >= 0 && remainingDuration != 0) {
            remainingDuration
        } else {
            null
        }
    }
    return null
}

/**
 * Is service due within the given threshold in minutes
 */
fun LocalDateTime?.isServiceDue(threshold: Long): Boolean {
    this?.let {
        val instantDepTime: Instant = it.toUKInstant()
        val currentTime: Instant = Clock.System.now()
        // Past times give negative minutes, so a service already gone is due for any non-negative
        // threshold.
        return (instantDepTime - currentTime).toDouble(DurationUnit.MINUTES).roundToInt() <= threshold
    }
    return false
}

/**
 * Epoch to local time
 */
fun Long?.epochToLocalTime(): LocalDateTime? {
    return this?.let {
        Instant.fromEpochSeconds(it).toUKLocalTime()
    }
}

fun Duration.toFormattedDuration(): String {
    return if (this.inWholeHours == 0L) {
        "${this.inWholeMinutes}m"
    } else {
        // Example: 135 minutes is 2 whole hours with 15 left over, shown as "2h 15m".
        val remainderMins = this.inWholeMinutes - (60 * this.inWholeHours)
        "${this.inWholeHours}h ${remainderMins}m"
    }
}

/**
 * To presentable time
 */
fun LocalDateTime.toPresentableTime(): String {
    return PRESENTABLE_JOURNEY_TIME.format(this)
}

/**
 * Epoch to presentable time
 */
fun Long.epochToPresentableTime(): String {
    return Instant.fromEpochSeconds(this).toUKLocalTime().toPresentableTime()
}
