/*
 * Drives a station picker screen. getAllStations loads stations through fetchStations, records
 * update metadata in settings, and publishes Loading, Loaded or Error states to uiState. The last
 * successful result is kept in memory, so a later call with ALWAYS_USE_CACHE skips the stations
 * SDK. Exceptions thrown in the launched coroutines reach exceptionHandler, which logs them and
 * emits an Error state. addStationToHistory records recent searches, and savePlace stores a home
 * or work favourite and passes each saved item to a callback.
 */
package com.pelvirex.nrservices.viewmodels.select

import com.pelvirex.nrservices.cache.ServicesSettings
import com.pelvirex.nrservices.common.FavouriteType
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.sdk.ServicesSdkDiComponent
import com.pelvirex.nrservices.sdk.common.UserServiceFavourite
import com.pelvirex.nrservices.viewmodels.BaseKMMViewModel
import com.pelvirex.nrstations.cache.CachePolicy
import com.pelvirex.nrstations.common.StationLocation
import com.pelvirex.nrstations.common.StationsResult
import com.pelvirex.nrstations.common.StationsResultState
import com.pelvirex.nrstations.sdk.NrStationsSDK
import com.pelvirex.nrstations.shared.CFlow
import com.pelvirex.nrstations.shared.wrap
import com.rickclephas.kmp.nativecoroutines.NativeCoroutinesState
import com.rickclephas.kmp.observableviewmodel.coroutineScope
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import org.koin.core.component.get

open class StationSelectViewModel(
    tag: String = "StationSelectViewModel",
) : BaseKMMViewModel(tag), ServicesSdkDiComponent {

  companion object {
    const val TAG = "StationSelectViewModel"

    /**
     * savePlace maps SELECT_PLACE_HOME to HOME, and every other value, including
     * SELECT_PLACE_WORK, to WORK.
     */
    const val SELECT_PLACE_HOME = 1
    const val SELECT_PLACE_WORK = 2
  }

  /**
   * These dependencies are resolved from Koin on first use rather than at construction.
   */
  protected val servicesSDK: NrServicesSDK by lazy { get<NrServicesSDK>() }
  private val stationsSDK: NrStationsSDK by lazy { get<NrStationsSDK>() }
  private val settings: ServicesSettings by lazy { get<ServicesSettings>() }

  private val coroutineDispatcher: CoroutineDispatcher by lazy { get<CoroutineDispatcher>() }

  /**
   * Set only after a successful load, and read by fetchStations when the cache is forced.
   */
  private var cachedStationsResult: StationsResult? = null

  private val _uiState = MutableStateFlow<SelectUiState>(SelectUiState.Loading)

  /**
   * Consumers observe this shared state while subscribed, and it starts at Loading.
   */
  @NativeCoroutinesState
  val uiState: StateFlow<SelectUiState> = _uiState
    .stateIn(viewModelScope.coroutineScope, SharingStarted.WhileSubscribed(), SelectUiState.Loading)

  protected val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
    Napier.e(tag = TAG) { " exception handler $throwable" }
    // A new coroutine is launched because the handler is not a suspending context and emit
    // suspends.
    viewModelScope.coroutineScope.launch {
      _uiState.emit(
          SelectUiState.Error(
              error = throwable.message
          )
      )
    }
  }

  // Serves the last loaded result when the cache is forced, otherwise asks the stations SDK
  private fun fetchStations(cachePolicy: CachePolicy): CFlow<StationsResultState<StationsResult>> =
      if (cachePolicy == CachePolicy.ALWAYS_USE_CACHE && cachedStationsResult != null) {
        // Wrapping the stored result in a single Success emission lets getAllStations collect
        // cached data and fresh data the same way.
        flow<StationsResultState<StationsResult>> {
          emit(StationsResultState.Success(
              data = cachedStationsResult!!
          ))
        }.flowOn(coroutineDispatcher)
            .wrap()
      } else {
        stationsSDK.getAllStations(cachePolicy)
      }

  fun getAllStations(cachePolicy: CachePolicy = CachePolicy.USE_CACHE_WITH_EXPIRY) {
    Napier.d(tag = TAG) { " getAllStations enter" }
    viewModelScope.coroutineScope.launch(exceptionHandler) {
      fetchStations(cachePolicy).onStart {
        // Loading is emitted at the start of every fetch, so a reload replaces any previous Loaded
        // state until new results arrive.
        _uiState.emit(SelectUiState.Loading)
      }.collect { stationsResult ->
        when (stationsResult) {
          is StationsResultState.Success -> {
            Napier.d(tag = TAG) { " got stations count ${stationsResult.data.stations.size}" }
            val updateVersion = stationsResult.data.version
            var updateString: String? = null
            // Settings change only when lastUpdated differs from the stored time, and the update
            // text is attached only when the new time is non-zero. Example: stored 0 and new 0
            // leaves everything alone, while stored 0 and new 5 updates both settings and shows
            // the text.
            if (settings.lastStationsUpdateTime != updateVersion.lastUpdated) {
              settings.lastStationsUpdateTime = updateVersion.lastUpdated
              settings.lastStationsUpdateVersion = updateVersion.version.toString()
              if (settings.lastStationsUpdateTime != 0L) {
                updateString = settings.stationsVersionUpdateText
              }
            }

            val loadedState = SelectUiState.Loaded(
                stations = stationsResult.data.stations,
                lastUpdateText = updateString,
                cachePolicy = cachePolicy,
            )
            // Cached after the state is built, so a later ALWAYS_USE_CACHE call reuses exactly
            // this result.
            cachedStationsResult = stationsResult.data
            _uiState.emit(loadedState)
          }

          is StationsResultState.Failure -> {
            val error = stationsResult.error
            // The first Error argument is left null here, and the message itself may also be null.
            _uiState.emit(
                SelectUiState.Error(
                    null,
                    error?.message,
                )
            )
            Napier.e(tag = TAG) { "error: ${error?.message}" }
          }
        }
      }
    }
  }

  fun addStationToHistory(crsCode: String) {
    Napier.d("addStationToHistory $crsCode")
    settings.addRecentSearchStationCode(crsCode)
  }

  fun savePlace(
      placeLocation: StationLocation,
      type: Int,
      onPlaceSaved: (UserServiceFavourite) -> Unit,
  ) {
    // If saveFavourite throws, the exception goes to exceptionHandler and shows up as an Error
    // state on uiState.
    viewModelScope.coroutineScope.launch(exceptionHandler) {
      servicesSDK.saveFavourite(
          originLocation = placeLocation,
          destinationLocation = null,
          favouriteType = if (type == SELECT_PLACE_HOME) FavouriteType.HOME else FavouriteType.WORK,
          userServiceType = UserServiceType.ALL_DEPARTURES,
      ).collect {
        Napier.d(tag = TAG) { " saved favourite $it" }
        // Invoked once for each favourite the flow emits, inside the view model scope's coroutine.
        onPlaceSaved.invoke(it)
      }
    }
  }
}
