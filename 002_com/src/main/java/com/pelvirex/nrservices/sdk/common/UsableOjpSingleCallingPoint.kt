/*
 * Holds one stop on a leg: station, boarding and alighting flags, optional platform, times and
 * cancel-or-delay status.
 */
package com.pelvirex.nrservices.sdk.common

import com.pelvirex.nrstations.common.StationLocation

data class UsableOjpSingleCallingPoint(
    val station: StationLocation,
    val isBoard: Boolean,
    val isAlight: Boolean,
    val platform: String?,
    val arrivalTime: Long?,
    val departureTime: Long?,
    val callingPointCancelOrDelayStatus: UsableCallingPointCancelOrDelayStatus?,
)
