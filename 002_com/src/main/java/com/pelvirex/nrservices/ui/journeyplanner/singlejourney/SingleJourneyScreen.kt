/*
 * Shows one journey as a header with route, times and a heart, followed by one list entry per leg.
 * Saving and deleting go through PlannerCacheViewModel. Its ui state feeds back the id of a newly
 * stored journey, so the same screen can delete it later. A tapped leg is mapped to a
 * PlannerBaseNav for navigate. The small composables at the end draw a stop row, a delay or
 * cancellation note and the provider line.
 */
package com.pelvirex.nrservices.ui.journeyplanner.singlejourney

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvirex.nrservices.sdk.common.JourneyItemType
import com.pelvirex.nrservices.sdk.common.UsableJourneyItem
import com.pelvirex.nrservices.sdk.common.UsableJourneyLeg
import com.pelvirex.nrservices.sdk.common.UsableTravelMode
import com.pelvirex.nrservices.sdk.common.getChangesText
import com.pelvirex.nrservices.sdk.common.getDelayedText
import com.pelvirex.nrservices.sdk.common.isCancelled
import com.pelvirex.nrservices.sdk.common.toDisplayable
import com.pelvirex.nrservices.sdk.common.toPresentableDuration
import com.pelvirex.nrservices.sdk.common.toPresentablePlannedTime
import com.pelvirex.nrservices.ui.common.cancelledStyle
import com.pelvirex.nrservices.ui.common.h5Style
import com.pelvirex.nrservices.ui.common.orange600
import com.pelvirex.nrservices.ui.common.titleStyle
import com.pelvirex.nrservices.ui.stationselect.compose.StationSelectTopAppBar
import com.pelvirex.nrservices.viewmodels.planner.PlannerCacheUiState
import com.pelvirex.nrservices.viewmodels.planner.PlannerCacheViewModel

/**
 * One journey leg by leg. A planned (real-time) journey can be saved with the heart, a saved one
 * removed; a real-time leg opens its calling points (train) or its details (other modes).
 */
@Composable
fun SingleJourneyRoute(
    onBackClick: () -> Unit,
    navigate: (PlannerBaseNav) -> Unit,
    plannerCacheViewModel: PlannerCacheViewModel,
    journeyItem: UsableJourneyItem?,
) {
    val cacheUiState by plannerCacheViewModel.uiState.collectAsState()
    // Starts as saved only for journeys whose item type is CACHED, and starts over whenever a
    // different journeyItem is passed in.
    val isSaved = remember(journeyItem) { mutableStateOf(journeyItem?.itemType == JourneyItemType.CACHED) }
    // Holds the id used for deleting, which for a cached journey is its own id.
    var savedId by remember(journeyItem) { mutableStateOf(journeyItem?.id) }
    // When the cache reports Saved, savedId takes the id of the stored copy, so a delete after a
    // save on this screen targets that stored entry.
    LaunchedEffect(cacheUiState) {
        (cacheUiState as? PlannerCacheUiState.Saved)?.let { savedId = it.cachedJourneyItem.id }
    }

    Scaffold(
        topBar = { StationSelectTopAppBar(title = "Journey", navigateBack = onBackClick) },
        containerColor = MaterialTheme.colorScheme.primary,
    ) { padding ->
        if (journeyItem == null) {
            // With no journey only this message shows, and returning from the Scaffold content
            // skips the list.
            Text("No journey selected", style = titleStyle(), modifier = Modifier.padding(padding).padding(16.dp))
            return@Scaffold
        }
        val legs = journeyItem.journeyLegs
        LazyColumn(modifier = Modifier.padding(padding).padding(horizontal = 16.dp)) {
            item {
                Row(modifier = Modifier.padding(bottom = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text("${journeyItem.originStation} to ${journeyItem.destinationStation}", style = titleStyle())
                        Text(
                            "${journeyItem.toPresentablePlannedTime()} · ${journeyItem.toPresentableDuration()} · " +
                                journeyItem.getChangesText(),
                            style = h5Style(),
                        )
                    }
                    // When saved, a tap deletes by savedId; otherwise it saves the whole item.
                    // Either way the heart flips at once, without waiting for the view model's
                    // reply.
                    IconButton(onClick = {
                        if (isSaved.value) savedId?.let { plannerCacheViewModel.deleteJourneyItem(it) }
                        else plannerCacheViewModel.saveJourneyItem(journeyItem)
                        isSaved.value = !isSaved.value
                    }) { FavouriteIcon(isSaved)() }
                }
            }
            // Legs follow the header as one entry each, addressed by index into legs, and a tapped
            // leg is mapped to its navigation target.
            items(count = legs.size, contentType = ItemContentType(DefaultItemKey, legs)) { index ->
                SingleJourneyItemsListItem(legs, journeyItem, onClick = { navigate(it.toPlannerBaseNav()) }, index)
            }
        }
    }
}

/**
 * Train legs navigate by boarding and alighting CRS codes plus the operator name, using an empty
 * string when the name is null. Every other mode navigates by stop names, its travel mode as an
 * ordinal and its tflInformation. The ordinal ties the target to the enum's declaration order.
 */
private fun UsableJourneyLeg.toPlannerBaseNav(): PlannerBaseNav = when (travelMode) {
    UsableTravelMode.TRAIN -> PlannerBaseNav.PlannerTrainNav(
        boardingCrs,
        alightCrs,
        departureTime,
        arrivalTime,
        trainOperatorName ?: "",
    )
    else -> PlannerBaseNav.PlannerNonOjpNav(
        boardingName,
        alightName,
        departureTime,
        arrivalTime,
        travelMode.ordinal,
        tflInformation,
    )
}

/**
 * One stop of a leg: its time, station name and platform, when known.
 */
@Composable
fun SingleJourneyItem(time: String, stationName: String, platform: String?) {
    // A fixed 56dp time column keeps stops aligned. The station name takes the remaining width,
    // and the platform shows only when it is not null.
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(time, style = titleStyle(), modifier = Modifier.width(56.dp))
        Text(stationName, style = titleStyle(), modifier = Modifier.weight(1f))
        platform?.let { Text("Platform $it", style = h5Style()) }
    }
}

@Composable
fun DelayOrCancellationView(journeyLeg: UsableJourneyLeg) {
    // Cancellation takes precedence over delay, and with neither, nothing is drawn.
    if (journeyLeg.isCancelled()) {
        Text("Cancelled", style = cancelledStyle())
    } else {
        journeyLeg.getDelayedText()?.let { Text(it, style = titleStyle(orange600)) }
    }
}

/**
 * Who runs the leg: the train operator, else the kind of travel.
 */
@Composable
fun JourneyProviderView(journeyLeg: UsableJourneyLeg) {
    // Falls back to the travel mode's display text when trainOperatorName is null, and the leg's
    // duration follows after a middle dot.
    val provider = journeyLeg.trainOperatorName ?: journeyLeg.travelMode.toDisplayable()
    Text(
        "$provider · ${journeyLeg.toPresentableDuration()}",
        style = h5Style(),
        modifier = Modifier.padding(vertical = 4.dp),
    )
}
