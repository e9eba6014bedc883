/*
 * Loads the details of one service together with its origin and target station names and exposes
 * them as a single UI state stream. getServiceDetails launches a coroutine that collects the
 * services SDK result. On success it collects station locations for both CRS codes, resolves their
 * names through getResolvedStation and emits a loaded state. A failure from either SDK, or any
 * exception the handler catches, becomes an Error state. Everything is written to the mutable
 * flow, which the public StateFlow mirrors while it has subscribers, starting at Loading.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.ServicesSdkDiComponent
import com.pelvirex.nrservices.viewmodels.presentation.toPresentableSingleServiceItem
import com.pelvirex.nrstations.common.StationLocation
import com.pelvirex.nrstations.common.StationsResultState
import com.pelvirex.nrstations.sdk.NrStationsSDK
import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.rickclephas.kmp.observableviewmodel.coroutineScope
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.koin.core.component.get

class ServiceDetailsViewModel : BaseKMMViewModel(TAG), ServicesSdkDiComponent {

    private val servicesSDK: NrServicesSDK by lazy { get() }
    internal val stationsSDK: NrStationsSDK by lazy { get() }
    /**
     * Holds the single source of UI state; nothing here sets it back to Loading, so a repeated
     * request keeps showing the last state until new results arrive.
     */
    internal val _serviceDetailsUiState = MutableStateFlow<ServiceDetailsUiState>(ServiceDetailsUiState.Loading)

    /**
     * With no timeout, WhileSubscribed stops sharing as soon as the last collector leaves and
     * restarts when one returns.
     */
    @NativeCoroutines
    val serviceDetailsUiState: StateFlow<ServiceDetailsUiState> = _serviceDetailsUiState.stateIn(
        scope = viewModelScope.coroutineScope,
        started = SharingStarted.WhileSubscribed(),
        initialValue = ServiceDetailsUiState.Loading
    )

    /**
     * Catches exceptions escaping the launched coroutine, such as errors thrown by either SDK
     * flow, and turns them into an Error state whose message may be null.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Napier.e(tag = TAG) { "exception handler $throwable" }
        _serviceDetailsUiState.tryEmit(ServiceDetailsUiState.Error(throwable.message))
    }

    fun getServiceDetails(
        originCrs: String,
        destinationCrs: String?,
        secondaryCrs: String,
        viaSecondaryLocationName: String?,
        serviceId: String,
        userServiceType: UserServiceType
    ) {
        // With no destination the secondary CRS becomes the target, so destination null and
        // secondary "BBB" give target "BBB".
        val targetCrs = destinationCrs ?: secondaryCrs
        Napier.d(tag = TAG) { " getServiceDetails: $originCrs -> $targetCrs $userServiceType" }
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            val result = servicesSDK.getServiceDetails(userServiceType, serviceId)
            result.collect { resultState ->
                when (resultState) {
                    is ResultState.Failure -> {
                        _serviceDetailsUiState.emit(ServiceDetailsUiState.Error(resultState.error?.message))
                    }

                    is ResultState.Success -> {
                        // Runs inside the success branch, so every successful service emission
                        // starts a fresh location query for the same two codes.
                        val stationLocations = stationsSDK.getStationLocation(arrayOf(originCrs, targetCrs))
                        stationLocations.map { Pair(resultState.data, it) }
                            .collect {
                                val serviceItem = it.first.toPresentableSingleServiceItem(originCrs, targetCrs)
                                val stationLocation = it.second
                                when (stationLocation) {
                                    is StationsResultState.Success -> {
                                        // Position 0 resolves the origin and position 1 the
                                        // target; a code with no matching location yields an empty
                                        // name instead of an error.
                                        val transformed = (0..1).map { pos ->
                                            val crs = when(pos){0 -> originCrs else -> targetCrs}
                                            getResolvedStation(crs, stationLocation.data)?.stationName ?: ""
                                        }
                                        val origin = transformed[0]
                                        val secondary = transformed[1]
                                        // Without a destination the secondary station is a via point, so its location name is appended
                                        val destination =
                                            if (destinationCrs == null) "$secondary ${viaSecondaryLocationName ?: ""}"
                                            else secondary
                                        _serviceDetailsUiState.emit(ServiceDetailsUiState.ServiceDetailsLoaded(serviceItem, origin,destination))
                                    }

                                    is StationsResultState.Failure -> {
                                        Napier.e(tag = TAG) { " getServiceDetails error ${stationLocation.error?.message}" }
                                        _serviceDetailsUiState.emit(ServiceDetailsUiState.Error(stationLocation.error?.message))
                                    }
                                }
                            }
                    }
                }
            }
        }
    }

    /**
     * Returns the first location whose CRS code matches the input exactly, or null when none
     * matches, including for an empty list.
     */
    internal fun getResolvedStation(inputCrs: String, result: List<StationLocation>) =
        result.find { inputCrs.contentEquals(it.crsCode) }

    companion object {
        /**
         * Used as the logging tag and handed to the base view model.
         */
        const val TAG = "ServiceDetailsViewModel"
    }
}
