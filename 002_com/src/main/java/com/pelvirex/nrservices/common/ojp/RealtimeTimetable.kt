/*
 * Pairs arrival and departure strings with their Specified flags, all decoded from JSON.
 */
package com.pelvirex.nrservices.common.ojp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails if any of the four keys is missing.
 */
@Serializable
data class RealtimeTimetable(
    @SerialName("arrival")
    val arrival: String,
    @SerialName("arrivalSpecified")
    val arrivalSpecified: Boolean,
    @SerialName("departure")
    val departure: String,
    @SerialName("departureSpecified")
    val departureSpecified: Boolean,
)
