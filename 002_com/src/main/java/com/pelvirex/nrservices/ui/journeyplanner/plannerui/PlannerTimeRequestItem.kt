/*
 * Shows the time-request control of the planner list. The first two time options get a "set to
 * now" row, and the others get a first/last selection over Today and Tomorrow. Either control
 * writes a new request time in epoch seconds and a request type through onRouteOptionUpdate, and
 * the other options stay as they were.
 */
package com.pelvirex.nrservices.ui.journeyplanner.plannerui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.pelvirex.nrservices.data.ext.toUKInstant
import com.pelvirex.nrservices.sdk.common.ContextTimeRequest
import com.pelvirex.nrservices.ui.journeyplanner.components.SetToNowRow
import com.pelvirex.nrservices.ui.journeyplanner.components.FirstLastSelectionView
import com.pelvirex.nrservices.viewmodels.planner.RoutePlannerOptions
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDateTime

/**
 * Set the Planner time.
 */
internal class PlannerTimeRequestItem(
    private val ojpPlannerOptions: RoutePlannerOptions,
    private val onRouteOptionUpdate: (RoutePlannerOptions) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // These are the day labels that FirstLastSelectionView offers.
        val items = listOf(
            "Today",
            "Tomorrow"
        )

        // This test relies on the declaration order of the time option enum: the first two values
        // get the "set to now" row, and the rest get the first/last view. Reordering that enum
        // changes which view appears.
        if (ojpPlannerOptions.timeOption.ordinal <= 1) {
            // The row marks the current request type. A tap stores the current instant, in epoch
            // seconds, with type NOW, so the stored time is the moment of the tap and not of any
            // later step.
            SetToNowRow(
                ojpPlannerOptions.timeRequestType
            ) {
                // select NOW
                onRouteOptionUpdate(
                    ojpPlannerOptions.copy(
                        requestTime = Clock.System.now().epochSeconds,
                        timeRequestType = ContextTimeRequest.NOW
                    )
                )
            }
        } else {
            // The Int argument is ignored. The chosen local time is read as UK time and stored as
            // epoch seconds, together with the chosen request type.
            FirstLastSelectionView(
                list = items,
                timeRequestType = ojpPlannerOptions.timeRequestType
            ) { filterSelected: ContextTimeRequest, localTime: LocalDateTime, _: Int ->
                onRouteOptionUpdate(
                    ojpPlannerOptions.copy(
                        requestTime = localTime.toUKInstant().epochSeconds,
                        timeRequestType = filterSelected
                    )
                )
            }
        }
    }
}
