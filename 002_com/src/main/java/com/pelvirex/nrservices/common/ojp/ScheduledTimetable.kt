/*
 * Holds arrival and departure strings decoded from JSON.
 */
package com.pelvirex.nrservices.common.ojp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both keys are required when decoding.
 */
@Serializable
data class ScheduledTimetable(
    @SerialName("arrival")
    val arrival: String,
    @SerialName("departure")
    val departure: String,
)
