/*
 * Describes a saved favourite: its type, id, a required primary station, an optional secondary
 * station and the service type it queries.
 */
package com.pelvirex.nrservices.sdk.common

import com.pelvirex.nrservices.common.FavouriteType
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrstations.common.StationLocation

data class UserServiceFavourite(
    val favouriteType: FavouriteType,
    val favouriteId: Long,
    val primaryLocation: StationLocation,
    val secondaryLocation: StationLocation? = null,
    val userServiceType: UserServiceType
)
