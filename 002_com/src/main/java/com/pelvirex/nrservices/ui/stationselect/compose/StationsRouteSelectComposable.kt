/*
 * Shows station selection as a small navigation flow with two screens: a landing screen and a
 * station picker. The landing screen opens the picker by passing the ordinal of a SelectingState
 * as a route argument, and the picker turns it back into the enum. Both screens use the one
 * SearchableStationSelectViewModel that the caller passes in. Each station picked goes to that
 * view model and pops the picker, so the landing screen sees the update. Every route change is
 * reported to the caller.
 */
package com.pelvirex.nrservices.ui.stationselect.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.pelvirex.nrservices.ui.journeyplanner.Planner
import com.pelvirex.nrservices.ui.journeyplanner.SelectStation
import com.pelvirex.nrservices.viewmodels.planner.SelectingState
import com.pelvirex.nrservices.viewmodels.search.LiveSearchStations
import com.pelvirex.nrservices.viewmodels.search.SearchableStationSelectViewModel
import io.github.aakira.napier.Napier

@Composable
fun StationsRouteSelectComposable(
    selectionContext: Int,
    onBackPressed: (() -> Unit)? = null,
    onNavRouteChanged: (String) -> Unit,
    onLocationPermissions: () -> Unit = {},
    locationPermissionGranted: Boolean,
    ctaText: String,
    stationsUpdateText: String?,
    shouldShowLiveServicesInfoText: Boolean,
    title: String,
    searchableStationSelectViewModel: SearchableStationSelectViewModel,
    onLiveSearchStationsSelected: (LiveSearchStations) -> Unit,
) {
    Napier.d("OjpApp")
    // The controller is remembered, so the back stack survives recomposition and belongs only to
    // this composable.
    val navController = rememberNavController()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route
    // Keying on currentRoute runs the callback once per route change, not on every recomposition.
    // A null route, such as before the graph sets its start destination, is skipped.
    LaunchedEffect(currentRoute) {
        Napier.d("Current Composable Route: $currentRoute")
        currentRoute?.let {
            onNavRouteChanged(it)
        }
    }
    Napier.d("OjpNavHost")
    NavHost(
        navController = navController,
        startDestination = Planner,
    ) {
        composable<Planner> {
            // Picking which station to set navigates with the state's ordinal, because the route
            // carries an Int rather than the enum.
            StationsRouteSelectLandingScreen(
                viewModel = searchableStationSelectViewModel,
                landingText = ctaText,
                stationsLoadedText = stationsUpdateText,
                shouldShowLiveServicesInfoText = shouldShowLiveServicesInfoText,
                title = title,
                onBackPressed = onBackPressed,
                onStationSelectionPressed = { selectedState ->
                    navController.navigate(SelectStation(selectedState.ordinal))
                },
                onLiveSearchStationsSelected = { liveSearchStations ->
                    onLiveSearchStationsSelected(liveSearchStations)
                },
            )
        }
        composable<SelectStation> { backStackEntry ->
            val selectStation = backStackEntry.toRoute<SelectStation>()
            // The ordinal indexes SelectingState.entries, so it must match the enum order used
            // when navigating. An out-of-range value throws.
            val state = SelectingState.entries[selectStation.selectingStateOrdinal]
            // Station updates go to the same view model instance the landing screen reads, so they
            // show once the picker is popped.
            StationSelectScreen(
                onBack = navController::popBackStack,
                searchableStationSelectViewModel,
                selectingState = state,
                onStationPicked = { navController.popBackStack() },
                onLocationPermissions = { onLocationPermissions() },
                locationPermissionGranted = locationPermissionGranted,
            ) { stationSelectState, location ->
                searchableStationSelectViewModel.updateStation(stationSelectState, location)
            }
        }
    }
}
