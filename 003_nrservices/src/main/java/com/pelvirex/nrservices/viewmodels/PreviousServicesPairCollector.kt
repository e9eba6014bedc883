/*
 * Receives a current services item paired with the result of a request for earlier services, and
 * publishes one UI state per pair. A successful earlier result is merged with the current one into
 * a single previous-services state. A failed one turns the screen state into an error, even though
 * the current item is present. The collector writes to the ViewModel's services UI state flow and
 * keeps nothing between calls.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.UsableServiceItem
import com.pelvirex.nrservices.viewmodels.presentation.ItemHistory
import com.pelvirex.nrservices.viewmodels.presentation.PresentableService
import com.pelvirex.nrservices.viewmodels.presentation.toPresentableService
import io.github.aakira.napier.Napier
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for paired current and previous service results.
 *
 * When the previous services request has succeeded, both results are merged into a single
 * presentable service; otherwise an error state is emitted.
 */
internal class PreviousServicesPairCollector(
    private val showUnknownArrivalTimes: Boolean,
    private val fastestSort: Boolean,
    private val viewModel: ServicesViewModel,
) : FlowCollector<Pair<UsableServiceItem, ResultState<UsableServiceItem>>> {
    override suspend fun emit(pairResultState: Pair<UsableServiceItem, ResultState<UsableServiceItem>>) {
        when (val secondResultState = pairResultState.second) {
            is ResultState.Success -> {
                // The current services use the caller's unknown-arrival and fastest-sort options.
                // The earlier services below are built from two arguments only, without these
                // options.
                val presentableService =
                    toPresentableService(
                        pairResultState.first,
                        ItemHistory.CURRENT,
                        showUnknownArrivalTimes,
                        fastestSort,
                    )
                val previousPresentableService =
                    toPresentableService(
                        secondResultState.data,
                        ItemHistory.PREVIOUS,
                    )
                // Only the two service lists are combined. Departure and destination locations,
                // station board messages and service type all come from the current result.
                viewModel._servicesUiState.emit(
                    ServicesUiState.PreviousServicesLoaded(
                        PresentableService(
                            viewModel.combinePresentAndSecondaryServices(
                                presentableService.allServices,
                                previousPresentableService.allServices,
                            ),
                            presentableService.departureLocation,
                            presentableService.destinationLocation,
                            presentableService.stationBoardMessages,
                            presentableService.userServiceType,
                        ),
                    ),
                )
            }
            is ResultState.Failure -> {
                Napier.e("getServices Failure ${secondResultState.error}")
                // The current item is dropped on this path, and the error message may be null.
                viewModel._servicesUiState.emit(
                    ServicesUiState.Error(secondResultState.error?.message),
                )
            }
        }
    }
}
