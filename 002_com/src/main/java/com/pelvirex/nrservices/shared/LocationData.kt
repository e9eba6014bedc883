/*
 * Latitude and longitude pair produced by LocationService.getCurrentLocation.
 */
package com.pelvirex.nrservices.shared

data class LocationData(
    val latitude: Double,
    val longitude: Double,
)
