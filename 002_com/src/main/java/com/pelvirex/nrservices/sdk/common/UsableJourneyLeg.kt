package com.pelvirex.nrservices.sdk.common

import kotlin.time.Duration

/**
 * Equality and copy cover every field; itemType defaults to REAL_TIME when omitted, while
 * real-time times, platforms and operator name may be null.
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
