/*
 * Produces the loaded services state from a current services item paired with a station-location
 * lookup result. A failed lookup is logged and published as an error. On success the item is made
 * presentable, and shareable text is built from the first location's station name. A
 * ServicesLoaded state carrying the first location and an optional second location is then
 * published.
 */
package com.pelvirex.nrservices.viewmodels.live

import com.pelvirex.nrservices.common.isArrivalService
import com.pelvirex.nrservices.sdk.common.ServiceRequestor
import com.pelvirex.nrservices.sdk.common.UsableServiceItem
import com.pelvirex.nrservices.viewmodels.presentation.ItemHistory
import com.pelvirex.nrservices.viewmodels.presentation.toPresentableService
import com.pelvirex.nrstations.common.StationLocation
import com.pelvirex.nrstations.common.StationsResultState

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.FlowCollector

class ServicesWithLocationsCollector(
    private val  showUnknownArrivalTimes: Boolean,
    private val  fastestSort: Boolean,
    private val viewModel: ServicesViewModel,
    private val serviceRequestor: ServiceRequestor
) : FlowCollector<Pair<UsableServiceItem,StationsResultState<List<StationLocation>>>> {
    override suspend fun emit(value: Pair<UsableServiceItem,StationsResultState<List<StationLocation>>>) {
        val originalItem = value.first
        when (val result = value.second) {
            is StationsResultState.Failure -> {
                Napier.e(tag = "ServicesViewModel") { "getStationLocation Failure ${result.error}" }
                viewModel._servicesUiState.emit(ServicesUiState.Error(result.error?.message))
            }
            is StationsResultState.Success -> {
                val currentPresentableService = originalItem.toPresentableService(ItemHistory.CURRENT, showUnknownArrivalTimes, fastestSort)
                // first() throws NoSuchElementException on an empty list, so a Success here must
                // hold at least one location.
                val stationNameDisplay = result.data.first().stationName
                // The shareable text is built from the same presentable services that go into the
                // state, so both show the same list.
                val shareableText = viewModel.formatShareableText(
                    stationNameDisplay,
                    serviceRequestor.userServiceType.isArrivalService(),
                    currentPresentableService.allServices
                )
                val updatedState = ServicesUiState.ServicesLoaded(
                    currentPresentableService,
                    result.data.first(),
                    result.data.getOrNull(1),
                    shareableText
                )
                viewModel._servicesUiState.emit(updatedState)
            }
        }
    }
}
