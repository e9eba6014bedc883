/*
 * Serializable value pairing origin and destination codes with departure and arrival times.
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
