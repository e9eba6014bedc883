/*
 * Loads the stations nearest the device and exposes them as Loading, Loaded or Error.
 * getNearbyStations reads the location, asks the stations SDK and writes each result into
 * _nearbyUiState; a thrown exception goes to exceptionHandler, which also ends in Error. Nothing
 * loads until getNearbyStations is called.
 */
package com.pelvirex.nrservices.viewmodels.select

import com.pelvirex.nrservices.sdk.ServicesSdkDiComponent
import com.pelvirex.nrservices.shared.LocationService
import com.pelvirex.nrservices.viewmodels.BaseKMMViewModel
import com.pelvirex.nrstations.common.StationsResultState
import com.pelvirex.nrstations.sdk.NrStationsSDK
import com.rickclephas.kmp.nativecoroutines.NativeCoroutinesState
import com.rickclephas.kmp.observableviewmodel.coroutineScope
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.koin.core.component.get

/**
 * Stations nearest to the device's current location, for the nearby tab of the station picker.
 */
class NearbySelectViewModel(
    private val locationService: LocationService = LocationService(),
) : BaseKMMViewModel(TAG), ServicesSdkDiComponent {

    companion object {
        const val TAG = "NearbySelectViewModel"
    }

    /**
     * Resolved from Koin on first use, so the DI graph must be started before the first load.
     */
    private val stationsSDK: NrStationsSDK by lazy { get<NrStationsSDK>() }

    private val _nearbyUiState = MutableStateFlow<NearbySelectUiState>(NearbySelectUiState.Loading)

    /**
     * WhileSubscribed() with no timeout stops sharing when the last collector leaves, and the last
     * state stays as the value for the next collector.
     */
    @NativeCoroutinesState
    val nearbyUiState: StateFlow<NearbySelectUiState> =
        _nearbyUiState.stateIn(viewModelScope.coroutineScope, SharingStarted.WhileSubscribed(), NearbySelectUiState.Loading)

    /**
     * The handler is not a suspend context, so it launches a new coroutine in the view model scope
     * to emit Error.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Napier.e(tag = TAG) { "exception handler $throwable" }
        viewModelScope.coroutineScope.launch {
            _nearbyUiState.emit(NearbySelectUiState.Error(throwable.message))
        }
    }

    fun getNearbyStations() {
        Napier.d(tag = TAG) { "getNearbyStations enter" }
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            // Fails (and ends in Error) when the device has no location.
            val location = locationService.getCurrentLocation()
            // A Failure result becomes Error here without throwing, so the handler is not
            // involved; each result replaces the state.
            stationsSDK.getNearbyStations(location.latitude, location.longitude)
                .onStart {
                    // Runs on every call, so a reload after Loaded or Error shows Loading first.
                    _nearbyUiState.emit(NearbySelectUiState.Loading)
                }
                .collect { result ->
                    when (result) {
                        is StationsResultState.Success -> {
                            Napier.d(tag = TAG) { "got nearby stations ${result.data.stationDistances.size}" }
                            _nearbyUiState.emit(NearbySelectUiState.Loaded(result.data.stationDistances))
                        }
                        is StationsResultState.Failure -> {
                            Napier.e(tag = TAG) { "error: ${result.error?.message}" }
                            _nearbyUiState.emit(NearbySelectUiState.Error(result.error?.message))
                        }
                    }
                }
        }
    }
}
