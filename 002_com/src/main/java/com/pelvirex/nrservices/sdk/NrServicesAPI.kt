package com.pelvirex.nrservices.sdk

import com.pelvirex.nrservices.common.DISPLAY_SERVICES_REQ
import com.pelvirex.nrservices.common.FavouriteType
import com.pelvirex.nrservices.common.ServiceRequestOptions
import com.pelvirex.nrservices.common.SwappedRouteType
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.database.OjpSearchItem
import com.pelvirex.nrservices.domain.Geofence
import com.pelvirex.nrservices.domain.GeofenceEvent
import com.pelvirex.nrservices.domain.StationSwitchedEvent
import com.pelvirex.nrservices.sdk.common.LiveSearchPlaceholder
import com.pelvirex.nrservices.sdk.common.OjpCallingPointsRequestor
import com.pelvirex.nrservices.sdk.common.OjpRequestPlaceholder
import com.pelvirex.nrservices.sdk.common.OjpRequestor
import com.pelvirex.nrservices.sdk.common.ServiceDetailsItem
import com.pelvirex.nrservices.sdk.common.ServiceRequestor
import com.pelvirex.nrservices.sdk.common.UsableJourneyItem
import com.pelvirex.nrservices.sdk.common.UsableOjpCallingPointsItem
import com.pelvirex.nrservices.sdk.common.UsableOjpItem
import com.pelvirex.nrservices.sdk.common.UsableServiceItem
import com.pelvirex.nrservices.sdk.common.UserServiceFavourite
import com.pelvirex.nrstations.common.StationLocation
import com.pelvirex.nrstations.shared.CFlow
import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import kotlinx.coroutines.flow.Flow

/**
 * Return shapes vary across this interface. Most calls emit ResultState inside a CFlow.
 * getServices and saveFavourite use a plain Flow. observeFavourites emits a plain Flow with no
 * ResultState. getServicesCompat returns a single ResultState. getAllFavourites and the swap and
 * geofence calls return bare values.
 */
public interface NrServicesAPI {

    /**
     * Get journey details for station codes and time
     * @param ojpRequestor search details of origin and destination and time
     * @return [CFlow] of the [ResultState] of the operation, including any retrieved journey item.
     */
    public suspend fun getJourneyDetails(
        ojpRequestor: OjpRequestor,
    ): CFlow<ResultState<UsableOjpItem>>

    /**
     * Same result type as getJourneyDetails, but selected by a routeId instead of a full
     * OjpRequestor.
     */
    public suspend fun getJourneyDetailsByRouteId(
        routeId: Long,
    ): CFlow<ResultState<UsableOjpItem>>

    /**
     * Get the calling points of a journey
     * @param ojpCallingPointsRequestor details of the journey to get calling points for
     * @return [CFlow] of the [ResultState] of the operation, including any retrieved calling points item.
     */
    public suspend fun getJourneyCallingPoints(
        ojpCallingPointsRequestor: OjpCallingPointsRequestor,
    ): CFlow<ResultState<UsableOjpCallingPointsItem>>

    /**
     * Returns the cached [OjpRequestor] items
     */
    public suspend fun getAllCachedRequestItems(): CFlow<ResultState<List<OjpRequestor>>>

    /**
     * Emits the database-layer OjpSearchItem rather than an OjpRequestor, so callers receive the
     * storage type back.
     */
    public suspend fun saveOjpRequest(
        ojpRequestor: OjpRequestor,
    ): CFlow<ResultState<OjpSearchItem>>

    /**
     * The Boolean payload sits inside ResultState, so callers should check both the state and the
     * flag.
     */
    public suspend fun removeOjpRequest(id: Long): CFlow<ResultState<Boolean>>

    /**
     * Returns the cached [UsableJourneyItem] items
     */
    public suspend fun getAllCachedJourneyItems(): CFlow<ResultState<List<UsableJourneyItem>>>

    /**
     * Emits a UsableJourneyItem after saving. Callers wanting the saved form should use the
     * emitted item, not the argument.
     */
    public suspend fun saveOjpJourneyItem(
        usableJourneyItem: UsableJourneyItem,
    ): CFlow<ResultState<UsableJourneyItem>>

    /**
     * Removes by the Long id. The outcome is a Boolean inside ResultState, as with
     * removeOjpRequest.
     */
    public suspend fun removeJourneyItem(id: Long): CFlow<ResultState<Boolean>>

    /**
     * Saving reports only a Boolean. The placeholder itself is read back through
     * getOjpPlaceholderById.
     */
    public suspend fun saveOjpPlaceholder(
        ojpRequestPlaceholder: OjpRequestPlaceholder,
    ): CFlow<ResultState<Boolean>>

    public suspend fun getOjpPlaceholderById(
        id: Long,
    ): CFlow<ResultState<OjpRequestPlaceholder>>

    /**
     * Saving reports only a Boolean. The placeholder itself is read back through
     * getSearchPlaceholderById.
     */
    public suspend fun saveSearchPlaceholder(
        stationSearchPlaceholder: LiveSearchPlaceholder,
    ): CFlow<ResultState<Boolean>>

