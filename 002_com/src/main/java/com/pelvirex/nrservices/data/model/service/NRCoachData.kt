/*
 * Serializable coach record; its JSON keys "toilet" and "number" decode into the renamed
 * properties toiletAvailability and coachIdentifier.
 */
package com.pelvirex.nrservices.data.model.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NRCoachData(
    val coachClass: String,
    @SerialName("toilet") val toiletAvailability: NRToiletAvailability?,
    val loading: Int,
    val loadingSpecified: Boolean,
    @SerialName("number") val coachIdentifier: String,
)
