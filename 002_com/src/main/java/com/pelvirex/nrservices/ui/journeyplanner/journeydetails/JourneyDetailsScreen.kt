/*
 * The journey results screen, built on a PlannerViewModel that the caller passes in and that other
 * screens share. The route collects the view model's planner state, favourite state and planned
 * request. It turns taps into view-model calls: plan again, save or delete the search, and select
 * a journey before navigating. The content composable keeps the last loaded result in a remembered
 * container, so the list stays visible while the state moves through Loading, RequestSaved or
 * RequestDeleted. Errors appear in a dialog instead. The list draws a header with favourite and
 * paging buttons, then one clickable row per journey.
 */
package com.pelvirex.nrservices.ui.journeyplanner.journeydetails

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvirex.nrservices.sdk.common.OjpRequestor
import com.pelvirex.nrservices.sdk.common.UsableJourneyItem
import com.pelvirex.nrservices.sdk.common.UsableOjpItem
import com.pelvirex.nrservices.sdk.common.getChangesText
import com.pelvirex.nrservices.sdk.common.getDelayedText
import com.pelvirex.nrservices.sdk.common.getJourneyTitle
import com.pelvirex.nrservices.sdk.common.getPreviousServicesRequestor
import com.pelvirex.nrservices.sdk.common.getUpcomingServicesRequestor
import com.pelvirex.nrservices.sdk.common.isCancelled
import com.pelvirex.nrservices.sdk.common.isDelayed
import com.pelvirex.nrservices.sdk.common.toHeaderDisplayableFormat
import com.pelvirex.nrservices.sdk.common.toPresentableArrivalTime
import com.pelvirex.nrservices.sdk.common.toPresentableDepartureTime
import com.pelvirex.nrservices.sdk.common.toPresentableDuration
import com.pelvirex.nrservices.ui.common.cancelledStyle
import com.pelvirex.nrservices.ui.common.h5Style
import com.pelvirex.nrservices.ui.common.orange600
import com.pelvirex.nrservices.ui.common.titleStyle
import com.pelvirex.nrservices.ui.journeyplanner.singlejourney.FavouriteIcon
import com.pelvirex.nrservices.ui.stationselect.compose.MessageText
import com.pelvirex.nrservices.ui.stationselect.compose.StationSelectTopAppBar
import com.pelvirex.nrservices.ui.stationselect.compose.ctaButtonColors
import com.pelvirex.nrservices.viewmodels.planner.PlannerUiState
import com.pelvirex.nrservices.viewmodels.planner.PlannerViewModel
import com.pelvirex.nrservices.viewmodels.planner.RouteFavouriteState

/**
 * The journeys planned for the planner's chosen request. A journey opens through
 * [onCheckJourneyClick]; "Check alternatives" hands the request to [onAlternativeRouteRequested].
 */
