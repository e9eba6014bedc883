/*
 * Drives a dashboard of favourite services by turning SDK results into two observable streams: one
 * for the whole favourites list and one for the result of swapping a single route. Each public
 * call launches a coroutine on the view model scope, calls the SDK and collects its ResultState
 * flow. Success data becomes presentable services and Failure messages become error states. The
 * favourites fetched by getFavouritesUI are kept in memory and reused by getCachedServices and the
 * background permission handlers, so those work on an empty list until it has run. Exceptions
 * thrown in any launched coroutine end up as an error state on the main stream.
 */
package com.pelvirex.nrservices.viewmodels.dashboard

import com.pelvirex.nrservices.cache.ServicesSettings
import com.pelvirex.nrservices.common.ServiceRequestOptions
import com.pelvirex.nrservices.common.SwappedRouteType
import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.ServicesSdkDiComponent
import com.pelvirex.nrservices.sdk.common.UsableServiceItem
import com.pelvirex.nrservices.sdk.common.UserServiceFavourite
import com.pelvirex.nrservices.sdk.common.toServiceRequestor
import com.pelvirex.nrservices.viewmodels.BaseKMMViewModel
import com.pelvirex.nrservices.viewmodels.presentation.ItemHistory
import com.pelvirex.nrservices.viewmodels.presentation.PresentableService
import com.pelvirex.nrservices.viewmodels.presentation.toPresentableService
import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.rickclephas.kmp.observableviewmodel.coroutineScope
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.koin.core.component.get

/**
 * Implementing ServicesSdkDiComponent is what lets the get() calls below resolve the settings and
 * the SDK from Koin.
 */
class DashboardViewModel : BaseKMMViewModel(DashboardViewModel::class.simpleName!!), ServicesSdkDiComponent {

    companion object {
        const val TAG = "DashboardViewModel"
    }

    /**
     * Resolved from Koin on first use rather than at construction; its flags are read again each
     * time a request or presentable service is built.
     */
    private val settings: ServicesSettings by lazy { get() }

    private val servicesSDK: NrServicesSDK by lazy { get() }

    /**
     * In-memory copy of the last fetched favourites. Only getFavouritesUI writes it;
     * getCachedServices and onBackgroundPermissionAction read it.
     */
    private val favourites: MutableList<UserServiceFavourite> = mutableListOf()

    private val _uiState = MutableStateFlow<DashboardUiState>(DashboardUiState.Loading)

    /**
     * Built with stateIn and WhileSubscribed, so upstream sharing runs only while a collector is
     * attached, and subscribers see Loading until the first real emission.
     */
    @NativeCoroutines
    val uiState: StateFlow<DashboardUiState> = _uiState.stateIn(
        viewModelScope.coroutineScope, SharingStarted.WhileSubscribed(), DashboardUiState.Loading
    )

    private val _swappedState = MutableStateFlow<DashboardServiceSwappedState>(DashboardServiceSwappedState.Loading)

    /**
     * A separate stream for the single swapped favourite, so a swap never replaces the whole list
     * held in uiState.
     */
    @NativeCoroutines
    val swappedState: StateFlow<DashboardServiceSwappedState> = _swappedState.stateIn(
        viewModelScope.coroutineScope, SharingStarted.WhileSubscribed(), DashboardServiceSwappedState.Loading
    )

    /**
     * Catches exceptions escaping any coroutine launched with it. emit suspends and the handler
     * does not, so a new coroutine publishes the message, which may be null. Failures in
     * getSwappedService therefore land on uiState, not swappedState.
     */
    private val exceptionHandler = CoroutineExceptionHandler { coroutineContext, throwable ->
        Napier.e(tag = TAG) { "exception handler $throwable" }
        viewModelScope.coroutineScope.launch {
            _uiState.emit(DashboardUiState.Error(throwable.message))
        }
    }

