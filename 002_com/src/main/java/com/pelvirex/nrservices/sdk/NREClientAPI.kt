/*
 * Declares the entry point that SDK clients call for live and cached service data, favourites and
 * stations. Service queries take descriptors, favourites or station locations and return
 * CFlow-wrapped ResultState values, mostly maps keyed by the input with nullable services.
 * Favourite methods share names and result types with FavouritesRepository, but saving takes a
 * ServiceDescriptor where the repository takes separate origin and destination locations.
 */
package com.pelvirex.nrservices.sdk

import com.pelvirex.nrservices.common.FavouriteType
import com.pelvirex.nrservices.common.OnRailsService
import com.pelvirex.nrservices.common.OnRailsSingleServiceItem
import com.pelvirex.nrservices.common.ServiceDescriptor
import com.pelvirex.nrservices.common.SwappedRouteType
import com.pelvirex.nrservices.common.UserServiceFavourite
import com.pelvirex.nrservices.data.DISPLAY_SERVICES_REQ
import com.pelvirex.nrservices.data.ServiceRequestOptions
import com.pelvirex.nrstations.common.StationLocation
import com.pelvirex.nrstations.common.StationsResult
import com.pelvirex.nrstations.shared.CFlow
import kotlinx.coroutines.flow.Flow

/**
 * This is the facade for clients of the services SDK.
 * Most results are returned as [CFlow], a wrapper class around [Flow].
 * Provides the following api's:
 *
 * @method getFavouriteServices
 * @method getAllServices
 * @method getServices
 * @method getCachedServices
 * @method getServicesByLocations
 * @method getServicesToDestination
 * @method getServiceDetails
 * @method getAllFavourites
 * @method observeFavourites
 * @method getFavouritePlaces
 * @method saveFavourite
 * @method removeFavourite
 * @method getFavouriteTypeOrNull
 * @method swapRoute
 * @method swapFavourites
 * @method getAllStations
 * @method getStationLocations
 */
interface NREClientAPI {

	/**
	 * Results are keyed by favourite id, and values are nullable, so an entry can carry no
	 * service.
	 */
	suspend fun getFavouriteServices(
		favourites: List<UserServiceFavourite>,
		serviceRequestOptions: ServiceRequestOptions = ServiceRequestOptions(DISPLAY_SERVICES_REQ),
	): CFlow<ResultState<Map<Long, OnRailsService?>>>

	/**
	 * Returns a list of nullable services rather than a keyed map like the other batch queries.
	 */
	suspend fun getAllServices(
		descriptors: List<ServiceDescriptor>,
		serviceRequestOptions: ServiceRequestOptions = ServiceRequestOptions(DISPLAY_SERVICES_REQ),
	): CFlow<ResultState<List<OnRailsService?>>>

	/**
	 * The only query whose default options are a bare ServiceRequestOptions() instead of
	 * DISPLAY_SERVICES_REQ, and whose result is a single non-null service.
	 */
	suspend fun getServices(
		descriptor: ServiceDescriptor,
		serviceRequestOptions: ServiceRequestOptions = ServiceRequestOptions()
	): CFlow<ResultState<OnRailsService>>

	/**
	 * Takes no request options and keys the map by the favourite objects themselves, so lookups
	 * rely on UserServiceFavourite's equals and hashCode.
	 */
	suspend fun getCachedServices(
		favourites: List<UserServiceFavourite>
	): CFlow<ResultState<Map<UserServiceFavourite, OnRailsService?>>>

	suspend fun getServicesByLocations(
		locations: List<StationLocation>,
		serviceRequestOptions: ServiceRequestOptions = ServiceRequestOptions(DISPLAY_SERVICES_REQ),
	): CFlow<ResultState<Map<StationLocation, OnRailsService?>>>

	/**
	 * Adds a destination CRS to the location query, while results stay keyed by origin location.
	 */
	suspend fun getServicesToDestination(
		originLocations: List<StationLocation>,
		destinationCrs: String,
		serviceRequestOptions: ServiceRequestOptions = ServiceRequestOptions(DISPLAY_SERVICES_REQ),
	): CFlow<ResultState<Map<StationLocation, OnRailsService?>>>

	/**
	 * Needs both a descriptor and a service id, and yields one OnRailsSingleServiceItem.
	 */
	suspend fun getServiceDetails(
		nrServiceDescriptor: ServiceDescriptor,
		serviceId: String
	): CFlow<ResultState<OnRailsSingleServiceItem>>

	/**
	 * These two return a plain list and a Flow, with no CFlow or ResultState wrapping.
	 */
	suspend fun getAllFavourites(): List<UserServiceFavourite>
	suspend fun observeFavourites(): Flow<List<UserServiceFavourite>>

	/**
	 * Not suspending, unlike the repository's getFavouritePlaces, and wraps the list in CFlow and
	 * ResultState.
	 */
	fun getFavouritePlaces(): CFlow<ResultState<List<UserServiceFavourite>>>

	suspend fun saveFavourite(
		serviceDescriptor: ServiceDescriptor,
		favouriteType: FavouriteType
	): Flow<UserServiceFavourite>

	fun removeFavourite(favouriteId: Long): UserServiceFavourite
	/**
	 * The nullable result covers a descriptor that has no favourite type.
	 */
	suspend fun getFavouriteTypeOrNull(serviceDescriptor: ServiceDescriptor): FavouriteType?

	fun swapRoute(swappedRouteType: SwappedRouteType, favouriteId: Long): UserServiceFavourite

	/**
	 * The Boolean result is the only signal of whether the two favourites were swapped.
	 */
	fun swapFavourites(favouriteId1: Long, favouriteId2: Long): Boolean

	suspend fun getAllStations(): CFlow<ResultState<StationsResult>>
	/**
	 * Synchronous: returns station locations for a descriptor without suspending.
	 */
	fun getStationLocations(serviceDescriptor: ServiceDescriptor): List<StationLocation>
}
