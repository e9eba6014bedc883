/*
 * Handles each service lookup result. On success it fetches station locations for the requestor's
 * origin and destination codes. It pairs every location update with the service item and hands the
 * pairs to ServicesWithLocationsCollector. On failure it logs the error and publishes an error UI
 * state.
 */
package com.pelvirex.nrservices.viewmodels.live

import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.ServiceRequestor
import com.pelvirex.nrservices.sdk.common.UsableServiceItem
import com.pelvirex.nrstations.sdk.NrStationsSDK

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

internal class ServicesLocationsCollector(
    private val viewModel: ServicesViewModel,
    private val serviceRequestor: ServiceRequestor,
    private val showUnknownArrivalTimes: Boolean,
    private val fastestSort: Boolean
) : FlowCollector<ResultState<UsableServiceItem>> {
    override suspend fun emit(value: ResultState<UsableServiceItem>) {
        // listOfNotNull drops null codes, so the locations call receives zero, one or two codes;
        // emit suspends until that locations flow completes.
        when (value) {
            is ResultState.Success -> viewModel.stationsSDK.getStationLocation(
                *listOfNotNull(serviceRequestor.originCrs, serviceRequestor.destinationCrs).toTypedArray()
            ).map { Pair(value.data, it) }
                .collect(ServicesWithLocationsCollector(showUnknownArrivalTimes, fastestSort, viewModel, serviceRequestor))

            is ResultState.Failure -> {
                Napier.e(tag = "ServicesViewModel") { "getStationLocation Failure ${value.error}" }
                // A null error becomes an Error state whose message is null.
                viewModel._servicesUiState.emit(ServicesUiState.Error(value.error?.message))
            }
        }
    }
}