    // Gets the user's favourite services
    fun getFavouritesUI(forceRefresh: Boolean) {
        Napier.d(tag = TAG) {
            "getFavouritesUI forceRefresh: $forceRefresh fastestEnabled: ${settings.fastestServicesEnabled} " +
                "showUnknownArrivalTime: ${settings.showUnknownArrivalTimes} enter"
        }
        // Order matters: fetch the stored favourites, cache them, then request their services.
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            val listFavourites = servicesSDK.getAllFavourites()
            // If there is no favourites nothing to do, emit empty
            if (listFavourites.isEmpty()) {
                // getCachedServices and onBackgroundPermissionAction read the cached list, so it is
                // emptied too.
                favourites.clear()
                // An empty ServicesLoaded map, rather than Loading, tells the screen there is
                // nothing to show.
                _uiState.emit(DashboardUiState.ServicesLoaded(mapOf()))
            } else {
                // The cached list is replaced with what came back. getCachedServices and
                // onBackgroundPermissionAction read it later, so it stays empty until this runs.
                favourites.clear()
                favourites.addAll(listFavourites)
                // This suspends for as long as the service flow keeps emitting, so the launched
                // coroutine stays alive until that flow completes.
                requestFavouriteServices(listFavourites, forceRefresh)
            }
        }
    }

    // Use the user's favourites to request services
    private suspend fun requestFavouriteServices(userServiceFavourites: List<UserServiceFavourite>, forceRefresh: Boolean) {
        Napier.d("requestFavouriteServices enter")
        // Map to a basic data container to show the search parameters while awaiting the servicesCall
        val favouritesUiMap = createDefaultUIDataFromFavourites(userServiceFavourites)
        // The placeholder lets the screen show station names before service data arrives. Each
        // later Success replaces it with a full map.
        _uiState.emit(DashboardUiState.FavouritesLoaded(favouritesUiMap))
        // collect returns only when the SDK flow completes, so callers wait that long, and every
        // Success or Failure in between becomes a new uiState value. The Int setting is widened to
        // Long for the request.
        return servicesSDK.getFavouriteServices(
            userServiceFavourites,
            ServiceRequestOptions(
                numServices = settings.numServicesDisplayed.toLong(),
                forceRefresh = forceRefresh
            )
        ).collect { favouriteServicesState ->
            when (favouriteServicesState) {
                is ResultState.Success -> {
                    // Keys come from the favourites list passed in, not from the response, so the
                    // map keeps the list's order.
                    val uiDataMap = createUIDataFromServices(userServiceFavourites, favouriteServicesState.data)
                    val loaded = DashboardUiState.ServicesLoaded(uiDataMap)
                    loaded.data.forEach {
                        Napier.d(it.key.toServiceRequestor().toString())
                    }
                    _uiState.emit(loaded)
                }
                is ResultState.Failure -> {
                    Napier.e(tag = TAG) { "ResultState.Failure message ${favouriteServicesState.error?.message}" }
                    _uiState.emit(DashboardUiState.Error(favouriteServicesState.error?.message))
                }
            }
        }
    }

    // The UI state to show the user's current favourites
    private fun createDefaultUIDataFromFavourites(favourites: List<UserServiceFavourite>): Map<UserServiceFavourite, PresentableService> {
        // associateWith keeps input order. A favourite with no secondary location gets an empty
        // destination name, so a single-station favourite shows only its departure.
        return favourites.associateWith {
            val primaryName = it.primaryLocation.stationName
            val secondaryName = it.secondaryLocation?.stationName ?: ""

            PresentableService(
                departureLocation = primaryName,
                destinationLocation = secondaryName,
                userServiceType = it.userServiceType
            )
        }
    }

    // UI Data derived from the API call
    private fun createUIDataFromServices(
        favourites: List<UserServiceFavourite>,
        responseMap: Map<UserServiceFavourite, UsableServiceItem>
    ): Map<UserServiceFavourite, PresentableService> {
        // The cast requires every favourite to have an entry in responseMap. A missing key throws,
        // and the exception handler turns that into an Error state.
        return favourites.associateWith {
            (responseMap[it] as UsableServiceItem).toPresentableService(ItemHistory.CURRENT, settings.showUnknownArrivalTimes, settings.fastestServicesEnabled)
        }
    }

    // Get's the services from Cache if available
    fun getCachedServices() {
        Napier.d("getCachedServices enter")
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            // Passes whatever the cached list holds at call time, which is empty until
            // getFavouritesUI has stored a non-empty result.
            servicesSDK.getCachedServices(favourites).collect { cachedResultState ->
                when (cachedResultState) {
                    is ResultState.Success -> {
                        Napier.d("cachedResultState Success")
                        // mapValues keeps the SDK's keys, so only favourites the cache returned
                        // appear here. createUIDataFromServices instead keys by the full
                        // favourites list.
                        val dataMapUiMap: Map<UserServiceFavourite, PresentableService> = cachedResultState.data.mapValues {
                            it.value.toPresentableService(ItemHistory.CURRENT, settings.showUnknownArrivalTimes, settings.fastestServicesEnabled)
                        }
                        _uiState.emit(DashboardUiState.ServicesLoaded(dataMapUiMap))
                    }
                    is ResultState.Failure -> {
                        Napier.e("cachedResultState Error ${cachedResultState.error}")
                        _uiState.emit(DashboardUiState.Error(cachedResultState.error?.message))
                    }
                }
            }
        }
    }

    /**
     * The SDK swaps the route and returns the updated favourite. Its services are then fetched and
     * delivered on swappedState, not uiState.
     */
    fun switchRoute(swappedRouteType: SwappedRouteType, favouriteId: Long) {
        Napier.d(tag = TAG) { "switchRoute $swappedRouteType $favouriteId" }
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            val result = servicesSDK.swapRoute(swappedRouteType, favouriteId)
            Napier.d(tag = TAG) { "swapped service $result" }
            // Request the service for the swapped favourite
            getSwappedService(result)
        }
    }

    // Gets the service for the swapped favourite
    private fun getSwappedService(userServiceFavourite: UserServiceFavourite) {
        // Launches its own coroutine, so the calling coroutine in switchRoute finishes without
        // waiting for the services.
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            val requester = userServiceFavourite.toServiceRequestor()
            // No forceRefresh is given, so the options default applies, unlike the favourites
            // refresh.
            val options = ServiceRequestOptions(numServices = settings.numServicesDisplayed.toLong())
            servicesSDK.getServices(requester, options).collect { favouriteServices ->
                when (favouriteServices) {
                    is ResultState.Success -> {
                        val presentableService = favouriteServices.data.toPresentableService(
                            ItemHistory.CURRENT,
                            settings.showUnknownArrivalTimes,
                            settings.fastestServicesEnabled
                        )
                        _swappedState.emit(
                            DashboardServiceSwappedState.Swapped(
                                userServiceFavourite,
                                presentableService
                            )
                        )
                    }
                    is ResultState.Failure -> {
                        Napier.e(tag = TAG) { "getSingleFavouriteService failure ${favouriteServices.error?.message}" }
                        _swappedState.emit(DashboardServiceSwappedState.Error(favouriteServices.error?.message))
                    }
                }
            }
        }
    }

    // Removes the favourite, refresh the ui
    fun removeFavourite(userServiceFavourite: UserServiceFavourite) {
        Napier.d(tag = TAG) { "delete favourite ${userServiceFavourite.favouriteId}" }
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            // On Success only a Removed state for this favourite is emitted. The cached favourites
            // list is left as it was until the next getFavouritesUI.
            servicesSDK.removeFavourite(userServiceFavourite.favouriteId).collect { removeFavouriteState ->
                when (removeFavouriteState) {
                    is ResultState.Success -> {
                        _uiState.emit(DashboardUiState.Removed(userServiceFavourite))
                    }
                    is ResultState.Failure -> {
                        _uiState.emit(DashboardUiState.Error(removeFavouriteState.error?.message))
                    }
                }
            }
        }
    }

    fun swapFavourites(favouriteId1: Long, favouriteId2: Long) {
        Napier.d(tag = TAG) { "swapFavourites $favouriteId1 $favouriteId2" }
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            // On false nothing is emitted and the current UI state stays as it was.
            val updatedSuccess = servicesSDK.swapFavourites(favouriteId1, favouriteId2)
            if (updatedSuccess) {
                // refresh the UI, if anything goes wrong with the update the db this will reset
                getFavouritesUI(true)
            }
        }
    }

    /**
     * Refreshes services for the cached favourites, then hands them to the callback only when auto
     * switching is enabled. An empty cache ends the coroutine without calling back.
     */
    fun onBackgroundPermissionAction(onActionComplete: (List<UserServiceFavourite>) -> Unit) {
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            when {
                // if there are no favourites nothing to do
                favourites.isEmpty() -> return@launch

                // Request the latest services for the user's favourites
                else -> {
                    // This suspends until the service flow completes, so the callback runs only
                    // afterwards. The callback receives the cached list itself, which a later
                    // getFavouritesUI clears and refills.
                    requestFavouriteServices(favourites, true)
                    if (settings.autoSwitchingEnabled) {
                        onActionComplete(favourites)
                    }
                }
            }
        }
    }

    /**
     * Takes the same path as onBackgroundPermissionAction: it refreshes the cached favourites and
     * calls back only if auto switching is on.
     */
    fun onBackgroundPermissionDenied(fromUser: Boolean, onActionComplete: (List<UserServiceFavourite>) -> Unit) {
        Napier.d(tag = TAG) { "onBackgroundPermissionDenied" }
        onBackgroundPermissionAction(onActionComplete)
    }
}
