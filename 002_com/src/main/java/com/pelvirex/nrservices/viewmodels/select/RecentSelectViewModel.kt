/*
 * Loads the user's recently searched stations and publishes them as a loading, loaded or error UI
 * state. It also records newly searched station codes. getRecentlySearchedStations reads the
 * stored codes from settings and asks the stations SDK for their locations. It writes each result
 * into the private mutable flow that the public flow shares. Codes added with addStationToHistory
 * appear only after the next getRecentlySearchedStations call, since codes are read once per call.
 */
package com.pelvirex.nrservices.viewmodels.select

import com.pelvirex.nrservices.cache.ServicesSettings
import com.pelvirex.nrservices.sdk.ServicesSdkDiComponent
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

class RecentSelectViewModel : BaseKMMViewModel(TAG), ServicesSdkDiComponent {

    companion object {
        const val TAG = "RecentSelectViewModel"
    }

    private val stationsSDK: NrStationsSDK by lazy { get<NrStationsSDK>() }

    private val settings: ServicesSettings by lazy { get<ServicesSettings>() }

    private val _recentUiState = MutableStateFlow<RecentUiState>(RecentUiState.Loading)

    /**
     * Shared upstream only while collected, starting from Loading until the private flow supplies
     * a value.
     */
    @NativeCoroutinesState
    val recentUiState: StateFlow<RecentUiState> =
        _recentUiState.stateIn(viewModelScope.coroutineScope, SharingStarted.WhileSubscribed(), RecentUiState.Loading)

    /**
     * The handler callback cannot suspend, so it launches a new coroutine to emit the error state,
     * whose message may be null.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Napier.e(tag = TAG) { "exception handler $throwable" }
        viewModelScope.coroutineScope.launch {
            _recentUiState.emit(RecentUiState.Error(throwable.message))
        }
    }

    fun getRecentlySearchedStations() {
        Napier.d(tag = TAG) { "getRecentlySearchedStations enter" }
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            // A missing stored list becomes an empty array, so the SDK is still called, just with
            // no codes.
            val recentSearchesStationsCodes: Array<String> =
                (settings.recentSearchStationCodes?.codes ?: emptyList()).toTypedArray()
            stationsSDK.getStationLocation(*recentSearchesStationsCodes)
                .onStart {
                    Napier.d(message = "onStart")
                    // Each call resets to Loading before results arrive, replacing a previous
                    // Loaded or Error state.
                    _recentUiState.emit(RecentUiState.Loading)
                }
                .collect { result ->
                    when (result) {
                        is StationsResultState.Success -> {
                            Napier.d(tag = TAG) { "got stations count ${result.data.size}" }
                            _recentUiState.emit(RecentUiState.Loaded(result.data))
                        }
                        is StationsResultState.Failure -> {
                            // A Failure with no error yields an Error state with a null message.
                            _recentUiState.emit(RecentUiState.Error(result.error?.message))
                            Napier.e(tag = TAG) { "error: ${result.error?.message}" }
                        }
                    }
                }
        }
    }

    fun addStationToHistory(crsCode: String) {
        Napier.d("addStationToHistory $crsCode")
        settings.addRecentSearchStationCode(crsCode)
    }

}
