/*
 * Exposes the services SDK as one facade that forwards each API call to one of four use cases
 * resolved from Koin. The use cases cover live service lookups, saved favourites, geofence
 * handling, and journey-planner (OJP) requests and placeholders. Most streaming results go through
 * wrap() to become the CFlow type the interface declares, while a few return a plain Flow or a
 * direct value. The only state the class holds itself is a mutex that serializes geofence trigger
 * handling.
 */
package com.pelvirex.nrservices.sdk

import com.pelvirex.nrservices.common.FavouriteType
import com.pelvirex.nrservices.common.ServiceRequestOptions
import com.pelvirex.nrservices.common.SwappedRouteType
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.database.OjpSearchItem
import com.pelvirex.nrservices.domain.Geofence
import com.pelvirex.nrservices.domain.GeofenceEvent
import com.pelvirex.nrservices.domain.GeofencesUseCase
import com.pelvirex.nrservices.domain.GetFavouritesUseCase
import com.pelvirex.nrservices.domain.GetOjpUseCase
import com.pelvirex.nrservices.domain.GetServicesUseCase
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
import com.pelvirex.nrstations.shared.wrap
import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import io.github.aakira.napier.Napier
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.get

class NrServicesSDK : NrServicesAPI, ServicesSdkDiComponent {

    /**
     * Each use case is fetched with Koin's get() in a property initializer, so resolution happens
     * when the SDK object is constructed. The Koin container holding these definitions must
     * already be running at that point, or construction fails.
     */
    private val servicesUseCase: GetServicesUseCase = get()
    private val favouritesUseCase: GetFavouritesUseCase = get()
    private val geofencesUseCase: GeofencesUseCase = get()
    private val ojpUseCase: GetOjpUseCase = get()

    /**
     * Guards handleGeofenceTrigger only. Mutex is not reentrant, so code run inside the lock must
     * not call handleGeofenceTrigger again on the same instance. The lock belongs to this
     * instance, so two SDK objects do not serialize against each other.
     */
    private val mutex = Mutex()

    override suspend fun getFavouriteServices(
        favourites: List<UserServiceFavourite>,
        serviceRequestOptions: ServiceRequestOptions,
    ): CFlow<ResultState<Map<UserServiceFavourite, UsableServiceItem>>> {
        // Results arrive as one map per emission, keyed by UserServiceFavourite, rather than as a
        // separate flow per favourite.
        return servicesUseCase.getFavouriteServices(favourites, serviceRequestOptions).wrap()
    }

    override suspend fun getServices(
        requestor: ServiceRequestor,
        serviceRequestOptions: ServiceRequestOptions,
    ): Flow<ResultState<UsableServiceItem>> {

        // This single-requestor overload returns the use case's Flow directly without wrap().
        // Compare the list overload below, which goes through getAllServices and wrap().
        return servicesUseCase.getServices(requestor, serviceRequestOptions)

    }

    override suspend fun getServicesCompat(
        requestor: ServiceRequestor,
        serviceRequestOptions: ServiceRequestOptions,
    ): ResultState<UsableServiceItem> {

        // Suspending counterpart of getServices that yields a single ResultState instead of a
        // stream.
        return servicesUseCase.getServicesCompat(requestor, serviceRequestOptions)

    }

    override suspend fun getServices(
        requestors: List<ServiceRequestor>,
        serviceRequestOptions: ServiceRequestOptions,
    ): CFlow<ResultState<Map<ServiceRequestor, UsableServiceItem>>> {

        // This list overload uses the use case's getAllServices, which yields a map keyed by
        // ServiceRequestor, so the caller looks up each requestor's item in that map.
        return servicesUseCase.getAllServices(requestors, serviceRequestOptions).wrap()

    }

    override suspend fun getCachedServices(
        favourites: List<UserServiceFavourite>,
    ): CFlow<ResultState<Map<UserServiceFavourite, UsableServiceItem>>> {
        // Unlike getFavouriteServices, this takes no ServiceRequestOptions and works from the
        // favourites alone.
        return servicesUseCase.getCachedServices(favourites).wrap()
    }

