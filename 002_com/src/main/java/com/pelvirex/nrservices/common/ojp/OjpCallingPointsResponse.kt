/*
 * Models a serialized calling-points response, mapping JSON keys such as generatedAt and ojpCpLegs
 * onto differently named properties.
 */
package com.pelvirex.nrservices.common.ojp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Origin and destination accept JSON null, while generatedAt and ojpCpLegs have neither nullable
 * types nor defaults, so they must be non-null.
 */
@Serializable
data class OjpCallingPointsResponse(
    @SerialName("generatedAt")
    val generatedTime: String,
    @SerialName("originStation")
    val originStation: OjpStation?,
    @SerialName("destinationStation")
    val destinationStation: OjpStation?,
    @SerialName("ojpCpLegs")
    val ojpCallingPointLegs: List<OjpCallingPointLeg>
)
