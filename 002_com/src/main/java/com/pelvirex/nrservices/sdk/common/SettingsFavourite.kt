package com.pelvirex.nrservices.sdk.common

import kotlinx.serialization.Serializable

/**
 * A favourite with a primary station and an optional secondary station.
 */
@Serializable
data class SettingsFavourite(
    val id:Long,
    val favouriteType:Long?,
    val primaryCrs: String,
    val primaryName:String,
    val primaryLatitude: Double,
    val primaryLongitude: Double,
    val secondaryCrs:String? = null,
    val secondaryName:String? = null,
    val secondaryLatitude: Double? = null,
    val secondaryLongitude:Double? = null,
    val userServiceType: String
)
