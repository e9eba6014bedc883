/*
 * Carries one station's cancellation or delay status; the updated times and reasons may be null,
 * but isCancelled has no default, so input must supply it.
 */
package com.pelvirex.nrservices.common.ojp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OjpStationCancelOrDelayData(
    @SerialName("updatedArrivalTime")
    val updatedArrivalTime: String?,
    @SerialName("updatedDepartureTime")
    val updatedDepartureTime: String?,
    @SerialName("isCancelled")
    val isCancelled: Boolean,
    @SerialName("cancellationReason")
    val cancellationReason: String?,
    @SerialName("delayedReason")
    val delayedReason: String?
)
