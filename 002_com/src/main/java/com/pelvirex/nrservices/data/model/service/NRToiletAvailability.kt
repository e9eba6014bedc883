/*
 * Holds serializable toilet availability; the serialized keys "status" and "value" map to
 * toiletStatus and toiletType.
 */
package com.pelvirex.nrservices.data.model.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NRToiletAvailability(
    @SerialName("status")
    val toiletStatus: NRToiletStatus,
    @SerialName("value")
    val toiletType: String
)
