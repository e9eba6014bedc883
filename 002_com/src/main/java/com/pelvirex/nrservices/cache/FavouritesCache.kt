package com.pelvirex.nrservices.cache

import com.pelvirex.nrservices.common.FavouriteType
import com.pelvirex.nrservices.common.SwappedRouteType
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.database.ServiceFavourite
import com.pelvirex.nrservices.sdk.common.UserServiceFavourite
import com.pelvirex.nrstations.common.StationLocation
import kotlinx.coroutines.flow.Flow

/**
 * Works with UserServiceFavourite domain objects, each identified by its favourite id.
 */
interface FavouritesCache {

    // Observe the favourites for changes to the database
    suspend fun observeFavourites(): Flow<List<UserServiceFavourite>>
    /**
     * Unlike observeFavourites, this returns a one-off snapshot and does not follow later changes.
     */
    suspend fun getAllFavourites(): List<UserServiceFavourite>

    fun getFavouriteById(favouriteId: Long): UserServiceFavourite?

    fun getFavouriteOrNull(primaryCrs: String, secondaryCrs: String?, serviceType: UserServiceType): UserServiceFavourite?

    // insert a new service
    fun insert(primaryLocation: StationLocation, secondaryLocation: StationLocation?, userServiceType: UserServiceType, favouriteType: FavouriteType): Flow<UserServiceFavourite>

    /**
     * Returns a favourite rather than a success flag, unlike swapFavourites.
     */
    fun remove(favouriteId: Long): UserServiceFavourite

    /**
     * Swap favourites based on their Id
     * @param favouriteId1 the id of the first favourite to swap
     * @param favouriteId2 the id of the second favourite to swap
     *
     * @return true if swap was successful
     */
    fun swapFavourites(favouriteId1: Long, favouriteId2: Long): Boolean

    /**
     * Swap the route type for the specific favourite Id
     */
    fun swapRoute(swappedRouteType: SwappedRouteType, favouriteId: Long): UserServiceFavourite

    fun getFavouritePlaces(): List<UserServiceFavourite>

    fun insertFavouritesFromSettings(serviceFavourites: List<ServiceFavourite>): Boolean
}
