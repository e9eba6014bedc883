/*
 * A named location with its CRS code and an optional via location.
 */
package com.pelvirex.nrservices.common

data class ServiceLocation(
    val locationName: String,
    val crsCode: String,
    val viaLocation: String?
)
