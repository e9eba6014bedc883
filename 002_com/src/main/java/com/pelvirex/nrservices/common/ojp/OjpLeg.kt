/*
 * Holds one leg of a journey decoded from JSON by kotlinx.serialization, linking board and alight
 * stations, platforms, operator details and timetable.
 */
package com.pelvirex.nrservices.common.ojp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps JSON keys such as boardStation onto different property names, and every property
 * is nullable with no default value.
 */
@Serializable
data class OjpLeg(
    val id: Int?,
    @SerialName("boardStation")val board: OjpStation?,
    @SerialName("alightStation")val alight: OjpStation?,
    val origins: List<String>?,
    val destinations: List<String>?,
    val originPlatform: String?,
    val destinationPlatform: String?,
    @SerialName("realTimeClassification")val realtimeClassification: String?,
    val travelMode: String?,
    @SerialName("operatorDetails")val trainOperator: Operator?,
    @SerialName("journeyTimetable")val timetable: OjpTimetable?,
    @SerialName("undergroundTravelInformation") val tflInformation: List<String>?
)
