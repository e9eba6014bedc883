/*
 * Declares the public contract for train service lookups, stored favourites, geofence triggers and
 * ojp journey requests, saved items and placeholders. Most calls deliver results wrapped in
 * ResultState inside a Flow or CFlow, so callers collect them instead of receiving a plain value.
 * Favourites are addressed by a Long id that getFavouriteById, removeFavourite, swapRoute and
 * swapFavourites share. The @NativeCoroutines annotations come from the KMP-NativeCoroutines
 * library, which generates native-friendly wrappers for those suspend functions.
 */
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

public interface NrServicesAPI {

    /**
     * Returns a Flow of ResultState, so one call can emit several states. The default options come
     * from the no-argument ServiceRequestOptions().
     */
    suspend fun getServices(
        requestor: ServiceRequestor,
        serviceRequestOptions: ServiceRequestOptions = ServiceRequestOptions()
    ): Flow<ResultState<UsableServiceItem>>

    /**
     * Takes the same parameters and defaults as the flow-based getServices, but hands back a
     * single ResultState directly.
     */
    suspend fun getServicesCompat(
        requestor: ServiceRequestor,
        serviceRequestOptions: ServiceRequestOptions = ServiceRequestOptions()
    ): ResultState<UsableServiceItem>

    /**
     * The default options here are built with DISPLAY_SERVICES_REQ, unlike the no-argument ServiceRequestOptions()
     * used by the other service calls.
     */
    suspend fun getFavouriteServices(
        favourites: List<UserServiceFavourite>,
        serviceRequestOptions: ServiceRequestOptions =
            ServiceRequestOptions(
                DISPLAY_SERVICES_REQ
            )
    ): CFlow<ResultState<Map<UserServiceFavourite, UsableServiceItem>>>

    /**
     * Results are keyed by requestor. A Map holds one entry per equal key, so requestors that are
     * equal end up sharing one entry.
     */
    suspend fun getServices(
        requestors: List<ServiceRequestor>,
        serviceRequestOptions: ServiceRequestOptions =
            ServiceRequestOptions(),
    ): CFlow<ResultState<Map<ServiceRequestor, UsableServiceItem>>>

    /**
     * Takes no request options, unlike getFavouriteServices, but returns the same map keyed by
     * favourite.
     */
    suspend fun getCachedServices(
        favourites: List<UserServiceFavourite>
    ): CFlow<ResultState<Map<UserServiceFavourite, UsableServiceItem>>>

    /**
     * Identifies the service by both its UserServiceType and its serviceId string.
     */
    suspend fun getServiceDetails(
        userServiceType: UserServiceType, serviceId: String
    ): CFlow<ResultState<ServiceDetailsItem>>

    // database calls -----------------------------------------------------------------

    @NativeCoroutines
    suspend fun getAllFavourites(): List<UserServiceFavourite>

    /**
     * The Long id here is the same one that removeFavourite, swapRoute and swapFavourites take.
     */
    fun getFavouriteById(favouriteId: Long): CFlow<ResultState<UserServiceFavourite>>

    /**
     * The result type is FavouriteResult rather than a UserServiceFavourite, so the matching
     * favourite arrives wrapped.
     */
    fun getFavouriteOrNull(serviceRequestor: ServiceRequestor): CFlow<ResultState<FavouriteResult>>

    /**
     * Emits bare lists with no ResultState wrapper, so its elements carry no error or loading
     * state.
     */
    suspend fun observeFavourites(): Flow<List<UserServiceFavourite>>

    fun getFavouritePlaces(): CFlow<ResultState<List<UserServiceFavourite>>>

    /**
     * The destination may be null, and the returned flow may emit null instead of a saved
     * favourite.
     */
    suspend fun saveFavourite(
        originLocation: StationLocation,
        destinationLocation: StationLocation?,
        favouriteType: FavouriteType,
        userServiceType: UserServiceType
    ): Flow<UserServiceFavourite?>

    fun removeFavourite(favouriteId: Long): CFlow<ResultState<UserServiceFavourite>>

    /**
     * Neither this nor swapFavourites is suspend or flow-based, so both return their result
     * directly to the caller.
     */
    fun swapRoute(
        swappedRouteType: SwappedRouteType, favouriteId: Long
    ): UserServiceFavourite

    fun swapFavourites(
        favouriteId1: Long, favouriteId2: Long
    ): Boolean

    // geofencing calls -------------------------------------------------------

    @NativeCoroutines
    suspend fun handleGeofenceTrigger(
        geofenceEvent: GeofenceEvent,
        logger: (String, String) -> Unit = { _, _ -> }
    ): List<StationSwitchedEvent>

    /**
     * A plain, non-suspend call that maps the given favourites to a list of Geofence values.
     */
    fun getAllRegisterableGeofences(
        userServiceFavourites: List<UserServiceFavourite>
    ): List<Geofence>

    /**
     * Returns codes as strings rather than Geofence objects.
     */
    @NativeCoroutines
    suspend fun getAllRemovableGeofenceCodes(userServiceFavourite: UserServiceFavourite): List<String>

    // ojp calls --------------------------------------------------------------

    suspend fun getJourneyDetails(
        ojpRequestor: OjpRequestor
    ): CFlow<ResultState<UsableOjpItem>>

    /**
     * Looks up journey details by a stored Long route id instead of an OjpRequestor.
     */
    suspend fun getJourneyDetailsByRouteId(
        routeId:Long
    ): CFlow<ResultState<UsableOjpItem>>

    /**
     * Takes its own requestor type, separate from the OjpRequestor used for journey details.
     */
    suspend fun getJourneyCallingPoints(
        ojpCallingPointsRequestor: OjpCallingPointsRequestor
    ): CFlow<ResultState<UsableOjpCallingPointsItem>>

    suspend fun getAllCachedRequestItems(): CFlow<ResultState<List<OjpRequestor>>>

    suspend fun saveOjpRequest(
        ojpRequestor: OjpRequestor
    ): CFlow<ResultState<OjpSearchItem>>

    /**
     * Removal by Long id reports its outcome as a Boolean inside ResultState. removeJourneyItem
     * does the same.
     */
    suspend fun removeOjpRequest(id: Long): CFlow<ResultState<Boolean>>

    suspend fun getAllCachedJourneyItems(): CFlow<ResultState<List<UsableJourneyItem>>>

    /**
     * Emits the UsableJourneyItem back to the caller, whereas saveOjpRequest emits an
     * OjpSearchItem.
     */
    suspend fun saveOjpJourneyItem(usableJourneyItem: UsableJourneyItem):
            CFlow<ResultState<UsableJourneyItem>>

    suspend fun removeJourneyItem(id: Long): CFlow<ResultState<Boolean>>

    /**
     * Saving only yields a Boolean. The stored placeholder is fetched back later by Long id
     * through getOjpPlaceholderById.
     */
    suspend fun saveOjpPlaceholder(ojpRequestPlaceholder: OjpRequestPlaceholder):
            CFlow<ResultState<Boolean>>

    suspend fun getOjpPlaceholderById(id: Long): CFlow<ResultState<OjpRequestPlaceholder>>

    /**
     * Works like saveOjpPlaceholder, but for LiveSearchPlaceholder values, which are read back
     * through getSearchPlaceholderById.
     */
    suspend fun saveSearchPlaceholder(stationSearchPlaceholder: LiveSearchPlaceholder):
            CFlow<ResultState<Boolean>>

    suspend fun getSearchPlaceholderById(id: Long): CFlow<ResultState<LiveSearchPlaceholder>>
}
