/*
 * Exposes the planner's cached journey items and cached search requests to UI clients as two state
 * flows, fed by the services SDK resolved lazily through Koin. Each public action launches a
 * coroutine in the view-model scope, collects one SDK flow of ResultState values and maps each
 * Success or Failure to a UI state. Journey-item actions write _uiState while search-request
 * actions write _requestUiState, so the two lists do not overwrite each other. Thrown exceptions
 * skip that mapping and reach the shared handler, which reports them on the journey-item flow. The
 * selected journey item is kept apart in a plain in-memory field.
 */
package com.pelvirex.nrservices.viewmodels.planner

import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.ServicesSdkDiComponent
import com.pelvirex.nrservices.sdk.common.UsableJourneyItem
import com.pelvirex.nrservices.viewmodels.BaseKMMViewModel
import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.rickclephas.kmp.observableviewmodel.coroutineScope

import io.github.aakira.napier.Napier

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn

import org.koin.core.component.get

class PlannerCacheViewModel : BaseKMMViewModel("PlannerViewModel"), ServicesSdkDiComponent {

    /**
     * Resolved on first use, so the DI graph only has to provide the SDK by the time an action
     * first runs, not when the view model is built.
     */
    private val servicesSDK: NrServicesSDK by lazy { get() }

    /**
     * Catches exceptions thrown inside any launched action, including the search-request ones, and
     * reports them as an Error on _uiState. tryEmit is used because this handler is not a
     * suspending context, and on a MutableStateFlow it does not fail. Referring to _uiState before
     * its declaration works because the lambda only runs later.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Napier.e(tag = TAG) { "error ${throwable.message}" }
        _uiState.tryEmit(PlannerCacheUiState.Error(throwable.message))
    }

    private val _uiState: MutableStateFlow<PlannerCacheUiState> =
        MutableStateFlow(PlannerCacheUiState.Loading)

    /**
     * With replayExpirationMillis = 0, the cached value resets to Loading as soon as the last
     * subscriber leaves. A new subscriber therefore first sees Loading, then the current value of
     * _uiState once sharing restarts.
     */
    @NativeCoroutines
    val uiState = _uiState.stateIn(
        scope = viewModelScope.coroutineScope,
        started = SharingStarted.WhileSubscribed(replayExpirationMillis = 0),
        initialValue = PlannerCacheUiState.Loading
    )

    private val _requestUiState: MutableStateFlow<PlannerSearchRequestUiState> =
        MutableStateFlow(PlannerSearchRequestUiState.Loading)

    /**
     * Follows the same sharing rules as uiState, but it is written only by the search-request
     * actions and never by the exception handler.
     */
    @NativeCoroutines
    val requestUiState: StateFlow<PlannerSearchRequestUiState> = _requestUiState.stateIn(
        scope = viewModelScope.coroutineScope,
        started = SharingStarted.WhileSubscribed(replayExpirationMillis = 0),
        initialValue = PlannerSearchRequestUiState.Loading
    )

    companion object {
        const val TAG = "PlannerCacheViewModel"
    }

    /**
     * Held only in memory. Setting it emits no state and does not persist the item, and it stays
     * null until setSelectedJourneyItem is called.
     */
    var cachedJourneyItem: UsableJourneyItem? = null
    fun setSelectedJourneyItem(journeyItem: UsableJourneyItem) {
        cachedJourneyItem = journeyItem
    }

