/*
 * Two Compose screens for one leg of a planned journey. The train screen gets a calling-points
 * view model from Koin and watches its state. It sends one request per train, built from the leg's
 * origin and destination CRS codes and its departure and arrival times. It then draws a Loading,
 * Error or Loaded view from whatever state the view model emits. The non-train screen needs no
 * loading step: it draws straight from the NonOjpJourneyLeg it is given. Both screens use the same
 * back-enabled top bar and the primary colour as their background.
 */
package com.pelvirex.nrservices.ui.journeyplanner.callingpoints

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvirex.nrservices.sdk.common.NonOjpJourneyLeg
import com.pelvirex.nrservices.sdk.common.OjpCallingPointsRequestor
import com.pelvirex.nrservices.sdk.common.allLegs
import com.pelvirex.nrservices.sdk.common.cancelledReason
import com.pelvirex.nrservices.sdk.common.delayReason
import com.pelvirex.nrservices.sdk.common.getTotalDuration
import com.pelvirex.nrservices.sdk.common.isCancelled
import com.pelvirex.nrservices.sdk.common.toDelayedDepartureTime
import com.pelvirex.nrservices.sdk.common.toDisplayTime
import com.pelvirex.nrservices.sdk.common.toDisplayable
import com.pelvirex.nrservices.sdk.common.toDisplayablePlannedDate
import com.pelvirex.nrservices.sdk.common.toPresentableArrivalTime
import com.pelvirex.nrservices.sdk.common.toPresentableDepartureTime
import com.pelvirex.nrservices.sdk.common.totalDuration
import com.pelvirex.nrservices.ui.common.cancelledStyle
import com.pelvirex.nrservices.ui.common.h5Style
import com.pelvirex.nrservices.ui.common.orange600
import com.pelvirex.nrservices.ui.common.titleStyle
import com.pelvirex.nrservices.ui.journeyplanner.journeydetails.journeyDetailsErrorCopy
import com.pelvirex.nrservices.ui.journeyplanner.singlejourney.PlannerBaseNav
import com.pelvirex.nrservices.ui.stationselect.compose.StationSelectTopAppBar
import com.pelvirex.nrservices.viewmodels.planner.PlannerCallingPointsUiState
import com.pelvirex.nrservices.viewmodels.planner.PlannerCallingPointsViewModel
import org.koin.compose.viewmodel.koinViewModel

/**
 * The stops of one train leg, from boarding to alighting, loaded through
 * [PlannerCallingPointsViewModel] (from the host's Koin, where nrSdkViewModelsModule puts it).
 */