    override suspend fun getServiceDetails(
        userServiceType: UserServiceType,
        serviceId: String,
    ): CFlow<ResultState<ServiceDetailsItem>> {
        // Details are looked up by the pair of service type and service id, not by id alone.
        return servicesUseCase.getServiceDetails(userServiceType, serviceId).wrap()
    }

    @NativeCoroutines
    override suspend fun getAllFavourites(): List<UserServiceFavourite> {
        Napier.d("getAllFavourites enter")
        return favouritesUseCase.getAllFavourites()
    }

    override suspend fun observeFavourites(): Flow<List<UserServiceFavourite>> {
        // Returns the use case's Flow as it is, without wrap(), so callers receive a plain Kotlin
        // Flow of favourite lists.
        return favouritesUseCase.observeFavourites()
    }

    override fun getFavouritePlaces(): CFlow<ResultState<List<UserServiceFavourite>>> {
        // Builds a cold flow, so getFavouritePlaces runs again on every collection and emits one
        // Success holding its list. Any exception thrown upstream is caught and emitted as a
        // Failure, so collectors receive the error as a value instead of having it thrown at them.
        return flow<ResultState<List<UserServiceFavourite>>> {
            emit(ResultState.Success(favouritesUseCase.getFavouritePlaces()))
        }.catch { throwable ->
            emit(ResultState.Failure(throwable))
        }.wrap()
    }

    override fun getFavouriteById(
        favouriteId: Long,
    ): CFlow<ResultState<UserServiceFavourite>> {
        return favouritesUseCase.getFavouriteById(favouriteId).wrap()
    }

    override fun getFavouriteOrNull(
        serviceRequestor: ServiceRequestor,
    ): CFlow<ResultState<FavouriteResult>> {
        // Looks a favourite up from a ServiceRequestor rather than from a favourite id.
        return favouritesUseCase.getFavouriteOrNull(serviceRequestor).wrap()
    }

    override suspend fun saveFavourite(
        originLocation: StationLocation,
        destinationLocation: StationLocation?,
        favouriteType: FavouriteType,
        userServiceType: UserServiceType,
    ): Flow<UserServiceFavourite> {
        // destinationLocation may be null and is passed to the use case unchanged. The result is a
        // plain Flow, not a CFlow.
        return favouritesUseCase.saveFavourite(
            originLocation,
            destinationLocation,
            favouriteType,
            userServiceType,
        )
    }

    override fun removeFavourite(
        favouriteId: Long,
    ): CFlow<ResultState<UserServiceFavourite>> {
        return favouritesUseCase.removeFavourite(favouriteId).wrap()
    }

    override fun swapRoute(
        swappedRouteType: SwappedRouteType,
        favouriteId: Long,
    ): UserServiceFavourite {
        Napier.d("swapRoute enter")
        // Not suspending, so the use case's swapRoute runs to completion on the calling thread
        // before the updated favourite is returned.
        return favouritesUseCase.swapRoute(swappedRouteType, favouriteId)
    }

    override fun swapFavourites(favouriteId1: Long, favouriteId2: Long): Boolean {
        // Also synchronous; the Boolean from the use case is returned unchanged.
        return favouritesUseCase.swapFavourites(favouriteId1, favouriteId2)
    }

    @NativeCoroutines
    override suspend fun handleGeofenceTrigger(
        geofenceEvent: GeofenceEvent,
    ): List<StationSwitchedEvent> {
        // geofence triggers are handled one at a time
        return mutex.withLock {
            // withLock waits for any earlier trigger to finish before this one runs. It releases
            // the lock even if the use case throws, so one failed trigger does not block later
            // ones.
            geofencesUseCase.handleGeofenceTrigger(geofenceEvent)
        }
    }

    override fun getAllRegisterableGeofences(
        userServiceFavourites: List<UserServiceFavourite>,
    ): List<Geofence> {
        // Neither suspending nor under the mutex, so it can run while a geofence trigger is still
        // being handled.
        return geofencesUseCase.getAllRegisterableGeofences(userServiceFavourites)
    }

