/*
 * Builds the plan-journey button of the planner list and, on tap, turns the chosen stations and
 * route options into one OjpRequestor for the caller's onClick. The item keeps the stations and
 * options it was built with. A change to either needs a new PlanJourneyItem before a tap can see
 * it.
 */
package com.pelvirex.nrservices.ui.journeyplanner.plannerui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.pelvirex.nrservices.sdk.common.OjpRequestor
import com.pelvirex.nrservices.ui.journeyplanner.components.PlanJourneyButton
import com.pelvirex.nrservices.viewmodels.planner.RoutePlannerOptions
import com.pelvirex.nrservices.viewmodels.planner.RoutePlannerStations
import io.github.aakira.napier.Napier
import kotlinx.datetime.Clock

/**
 * Invoked once per list item with its LazyItemScope. usingCachedRequest decides whether the
 * request reuses the stored options id or gets a fresh one.
 */
internal class PlanJourneyItem(
    private val selectedStations: RoutePlannerStations,
    private val usingCachedRequest: Boolean,
    private val ojpPlannerOptions: RoutePlannerOptions,
    private val onClick: (ojpRequestor: OjpRequestor) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        PlanJourneyButton(
            selectedStations = selectedStations,
        ) {
            // A cached request keeps its stored id. A new request gets the current epoch seconds
            // as its id, so two clicks within the same second share an id.
            val requestId = when (usingCachedRequest) {
                true -> ojpPlannerOptions.id
                else -> Clock.System.now().epochSeconds
            }

            // Origin and destination must both be set before this runs, because a null for either
            // throws here.
            val ojpRequestor = OjpRequestor(
                id = requestId,
                originStation = selectedStations.origin!!,
                destinationStation = selectedStations.destination!!,
                viaStation = selectedStations.viaStation,
                avoidStation = selectedStations.avoidStation,
                requestTime = ojpPlannerOptions.requestTime,
                timeOption = ojpPlannerOptions.timeOption,
                timeRequestType = ojpPlannerOptions.timeRequestType,
                enquiryType = ojpPlannerOptions.enquiryType,
                directTrains = ojpPlannerOptions.directTrains
            )
            // Logs the whole requestor at debug level before it is handed on.
            Napier.d(tag = "JourneyPlannerScreen") { "onClick: ojpRequestor is $ojpRequestor" }
            // The requestor is a local value, so the item keeps no copy, and what happens after
            // the tap is up to the caller.
            onClick(ojpRequestor)
        }
    }
}
