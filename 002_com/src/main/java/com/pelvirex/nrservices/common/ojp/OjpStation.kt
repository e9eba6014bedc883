/*
 * Holds one station's name, CRS code and coordinates as a serializable value.
 */
package com.pelvirex.nrservices.common.ojp

import kotlinx.serialization.Serializable

@Serializable
data class OjpStation(
    val stationName: String,
    val crsCode: String,
    val latitude: Double,
    val longitude: Double
)
