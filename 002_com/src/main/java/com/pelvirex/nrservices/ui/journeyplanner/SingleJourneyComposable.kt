/*
 * Renders one journey whose data source is chosen by the route itself. The invoke operator decodes
 * SingleJourney from the back-stack entry. When its isCached flag is true, SingleJourneyRoute gets
 * the cached journey item from PlannerCacheViewModel; otherwise it gets the live item from
 * PlannerViewModel. Going back pops the back stack, and onward selections arrive as PlannerBaseNav
 * values that are pushed directly as type-safe destinations.
 */
package com.pelvirex.nrservices.ui.journeyplanner

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.pelvirex.nrservices.ui.journeyplanner.singlejourney.PlannerBaseNav
import com.pelvirex.nrservices.ui.journeyplanner.singlejourney.SingleJourneyRoute
import com.pelvirex.nrservices.viewmodels.planner.PlannerCacheViewModel
import com.pelvirex.nrservices.viewmodels.planner.PlannerViewModel

class SingleJourneyComposable(
    private val navController: NavHostController,
    private val plannerCacheViewModel: PlannerCacheViewModel,
    private val plannerViewModel: PlannerViewModel
) {
    @Composable
    operator fun invoke (
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // isCached is the only SingleJourney field read here, and it picks which view model
        // supplies journeyItem.
        val singleJourney: SingleJourney = backStackEntry.toRoute<SingleJourney>()

        SingleJourneyRoute(
            onBackClick = {
                navController.popBackStack()
            },
            navigate = { plannerBaseSelection ->
                when (plannerBaseSelection) {
                    is PlannerBaseNav.PlannerTrainNav -> {
                        // The selection object is itself the destination, so this subtype must be
                        // registered as a route in the nav graph for navigate to resolve it.
                        navController.navigate(plannerBaseSelection)
                    }

                    is PlannerBaseNav.PlannerNonOjpNav -> {
                        // Same push as the train branch; the two branches differ only in the
                        // subtype they match.
                        navController.navigate(plannerBaseSelection)
                    }
                }
            },
            plannerCacheViewModel = plannerCacheViewModel,
            journeyItem = if (singleJourney.isCached) plannerCacheViewModel.cachedJourneyItem else plannerViewModel.journeyItem
        )
    }
}
