/*
 * Carries one journey option between two stations, with its scheduled and optional real-time
 * times, bulletins and legs, for display and caching.
 */
package com.pelvirex.nrservices.sdk.common

import com.pelvirex.nrservices.common.OjpTimeOption
import com.pelvirex.nrservices.common.ojp.ServiceBulletin

/**
 * Times are epoch seconds and totalDuration is in seconds, as the extension functions convert
 * them; itemType defaults to REAL_TIME.
 */
data class UsableJourneyItem(
    val id: Long,
    val originCrs: String,
    val originStation: String,
    val destinationCrs: String,
    val destinationStation: String,
    val scheduledDepartureTime: Long,
    val scheduledArrivalTime: Long,
    val realTimeDepartureTime: Long?,
    val realTimeArrivalTime: Long?,
    val totalDuration: Long,
    val plannedTime: Long,
    val ojpTimeOption: OjpTimeOption,
    val realTimeClassification: String,
    val serviceBulletins: List<ServiceBulletin>,
    val journeyLegs: List<UsableJourneyLeg>,
    val itemType: JourneyItemType = JourneyItemType.REAL_TIME,
)
