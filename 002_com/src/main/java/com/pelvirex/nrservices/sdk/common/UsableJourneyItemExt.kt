/*
 * Derives display strings and status flags from a UsableJourneyItem, and converts it to and from
 * the OjpJourneyItem cache row. Display helpers treat times as epoch seconds and durations as
 * seconds. The converters pass the time option through its enum ordinal, and the legs of a cached
 * item are supplied by the caller.
 */
@file:JvmName("UsableJourneyItemKt")

package com.pelvirex.nrservices.sdk.common

import com.pelvirex.nrservices.common.OjpTimeOption
import com.pelvirex.nrservices.common.toFormattedDuration
import com.pelvirex.nrservices.common.epochToPresentableTime
import com.pelvirex.nrservices.data.ext.toHumanReadableDate
import com.pelvirex.nrservices.data.ext.toUKLocalTime
import com.pelvirex.nrservices.database.OjpJourneyItem

import io.github.aakira.napier.Napier

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.format.DateTimeFormat
import kotlinx.datetime.format.char

/** Format to display a time e.g. 12:34  */
public val PRESENTABLE_JOURNEY_TIME: DateTimeFormat<LocalDateTime> = LocalDateTime.Format {
    // hour() and minute() zero-pad by default, so 9:05 prints as 09:05.
    hour()
    char(':')
    minute()
}

/**
 * Walking legs are ignored, so walk, train, walk counts as one leg and is direct; with no non-walk
 * leg the result is false.
 */
fun UsableJourneyItem.isDirect() = journeyLegs.filter { it.travelMode != UsableTravelMode.WALK }.size == 1

/**
 * The match ignores case; items rebuilt from the cache carry an empty classification and so are
 * never cancelled or delayed.
 */
fun UsableJourneyItem.isCancelled() = "cancelled" == realTimeClassification.lowercase()

fun UsableJourneyItem.isDelayed() = "delayed" == realTimeClassification.lowercase()

fun UsableJourneyItem.toPresentableDuration() =
    totalDuration.toDuration(DurationUnit.SECONDS).toFormattedDuration()

 fun UsableJourneyItem.toPresentableDepartureTime(): String {
    return scheduledDepartureTime.epochToPresentableTime()
}

fun UsableJourneyItem.toPresentablePlannedTime(): String {
    return Instant.fromEpochSeconds(plannedTime).toUKLocalTime().toHumanReadableDate()
}

 fun UsableJourneyItem.toPresentableArrivalTime(): String {
    return scheduledArrivalTime.epochToPresentableTime()
}

fun UsableJourneyItem.getDelayedText(): String? {
    return if (realTimeDepartureTime != null) {
        // The difference is in seconds: scheduled 1000 and real-time 1300 give 300, formatted as a
        // five-minute duration.
        val duration = realTimeDepartureTime - scheduledDepartureTime
        val durationText = duration.toDuration(DurationUnit.SECONDS).toFormattedDuration()
        return "Delayed by $durationText"
    } else {
        null
    }
}

fun OjpJourneyItem.toUsableJourneyItem(usableJourneyLegs: List<UsableJourneyLeg>): UsableJourneyItem {
    val usableJourneyItem = UsableJourneyItem(
        id =  this.id,
        originCrs =  this.originCrs,
        originStation = this.originName,
        destinationCrs = this.destinationCrs,
        destinationStation = this.destinationName,
        scheduledDepartureTime = this.departureTime,
        scheduledArrivalTime = this.arrivalTime,
        totalDuration = this.totalDuration,
        plannedTime = this.plannedTime,
        ojpTimeOption = OjpTimeOption.entries[this.timeOption.toInt()],
        realTimeClassification = "",
        serviceBulletins = emptyList(),
        journeyLegs = usableJourneyLegs,
        realTimeDepartureTime = this.departureTime,
        realTimeArrivalTime = this.arrivalTime,
        itemType = JourneyItemType.CACHED
    )
    // Logs the whole item through the data class toString.
    Napier.d(usableJourneyItem.toString())
    return usableJourneyItem
}


fun UsableJourneyItem.toOjpJourneyItem(plannedTime: Long, timeOption: OjpTimeOption): OjpJourneyItem {
    // Real-time times, status, bulletins and legs are not stored in the row.
    return OjpJourneyItem(
        id = this.id,
        originCrs =  this.originCrs,
        originName = this.originStation,
        destinationCrs = this.destinationCrs,
        destinationName = this.destinationStation,
        departureTime = this.scheduledDepartureTime,
        arrivalTime = this.scheduledArrivalTime,
        totalDuration = this.totalDuration,
        plannedTime = plannedTime,
        timeOption = timeOption.ordinal.toLong()
    )
}

fun UsableJourneyItem.getChangesText(): String {
    // Counts every leg, walking ones included, unlike isDirect; three legs give "2 Changes".
    return when (this.journeyLegs.size) {
        1 -> "Direct"
        2 -> {
            "1 Change"
        }

        else -> {
            "${(journeyLegs.size - 1)} Changes"
        }
    }
}
