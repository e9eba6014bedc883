/*
 * Models one journey as a serializable record of its end stations, real-time classification,
 * timetable, legs, and an optional fare and service bulletins.
 */
package com.pelvirex.nrservices.common.ojp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Two properties are bound to JSON keys with different names through SerialName, so renaming
 * either property leaves its serialized key unchanged.
 */
@Serializable
data class OjpJourney(
    val id: Int,
    val originStation: OjpStation,
    val destinationStation: OjpStation,

    @SerialName("realTimeClassification")
    val realtimeClassification: String,

    @SerialName("journeyTimetable")
    val timetable: OjpTimetable,

    val ojpLegs: List<OjpLeg>,

    val fare: String?,

    val serviceBulletins: List<ServiceBulletin>?,
)
