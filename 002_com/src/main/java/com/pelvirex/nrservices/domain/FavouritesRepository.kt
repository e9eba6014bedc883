package com.pelvirex.nrservices.domain

import com.pelvirex.nrservices.common.FavouriteType
import com.pelvirex.nrservices.common.ServiceDescriptor
import com.pelvirex.nrservices.common.SwappedRouteType
import com.pelvirex.nrservices.common.UserServiceFavourite
import kotlinx.coroutines.flow.Flow

/**
 * Unlike the reads, removeFavourite, swapRoute and swapFavourites are not suspend functions, so
 * they run to completion on the caller's thread.
 */
interface FavouritesRepository {
	suspend fun getAllFavourites(): List<UserServiceFavourite>
	suspend fun listenForFavouriteChanges(): Flow<List<UserServiceFavourite>>
	suspend fun saveFavourite(
		serviceDescriptor: ServiceDescriptor,
		favouriteType: FavouriteType
	): Flow<UserServiceFavourite>

	fun removeFavourite(favouriteId: Long): UserServiceFavourite
	suspend fun getFavouritePlaces(): List<UserServiceFavourite>
	suspend fun getFavouriteType(serviceDescriptor: ServiceDescriptor): FavouriteType?
	fun swapRoute(swappedRouteType: SwappedRouteType, favouriteId: Long): UserServiceFavourite
	fun swapFavourites(favouriteId1: Long, favouriteId2: Long): Boolean
}
