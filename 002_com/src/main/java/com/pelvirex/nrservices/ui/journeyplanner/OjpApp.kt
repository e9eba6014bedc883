/*
 * Hosts the journey planner's Compose navigation graph and reports each route change to the
 * caller. OjpApp creates one nav controller and hands it, together with the shared planner view
 * models, to every screen builder, starting at Planner. checkOrNavigateToSingleJourneyScreen
 * decides whether the single-journey screen opens: it either calls the subscription callback or
 * records access time and navigates. The details and alternative screens receive the services
 * settings as one shared lazy value.
 */
package com.pelvirex.nrservices.ui.journeyplanner

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.pelvirex.nrservices.cache.ServicesSettings
import com.pelvirex.nrservices.sdk.servicesSettings as sdkServicesSettings
import com.pelvirex.nrservices.viewmodels.planner.PlannerCacheViewModel
import com.pelvirex.nrservices.viewmodels.planner.PlannerViewModel
import com.pelvirex.nrservices.viewmodels.search.SearchableStationSelectViewModel
import io.github.aakira.napier.Napier

/**
 * Nullable callbacks are swapped for empty lambdas before they reach the screen builders, so a
 * caller passing null gets no action rather than a crash.
 */
@Composable
public fun OjpApp(
    onBackPressed: (() -> Unit)? = null,
    onNavRouteChanged: (String) -> Unit,
    onCheckJourneySubscription: (() -> Unit)? = {},
    onLocationPermissions: (() -> Unit)? = {},
    locationPermissionGranted: Boolean,
    plannerViewModel: PlannerViewModel,
    plannerCacheViewModel: PlannerCacheViewModel,
    searchableStationSelectViewModel: SearchableStationSelectViewModel,
) {
    Napier.d("OjpApp")

    val navController = rememberNavController()

    // This state changes on every navigation and triggers a recomposition, so currentRoute always
    // matches the top back-stack entry.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // Null before the graph has a back-stack entry or when the destination has no route string.
    val currentRoute = navBackStackEntry?.destination?.route

    // The effect restarts only when the route string changes, so onNavRouteChanged fires once per
    // distinct route and never for null.
    LaunchedEffect(currentRoute) {
        Napier.d("Current Composable Route: $currentRoute")
        currentRoute?.let { onNavRouteChanged(it) }
    }

    Napier.d("OjpNavHost")
    // Deferred, so the settings are resolved only when the journey details or alternative screen
    // reads them.
    val servicesSettings = lazy { sdkServicesSettings }

    // Every screen shares the same navController, so a navigate call made from any screen acts on
    // this one back stack.
    NavHost(
        navController = navController,
        startDestination = Planner,
    ) {
        plannerScreen(
            searchableStationSelectViewModel = searchableStationSelectViewModel,
            plannerViewModel = plannerViewModel,
            plannerCacheViewModel = plannerCacheViewModel,
            navController = navController,
            onBackPressed = onBackPressed ?: {},
        )
        selectStationScreen(
            navController = navController,
            searchableStationSelectVm = searchableStationSelectViewModel,
            onLocationPermissions = onLocationPermissions ?: {},
            locationPermissionGranted = locationPermissionGranted,
            plannerViewModel = plannerViewModel,
        )
        journeyDetailsScreen(
            navController = navController,
            servicesSettings = servicesSettings,
            onCheckJourneySubscription = onCheckJourneySubscription ?: {},
            plannerViewModel = plannerViewModel,
        )
        journeyNavAlternativeScreen(
            navController = navController,
            servicesSettings = servicesSettings,
            onCheckJourneySubscription = onCheckJourneySubscription ?: {},
            plannerViewModel = plannerViewModel,
        )
        singleJourneyScreen(
            navController = navController,
            plannerCacheViewModel = plannerCacheViewModel,
            plannerViewModel = plannerViewModel,
        )
        plannerTrainScreen(navController)
        plannerNonOjpScreen(navController)
    }
}

/**
 * Only one branch runs: with the planner unavailable no navigation happens, otherwise isCached is
 * passed as an argument to the SingleJourney destination.
 */
public fun checkOrNavigateToSingleJourneyScreen(
    servicesSettings: ServicesSettings,
    navController: NavHostController,
    onCheckJourneySubscription: () -> Unit = {},
    isCached: Boolean,
) {
    // Journey planner not available: hand over to the subscription check
    if (!servicesSettings.shouldShowJourneyPlanner()) {
        onCheckJourneySubscription()
    } else {
        // The access time is recorded before navigating, so it is updated on each successful
        // entry.
        servicesSettings.updateJourneyPlannerAccessTime()
        navController.navigate(SingleJourney(isCached))
    }
}
