package com.pelvirex.nrservices.sdk.common

import com.pelvirex.nrstations.common.StationLocation

import kotlinx.datetime.LocalDateTime

/**
 * Calling point legs between an origin and a destination station
 */
public data class UsableOjpCallingPointsItem(
    val generatedTime: LocalDateTime,
    val originStation: StationLocation,
    val destinationStation: StationLocation,
    val singleItems: List<UsableOjpCallingPointLeg>
)
