package com.pelvirex.nrservices.cache

import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.database.ServiceFavourite
import kotlinx.coroutines.flow.Flow

/**
 * Database access for favourites; unlike FavouritesCache it deals in raw ServiceFavourite rows
 * rather than domain objects.
 */
interface FavouritesDBWrapper {

    /**
     * Observer data changes
     * @return Flow of list of services favourites
     */
    suspend fun observeFavourites(): Flow<List<ServiceFavourite>>

    /**
     * Gets all the favourites saved in the database
     * @return List of services favourites
     */
    fun getFavourites(): List<ServiceFavourite>

    /**
     * Insert new Favourite into database
     * @param serviceFavourite to insert
     * @return db updated object
     */
    fun insertFavourite(serviceFavourite: ServiceFavourite): Flow<ServiceFavourite>

    /**
     * Insert new User Place into database
     * @param serviceFavourite to insert
     * @return db updated object
     */
    fun insertPlace(serviceFavourite: ServiceFavourite): Flow<ServiceFavourite>

    /**
     * Remove the favourite by Id
     * @param favouriteId id of favourite to remove
     */
    fun removeFavourite(favouriteId: Long): ServiceFavourite

    /**
     * Swap favourites based on their Id
     * @param favouriteId1 the id of the first favourite to swap
     * @param favouriteId2 the id of the second favourite to swap
     *
     * @return true if swap was successful
     */
    fun swapFavourites(favouriteId1: Long, favouriteId2: Long): Boolean

    /**
     * Unlike swapFavourites, these return a row instead of a success flag, so a failed swap cannot
     * be reported as false.
     */
    fun swapStation(favouriteId: Long): ServiceFavourite

    fun swapService(favouriteId: Long): ServiceFavourite
    /**
     * secondaryCrs is nullable, so a favourite can be matched on a single station code; a null
     * result means no favourite matched.
     */
    fun getFavouriteOrNull(primaryCrs: String, secondaryCrs: String?, serviceType: UserServiceType): ServiceFavourite?
    fun getFavouriteByType(favouriteType: Long): ServiceFavourite?
    fun updateFavourite(serviceFavourite: ServiceFavourite): Boolean
    fun getFavouriteById(favouriteId: Long): ServiceFavourite?
    fun doesFavouriteExist(primaryCrs: String, secondaryCrs: String?, serviceType: UserServiceType): Flow<Boolean>
    fun insertFavouritesFromSettings(serviceFavourites: List<ServiceFavourite>): Boolean
}
