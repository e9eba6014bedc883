/*
 * Declares the storage contract for user service favourites: lookups by id or by station codes
 * with a service type, the full list as a suspending read or as a Flow of lists, and writes that
 * save, remove, swap a route, swap two favourites or import settings entries.
 */
package com.pelvirex.nrservices.domain

import com.pelvirex.nrservices.common.FavouriteType
import com.pelvirex.nrservices.common.SwappedRouteType
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.sdk.common.SettingsFavourite
import com.pelvirex.nrservices.sdk.common.UserServiceFavourite
import com.pelvirex.nrstations.common.StationLocation
import kotlinx.coroutines.flow.Flow

interface FavouritesRepository {
	suspend fun getAllFavourites(): List<UserServiceFavourite>
	fun getFavouriteById(favouriteId: Long): UserServiceFavourite?
	fun getFavouriteOrNull(
		primaryCrs: String,
		secondaryCrs: String?,
		serviceType: UserServiceType
	): UserServiceFavourite?
	suspend fun listenForFavouriteChanges(): Flow<List<UserServiceFavourite>>
	/**
	 * Saving returns a Flow rather than a value, so the caller must collect it to receive the
	 * stored favourite.
	 */
	suspend fun saveFavourite(
		originLocation: StationLocation,
		destinationLocation: StationLocation?,
		favouriteType: FavouriteType,
		userServiceType: UserServiceType
	): Flow<UserServiceFavourite>

	/**
	 * Removal hands back a UserServiceFavourite rather than a flag, so the caller gets the
	 * favourite for that id.
	 */
	fun removeFavourite(favouriteId: Long): UserServiceFavourite
	suspend fun getFavouritePlaces(): List<UserServiceFavourite>
	fun swapRoute(swappedRouteType: SwappedRouteType, favouriteId: Long): UserServiceFavourite
	fun swapFavourites(favouriteId1: Long, favouriteId2: Long): Boolean
	/**
	 * The Boolean result is the only success signal for importing the settings entries.
	 */
	fun migrateSettingsToDb(settingsFavourite: List<SettingsFavourite>): Boolean
}
