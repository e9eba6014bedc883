/*
 * Holds one planned journey result: its id, generation and planned times, origin and destination
 * stations, the time option used and its ordered journey items.
 */
package com.pelvirex.nrservices.sdk.common

import com.pelvirex.nrservices.common.OjpTimeOption
import com.pelvirex.nrstations.common.StationLocation
import kotlinx.datetime.LocalDateTime

data class UsableOjpItem(
    val id: Long,
    val generatedTime: LocalDateTime,
    val plannedTime: LocalDateTime,
    val originStation: StationLocation,
    val destinationStation: StationLocation,
    val ojpTimeOption: OjpTimeOption,
    val journeyItems: List<UsableJourneyItem>
)
