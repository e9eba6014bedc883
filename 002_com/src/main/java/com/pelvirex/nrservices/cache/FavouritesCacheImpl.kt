/*
 * Converts the database wrapper's ServiceFavourite rows into UserServiceFavourite values with
 * toUserServiceFavourite, and hands all storage work to FavouritesDBWrapper. It holds no state of
 * its own beyond that wrapper. Reads return converted lists, flows or nullable results. In insert,
 * place types go to insertPlace and every other type goes straight to insertFavourite. insertPlace
 * removes any existing favourite of the same type before inserting, so that lookup has to run
 * before the insert.
 */
package com.pelvirex.nrservices.cache

import com.pelvirex.nrservices.common.FavouriteType
import com.pelvirex.nrservices.common.SwappedRouteType
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.common.createServiceFavourite
import com.pelvirex.nrservices.common.toUserServiceFavourite
import com.pelvirex.nrservices.database.ServiceFavourite
import com.pelvirex.nrservices.sdk.common.UserServiceFavourite
import com.pelvirex.nrstations.common.StationLocation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class FavouritesCacheImpl(private val dbWrapper: FavouritesDBWrapper) : FavouritesCache {

    override suspend fun observeFavourites(): Flow<List<UserServiceFavourite>> {
        // The outer map is Flow.map, which converts each list the database emits, and the inner
        // map converts each row, so observers always receive the UserServiceFavourite form.
        return dbWrapper.observeFavourites().map { serviceFavourites -> serviceFavourites.map { it.toUserServiceFavourite() } }
    }

    override suspend fun getAllFavourites(): List<UserServiceFavourite> {
        return dbWrapper.getFavourites().map { it.toUserServiceFavourite() }
    }

    override fun getFavouriteById(favouriteId: Long): UserServiceFavourite? {
        // A missing row gives null here instead of throwing.
        return dbWrapper.getFavouriteById(favouriteId)?.let { it.toUserServiceFavourite() }
    }

    override fun getFavouriteOrNull(primaryCrs: String, secondaryCrs: String?, serviceType: UserServiceType): UserServiceFavourite? {
        return dbWrapper.getFavouriteOrNull(primaryCrs, secondaryCrs, serviceType)?.let { it.toUserServiceFavourite() }
    }

    override fun insert(primaryLocation: StationLocation, secondaryLocation: StationLocation?, userServiceType: UserServiceType, favouriteType: FavouriteType): Flow<UserServiceFavourite> {
        return if (FavouriteType.isPlace(favouriteType)) {
            insertPlace(primaryLocation, secondaryLocation, userServiceType, favouriteType)
        } else {
            val serviceFavourite = createServiceFavourite(primaryLocation, secondaryLocation, userServiceType, favouriteType)
            // Flow.map is lazy, so the conversion only happens when the caller collects the
            // returned flow.
            dbWrapper.insertFavourite(serviceFavourite).map { it.toUserServiceFavourite() }
        }
    }

    /**
     * The removal runs as soon as insert is called, not when the returned flow is collected.
     */
    private fun insertPlace(primaryLocation: StationLocation, secondaryLocation: StationLocation?, userServiceType: UserServiceType, favouriteType: FavouriteType): Flow<UserServiceFavourite> {
        // only one favourite is kept per place type, so the previous one is replaced
        dbWrapper.getFavouriteByType(favouriteType.ordinal.toLong())?.also { existing ->
            dbWrapper.removeFavourite(existing.id)
        }
        // The lookup key is the enum ordinal, which depends on the declaration order of
        // FavouriteType.
        val serviceFavourite = createServiceFavourite(primaryLocation, secondaryLocation, userServiceType, favouriteType)
        return dbWrapper.insertPlace(serviceFavourite).map { it.toUserServiceFavourite() }
    }

    override fun remove(favouriteId: Long): UserServiceFavourite {
        return dbWrapper.removeFavourite(favouriteId).toUserServiceFavourite()
    }

    override fun swapFavourites(favouriteId1: Long, favouriteId2: Long): Boolean {
        return dbWrapper.swapFavourites(favouriteId1, favouriteId2)
    }

    override fun swapRoute(swappedRouteType: SwappedRouteType, favouriteId: Long): UserServiceFavourite {
        // This when is an expression, so it must cover every SwappedRouteType, and adding a
        // constant will not compile until a branch is added here.
        return when (swappedRouteType) {
            SwappedRouteType.SERVICE -> dbWrapper.swapService(favouriteId).toUserServiceFavourite()
            SwappedRouteType.STATION -> dbWrapper.swapStation(favouriteId).toUserServiceFavourite()
        }
    }

    /**
     * The result lists HOME before WORK and leaves out any type with no row, so it is empty when
     * neither is stored.
     */
    override fun getFavouritePlaces(): List<UserServiceFavourite> {
        val places: MutableList<ServiceFavourite> = mutableListOf()
        dbWrapper.getFavouriteByType(FavouriteType.HOME.ordinal.toLong())?.run {
            places.add(this)
        }

        dbWrapper.getFavouriteByType(FavouriteType.WORK.ordinal.toLong())?.run {
            places.add(this)
        }

        return places.map { it.toUserServiceFavourite() }
    }

    override fun insertFavouritesFromSettings(serviceFavourites: List<ServiceFavourite>): Boolean {
        // The rows are passed on as they are, with no conversion.
        return dbWrapper.insertFavouritesFromSettings(serviceFavourites)
    }
}