@Composable
fun JourneyDetailsRoute(
    onBackClick: () -> Unit,
    onCheckJourneyClick: () -> Unit,
    plannerViewModel: PlannerViewModel,
    onAlternativeRouteRequested: (OjpRequestor) -> Unit,
) {
    // The planner state, favourite state and planned request are three separate flows, and each
    // emission of any of them recomposes this route.
    val plannerUiState by plannerViewModel.uiState.collectAsState()
    val favouriteUiState by plannerViewModel.uiRouteFavouriteState.collectAsState()
    val requestor by plannerViewModel.plannedOjpRequest.collectAsState()
    // This scope is tied to the composition and is handed to the route effect below. Its
    // coroutines are cancelled when the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // saveDone is true just after a saved search was added or removed. Both of those states
    // replace Loaded in the shared planner state.
    val saveDone = plannerUiState == PlannerUiState.RequestSaved || plannerUiState == PlannerUiState.RequestDeleted
    // Keyed only on requestor, this effect runs on first composition and again whenever the
    // planned request changes.
    LaunchedEffect(requestor) {
        journeyDetailsRouteEffect(requestor, plannerViewModel, coroutineScope)
        // Reopened after a save or removal, the shared state holds no journeys: plan again.
        requestor?.takeIf { saveDone }?.let { plannerViewModel.getOjpByRequest(it) }
    }
    // Keyed on the planner state as well, this effect re-reads the favourite state after every
    // save or delete. For any other state it does nothing.
    LaunchedEffect(requestor, plannerUiState) {
        requestor?.takeIf { saveDone }?.let { plannerViewModel.getRouteFavouriteState(it) }
    }
    // A journey tap stores the selection in the shared view model before navigating, so the next
    // screen finds it already set.
    JourneyDetailsContent(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.primary),
        title = "Journey Details",
        plannerUiState = plannerUiState,
        favouriteUiState = favouriteUiState,
        ojpRequestor = requestor,
        navigateBack = onBackClick,
        onJourneyClick = {
            plannerViewModel.setSelectedJourneyItem(it)
            onCheckJourneyClick()
        },
        onFavouriteByRequestor = { isFavourite ->
            requestor?.let {
                // isFavourite is the value before the tap. True means the search was already
                // saved, so it is deleted by id; false saves the whole requestor. Nothing happens
                // when there is no requestor.
                if (isFavourite) {
                    plannerViewModel.deletePlannerSearchRequest(it.id)
                } else {
                    plannerViewModel.savePlannerSearchRequest(it)
                }
            }
        },
        onPreviousServicesCall = { previous -> previous?.let { plannerViewModel.getOjpByRequest(it) } },
        onUpcomingServicesCall = { upcoming -> upcoming?.let { plannerViewModel.getOjpByRequest(it) } },
        onTapRetry = { requestor?.let { plannerViewModel.getOjpByRequest(it) } },
        onTapCheckAlternative = { requestor?.let(onAlternativeRouteRequested) },
    )
}

/**
 * Draws one [PlannerUiState]: the journeys of the last planned item (kept while a saved search is
 * added or removed), Loading, or an error dialog whose copy follows its HTTP status
 * ([journeyDetailsErrorCopy]).
 */
@Composable
fun JourneyDetailsContent(
    modifier: Modifier = Modifier,
    title: String,
    plannerUiState: PlannerUiState,
    favouriteUiState: RouteFavouriteState,
    ojpRequestor: OjpRequestor?,
    navigateBack: () -> Unit,
    onJourneyClick: (UsableJourneyItem) -> Unit,
    onFavouriteByRequestor: (Boolean) -> Unit,
    onPreviousServicesCall: (OjpRequestor?) -> Unit,
    onUpcomingServicesCall: (OjpRequestor?) -> Unit,
    onTapRetry: () -> Unit,
    onTapCheckAlternative: () -> Unit,
) {
    // The container survives recomposition and starts empty, so nothing is listed until the first
    // Loaded state arrives.
    var container by remember { mutableStateOf(UsableOjpItemContainer()) }
    // Only a Loaded state overwrites the container. For example, Loaded(A) followed by Loading
    // still lists A, with "Loading…" shown above it.
    if (plannerUiState is PlannerUiState.Loaded) container = UsableOjpItemContainer(plannerUiState.ojpItem)
    // Keyed on favouriteUiState, the local toggle is reset whenever the view model emits a new
    // favourite state. Any state other than Loaded counts as not favourite.
    val isFavourite = remember(favouriteUiState) {
        mutableStateOf((favouriteUiState as? RouteFavouriteState.Loaded)?.isFavourite ?: false)
    }

    Column(modifier = modifier) {
        StationSelectTopAppBar(title = title, navigateBack = navigateBack)
        when (plannerUiState) {
            is PlannerUiState.Error -> {
                // The dialog's title, body and button text all come from the HTTP status code.
                val copy = journeyDetailsErrorCopy(plannerUiState.httpStatusCode)
                // Dismissing the dialog navigates back. The confirm button retries only when the
                // copy's action text is exactly "Try again"; any other action navigates back as
                // well.
                AlertDialog(
                    onDismissRequest = navigateBack,
                    title = { Text(copy.title) },
                    text = { Text(copy.fallbackBody) },
                    confirmButton = {
                        Button(
                            onClick = if (copy.actionText == "Try again") onTapRetry else navigateBack,
                            colors = ctaButtonColors(),
                        ) {
                            Text(copy.actionText)
                        }
                    },
                )
            }
            else -> {
                // While loading, the message is drawn above the retained list and does not replace
                // it.
                if (plannerUiState is PlannerUiState.Loading) MessageText("Loading…")
                // Before any result has loaded, only the top bar and the loading message appear.
                container.usableOjpItem?.let { item ->
                    JourneyList(
                        item,
                        ojpRequestor,
                        isFavourite,
                        onJourneyClick,
                        onPreviousServicesCall,
                        onUpcomingServicesCall,
                        onTapCheckAlternative,
                    ) {
                        // The callback gets the old value first, then the local flag flips so the
                        // icon changes at once. The view model's refreshed favourite state later
                        // resets it through the keyed remember.
                        onFavouriteByRequestor(isFavourite.value)
                        isFavourite.value = !isFavourite.value
                    }
                }
            }
        }
    }
}

