/*
 * Renders the screen for a non-OJP journey leg. It decodes the typed route from the back stack
 * entry, rebuilds a NonOjpJourneyLeg from the route's fields and passes it to GeneralJourneyRoute.
 * Back navigation pops the injected NavHostController.
 */
package com.pelvirex.nrservices.ui.journeyplanner

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute

import com.pelvirex.nrservices.sdk.common.NonOjpJourneyLeg
import com.pelvirex.nrservices.sdk.common.UsableTravelMode
import com.pelvirex.nrservices.ui.journeyplanner.callingpoints.GeneralJourneyRoute
import com.pelvirex.nrservices.ui.journeyplanner.singlejourney.PlannerBaseNav

import io.github.aakira.napier.Napier

class NonOjpLegDestination(private val navController: NavHostController) {

    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // toRoute decodes the entry's stored arguments into PlannerNonOjpNav. Its travelMode must
        // be a valid index into UsableTravelMode.values(), or the array lookup below throws.
        val plannerNonOjpLeg = backStackEntry.toRoute<PlannerBaseNav.PlannerNonOjpNav>()
        Napier.d("plannerTube is $plannerNonOjpLeg")

        // The travel mode is carried in the route as an enum ordinal
        val nonOjpJourneyLeg = NonOjpJourneyLeg(
            travelMode = UsableTravelMode.values()[plannerNonOjpLeg.travelMode],
            originName = plannerNonOjpLeg.originName,
            destinationName = plannerNonOjpLeg.destinationName,
            departureTime = plannerNonOjpLeg.departureTime,
            arrivalTime = plannerNonOjpLeg.arrivalTime,
            providerTravelInfo = plannerNonOjpLeg.providerTravelInfo
        )

        // The function reference means each back press calls popBackStack on this same controller.
        GeneralJourneyRoute(
            onBack = navController::popBackStack,
            leg = nonOjpJourneyLeg
        )
    }
}