@Composable
fun TrainJourneyCallingPointsRoute(onBack: () -> Unit, plannerTrain: PlannerBaseNav.PlannerTrainNav) {
    // koinViewModel returns the instance held by the current ViewModelStoreOwner, so
    // recompositions reuse the same view model and the state it has already loaded.
    val viewModel = koinViewModel<PlannerCallingPointsViewModel>()
    // Reading uiState through the delegate makes this composable recompose on every emission of
    // the view model's state flow.
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on plannerTrain, the request runs once for each distinct train value and not on every
    // recomposition. A new plannerTrain cancels the running effect and starts a fresh request.
    LaunchedEffect(plannerTrain) {
        // The requestor's arguments are positional: origin, destination, departure, then arrival.
        // Swapping any two would ask for a different service without any compile error.
        viewModel.getOjpCallingPoints(
            OjpCallingPointsRequestor(
                plannerTrain.originCrs,
                plannerTrain.destinationCrs,
                plannerTrain.departureTime,
                plannerTrain.arrivalTime,
            )
        )
    }
    Scaffold(
        topBar = { StationSelectTopAppBar(title = "Calling points", navigateBack = onBack) },
        containerColor = MaterialTheme.colorScheme.primary,
    ) { padding ->
        Column(modifier = Modifier.padding(padding).padding(horizontal = 16.dp)) {
            // Binding uiState to a local lets the branches smart-cast it, which a delegated
            // property does not allow.
            when (val state = uiState) {
                is PlannerCallingPointsUiState.Loading -> Text("Loading calling points…", style = titleStyle())
                is PlannerCallingPointsUiState.Error -> {
                    // The error text is picked from the HTTP status code by the same helper the
                    // journey details screen uses. Only the title and fallback body are shown
                    // here, with no action button.
                    val copy = journeyDetailsErrorCopy(state.httpStatusCode)
                    Text(copy.title, style = titleStyle())
                    Text(copy.fallbackBody, style = titleStyle())
                }
                is PlannerCallingPointsUiState.Loaded -> {
                    val item = state.ojpCallingPointsItem
                    Text(
                        "${item.originStation.stationName} to ${item.destinationStation.stationName}",
                        style = titleStyle(),
                    )
                    // The subtitle keeps only its non-null parts, and an empty operator is turned
                    // into null so it is dropped. With operator X, date D and duration T it reads
                    // "X · D · T"; with an empty operator it reads "D · T".
                    Text(
                        listOfNotNull(
                            plannerTrain.trainOperator.ifEmpty { null },
                            item.toDisplayablePlannedDate(),
                            item.totalDuration,
                        ).joinToString(" · "),
                        style = h5Style(),
                    )
                    // The cancelled reason and the delay reason are checked separately, so both
                    // lines can appear together.
                    item.cancelledReason?.let { Text(it, style = cancelledStyle()) }
                    item.delayReason?.let { Text(it, style = titleStyle(orange600)) }
                    LazyColumn {
                        // Each row is one point of allLegs, drawn in the list's order.
                        items(item.allLegs) { point ->
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // A missing time shows "--:--". The fixed 56dp width keeps station
                                // names lined up from row to row.
                                Text(
                                    point.toDisplayTime() ?: "--:--",
                                    style = titleStyle(),
                                    modifier = Modifier.width(56.dp),
                                )
                                // weight(1f) gives the station column all the width left between
                                // the time and the platform.
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(point.station.stationName, style = titleStyle())
                                    // A cancelled point never shows an expected time. Otherwise
                                    // "Expected" appears only when toDelayedDepartureTime returns
                                    // a value.
                                    when {
                                        point.isCancelled() -> Text("Cancelled", style = cancelledStyle())
                                        else -> point.toDelayedDepartureTime()?.let {
                                            Text("Expected $it", style = h5Style(orange600))
                                        }
                                    }
                                }
                                // The platform text is left out entirely when the point has no
                                // platform.
                                point.platform?.let { Text("Platform $it", style = h5Style()) }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A leg that is not a train (walk, tube, bus, transfer): its places, times and provider notes.
 */
@Composable
fun GeneralJourneyRoute(onBack: () -> Unit, leg: NonOjpJourneyLeg) {
    // The top bar title comes from the leg's travel mode, not from a fixed string.
    Scaffold(
        topBar = { StationSelectTopAppBar(title = leg.travelMode.toDisplayable(), navigateBack = onBack) },
        containerColor = MaterialTheme.colorScheme.primary,
    ) { padding ->
        Column(modifier = Modifier.padding(padding).padding(16.dp)) {
            Text("${leg.originName} to ${leg.destinationName}", style = titleStyle())
            // The date and duration are joined directly here, without the null-dropping list the
            // train screen uses for its subtitle.
            Text("${leg.toDisplayablePlannedDate()} · ${leg.getTotalDuration()}", style = h5Style())
            // The 12dp top padding sets the departure and arrival rows apart from the header
            // lines.
            Text(
                "${leg.toPresentableDepartureTime()} ${leg.originName}",
                style = titleStyle(),
                modifier = Modifier.padding(top = 12.dp),
            )
            Text("${leg.toPresentableArrivalTime()} ${leg.destinationName}", style = titleStyle())
            // The provider notes, with their padding, are added only when they are non-empty, so
            // an empty string leaves no gap.
            if (leg.providerTravelInfo.isNotEmpty()) {
                Text(leg.providerTravelInfo, style = h5Style(), modifier = Modifier.padding(top = 12.dp))
            }
        }
    }
}
