/*
 * Implements FavouritesRepository on top of FavouritesCache, which holds all favourite state.
 * Nearly every method passes its arguments straight to the matching cache call and returns its
 * result, renaming some of them on the way. Changes can be watched through the cache's flow. The
 * one exception is migrateSettingsToDb, which converts each settings entry before inserting them
 * all in a single call.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.cache.FavouritesCache
import com.pelvirex.nrservices.common.FavouriteType
import com.pelvirex.nrservices.common.SwappedRouteType
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.domain.FavouritesRepository
import com.pelvirex.nrservices.sdk.common.SettingsFavourite
import com.pelvirex.nrservices.sdk.common.UserServiceFavourite
import com.pelvirex.nrservices.sdk.common.toServiceFavourite
import com.pelvirex.nrstations.common.StationLocation
import kotlinx.coroutines.flow.Flow

class FavouritesRepositoryImpl(
    private val favouritesCache: FavouritesCache,
) : FavouritesRepository {

    override suspend fun getAllFavourites(): List<UserServiceFavourite> {
        return favouritesCache.getAllFavourites()
    }

    override fun getFavouriteById(favouriteId: Long): UserServiceFavourite? {
        return favouritesCache.getFavouriteById(favouriteId)
    }

    /**
     * secondaryCrs may be null and is passed on unchanged, so the cache decides how a
     * single-station favourite is matched.
     */
    override fun getFavouriteOrNull(
        primaryCrs: String,
        secondaryCrs: String?,
        serviceType: UserServiceType,
    ): UserServiceFavourite? {
        return favouritesCache.getFavouriteOrNull(
            primaryCrs = primaryCrs,
            secondaryCrs = secondaryCrs,
            serviceType = serviceType
        )
    }

    /**
     * Returns the cache's observeFavourites flow directly; this method adds no filtering or
     * mapping of its own.
     */
    override suspend fun listenForFavouriteChanges(): Flow<List<UserServiceFavourite>> {
        return favouritesCache.observeFavourites()
    }

    /**
     * The origin becomes the cache's primary location and the destination its secondary one, which
     * may be null.
     */
    override suspend fun saveFavourite(
        originLocation: StationLocation,
        destinationLocation: StationLocation?,
        favouriteType: FavouriteType,
        userServiceType: UserServiceType,
    ): Flow<UserServiceFavourite> {
        // Returns whatever flow the cache's insert gives back, without collecting it.
        return favouritesCache.insert(
            primaryLocation = originLocation,
            secondaryLocation = destinationLocation,
            userServiceType = userServiceType,
            favouriteType = favouriteType
        )
    }

    /**
     * The return type is non-null, so this method cannot report a missing id with null; that
     * outcome depends on the cache.
     */
    override fun removeFavourite(favouriteId: Long): UserServiceFavourite {
        return favouritesCache.remove(favouriteId)
    }

    override suspend fun getFavouritePlaces(): List<UserServiceFavourite> {
        return favouritesCache.getFavouritePlaces()
    }

    /**
     * Takes the route type first but passes the arguments to the cache by name, so their order
     * does not matter.
     */
    override fun swapRoute(
        swappedRouteType: SwappedRouteType,
        favouriteId: Long,
    ): UserServiceFavourite {
        return favouritesCache.swapRoute(
            favouriteId = favouriteId,
            swappedRouteType = swappedRouteType
        )
    }

    /**
     * Gives back the cache's Boolean result directly, without checking it.
     */
    override fun swapFavourites(
        favouriteId1: Long,
        favouriteId2: Long,
    ): Boolean {
        return favouritesCache.swapFavourites(favouriteId1, favouriteId2)
    }

    /**
     * Maps every settings entry with toServiceFavourite before the single bulk insert; the result
     * is the cache's success flag.
     */
    override fun migrateSettingsToDb(settingsFavourite: List<SettingsFavourite>): Boolean {
        val migratedFavourites = settingsFavourite.map { it.toServiceFavourite() }
        return favouritesCache.insertFavouritesFromSettings(migratedFavourites)
    }
}