    fun saveJourneyItem(usableJourneyItem: UsableJourneyItem) {
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            servicesSDK.saveOjpJourneyItem(usableJourneyItem)
                .onStart {
                    _uiState.emit(PlannerCacheUiState.Loading)
                }
                .collect { resultState ->
                    when (resultState) {
                        is ResultState.Success -> {
                            Napier.d(tag = TAG) { "*** saveOjpJourneyItem success ***" }
                            _uiState.emit(PlannerCacheUiState.Saved(resultState.data))
                        }

                        is ResultState.Failure -> {
                            Napier.e(tag = TAG) { "saveOjpJourneyItem failure ${resultState.error}" }
                            // A Failure whose error is null yields Error(null), so the UI must
                            // handle a missing message.
                            _uiState.emit(PlannerCacheUiState.Error(resultState.error?.message))
                        }
                    }
                }
        }
    }

    fun loadJourneyItems() {
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            servicesSDK.getAllCachedJourneyItems()
                .onStart {
                    // Every reload resets to Loading first. Concurrent actions share _uiState, so
                    // whichever emits last decides what the UI shows.
                    _uiState.emit(PlannerCacheUiState.Loading)
                }
                .collect { resultState ->
                    when (resultState) {
                        is ResultState.Success -> {
                            Napier.d(tag = TAG) { "*** getAllCachedJourneyItems ${resultState.data}" }
                            _uiState.emit(PlannerCacheUiState.Loaded(resultState.data))
                        }

                        is ResultState.Failure -> {
                            Napier.e(tag = "PlannerViewModel") { "getAllCachedJourneyItems ${resultState.error}" }
                            _uiState.emit(PlannerCacheUiState.Error(resultState.error?.message))
                        }
                    }
                }
        }
    }

    fun deleteJourneyItem(journeyItemId: Long) {
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            // Unlike the other actions, this has no onStart, so the previous state stays visible
            // until the removal result arrives.
            servicesSDK.removeJourneyItem(journeyItemId).collect { resultState ->
                when (resultState) {
                    is ResultState.Success -> {
                        Napier.d(tag = TAG) { "*** removeJourneyItem Success ***" }
                        // Deleted carries the id that was passed in, not data from the result.
                        _uiState.emit(PlannerCacheUiState.Deleted(journeyItemId))
                    }

                    is ResultState.Failure -> {
                        Napier.e(tag = "PlannerViewModel") { "removeJourneyItem failure ${resultState.error}" }
                        _uiState.emit(PlannerCacheUiState.Error(resultState.error?.message))
                    }
                }
            }
        }
    }

    fun loadSearchRequestItems() {
        Napier.d("loadSearchRequestItems enter")
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            servicesSDK.getAllCachedRequestItems()
                .onStart {
                    // Emits only on _requestUiState, so a journey list already shown through
                    // uiState is left as it is.
                    _requestUiState.emit(PlannerSearchRequestUiState.Loading)
                }
                .collect { resultState ->
                    when (resultState) {
                        is ResultState.Success -> {
                            Napier.d(tag = TAG) { "*** getAllCachedRequestItems Success ${resultState.data}" }
                            _requestUiState.emit(PlannerSearchRequestUiState.Loaded(resultState.data))
                        }

                        is ResultState.Failure -> {
                            Napier.e(tag = TAG) { "getAllCachedRequestItems failure ${resultState.error}" }
                            _requestUiState.emit(PlannerSearchRequestUiState.Error(resultState.error?.message))
                        }
                    }
                }
        }
    }

    fun deletePlannerSearchRequest(id: Long) {
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            servicesSDK.removeOjpRequest(id).onStart {
                _requestUiState.emit(PlannerSearchRequestUiState.Loading)
            }.collect { resultState ->
                when (resultState) {
                    is ResultState.Success -> {
                        Napier.d(tag = TAG) { "*** removeOjpRequest success ***" }
                        // The SDK reports the outcome as a Boolean. True becomes Deleted(id), and
                        // false becomes an Error naming the id; for example, id 42 gives "unable
                        // to delete request 42".
                        if (resultState.data) {
                            _requestUiState.emit(PlannerSearchRequestUiState.Deleted(id))
                        } else {
                            _requestUiState.emit(
                                PlannerSearchRequestUiState.Error("unable to delete request $id")
                            )
                        }
                    }

                    is ResultState.Failure -> {
                        Napier.e(tag = TAG) { "removeOjpRequest failure ${resultState.error}" }
                        _requestUiState.emit(PlannerSearchRequestUiState.Error(resultState.error?.message))
                    }
                }
            }
        }
    }
}
