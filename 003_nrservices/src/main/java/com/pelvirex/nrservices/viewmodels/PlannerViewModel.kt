/*
 * Fetches journey details for a route id through the SDK and publishes them as planner UI state.
 * getOjpById collects the SDK flow and writes Loading when collection starts, then Loaded or Error
 * for each result, into a private mutable flow. uiState re-exposes that flow, is shared only while
 * subscribed, and starts from Loading. The selected journey item is held separately, and the fetch
 * never touches it.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.ServicesSdkDiComponent
import com.pelvirex.nrservices.sdk.common.UsableJourneyItem
import com.rickclephas.kmp.nativecoroutines.NativeCoroutinesState
import com.rickclephas.kmp.observableviewmodel.coroutineScope
import io.github.aakira.napier.Napier
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.koin.core.component.get

class PlannerViewModel : BaseKMMViewModel(TAG), ServicesSdkDiComponent {

    companion object {
        const val TAG = "PlannerViewModel"
    }

    /**
     * Resolved from the Koin container on first access, so the SDK is looked up only once a fetch
     * runs.
     */
    private val servicesSDK: NrServicesSDK by lazy { get<NrServicesSDK>() }
    private val _uiState = MutableStateFlow<PlannerUiState>(PlannerUiState.Loading)

    @NativeCoroutinesState
    val uiState: StateFlow<PlannerUiState> = _uiState.stateIn(
        viewModelScope.coroutineScope,
        SharingStarted.WhileSubscribed(),
        PlannerUiState.Loading
    )

    /**
     * Public and mutable, so callers may also assign it directly instead of going through
     * setSelectedJourneyItem.
     */
    var journeyItem : UsableJourneyItem? = null

    // The running getOjpById collection, cancelled by the next call.
    private var ojpByIdJob: Job? = null

    fun getOjpById(routeId: Long) {
        // Each call starts its own collection in the view model scope and cancels the earlier
        // one, so an older route's result cannot replace this one's.
        ojpByIdJob?.cancel()
        ojpByIdJob = viewModelScope.coroutineScope.launch {
            servicesSDK.getJourneyDetailsByRouteId(
                routeId
            )
                .onStart {
                    Napier.d(tag = TAG) { "onStart" }
                    // Resets to Loading on every new route, so the previous route's Loaded or
                    // Error state is not shown while the new one loads.
                    _uiState.emit(PlannerUiState.Loading)
                }
                .collect { result ->
                    when (result) {
                        is ResultState.Success -> {
                            Napier.d(tag = TAG) { "success ${result.data}" }
                            result.data.let {
                                _uiState.emit(PlannerUiState.Loaded(it))
                            }
                        }

                        is ResultState.Failure -> {
                            Napier.e(tag = StationSelectViewModel.TAG) { "failure ${result.error}" }
                            // The failure's error or its message may be null, so Error carries a
                            // nullable string.
                            _uiState.emit(PlannerUiState.Error(result.error?.message))
                        }
                    }
                }
        }

    }

    fun setSelectedJourneyItem(journeyItem: UsableJourneyItem) {
        this.journeyItem = journeyItem
    }

}
