/*
 * Holds one favourite: a required primary station with coordinates, an optional secondary one, and
 * a service type.
 */
package com.pelvirex.nrservices.database

/**
 * Only the secondary fields and favouriteType may be null.
 */
data class ServiceFavourite(
    val id: Long,
    val favouriteType: Long?,
    val primaryCrs: String,
    val primaryName: String,
    val primaryLatitude: Double,
    val primaryLongitude: Double,
    val secondaryCrs: String?,
    val secondaryName: String?,
    val secondaryLatitude: Double?,
    val secondaryLongitude: Double?,
    val userServiceType: String,
)
