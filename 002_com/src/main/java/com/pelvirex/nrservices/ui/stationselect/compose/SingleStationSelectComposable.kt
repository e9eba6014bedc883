/*
 * Runs a two-screen navigation flow for picking one station: a landing screen and a station search
 * screen, both using the same SearchableStationSelectViewModel passed in by the caller. The
 * landing screen opens the search screen with the ORIGIN selecting state, encoded in the route as
 * its enum ordinal. The search screen decodes that ordinal, writes each picked station into the
 * view model through updateStation, and pops back. Each route change is reported to the caller
 * through onNavRouteChanged.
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
fun SingleStationSelectComposable(
    selectionContext: Int,
    onBackPressed: (() -> Unit)? = null,
    onNavRouteChanged: (String) -> Unit,
    onLocationPermissions: (() -> Unit)? = {},
    locationPermissionGranted: Boolean,
    ctaText: String,
    title: String,
    searchableStationSelectViewModel: SearchableStationSelectViewModel,
    onSingleSearchStationsSelected: (LiveSearchStations) -> Unit,
) {
    // The controller is remembered, so recomposition keeps the same back stack.
    val navController = rememberNavController()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route

    // Keyed on the route string, so the effect runs again only when the destination changes; while
    // no entry is current the route is null and the callback is skipped.
    LaunchedEffect(currentRoute) {
        Napier.d("Current Composable Route: $currentRoute")
        currentRoute?.let { onNavRouteChanged(it) }
    }

    NavHost(
        navController,
        startDestination = Planner
    ) {

        composable<Planner> {
            SingleStationSelectLandingScreen(
                viewModel = searchableStationSelectViewModel,
                ctaText = ctaText,
                title = title,
                onBackPressed = onBackPressed,
                onStationSelect = { navController.navigate(route = SelectStation(SelectingState.ORIGIN.ordinal)) },
                onSearch = { onSingleSearchStationsSelected(it) }
            )
        }
        composable<SelectStation> { backStackEntry ->
            val selectStation = backStackEntry.toRoute<SelectStation>()
            val ordinal = selectStation.selectingStateOrdinal
            // The ordinal comes from the route the landing screen built, so here it is ORIGIN's;
            // an ordinal outside SelectingState.entries would throw at this index.
            val state = SelectingState.entries[ordinal]
            // Picking a station only pops back to the landing screen; the choice reaches the
            // caller through the shared view model, not through this callback.
            StationSelectScreen(
                onBack = { navController.popBackStack() },
                searchableStationSelectViewModel = searchableStationSelectViewModel,
                selectingState = state,
                onStationPicked = {
                    navController.popBackStack()
                },
                onLocationPermissions = { onLocationPermissions?.invoke() },
                locationPermissionGranted = locationPermissionGranted,
                onStationUpdated = { selectingState, stationLocation ->
                    searchableStationSelectViewModel.updateStation(
                        selectingState,
                        stationLocation
                    )
                }
            )
        }
    }
}
