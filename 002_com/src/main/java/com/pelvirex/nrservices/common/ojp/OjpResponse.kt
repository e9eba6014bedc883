/*
 * Holds a journey reply decoded with kotlinx.serialization, carrying origin and destination
 * stations, optional outward and inward journey lists, a numeric response code and optional status
 * text.
 */
package com.pelvirex.nrservices.common.ojp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key generatedAt fills generatedTime. nrsStatus and responseDetails become null when
 * their keys are absent, while the nullable journey lists have no default.
 */
@Serializable
data class OjpResponse(
    @SerialName("generatedAt")
    val generatedTime: String,
    val plannedTime: String,
    val originStation: OjpStation,
    val destinationStation: OjpStation,
    val itemChoiceType: Int,
    val outwardJourneys: List<OjpJourney>?,
    val inwardJourneys: List<OjpJourney>?,
    val nrsStatus: String? = null,
    val response: Int,
    val responseDetails: String? = null
)
