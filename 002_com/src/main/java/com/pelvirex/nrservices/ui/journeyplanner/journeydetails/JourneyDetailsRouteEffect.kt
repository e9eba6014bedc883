/*
 * Asks the planner view model for a route's favourite state when a requestor is given, and
 * otherwise only logs that the requestor was null.
 */
package com.pelvirex.nrservices.ui.journeyplanner.journeydetails

import com.pelvirex.nrservices.sdk.common.OjpRequestor
import com.pelvirex.nrservices.viewmodels.planner.PlannerViewModel

import io.github.aakira.napier.Napier

import kotlinx.coroutines.CoroutineScope

internal inline fun journeyDetailsRouteEffect(
    requestor: OjpRequestor?,
    plannerViewModel: PlannerViewModel,
    coroutineScope: CoroutineScope,
) {
    requestor?.let {
        Napier.d(tag = "JourneyDetailsScreen") { "getRouteFavouriteState route id is: ${it.id}" }
        plannerViewModel.getRouteFavouriteState(it)
    } ?: coroutineScope.run {
        Napier.d(tag = "JourneyDetailsScreen") { "NULL requestor" }
    }
}
