/*
 * Loads one train service's details for display and publishes the outcome as a single UI state
 * flow that starts at Loading. getServiceDetails collects the service from the services SDK. On
 * success it then asks the stations SDK for the origin and target stations. Each station result
 * becomes either a loaded state, carrying the presentable service and both station names, or an
 * error. Failures from either SDK, and exceptions thrown in the coroutine, all end up as Error
 * states in the same flow.
 */
package com.pelvirex.nrservices.viewmodels.servicedetails

import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.ServicesSdkDiComponent
import com.pelvirex.nrservices.viewmodels.BaseKMMViewModel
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
    /**
     * Resolved through Koin on first use, so dependency injection must be set up before
     * getServiceDetails is called.
     */
    private val servicesSDK: NrServicesSDK by lazy { get() }

    private val stationsSDK: NrStationsSDK by lazy { get() }

    /**
     * Only this private flow is written to; observers read it through serviceDetailsUiState.
     */
    private val _serviceDetailsUiState = MutableStateFlow<ServiceDetailsUiState>(ServiceDetailsUiState.Loading)

    /**
     * Shares the private flow only while it has subscribers, falling back to Loading as the
     * initial value.
     */
    @NativeCoroutines
    val serviceDetailsUiState: StateFlow<ServiceDetailsUiState> = _serviceDetailsUiState.stateIn(
        viewModelScope.coroutineScope,
        SharingStarted.WhileSubscribed(),
        ServiceDetailsUiState.Loading
    )

    /**
     * Catches any exception the launched collection does not handle, so the screen shows an Error
     * instead of staying on Loading.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Napier.e(tag = TAG) { "exception handler $throwable" }
        // tryEmit on a MutableStateFlow never suspends, which fits this non-suspending handler.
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
        // A service without a destination is labelled by its secondary location; destination "ABC"
        // wins over secondary "XYZ".
        val targetCrs: String = destinationCrs ?: secondaryCrs
        Napier.d(tag = TAG) { " getServiceDetails: $originCrs -> $targetCrs $userServiceType" }
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            // A Success and a Failure from this flow each replace the current UI state.
            servicesSDK.getServiceDetails(userServiceType, serviceId).collect {
                when (it) {
                    is ResultState.Failure -> {
                        _serviceDetailsUiState.emit(ServiceDetailsUiState.Error(it.error?.message))
                    }

                    is ResultState.Success -> {
                        // This inner collect runs to completion before the outer flow's next
                        // result is handled.
                        stationsSDK.getStationLocation(crsCodes = arrayOf(originCrs, targetCrs))
                            .map { stationsResult ->
                                Pair(it.data, stationsResult)
                            }
                            .collect { (serviceDetails, resultStateStationLocation) ->

                                val presentableSingleServiceItem =
                                    serviceDetails.toPresentableSingleServiceItem(
                                        originCrs,
                                        targetCrs
                                    )
                                // A station result that is neither Success nor Failure emits
                                // nothing.
                                if (resultStateStationLocation is StationsResultState.Success) {
                                    val originStationName =
                                        getResolvedStation(originCrs, resultStateStationLocation.data)?.stationName.orEmpty()
                                    val targetStationName =
                                        getResolvedStation(targetCrs, resultStateStationLocation.data)?.stationName.orEmpty()

                                    _serviceDetailsUiState.emit(
                                        ServiceDetailsUiState.ServiceDetailsLoaded(
                                            presentableSingleServiceItem,
                                            originStationName,
                                            if (destinationCrs == null) "$targetStationName ${viaSecondaryLocationName.orEmpty()}" else "$targetStationName"
                                        )
                                    )
                                } else if (resultStateStationLocation is StationsResultState.Failure) {
                                    Napier.e(tag = TAG) { " getServiceDetails error ${resultStateStationLocation.error?.message}" }
                                    _serviceDetailsUiState.emit(
                                        ServiceDetailsUiState.Error(
                                            resultStateStationLocation.error?.message
                                        )
                                    )
                                }
                            }
                    }
                }
            }
        }
    }

    /**
     * Returns the first location whose CRS code matches, or null when none does; callers turn null
     * into an empty station name.
     */
    private fun getResolvedStation(inputCrs: String, result: List<StationLocation>): StationLocation? {
        return result.firstOrNull { it.crsCode == inputCrs }
    }

    companion object {
        /**
         * Used both as the logging tag and as the name passed to the base view model.
         */
        const val TAG = "ServiceDetailsViewModel"
    }
}
