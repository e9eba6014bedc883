package com.pelvirex.nrservices.ui.journeyplanner

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.pelvirex.nrservices.cache.ServicesSettings
import com.pelvirex.nrservices.ui.journeyplanner.singlejourney.PlannerBaseNav
import com.pelvirex.nrservices.ui.model.JourneyNavBase
import com.pelvirex.nrservices.viewmodels.planner.PlannerCacheViewModel
import com.pelvirex.nrservices.viewmodels.planner.PlannerViewModel
import com.pelvirex.nrservices.viewmodels.search.SearchableStationSelectViewModel

/**
 * The destinations of [OjpApp]'s graph: each registers its route type and draws it through the
 * route-content class of that destination.
 */
fun NavGraphBuilder.plannerScreen(
    searchableStationSelectViewModel: SearchableStationSelectViewModel,
    plannerViewModel: PlannerViewModel,
    plannerCacheViewModel: PlannerCacheViewModel,
    navController: NavHostController,
    onBackPressed: () -> Unit,
) {
    val content = PlannerRouteContent(
        searchableStationSelectViewModel, plannerViewModel, plannerCacheViewModel, navController, onBackPressed
    )
    composable<Planner> { content(this, it) }
}

fun NavGraphBuilder.selectStationScreen(
    navController: NavHostController,
    searchableStationSelectVm: SearchableStationSelectViewModel,
    onLocationPermissions: () -> Unit,
    locationPermissionGranted: Boolean,
    plannerViewModel: PlannerViewModel,
) {
    val content = StationSelectRouteContent(
        navController, searchableStationSelectVm, onLocationPermissions, locationPermissionGranted, plannerViewModel
    )
    composable<SelectStation> { content(this, it) }
}

fun NavGraphBuilder.journeyDetailsScreen(
    navController: NavHostController,
    servicesSettings: Lazy<ServicesSettings>,
    onCheckJourneySubscription: () -> Unit,
    plannerViewModel: PlannerViewModel,
) {
    val content = JourneyDetailsComposable(
        navController,
        servicesSettings,
        onCheckJourneySubscription,
        plannerViewModel,
    )
    composable<JourneyDetails> { content(this, it) }
}

fun NavGraphBuilder.journeyNavAlternativeScreen(
    navController: NavHostController,
    servicesSettings: Lazy<ServicesSettings>,
    onCheckJourneySubscription: () -> Unit,
    plannerViewModel: PlannerViewModel,
) {
    val content = JourneyAlternativesComposable(
        navController,
        servicesSettings,
        onCheckJourneySubscription,
        plannerViewModel,
    )
    composable<JourneyNavBase.JourneyNavAlternative> { content(this, it) }
}

fun NavGraphBuilder.singleJourneyScreen(
    navController: NavHostController,
    plannerCacheViewModel: PlannerCacheViewModel,
    plannerViewModel: PlannerViewModel,
) {
    val content = SingleJourneyComposable(navController, plannerCacheViewModel, plannerViewModel)
    composable<SingleJourney> { content(this, it) }
}

fun NavGraphBuilder.plannerTrainScreen(navController: NavHostController) {
    val destination = TrainRouteDestination(navController)
    composable<PlannerBaseNav.PlannerTrainNav> { with(destination) { Content(it) } }
}

fun NavGraphBuilder.plannerNonOjpScreen(navController: NavHostController) {
    val destination = NonOjpLegDestination(navController)
    composable<PlannerBaseNav.PlannerNonOjpNav> { with(destination) { Content(it) } }
}
