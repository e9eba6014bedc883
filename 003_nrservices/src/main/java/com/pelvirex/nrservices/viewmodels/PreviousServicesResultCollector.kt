/*
 * Handles the first services result of a refresh that also shows earlier services. A failure
 * becomes an error UI state at once, and no second request is made. A success starts a second SDK
 * request for earlier services with the same requestor. Each result of that request is paired with
 * the first result's data, and the pairs go to a PreviousServicesPairCollector, which publishes
 * the merged state.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.common.MAX_HISTORICAL_TIME_WINDOW_MINS
import com.pelvirex.nrservices.common.MAX_SERVICES_REQ
import com.pelvirex.nrservices.common.ServiceRequestOptions
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.ServiceRequestor
import com.pelvirex.nrservices.sdk.common.UsableServiceItem
import io.github.aakira.napier.Napier
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for the first services result of the previous-services refresh.
 *
 * On failure it emits an error state; on success it requests earlier services and collects them
 * paired with the first result.
 */
internal class PreviousServicesResultCollector(
    private val viewModel: ServicesViewModel,
    private val serviceRequestor: ServiceRequestor,
    private val showUnknownArrivalTimes: Boolean,
    private val fastestSort: Boolean,
) : FlowCollector<ResultState<UsableServiceItem>> {
    override suspend fun emit(firstResultState: ResultState<UsableServiceItem>) {
        when (firstResultState) {
            is ResultState.Failure -> {
                Napier.e("getCurrentAndPreviousServices Failure ${firstResultState.error}")
                viewModel._servicesUiState.emit(
                    ServicesUiState.Error(firstResultState.error?.message),
                )
            }
            is ResultState.Success -> {
                // collect suspends until the second request's flow completes. So this emit does
                // not return, and the next first result is not handled, until then. Every
                // successful first result starts its own second request.
                PreviousServicesMappedFlow(
                    viewModel.servicesSDK.getServices(
                        serviceRequestor,
                        // up to 100 services, starting 120 minutes earlier
                        ServiceRequestOptions(
                            MAX_SERVICES_REQ,
                            MAX_HISTORICAL_TIME_WINDOW_MINS,
                            false,
                        ),
                    ),
                    firstResultState,
                ).collect(
                    PreviousServicesPairCollector(
                        showUnknownArrivalTimes = showUnknownArrivalTimes,
                        fastestSort = fastestSort,
                        viewModel = viewModel,
                    ),
                )
            }
        }
    }
}
