/*
 * Turns each pair of the current board and the result of a follow-up request into a new services
 * UI state on the view model. On success it converts both items, merges their services through the
 * view model's combinePresentAndSecondaryServices and emits UpcomingServicesLoaded. On failure it
 * logs and emits Error. It writes straight into the view model's _servicesUiState, so the view
 * model owns the state and this class only feeds it.
 */
package com.pelvirex.nrservices.viewmodels.live

import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.UsableServiceItem
import com.pelvirex.nrservices.viewmodels.presentation.ItemHistory
import com.pelvirex.nrservices.viewmodels.presentation.PresentableService
import com.pelvirex.nrservices.viewmodels.presentation.toPresentableService

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.FlowCollector

/**
 * The two display options are fixed when the collector is built, so changing them needs a new
 * collector.
 */
internal class UpcomingServicesResultCollector(
    private val showUnknownArrivalTimes: Boolean,
    private val fastestSort: Boolean,
    private val viewModel: ServicesViewModel
) : FlowCollector<Pair<UsableServiceItem, ResultState<UsableServiceItem>>> {
    /**
     * The first value is the current service item, and the second is the result of the upcoming
     * request.
     */
    override suspend fun emit(value: Pair<UsableServiceItem, ResultState<UsableServiceItem>>) {
        // The current item is read only on success, and it always goes first to
        // combinePresentAndSecondaryServices, with the upcoming services second.
        when (val result = value.second) {
            is ResultState.Success -> {
                // Only the current services apply the caller's unknown-arrival and fastest-sort
                // options.
                val current = value.first.toPresentableService(
                    itemHistory = ItemHistory.CURRENT,
                    showUnknownArrivalTimes = showUnknownArrivalTimes,
                    fastestSort = fastestSort
                )
                // Upcoming services use the default display and sort options
                val upcoming = result.data.toPresentableService(
                    itemHistory = ItemHistory.UPCOMING
                )

                // Locations, board messages and service type come only from the current item. The
                // upcoming item contributes just its services to the combined list.
                viewModel._servicesUiState.emit(
                    ServicesUiState.UpcomingServicesLoaded(
                        PresentableService(
                            allServices = viewModel.combinePresentAndSecondaryServices(
                                current.allServices,
                                upcoming.allServices
                            ),
                            departureLocation = current.departureLocation,
                            destinationLocation = current.destinationLocation,
                            stationBoardMessages = current.stationBoardMessages,
                            userServiceType = current.userServiceType
                        )
                    )
                )
            }

            is ResultState.Failure -> {
                // result.error may be null, in which case the log shows "null" and Error carries a
                // null message.
                Napier.e("getServices failure ${result.error}")
                // On failure, the UI state switches to Error and drops any previously shown
                // services.
                viewModel._servicesUiState.emit(ServicesUiState.Error(result.error?.message))
            }
        }
    }
}