/**
 * The header, paging buttons and empty message form one lazy item, followed by one item per
 * journey.
 */
@Composable
private fun JourneyList(
    item: UsableOjpItem,
    ojpRequestor: OjpRequestor?,
    isFavourite: MutableState<Boolean>,
    onJourneyClick: (UsableJourneyItem) -> Unit,
    onPreviousServicesCall: (OjpRequestor?) -> Unit,
    onUpcomingServicesCall: (OjpRequestor?) -> Unit,
    onTapCheckAlternative: () -> Unit,
    onFavouriteClick: () -> Unit,
) {
    // Earlier and Later are disabled when the result holds no journeys. Check alternatives stays
    // enabled in that case.
    val hasJourneys = item.journeyItems.isNotEmpty()
    LazyColumn {
        item {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(item.getJourneyTitle(), style = titleStyle())
                    ojpRequestor?.let { Text(item.toHeaderDisplayableFormat(it), style = h5Style()) }
                }
                // The favourite button is disabled without a requestor, since both save and delete
                // need one.
                IconButton(onClick = onFavouriteClick, enabled = ojpRequestor != null) {
                    // FavouriteIcon returns a composable lambda, and the trailing () draws it.
                    FavouriteIcon(isFavourite)()
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // With no requestor this passes null, which the route's handler ignores.
                TextButton(
                    enabled = hasJourneys,
                    onClick = { onPreviousServicesCall(ojpRequestor?.getPreviousServicesRequestor(item)) },
                ) {
                    Text("Earlier", style = titleStyle())
                }
                TextButton(onClick = onTapCheckAlternative) { Text("Check alternatives", style = titleStyle()) }
                TextButton(
                    enabled = hasJourneys,
                    onClick = { onUpcomingServicesCall(ojpRequestor?.getUpcomingServicesRequestor(item)) },
                ) {
                    Text("Later", style = titleStyle())
                }
            }
            if (!hasJourneys) MessageText("No journeys found")
        }
        // Each row opens that journey when tapped, through onJourneyClick.
        items(item.journeyItems) { journey ->
            Column(modifier = Modifier.fillMaxWidth().clickable { onJourneyClick(journey) }.padding(16.dp)) {
                Text(
                    "${journey.toPresentableDepartureTime()} → ${journey.toPresentableArrivalTime()}",
                    style = titleStyle(),
                )
                // The line reads duration, changes, then each leg's alightName joined by commas,
                // for example "D · C · A, B" for a journey with two legs.
                Text(
                    "${journey.toPresentableDuration()} · ${journey.getChangesText()} · " +
                        journey.journeyLegs.joinToString(", ") { it.alightName },
                    style = h5Style(),
                )
                // Cancellation takes precedence over delay. A delayed journey shows text only when
                // getDelayedText returns a value.
                when {
                    journey.isCancelled() -> Text("Cancelled", style = cancelledStyle())
                    journey.isDelayed() -> journey.getDelayedText()?.let {
                        Text(it, style = titleStyle(orange600))
                    }
                }
            }
            // The divider uses the onSurface colour at 10% opacity.
            HorizontalDivider(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f))
        }
    }
}
