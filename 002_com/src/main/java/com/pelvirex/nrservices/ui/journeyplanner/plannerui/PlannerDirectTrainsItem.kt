/*
 * Shows the direct-trains toggle of the planner list. The toggle starts from the current options,
 * and every change goes back through onRouteOptionUpdate as a new options value.
 */
package com.pelvirex.nrservices.ui.journeyplanner.plannerui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.pelvirex.nrservices.ui.journeyplanner.components.PlannerDirectTrainsToggle
import com.pelvirex.nrservices.viewmodels.planner.RoutePlannerOptions

internal class PlannerDirectTrainsItem(
    private val ojpPlannerOptions: RoutePlannerOptions,
    private val onRouteOptionUpdate: (RoutePlannerOptions) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The toggle's state comes only from ojpPlannerOptions, so it moves only after the caller
        // passes the updated options back in.
        PlannerDirectTrainsToggle(
            ojpPlannerOptions.directTrains
        ) {
            // The copy changes only directTrains and keeps every other option as it was.
            onRouteOptionUpdate(
                ojpPlannerOptions.copy(directTrains = it)
            )
        }
    }
}
