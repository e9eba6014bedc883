/*
 * Shows the station picker for one planner field. The field arrives as an ordinal inside the
 * SelectStation route and is turned back into a SelectingState. The chosen station reaches the
 * planner view model through onStationUpdated.
 */
package com.pelvirex.nrservices.ui.journeyplanner

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.pelvirex.nrservices.ui.stationselect.compose.StationSelectScreen
import com.pelvirex.nrservices.viewmodels.planner.PlannerViewModel
import com.pelvirex.nrservices.viewmodels.planner.SelectingState
import com.pelvirex.nrservices.viewmodels.search.SearchableStationSelectViewModel

class StationSelectRouteContent(
    private val navController: NavHostController,
    private val searchableStationSelectViewModel: SearchableStationSelectViewModel,
    private val onLocationPermissions: () -> Unit,
    private val locationPermissionGranted: Boolean,
    private val plannerViewModel: PlannerViewModel,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Decoding the ordinal needs SelectingState to keep the same entry order as when
        // PlannerRouteContent encoded it. An ordinal of 1 selects the second entry, and one
        // outside the entries range throws IndexOutOfBoundsException.
        val selectingStateOrdinal = backStackEntry.toRoute<SelectStation>().selectingStateOrdinal
        // Going back and picking a station both just pop this destination, which returns to
        // whichever screen pushed it.
        StationSelectScreen(
            onBack = { navController.popBackStack() },
            searchableStationSelectViewModel = searchableStationSelectViewModel,
            selectingState = SelectingState.entries[selectingStateOrdinal],
            onStationPicked = {
                navController.popBackStack()
            },
            onLocationPermissions = onLocationPermissions,
            locationPermissionGranted = locationPermissionGranted,
            onStationUpdated = { state, stationLocation ->
                plannerViewModel.updateStation(
                    state,
                    stationLocation,
                )
            },
        )
    }
}
