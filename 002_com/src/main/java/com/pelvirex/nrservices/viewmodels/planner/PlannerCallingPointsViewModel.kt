/*
 * Fetches the calling points of a planner journey from the SDK and turns each result into a UI
 * state for observers. getOjpCallingPoints launches a coroutine that collects the SDK's result
 * flow and writes Loaded or Error into _uiState, which uiState shares starting from Loading. Any
 * exception thrown in that coroutine, rather than delivered as a Failure result, goes to
 * exceptionHandler, which logs it and posts an Error with no status code.
 */
package com.pelvirex.nrservices.viewmodels.planner

import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.ServicesSdkDiComponent
import com.pelvirex.nrservices.sdk.common.OjpCallingPointsRequestor
import com.pelvirex.nrservices.viewmodels.BaseKMMViewModel
import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.rickclephas.kmp.observableviewmodel.coroutineScope
import io.github.aakira.napier.Napier
import io.ktor.client.plugins.ResponseException
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.koin.core.component.get

class PlannerCallingPointsViewModel : BaseKMMViewModel("PlannerCallingPointsViewModel"),
    ServicesSdkDiComponent {

    companion object {
        const val TAG = "PlannerCallingPointsViewModel"
    }

    // Resolved from the Koin scope on first use
    private val servicesSDK: NrServicesSDK by lazy {
        get()
    }

    /**
     * The handler is not a suspending context, so it uses tryEmit, which on a MutableStateFlow
     * always succeeds by replacing the current value.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Napier.e(tag = TAG) { "error ${throwable.message}" }
        _uiState.tryEmit(
            PlannerCallingPointsUiState.Error(
                httpStatusCode = null,
                error = throwable.message
            )
        )
    }

    /**
     * Holds only the latest state, and consecutive equal states are conflated, so emitting an
     * equal Loaded again does not notify collectors.
     */
    internal val _uiState =
        MutableStateFlow<PlannerCallingPointsUiState>(PlannerCallingPointsUiState.Loading)

    /**
     * WhileSubscribed() with no timeout stops sharing as soon as the last subscriber leaves, and
     * Loading is shown until sharing starts.
     */
    @NativeCoroutines
    val uiState: StateFlow<PlannerCallingPointsUiState> = _uiState.stateIn(
        viewModelScope.coroutineScope,
        SharingStarted.WhileSubscribed(),
        PlannerCallingPointsUiState.Loading,
    )

    /**
     * Each call starts a separate coroutine and does not cancel earlier ones, so several running
     * requests can each write to the same state.
     */
    fun getOjpCallingPoints(ojpCallingPointsRequestor: OjpCallingPointsRequestor) {
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            servicesSDK.getJourneyCallingPoints(
                ojpCallingPointsRequestor,
            ).collect { resultState ->
                when (resultState) {
                    is ResultState.Success -> {
                        Napier.d(tag = TAG) { "success ${resultState.data}" }
                        _uiState.emit(PlannerCallingPointsUiState.Loaded(resultState.data))
                    }

                    is ResultState.Failure -> {
                        // A ResponseException carries the HTTP status, for example 404. A timeout
                        // is given -1. Any other failure gets null, which keeps the three cases
                        // apart.
                        when (val throwable = resultState.error) {
                            is ResponseException -> {
                                _uiState.emit(
                                    PlannerCallingPointsUiState.Error(
                                        httpStatusCode = throwable.response.status.value,
                                        error = throwable.message,
                                    ),
                                )
                            }

                            is SocketTimeoutException -> {
                                Napier.e(tag = TAG) { "*** socket timeout exception ${resultState.error} ***" }
                                _uiState.emit(
                                    PlannerCallingPointsUiState.Error(
                                        httpStatusCode = -1,
                                        error = throwable.message,
                                    ),
                                )
                            }

                            else -> {
                                // The error itself may be null, and then the Error state carries a
                                // null message.
                                Napier.e(tag = TAG) { "failure ${resultState.error}" }
                                _uiState.emit(
                                    PlannerCallingPointsUiState.Error(
                                        httpStatusCode = null,
                                        error = resultState.error?.message,
                                    ),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
