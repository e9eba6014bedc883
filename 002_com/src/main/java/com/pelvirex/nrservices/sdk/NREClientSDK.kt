/*
 * Exposes rail-service, favourite and station operations by forwarding each call to one of two use
 * cases or to a stations SDK. Service queries come back through wrap() as CFlow streams of
 * ResultState, so callers receive success or failure as emitted values. Favourite reads, writes,
 * reorderings and route swaps pass straight through to the favourites use case. Only the
 * favourite-places query is adapted into a ResultState flow here. Station results are translated
 * from the stations SDK's own result type into the same ResultState, and station locations for a
 * descriptor are built locally without any lookup.
 */
package com.pelvirex.nrservices.sdk

import com.pelvirex.nrservices.common.FavouriteType
import com.pelvirex.nrservices.common.OnRailsService
import com.pelvirex.nrservices.common.OnRailsSingleServiceItem
import com.pelvirex.nrservices.common.ServiceDescriptor
import com.pelvirex.nrservices.common.SwappedRouteType
import com.pelvirex.nrservices.common.UserServiceFavourite
import com.pelvirex.nrservices.common.destination
import com.pelvirex.nrservices.common.origin
import com.pelvirex.nrservices.data.ServiceRequestOptions
import com.pelvirex.nrservices.domain.GetFavouritesUseCase
import com.pelvirex.nrservices.domain.GetServicesUseCase
import com.pelvirex.nrstations.common.StationLocation
import com.pelvirex.nrstations.common.StationsResult
import com.pelvirex.nrstations.common.StationsResultState
import com.pelvirex.nrstations.sdk.NREStationsSDK
import com.pelvirex.nrstations.shared.CFlow
import com.pelvirex.nrstations.shared.wrap

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class NREClientSDK : NREClientAPI, KoinComponent {
    /**
     * Both use cases are resolved from Koin on first access rather than at construction, so an
     * instance can be created before Koin starts. A Koin context must be running before any method
     * that touches them is called.
     */
    private val getServicesUseCase by lazy { get<GetServicesUseCase>() }
    private val getFavouritesUseCase by lazy { get<GetFavouritesUseCase>() }
    /**
     * Unlike the use cases, the stations SDK is constructed directly, once, on its first use by
     * getAllStations.
     */
    private val stationsSDK by lazy { NREStationsSDK() }

    override suspend fun getFavouriteServices(
        favourites: List<UserServiceFavourite>,
        serviceRequestOptions: ServiceRequestOptions
    ): CFlow<ResultState<Map<Long, OnRailsService>>> = getServicesUseCase.getFavouriteServices(
        favourites,
        serviceRequestOptions
    ).wrap()

    override suspend fun getAllServices(
        descriptors: List<ServiceDescriptor>,
        serviceRequestOptions: ServiceRequestOptions
    ): CFlow<ResultState<List<OnRailsService>>> = getServicesUseCase.getAllServices(
        descriptors,
        serviceRequestOptions
    ).wrap()

    override suspend fun getServices(
        descriptor: ServiceDescriptor,
        serviceRequestOptions: ServiceRequestOptions
    ): CFlow<ResultState<OnRailsService>> = getServicesUseCase.getServices(
        descriptor,
        serviceRequestOptions
    ).wrap()

    override suspend fun getCachedServices(
        favourites: List<UserServiceFavourite>
    ): CFlow<ResultState<Map<UserServiceFavourite, OnRailsService>>> = getServicesUseCase.getCachedServices(
        favourites
    ).wrap()

    override suspend fun getServicesByLocations(
        locations: List<StationLocation>,
        serviceRequestOptions: ServiceRequestOptions
    ): CFlow<ResultState<Map<StationLocation, OnRailsService>>> = getServicesUseCase.getServicesByLocations(
        locations,
        serviceRequestOptions
    ).wrap()

    override suspend fun getServicesToDestination(
        originLocations: List<StationLocation>,
        destinationCrs: String,
        serviceRequestOptions: ServiceRequestOptions
    ): CFlow<ResultState<Map<StationLocation, OnRailsService>>> = getServicesUseCase.getServicesToDestination(
        originLocations,
        destinationCrs,
        serviceRequestOptions
    ).wrap()

    override suspend fun getServiceDetails(
        nrServiceDescriptor: ServiceDescriptor,
        serviceId: String
    ): CFlow<ResultState<OnRailsSingleServiceItem>> = getServicesUseCase.getServiceDetails(
        nrServiceDescriptor,
        serviceId
    ).wrap()

    override suspend fun getAllFavourites(): List<UserServiceFavourite> = getFavouritesUseCase.getAllFavourites()

    override suspend fun observeFavourites(): Flow<List<UserServiceFavourite>> = getFavouritesUseCase.observeFavourites()

    /**
     * The flow is cold: the use case runs only when a collector starts, and again for each new
     * collector. Any exception it throws is caught and emitted as a Failure, so the flow completes
     * normally instead of propagating the error.
     */
    override fun getFavouritePlaces(): CFlow<ResultState<List<UserServiceFavourite>>> = flow {
        val getFavouritePlacesResponse = getFavouritesUseCase.getFavouritePlaces()
        emit(ResultState.Success(getFavouritePlacesResponse))
    }.catch { t ->
        emit(ResultState.Failure(t))
    }.wrap()

    override suspend fun saveFavourite(serviceDescriptor: ServiceDescriptor, favouriteType: FavouriteType): Flow<UserServiceFavourite> =
        getFavouritesUseCase.saveFavourite(serviceDescriptor, favouriteType).wrap()

    override fun removeFavourite(favouriteId: Long): UserServiceFavourite = getFavouritesUseCase.removeFavourite(favouriteId)

    override suspend fun getFavouriteTypeOrNull(serviceDescriptor: ServiceDescriptor): FavouriteType? = getFavouritesUseCase.getFavouriteTypeOrNull(serviceDescriptor)

    override fun swapRoute(swappedRouteType: SwappedRouteType, favouriteId: Long): UserServiceFavourite {
        // Logs only on entry; the outcome of the swap is not logged.
        Napier.d("swapRoute enter")
        return getFavouritesUseCase.swapRoute(swappedRouteType, favouriteId)
    }

    override fun swapFavourites(favouriteId1: Long, favouriteId2: Long): Boolean = getFavouritesUseCase.swapFavourites(favouriteId1, favouriteId2)

    /**
     * Each stations result is mapped one to one, Success data to Success and Failure error to
     * Failure, so callers handle a single result type across services and stations.
     */
    override suspend fun getAllStations(): CFlow<ResultState<StationsResult>> = stationsSDK.getAllStations().map { result ->
        when(result) {
            is StationsResultState.Success -> {
                ResultState.Success(result.data)
            }
            is StationsResultState.Failure -> {
                ResultState.Failure(result.error)
            }
        }
    }.wrap()

    override fun getStationLocations(serviceDescriptor: ServiceDescriptor): List<StationLocation> = getLocations(serviceDescriptor)

    /**
     * Returns the origin alone when there is no destination, otherwise the origin followed by the
     * destination. For example, a descriptor with both yields a two-element list with the origin
     * at index 0.
     */
    private fun getLocations(serviceDescriptor: ServiceDescriptor): List<StationLocation> = with(serviceDescriptor) {
        // Copying into a local val lets the null check smart-cast it, which repeated reads of the
        // imported destination accessor would not allow.
        val destination = destination
        if (destination != null) {
            listOf(origin, destination)
        } else {
            listOf(origin)
        }
    }
}
