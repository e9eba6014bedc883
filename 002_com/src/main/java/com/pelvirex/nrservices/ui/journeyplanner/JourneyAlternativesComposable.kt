/*
 * Renders the journey alternatives screen for one back-stack entry. The invoke operator decodes
 * the typed JourneyNavAlternative route from the entry, turns it into an OjpRequestor and passes
 * it to JourneyAlternativesRoute with two callbacks. Going back pops the back stack. Clicking a
 * journey logs the route id and hands off to checkOrNavigateToSingleJourneyScreen.
 */
package com.pelvirex.nrservices.ui.journeyplanner

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.pelvirex.nrservices.cache.ServicesSettings
import com.pelvirex.nrservices.ui.journeyplanner.journeyalternatives.JourneyAlternativesRoute
import com.pelvirex.nrservices.ui.model.JourneyNavBase
import com.pelvirex.nrservices.ui.model.toOjpRequestor
import com.pelvirex.nrservices.viewmodels.planner.PlannerViewModel
import io.github.aakira.napier.Napier

class JourneyAlternativesComposable(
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
        // The entry's arguments must decode as JourneyNavAlternative, since the navAlt id is
        // logged later on each journey click.
        val navAlt = backStackEntry.toRoute<JourneyNavBase.JourneyNavAlternative>()
        val requestor = navAlt.toOjpRequestor()
        // servicesSettings.value is read only inside the click lambda, so the Lazy is first
        // resolved on the first journey click, not when the screen composes. isCached is fixed to
        // false for every journey opened from this screen.
        JourneyAlternativesRoute(
            ojpRequestor = requestor,
            navigateBack = {
                navController.popBackStack()
            },
            onJourneyClick = {
                Napier.d(tag = "OjpNavHost") { "routeId: ${navAlt.id}" }
                checkOrNavigateToSingleJourneyScreen(
                    servicesSettings = servicesSettings.value,
                    navController = navController,
                    onCheckJourneySubscription = onCheckJourneySubscription,
                    isCached = false
                )
            },
            plannerViewModel = plannerViewModel
        )
    }
}
