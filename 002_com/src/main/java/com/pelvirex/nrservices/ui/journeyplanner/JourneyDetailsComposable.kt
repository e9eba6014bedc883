/*
 * Renders the journey details screen and wires its actions to navigation. Going back pops the back
 * stack. The check-journey action calls checkOrNavigateToSingleJourneyScreen with the lazily
 * resolved settings and isCached set to false. The trailing lambda receives an OjpRequestor when
 * an alternative route is requested, converts it with toJourneyNavAlternative and pushes the
 * result as a new destination.
 */
package com.pelvirex.nrservices.ui.journeyplanner

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelvirex.nrservices.cache.ServicesSettings
import com.pelvirex.nrservices.sdk.common.OjpRequestor
import com.pelvirex.nrservices.ui.journeyplanner.journeydetails.JourneyDetailsRoute
import com.pelvirex.nrservices.ui.model.toJourneyNavAlternative
import com.pelvirex.nrservices.viewmodels.planner.PlannerViewModel
import io.github.aakira.napier.Napier

class JourneyDetailsComposable(
    private val navController: NavHostController,
    private val servicesSettings: Lazy<ServicesSettings>,
    private val onCheckJourneySubscription: () -> Unit,
    private val plannerViewModel: PlannerViewModel
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val onBackClick: () -> Unit = { navController.popBackStack() }
        // The arguments are positional, so they must follow the parameter order of
        // checkOrNavigateToSingleJourneyScreen. servicesSettings.value is evaluated each time the
        // action runs, and the Lazy only initialises on the first run.
        val onCheckJourneyClick: () -> Unit = {
            checkOrNavigateToSingleJourneyScreen(
                servicesSettings.value,
                navController,
                onCheckJourneySubscription,
                false
            )
        }
        JourneyDetailsRoute(
            onBackClick = onBackClick,
            onCheckJourneyClick = onCheckJourneyClick,
            plannerViewModel = plannerViewModel,
        ) { details: OjpRequestor ->
            Napier.d("onAlternativeRouteRequested")
            // navigate with no options pushes a new entry on top of the details screen, so popping
            // the alternatives screen returns here.
            navController.navigate(details.toJourneyNavAlternative())
        }
    }
}
