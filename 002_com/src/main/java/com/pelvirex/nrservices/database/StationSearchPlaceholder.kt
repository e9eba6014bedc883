/*
 * Pairs an origin and a destination, each with a nullable crs and name.
 */
package com.pelvirex.nrservices.database

data class StationSearchPlaceholder(
    val id: Long,
    val originCrs: String?,
    val originName: String?,
    val destinationCrs: String?,
    val destinationName: String?
)
