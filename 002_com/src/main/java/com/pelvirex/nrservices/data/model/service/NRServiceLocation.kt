/*
 * Holds one serializable service location; via, futureChangeTo and assocIsCancelled may be null,
 * while locationName and crs are required.
 */
package com.pelvirex.nrservices.data.model.service

import kotlinx.serialization.Serializable

@Serializable
data class NRServiceLocation(
    val locationName: String,
    val crs: String,
    val via: String?,
    val futureChangeTo: String?,
    val assocIsCancelled: Boolean?
)
