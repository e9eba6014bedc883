/*
 * Turns the favourites returned by the SDK into one list of station locations with no repeated CRS
 * codes, and publishes it as a FavouriteSelectUiState. The state reads Loading until
 * getFavouriteStations runs. That call's coroutine fetches the favourites, flattens them and emits
 * Loaded. Any exception thrown in it goes to the exception handler, which logs it and emits Error.
 */
package com.pelvirex.nrservices.viewmodels.select

import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.sdk.ServicesSdkDiComponent
import com.pelvirex.nrservices.viewmodels.BaseKMMViewModel
import com.pelvirex.nrstations.common.StationLocation
import com.rickclephas.kmp.nativecoroutines.NativeCoroutinesState
import com.rickclephas.kmp.observableviewmodel.coroutineScope
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.koin.core.component.get

class FavouriteSelectViewModel: BaseKMMViewModel(TAG), ServicesSdkDiComponent {

    /**
     * Resolved through Koin on first use, which happens only inside the launched loading
     * coroutine.
     */
    private val servicesSDK: NrServicesSDK by lazy { get<NrServicesSDK>() }

    private val _favouriteSelectUiState: MutableStateFlow<FavouriteSelectUiState> = MutableStateFlow(FavouriteSelectUiState.Loading)
    /**
     * Read-only view that mirrors the private flow while it is collected, and reads Loading before
     * then.
     */
    @NativeCoroutinesState
    val favouriteSelectUiState: StateFlow<FavouriteSelectUiState> =
        _favouriteSelectUiState.stateIn(viewModelScope.coroutineScope, SharingStarted.WhileSubscribed(), FavouriteSelectUiState.Loading)

    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Napier.e(tag = TAG, throwable = null) {
            "exception handler $throwable"
        }

        // Emitting is done in a new coroutine, and a null exception message becomes Error(null).
        viewModelScope.coroutineScope.launch {
            _favouriteSelectUiState.emit(FavouriteSelectUiState.Error(throwable.message))
        }
    }

    fun getFavouriteStations(){
        Napier.d("getFavouriteStations enter")
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            val allFavourites = servicesSDK.getAllFavourites()
            val locations = arrayListOf<StationLocation>()
            // Each favourite adds its primary location, then its secondary one if present, so the
            // SDK's order is kept.
            allFavourites.map { favourite ->
                locations.add(favourite.primaryLocation)
                favourite.secondaryLocation?.let {
                    locations.add(it)
                }
            }
            Napier.d("favourite stations: $locations")
            // Keeps the first location for each CRS code: primaries A and B with secondary A give
            // [A, B].
            val distinct = locations.distinctBy { it.crsCode }
            _favouriteSelectUiState.emit(FavouriteSelectUiState.Loaded(distinct))
        }

    }

    companion object {
        const val TAG = "FavouriteSelectViewModel"
    }
}