    public suspend fun getSearchPlaceholderById(id: Long): CFlow<ResultState<LiveSearchPlaceholder>>

    /**
     * Get service details for a [UserServiceType] and service ID
     * @return [CFlow] of the [ResultState] of the operation, including any retrieved items.
     */
    public suspend fun getServiceDetails(
        userServiceType: UserServiceType,
        serviceId: String,
    ): CFlow<ResultState<ServiceDetailsItem>>

    /**
     * Get service items for a [ServiceRequestor]
     * @return [Flow] of the [ResultState] of the operation, including any retrieved items.
     */
    public suspend fun getServices(
        requestor: ServiceRequestor,
        serviceRequestOptions: ServiceRequestOptions = ServiceRequestOptions(),
    ): Flow<ResultState<UsableServiceItem>>

    /**
     * Suspends and returns one ResultState instead of a stream, with the same requestor and option
     * defaults as getServices.
     */
    public suspend fun getServicesCompat(
        requestor: ServiceRequestor,
        serviceRequestOptions: ServiceRequestOptions = ServiceRequestOptions(),
    ): ResultState<UsableServiceItem>

    /**
     * Get service items from a list of requestors
     * @return [CFlow] of the [ResultState] of the operation, including a Map of [ServiceRequestor] and [UsableServiceItem] for each requestor
     */
    public suspend fun getServices(
        requestors: List<ServiceRequestor>,
        serviceRequestOptions: ServiceRequestOptions = ServiceRequestOptions(),
    ): CFlow<ResultState<Map<ServiceRequestor, UsableServiceItem>>>

    /**
     * Get favourite services from a list of favourites on demand
     * @return [CFlow] of the [ResultState] of the operation, including a Map of [UserServiceFavourite] and [UsableServiceItem] for each favourite
     */
    public suspend fun getFavouriteServices(
        favourites: List<UserServiceFavourite>,
        serviceRequestOptions: ServiceRequestOptions = ServiceRequestOptions(DISPLAY_SERVICES_REQ),
    ): CFlow<ResultState<Map<UserServiceFavourite, UsableServiceItem>>>

    /**
     * Same map shape as getFavouriteServices but takes no ServiceRequestOptions, so request
     * options cannot be tuned for this call.
     */
    public suspend fun getCachedServices(
        favourites: List<UserServiceFavourite>,
    ): CFlow<ResultState<Map<UserServiceFavourite, UsableServiceItem>>>

    /**
     * Get a favourite by its ID
     * @return [CFlow] of the [ResultState] with the [UserServiceFavourite]
     */
    public fun getFavouriteById(favouriteId: Long): CFlow<ResultState<UserServiceFavourite>>

    /**
     * No ResultState wrapper here, so an error can only reach the collector as an exception thrown
     * from the flow. It cannot arrive as a Failure.
     */
    public suspend fun observeFavourites(): Flow<List<UserServiceFavourite>>

    /**
     * Get all favourite service records
     * @return [List] of [UserServiceFavourite]
     */
    @NativeCoroutines
    public suspend fun getAllFavourites(): List<UserServiceFavourite>

    /**
     * Get the favourite places
     * @return [CFlow] of the [ResultState] with a [List] of [UserServiceFavourite]
     */
    public fun getFavouritePlaces(): CFlow<ResultState<List<UserServiceFavourite>>>

    /**
     * Find a favourite according to the service requestor
     * @return [FavouriteResult.Favourite] if found, otherwise [FavouriteResult.None]
     */
    public fun getFavouriteOrNull(serviceRequestor: ServiceRequestor): CFlow<ResultState<FavouriteResult>>

    /**
     * Save a favourite to data store
     * @return [Flow] of the created [UserServiceFavourite] item.
     */
    public suspend fun saveFavourite(
        originLocation: StationLocation,
        destinationLocation: StationLocation?,
        favouriteType: FavouriteType,
        userServiceType: UserServiceType,
    ): Flow<UserServiceFavourite>

    /**
     * Remove a favourite from the data store
     * @return [CFlow] of the [ResultState] with the removed favourite
     */
    public fun removeFavourite(favouriteId: Long): CFlow<ResultState<UserServiceFavourite>>

    /**
     * Swap to and from [StationLocation] for a favourite
     * @return the swapped [UserServiceFavourite]
     */
    public fun swapRoute(swappedRouteType: SwappedRouteType, favouriteId: Long): UserServiceFavourite

    /**
     * Swap favourites order
     */
    public fun swapFavourites(favouriteId1: Long, favouriteId2: Long): Boolean

    /**
     * Handles a [GeofenceEvent] when a device detects a geofence
     */
    @NativeCoroutines
    public suspend fun handleGeofenceTrigger(
        geofenceEvent: GeofenceEvent,
    ): List<StationSwitchedEvent>

    /**
     * Gets the geofences to register for the given favourites
     */
    public fun getAllRegisterableGeofences(
        userServiceFavourites: List<UserServiceFavourite>,
    ): List<Geofence>

    /**
     * Gets a list of removable geofence codes for a single favourite
     */
    @NativeCoroutines
    public suspend fun getAllRemovableGeofenceCodes(
        userServiceFavourite: UserServiceFavourite,
    ): List<String>
}
