/*
 * Serializable journey leg with nullable stations and times, a required search status and nested
 * single calling-point legs.
 */
package com.pelvirex.nrservices.common.ojp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the nested list uses a different serialized key, ojpSingleCpLegs.
 */
@Serializable
data class OjpCallingPointLeg(
    val id: Int,
    val originStation: OjpStation?,
    val destinationStation: OjpStation?,
    val departureTime: String?,
    val arrivalTime: String?,
    val searchStatus: String,
    @SerialName("ojpSingleCpLegs") val ojpSingleCallingPointLegs: List<OjpSingleCallingPointLeg>,
)
