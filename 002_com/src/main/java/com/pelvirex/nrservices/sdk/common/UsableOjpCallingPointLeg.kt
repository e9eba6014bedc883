package com.pelvirex.nrservices.sdk.common

import com.pelvirex.nrstations.common.StationLocation

/**
 * A leg between two stations together with its calling points
 */
public data class UsableOjpCallingPointLeg(
    val id: Int,
    val originStation: StationLocation,
    val destinationStation: StationLocation,
    val ojpSingleCallingPointLegs: List<UsableOjpSingleCallingPoint>
)
