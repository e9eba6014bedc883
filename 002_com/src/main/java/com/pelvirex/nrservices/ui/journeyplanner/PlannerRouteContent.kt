/*
 * Turns the planner screen into a navigation destination. The class holds the view models and nav
 * controller, and each composition passes them to PlannerScreen with callbacks that turn screen
 * events into navigate calls.
 */
package com.pelvirex.nrservices.ui.journeyplanner

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelvirex.nrservices.viewmodels.planner.PlannerCacheViewModel
import com.pelvirex.nrservices.viewmodels.planner.PlannerViewModel
import com.pelvirex.nrservices.viewmodels.search.SearchableStationSelectViewModel

/**
 * The dependencies are constructor fields, so every composition of this destination reuses the
 * same view model instances.
 */
class PlannerRouteContent(
    private val searchableStationSelectViewModel: SearchableStationSelectViewModel,
    private val plannerViewModel: PlannerViewModel,
    private val plannerCacheViewModel: PlannerCacheViewModel,
    private val navController: NavHostController,
    private val onBackPressed: () -> Unit,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The route objects are built here. A change to the SelectStation, JourneyDetails or
        // SingleJourney constructors must be matched in these lambdas.
        PlannerScreen(
            searchableStationSelectViewModel = searchableStationSelectViewModel,
            plannerViewModel = plannerViewModel,
            plannerCacheViewModel = plannerCacheViewModel,
            onJourneyDetails = { navController.navigate(JourneyDetails) },
            onBackPressed = onBackPressed,
            onSelectingState = { selectedState ->
                // The selecting state travels in the route as its ordinal
                navController.navigate(SelectStation(selectedState.ordinal))
            },
            showSingleJourney = { navController.navigate(SingleJourney(true)) }
        )
    }
}
