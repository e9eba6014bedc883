/*
 * Shows the alternative routes for one journey request by feeding PlannerViewModel state into
 * JourneyDetailsContent and sending its callbacks back to the view model. Both state flows are
 * collected as Compose state, so each emission recomposes the content. On first composition, and
 * again whenever the request id changes, a fetch is issued with the request copied as a
 * CHECK_ALTERNATIVES enquiry. Retry and the check-alternative tap send that same copy.
 */
package com.pelvirex.nrservices.ui.journeyplanner.journeyalternatives

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvirex.nrservices.sdk.common.OjpRequestor
import com.pelvirex.nrservices.sdk.common.PlannerEnquiryType
import com.pelvirex.nrservices.ui.journeyplanner.journeydetails.JourneyDetailsContent
import com.pelvirex.nrservices.viewmodels.planner.PlannerViewModel
import io.github.aakira.napier.Napier

/**
 * Log tag used by the debug line in the launched effect.
 */
private const val TAG = "JourneyAlternativesScreen"

@Composable
fun JourneyAlternativesRoute(
    ojpRequestor: OjpRequestor,
    navigateBack: () -> Unit,
    onJourneyClick: () -> Unit,
    modifier: Modifier = Modifier,
    plannerViewModel: PlannerViewModel
) {
    val plannerUiState by plannerViewModel.uiState.collectAsState()
    val favouriteUiState by plannerViewModel.uiRouteFavouriteState.collectAsState()
    JourneyDetailsContent(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.primary)
            .padding(0.dp),
        title = "Alternative Routes",
        plannerUiState = plannerUiState,
        favouriteUiState = favouriteUiState,
        ojpRequestor = ojpRequestor,
        navigateBack,
        onJourneyClick = {
            onJourneyClick()
            plannerViewModel.setSelectedJourneyItem(it)
        },
        onFavouriteByRequestor = { isFavourite ->
            if (isFavourite) {
                // isFavourite is the current state, so a tap on a saved search removes it by id,
                // while an unsaved one is stored as the whole requestor.
                plannerViewModel.deletePlannerSearchRequest(ojpRequestor.id)
            } else {
                plannerViewModel.savePlannerSearchRequest(ojpRequestor)
            }
        },
        onPreviousServicesCall = { previousRequestor ->
            if (previousRequestor != null) {
                // Earlier or later results arrive as ready-made requestors; null means there is
                // nothing to load, so the tap is ignored.
                plannerViewModel.getOjpByRequest(previousRequestor)
            }
        },
        onUpcomingServicesCall = { upcomingRequestor ->
            if (upcomingRequestor != null) {
                plannerViewModel.getOjpByRequest(upcomingRequestor)
            }
        },
        onTapRetry = {
            plannerViewModel.getOjpByRequest(
                ojpRequestor.copy(
                    enquiryType = PlannerEnquiryType.CHECK_ALTERNATIVES
                )
            )
        },
        onTapCheckAlternative = {
            plannerViewModel.getOjpByRequest(
                ojpRequestor.copy(
                    enquiryType = PlannerEnquiryType.CHECK_ALTERNATIVES
                )
            )
        }
    )

    // Keyed on the id alone, so recomposition does not refetch, and neither does a new requestor
    // that keeps the same id but changes other fields.
    LaunchedEffect(ojpRequestor.id) {
        //fetch alternative routes
        Napier.d(tag = TAG) { "route id is: ${ojpRequestor.id}" }
        // Only the enquiry type is overridden in the copy, so every other field of this route's
        // requestor goes into the fetch.
        plannerViewModel.getOjpByRequest(
            ojpRequestor.copy(
                enquiryType = PlannerEnquiryType.CHECK_ALTERNATIVES
            )
        )
    }
}
