/*
 * Renders the train calling-points screen. It decodes PlannerTrainNav from the back stack entry,
 * logs it and passes it unchanged to TrainJourneyCallingPointsRoute, with back wired to the
 * injected controller.
 */
package com.pelvirex.nrservices.ui.journeyplanner

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute

import com.pelvirex.nrservices.ui.journeyplanner.callingpoints.TrainJourneyCallingPointsRoute
import com.pelvirex.nrservices.ui.journeyplanner.singlejourney.PlannerBaseNav

import io.github.aakira.napier.Napier

class TrainRouteDestination(private val navController: NavHostController) {

    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        val plannerTrain = backStackEntry.toRoute<PlannerBaseNav.PlannerTrainNav>()
        Napier.d("PlannerTrain is $plannerTrain")

        // Each back press pops the current entry from this controller.
        TrainJourneyCallingPointsRoute(
            onBack = navController::popBackStack,
            plannerTrain = plannerTrain
        )
    }
}
