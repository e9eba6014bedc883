/*
 * Holds one station call in a journey leg for kotlinx serialization; the board and alight flags
 * are read from keys without the "is" prefix.
 */
package com.pelvirex.nrservices.common.ojp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default value, so decoding needs the delay or cancellation data to be present.
 */
@Serializable
data class OjpSingleCallingPointLeg(
    val station: OjpStation?,
    @SerialName("board")
    val isBoard: Boolean,
    @SerialName("alight")
    val isAlight: Boolean,
    val platform: String?,
    val arrivalTime: String?,
    val departureTime: String?,
    val stationDelayOrCancelData: OjpStationCancelOrDelayData
)
