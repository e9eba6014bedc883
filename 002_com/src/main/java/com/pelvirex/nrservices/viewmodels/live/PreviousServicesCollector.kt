/*
 * Builds the combined current and previous services state from each pair of current item and
 * previous-services result. A failed previous request is logged and published as an error. On
 * success both items become presentable services, their lists are merged by the view model, and a
 * PreviousServicesLoaded state is published.
 */
package com.pelvirex.nrservices.viewmodels.live

import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.UsableServiceItem
import com.pelvirex.nrservices.viewmodels.presentation.ItemHistory
import com.pelvirex.nrservices.viewmodels.presentation.PresentableService
import com.pelvirex.nrservices.viewmodels.presentation.toPresentableService

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.FlowCollector

class PreviousServicesCollector(
    private val  showUnknownArrivalTimes: Boolean,
    private val  fastestSort: Boolean,
    private val viewModel: ServicesViewModel
) : FlowCollector<Pair<UsableServiceItem,ResultState<UsableServiceItem>>> {
    override suspend fun emit(value: Pair<UsableServiceItem,ResultState<UsableServiceItem>>) {
        val originalItem = value.first
        when (val resultState = value.second ) {
            is ResultState.Failure -> {
                Napier.e("getServices Failure ${resultState.error}")
                viewModel._servicesUiState.emit(ServicesUiState.Error(resultState.error?.message))
            }
            is ResultState.Success -> {
                // Only the current item gets the unknown-arrival and sort flags; the previous item
                // uses the defaults of toPresentableService.
                val currentPresentableService = originalItem.toPresentableService(ItemHistory.CURRENT, showUnknownArrivalTimes, fastestSort)
                val previousPresentableService = resultState.data.toPresentableService(itemHistory =ItemHistory.PREVIOUS)

                // Current services go in the present slot and previous ones in the secondary slot,
                // so swapping them changes the merge.
                val combinedServices = viewModel.combinePresentAndSecondaryServices(
                    currentPresentableService.allServices,
                    previousPresentableService.allServices
                )

                // Every field except the service list comes from the current item, so the previous
                // result adds only its services.
                val services = PresentableService(
                    combinedServices,
                    currentPresentableService.departureLocation,
                    currentPresentableService.destinationLocation,
                    currentPresentableService.stationBoardMessages,
                    userServiceType = currentPresentableService.userServiceType
                )
                viewModel._servicesUiState.emit(ServicesUiState.PreviousServicesLoaded(services))
            }
        }
    }
}
