/*
 * Handles the result of a current-services request. A failure is logged and published to the view
 * model's services UI state as an error. A success starts a second services request with the same
 * requestor. Each result of that request, paired with the successful current item, is passed to a
 * PreviousServicesCollector that gets the same display flags.
 */
package com.pelvirex.nrservices.viewmodels.live

import com.pelvirex.nrservices.common.MAX_HISTORICAL_TIME_WINDOW_MINS
import com.pelvirex.nrservices.common.MAX_SERVICES_REQ
import com.pelvirex.nrservices.common.ServiceRequestOptions
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.ServiceRequestor
import com.pelvirex.nrservices.sdk.common.UsableServiceItem

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.FlowCollector

class CurrentAndPreviousServicesCollector(
    private val viewModel: ServicesViewModel,
    private val serviceRequestor: ServiceRequestor,
    private val  showUnknownArrivalTimes: Boolean,
    private val  fastestSort: Boolean,
) : FlowCollector<ResultState<UsableServiceItem>> {
    override suspend fun emit(value: ResultState<UsableServiceItem>) {
        when (val resultState = value) {
            is ResultState.Failure -> {
                Napier.e("getCurrentAndPreviousServices Failure ${resultState.error}")
                viewModel._servicesUiState.emit(ServicesUiState.Error(resultState.error?.message))
            }
            is ResultState.Success -> {
                // The second request uses the shared MAX_SERVICES_REQ and
                // MAX_HISTORICAL_TIME_WINDOW_MINS limits instead of any per-screen values.
                val servicesFlow = viewModel.servicesSDK.getServices(
                    serviceRequestor, ServiceRequestOptions(MAX_SERVICES_REQ, MAX_HISTORICAL_TIME_WINDOW_MINS, false)
                )

                // pairs the current item with each result of the previous-services request
                val mappedPairFlow = MappedPairFlow(servicesFlow, resultState)
                // collect suspends until servicesFlow finishes, so emit returns only after every
                // previous-services result has been turned into UI state.
                mappedPairFlow.collect(PreviousServicesCollector(showUnknownArrivalTimes, fastestSort, viewModel))
            }
        }
    }
}