    @NativeCoroutines
    override suspend fun getAllRemovableGeofenceCodes(
        userServiceFavourite: UserServiceFavourite,
    ): List<String> {
        // Also runs outside the mutex and returns the removable geofence codes for one favourite
        // as strings.
        return geofencesUseCase.getAllRemovableGeofenceCodes(userServiceFavourite)
    }

    override suspend fun getJourneyDetails(
        ojpRequestor: OjpRequestor,
    ): CFlow<ResultState<UsableOjpItem>> {
        // The interface name getJourneyDetails maps to the use case's getJourneyPlannerDetails.
        return ojpUseCase.getJourneyPlannerDetails(ojpRequestor).wrap()
    }

    suspend fun isRouteFavourite(ojpRequestor: OjpRequestor): CFlow<ResultState<Boolean>> {
        // This method has no override modifier, so it is not part of NrServicesAPI and can be
        // reached only through the NrServicesSDK type.
        return ojpUseCase.isRouteFavourite(ojpRequestor).wrap()
    }

    override suspend fun getJourneyDetailsByRouteId(
        routeId: Long,
    ): CFlow<ResultState<UsableOjpItem>> {
        // Loads journey details from a stored route id instead of from a full OjpRequestor.
        return ojpUseCase.getJourneyDetailsByRouteId(routeId).wrap()
    }

    override suspend fun getJourneyCallingPoints(
        ojpCallingPointsRequestor: OjpCallingPointsRequestor,
    ): CFlow<ResultState<UsableOjpCallingPointsItem>> {
        return ojpUseCase.getJourneyCallingPoints(ojpCallingPointsRequestor).wrap()
    }

    override suspend fun getAllCachedRequestItems(): CFlow<ResultState<List<OjpRequestor>>> {
        // Saved OJP requests and saved journey items each have get-all, save and remove-by-id
        // calls below. Each remove call reports its outcome as a Boolean inside the ResultState.
        return ojpUseCase.getAllCachedRequestItems().wrap()
    }

    override suspend fun saveOjpRequest(ojpRequestor: OjpRequestor): CFlow<ResultState<OjpSearchItem>> {
        return ojpUseCase.saveOjpRequest(ojpRequestor).wrap()
    }

    override suspend fun removeOjpRequest(id: Long): CFlow<ResultState<Boolean>> {
        return ojpUseCase.removeOjpRequest(id).wrap()
    }

    override suspend fun getAllCachedJourneyItems(): CFlow<ResultState<List<UsableJourneyItem>>> {
        return ojpUseCase.getAllCachedJourneyItems().wrap()
    }

    override suspend fun saveOjpJourneyItem(
        usableJourneyItem: UsableJourneyItem,
    ): CFlow<ResultState<UsableJourneyItem>> {
        return ojpUseCase.saveOjpJourneyItem(usableJourneyItem).wrap()
    }

    override suspend fun removeJourneyItem(id: Long): CFlow<ResultState<Boolean>> {
        return ojpUseCase.removeJourneyItem(id).wrap()
    }

    override suspend fun saveOjpPlaceholder(
        ojpRequestPlaceholder: OjpRequestPlaceholder,
    ): CFlow<ResultState<Boolean>> {
        // Placeholders are saved as a whole object and read back by a Long id in
        // getOjpPlaceholderById.
        return ojpUseCase.saveOjpPlaceholder(ojpRequestPlaceholder).wrap()
    }

    override suspend fun getOjpPlaceholderById(id: Long): CFlow<ResultState<OjpRequestPlaceholder>> {
        return ojpUseCase.getOjpPlaceholderById(id).wrap()
    }

    override suspend fun saveSearchPlaceholder(
        stationSearchPlaceholder: LiveSearchPlaceholder,
    ): CFlow<ResultState<Boolean>> {
        // The search placeholder is forwarded unchanged, and getSearchPlaceholderById reads it
        // back by id.
        return ojpUseCase.saveSearchPlaceholder(stationSearchPlaceholder).wrap()
    }

    override suspend fun getSearchPlaceholderById(id: Long): CFlow<ResultState<LiveSearchPlaceholder>> {
        return ojpUseCase.getSearchPlaceholderById(id).wrap()
    }

}
