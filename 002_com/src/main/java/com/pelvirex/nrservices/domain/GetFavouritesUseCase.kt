/*
 * Wraps a favourites repository for callers, so reads, saves, removals and route swaps on saved
 * services all go through one place. Plain delegating methods return the repository's results
 * unchanged. The methods that build flows return cold flows: the repository is called only once a
 * collector subscribes, and the call runs on the injected dispatcher. Any exception is turned into
 * a ResultState.Failure rather than thrown to the collector.
 */
package com.pelvirex.nrservices.domain

import com.pelvirex.nrservices.common.FavouriteType
import com.pelvirex.nrservices.common.SwappedRouteType
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.sdk.FavouriteResult
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.ServiceRequestor
import com.pelvirex.nrservices.sdk.common.UserServiceFavourite
import com.pelvirex.nrstations.common.StationLocation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class GetFavouritesUseCase(
    private val favouritesRepository: FavouritesRepository,
    private val coroutineDispatcher: CoroutineDispatcher,
) {

    suspend fun observeFavourites(): Flow<List<UserServiceFavourite>> {
        return favouritesRepository.listenForFavouriteChanges()
    }

    suspend fun getAllFavourites(): List<UserServiceFavourite> {
        return favouritesRepository.getAllFavourites()
    }

    suspend fun saveFavourite(
        originLocation: StationLocation,
        destinationLocation: StationLocation?,
        favouriteType: FavouriteType,
        userServiceType: UserServiceType
    ): Flow<UserServiceFavourite> {
        return favouritesRepository.saveFavourite(originLocation, destinationLocation, favouriteType, userServiceType)
    }

    /**
     * Collecting runs the removal once, and the removed favourite comes back as a Success. The
     * catch operator turns any exception from the repository into a Failure, and flowOn moves that
     * work onto coroutineDispatcher.
     */
    fun removeFavourite(favouriteId: Long): Flow<ResultState<UserServiceFavourite>> {
        return flow<ResultState<UserServiceFavourite>> {
            val userServiceFavourite = favouritesRepository.removeFavourite(favouriteId)
            emit(ResultState.Success(userServiceFavourite))
        }.catch {
            emit(ResultState.Failure(it))
        }.flowOn(coroutineDispatcher)
    }

    suspend fun getFavouritePlaces(): List<UserServiceFavourite> = favouritesRepository.getFavouritePlaces()

    fun getFavouriteById(favouriteId: Long): Flow<ResultState<UserServiceFavourite>> =
        flow {
            // When the repository returns null, a Failure carrying an IllegalStateException is
            // emitted directly, not thrown. Because of this, a favourite that does not exist and a
            // repository error both reach the collector as Failure.
            favouritesRepository.getFavouriteById(favouriteId)?.let {
                emit(ResultState.Success(it))
            } ?: run {
                emit(ResultState.Failure(IllegalStateException("unable to find favourite $favouriteId")))
            }
        }.catch {
            emit(ResultState.Failure(it))
        }.flowOn(coroutineDispatcher)

    fun getFavouriteOrNull(serviceRequestor: ServiceRequestor): Flow<ResultState<FavouriteResult>> =
        flow<ResultState<FavouriteResult>> {
            val userServiceFavourite = favouritesRepository.getFavouriteOrNull(
                serviceRequestor.originCrs,
                serviceRequestor.destinationCrs,
                serviceRequestor.userServiceType,
            )
            // Unlike getFavouriteById, finding nothing here is not an error. It comes back as
            // Success(FavouriteResult.None), and only an exception produces a Failure.
            userServiceFavourite?.let {
                emit(ResultState.Success(FavouriteResult.Favourite(it)))
            } ?: run {
                emit(ResultState.Success(FavouriteResult.None))
            }
        }.catch {
            emit(ResultState.Failure(it))
        }.flowOn(coroutineDispatcher)

    /**
     * No flow and no dispatcher switch are used here, so the swap runs on the caller's thread and
     * any exception reaches the caller directly.
     */
    fun swapRoute(swappedRouteType: SwappedRouteType, favouriteId: Long): UserServiceFavourite =
        favouritesRepository.swapRoute(swappedRouteType, favouriteId)

    fun swapFavourites(favouriteId1: Long, favouriteId2: Long): Boolean = favouritesRepository.swapFavourites(favouriteId1, favouriteId2)
}
