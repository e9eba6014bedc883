/*
 * Serializable value carrying origin and destination codes with departure and arrival times as
 * longs.
 */
package com.pelvirex.nrservices.sdk.common

import kotlinx.serialization.Serializable

@Serializable
data class OjpCallingPointsRequestor(
    val originCrs: String,
    val destinationCrs: String,
    val departureTime: Long,
    val arrivalTime: Long
)
