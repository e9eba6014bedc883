/*
 * Publishes the loaded services screen once the current services item arrives paired with a
 * station-location lookup. On a successful lookup it builds the presentable services, formats
 * shareable text from them and emits a ServicesLoaded state. On a failed lookup it emits an error
 * state and discards the services item. The requestor's service type decides the arrival flag
 * passed to the text formatter.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.common.isArrivalService
import com.pelvirex.nrservices.sdk.common.ServiceRequestor
import com.pelvirex.nrservices.sdk.common.UsableServiceItem
import com.pelvirex.nrservices.viewmodels.presentation.ItemHistory
import com.pelvirex.nrservices.viewmodels.presentation.toPresentableService
import com.pelvirex.nrstations.common.StationLocation
import com.pelvirex.nrstations.common.StationsResultState
import io.github.aakira.napier.Napier
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that maps the paired (services, stations) SDK result into [ServicesUiState].
 */
internal class ServicesWithLocationsCollector(
    private val showUnknownArrivalTimes: Boolean,
    private val fastestSort: Boolean,
    private val viewModel: ServicesViewModel,
    private val serviceRequestor: ServiceRequestor,
) : FlowCollector<Pair<UsableServiceItem, StationsResultState<List<StationLocation>>>> {

    override suspend fun emit(
        servicesWithLocations: Pair<UsableServiceItem, StationsResultState<List<StationLocation>>>,
    ) {
        when (val stationsResultState = servicesWithLocations.second) {
            is StationsResultState.Success -> {
                val presentableService =
                    toPresentableService(
                        servicesWithLocations.first,
                        ItemHistory.CURRENT,
                        showUnknownArrivalTimes,
                        fastestSort,
                    )

                // The first station's name goes into the text. data.first() throws
                // NoSuchElementException on an empty list, so a successful lookup is expected to
                // hold at least one station.
                val shareableText =
                    viewModel.formatShareableText(
                        stationsResultState.data.first().stationName,
                        isArrivalService(serviceRequestor.userServiceType),
                        presentableService.allServices,
                    )

                // The second location is optional. With a one-station list getOrNull(1) yields
                // null; with two stations it is the element at index 1; any further entries are
                // ignored.
                viewModel._servicesUiState.emit(
                    ServicesUiState.ServicesLoaded(
                        presentableService,
                        stationsResultState.data.first(),
                        stationsResultState.data.getOrNull(1),
                        shareableText,
                    ),
                )
            }

            is StationsResultState.Failure -> {
                Napier.e(tag = "ServicesViewModel") { "getStationLocation Failure ${stationsResultState.error}" }
                // The message is null when either the error or its message is null.
                viewModel._servicesUiState.emit(
                    ServicesUiState.Error(stationsResultState.error?.message),
                )
            }
        }
    }
}
