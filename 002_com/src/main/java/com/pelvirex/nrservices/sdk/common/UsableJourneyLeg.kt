/*
 * Holds one leg of a journey in a form ready for display, with extension helpers that read its
 * real-time status, format its times and durations, and convert it to and from the stored
 * OjpJourneyLeg. Conversion to storage writes the travel mode as its enum name and the duration as
 * whole seconds, and the reverse mapping matches that name back. A round trip therefore keeps
 * every field except origins, destinations, itemType and any fraction of a second.
 */
package com.pelvirex.nrservices.sdk.common

import com.pelvirex.nrservices.common.epochToPresentableTime
import com.pelvirex.nrservices.common.toFormattedDuration
import com.pelvirex.nrservices.database.OjpJourneyLeg

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * getDelayedText treats the difference between the departure times as seconds. itemType defaults
 * to REAL_TIME unless a caller sets it.
 */
public data class UsableJourneyLeg(
    val id: Long,
    val journeyRefId: Long,
    val boardingCrs: String,
    val boardingName: String,
    val alightCrs: String,
    val alightName: String,
    val origins: List<String>,
    val destinations: List<String>,
    val originPlatform: String?,
    val destinationPlatform: String?,
    val realTimeClassification: String?,
    val travelMode: UsableTravelMode,
    val trainOperatorName: String?,
    val departureTime: Long,
    val arrivalTime: Long,
    val realTimeDepartureTime: Long?,
    val realTimeArrivalTime: Long?,
    val tripDuration: Duration,
    val tflInformation: String,
    val itemType: JourneyItemType = JourneyItemType.REAL_TIME,
)

/**
 * Lowercases the value before comparing, so "CANCELLED" and "Cancelled" both match. A null
 * classification yields false rather than null.
 */
public fun UsableJourneyLeg.isCancelled(): Boolean =
    realTimeClassification?.lowercase()?.equals("cancelled") ?: false

/**
 * Uses the same case-insensitive match as isCancelled, so a leg whose classification is
 * "cancelled" is never reported as delayed.
 */
public fun UsableJourneyLeg.isDelayed(): Boolean =
    realTimeClassification?.lowercase()?.equals("delayed") ?: false

/**
 * convert the epoch departure time into a presentable time
 */
public fun UsableJourneyLeg.toPresentableDepartureTime(): String =
    departureTime.epochToPresentableTime()

public fun UsableJourneyLeg.toPresentableArrivalTime(): String =
    arrivalTime.epochToPresentableTime()

/**
 * Returns null only when there is no real-time departure; it does not check isDelayed. For
 * example, real-time 1000 against scheduled 880 gives 120 seconds passed to toFormattedDuration.
 */
public fun UsableJourneyLeg.getDelayedText(): String? =
    realTimeDepartureTime?.let {
        val difference = (it - departureTime)
        "Delayed by ${difference.toDuration(DurationUnit.SECONDS).toFormattedDuration()}"
    }


public fun UsableJourneyLeg.toPresentableDuration(): String =
    tripDuration.toFormattedDuration()

/**
 * Only the scheduled and replacement bus modes count; every other travel mode returns false.
 */
public fun UsableJourneyLeg.isBus(): Boolean =
    travelMode == UsableTravelMode.SCHEDULED_BUS || travelMode == UsableTravelMode.REPLACEMENT_BUS

/**
 * Keeps only the mode, names, scheduled times and tflInformation. CRS codes, platforms and
 * real-time values are dropped.
 */
public fun UsableJourneyLeg.toNonOjpJourneyLeg(): NonOjpJourneyLeg =
    NonOjpJourneyLeg(
        travelMode,
        boardingName,
        alightName,
        departureTime,
        arrivalTime,
        tflInformation
    )

/**
 * inWholeSeconds truncates the duration, so 90.7 seconds is stored as 90.
 */
public fun UsableJourneyLeg.toOjpJourneyLeg(): OjpJourneyLeg =
    OjpJourneyLeg(
        id = id,
        journeyRefId = this.journeyRefId,
        originCrs = this.boardingCrs,
        originName = this.boardingName,
        destinationCrs = this.alightCrs,
        destinationName = this.alightName,
        originPlatform = this.originPlatform,
        destinationPlatform = this.destinationPlatform,
        realTimeClassification = this.realTimeClassification,
        trainOperatorName = this.trainOperatorName,
        travelMode = this.travelMode.name,
        departureTime = this.departureTime,
        arrivalTime = this.arrivalTime,
        realTimeDepartureTime = this.realTimeDepartureTime,
        realTimeArrivalTime = this.realTimeArrivalTime,
        tripDuration = this.tripDuration.inWholeSeconds,
        tflInformation = this.tflInformation
    )

/**
 * Origins and destinations are not stored on OjpJourneyLeg, so both come back empty. An unrecognised
 * travel mode name maps to UNKNOWN, and a null tflInformation becomes "".
 */
public fun OjpJourneyLeg.toUsableJourneyLeg(): UsableJourneyLeg =
    UsableJourneyLeg(
        id = id,
        journeyRefId = this.journeyRefId,
        boardingCrs = this.originCrs,
        boardingName = this.originName,
        alightCrs = this.destinationCrs,
        alightName = this.destinationName,
        origins = emptyList(),
        destinations = emptyList(),
        originPlatform = this.originPlatform,
        destinationPlatform = this.destinationPlatform,
        realTimeClassification = this.realTimeClassification,
        trainOperatorName = this.trainOperatorName,
        departureTime = this.departureTime,
        arrivalTime = this.arrivalTime,
        realTimeDepartureTime = this.realTimeDepartureTime,
        realTimeArrivalTime = this.realTimeArrivalTime,
        travelMode = this.travelMode.let { t -> UsableTravelMode.entries.find { t == it.name }?: UsableTravelMode.UNKNOWN },
        tripDuration = this.tripDuration.toDuration(DurationUnit.SECONDS),
        tflInformation = this.tflInformation ?: ""
    )
