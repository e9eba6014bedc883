/*
 * Reacts to each upstream result that carries a usable service item. On success it fetches
 * services for the requestor, turns each service state into a list using that item, and hands the
 * list to the UI collector with the display flags. On failure it logs and sets the services UI
 * state to Error.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.common.MAX_SERVICES_REQ
import com.pelvirex.nrservices.common.ServiceRequestOptions
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.ServiceRequestor
import com.pelvirex.nrservices.sdk.common.UsableServiceItem
import io.github.aakira.napier.Napier
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

internal class UpcomingServicesCollector(
    private val viewModel: ServicesViewModel,
    private val serviceRequestor: ServiceRequestor,
    private val showUnknownArrivalTimes: Boolean,
    private val fastestSort: Boolean
) : FlowCollector<ResultState<UsableServiceItem>> {

    override suspend fun emit(resultState: ResultState<UsableServiceItem>) {
        when (resultState) {
            is ResultState.Success -> {
                // The nested collect suspends this emit until the services flow completes, so the
                // upstream flow is not asked for its next value before then.
                viewModel.servicesSDK.getServices(
                    serviceRequestor = serviceRequestor,
                    // Only the first and third options are set; the others keep their defaults
                    options = ServiceRequestOptions(MAX_SERVICES_REQ, includeCancelled = false),
                )
                    .map { it.mapServiceStateToList(resultState.data) }
                    .collect(
                        UpcomingServicesUiCollector(
                            showUnknownArrivalTimes = showUnknownArrivalTimes,
                            fastestSort = fastestSort,
                            viewModel = viewModel,
                        )
                    )
            }

            is ResultState.Failure -> {
                Napier.e("getCurrentAndPreviousServices Failure ${resultState.error}")
                // Error's message is null when the failure has no error or the error has no
                // message.
                viewModel._servicesUiState.emit(ServicesUiState.Error(resultState.error?.message))
            }
        }
    }
}
