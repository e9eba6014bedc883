/*
 * On success it requests upcoming services for the same requestor and pairs each services update
 * with the successful item. It passes the pairs to UpcomingServicesResultCollector, together with
 * the arrival-time and sort flags. On failure it logs the error and publishes an error UI state,
 * as the locations collector does.
 */
package com.pelvirex.nrservices.viewmodels.live

import com.pelvirex.nrservices.common.MAX_SERVICES_REQ
import com.pelvirex.nrservices.common.ServiceRequestOptions
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.ServiceRequestor
import com.pelvirex.nrservices.sdk.common.UsableServiceItem

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

class UpcomingServicesCollector(
    private val viewModel: ServicesViewModel,
    private val serviceRequestor: ServiceRequestor,
    private val showUnknownArrivalTimes: Boolean,
    private val fastestSort: Boolean
) : FlowCollector<ResultState<UsableServiceItem>> {
    override suspend fun emit(value: ResultState<UsableServiceItem>) {
        when (value) {
            is ResultState.Failure -> {
                // Unlike the locations collector, this log call passes no explicit tag.
                Napier.e("getCurrentAndPreviousServices Failure ${value.error}")
                // A null error becomes an Error state whose message is null.
                viewModel._servicesUiState.emit(ServicesUiState.Error(value.error?.message))
            }

            is ResultState.Success -> {
                // Up to 100 entries, without the expanded data set. Emit does not return until this
                // services flow completes.
                val services = requestUpcomingServices()
                // pair each services update with the usable service item it was requested for
                services
                    .map { servicesState -> value.data to servicesState }
                    .collect(collector = UpcomingServicesResultCollector(showUnknownArrivalTimes, fastestSort, viewModel))
            }
        }
    }

    /**
     * Asks the services SDK for up to MAX_SERVICES_REQ services with the expanded data set off,
     * and returns the flow that emit maps and collects.
     */
    private suspend fun requestUpcomingServices() = viewModel.servicesSDK.getServices(
        serviceRequestor,
        ServiceRequestOptions(numServices = MAX_SERVICES_REQ, expandedDataSet = false),
    )
}
