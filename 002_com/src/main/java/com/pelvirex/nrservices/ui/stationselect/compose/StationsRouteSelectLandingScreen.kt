/*
 * Shows the route landing screen and the field and button colours it shares with the
 * single-station landing screen. Both fields read the view model's searched stations. A tap
 * reports ORIGIN or DESTINATION to onStationSelectionPressed, the clear button empties that side
 * in the view model, and Swap asks the view model to exchange the two. The call to action writes
 * the current pair back through updateSearchedStations first and then passes the same value on.
 */
package com.pelvirex.nrservices.ui.stationselect.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvirex.nrservices.ui.common.h4StyleBody
import com.pelvirex.nrservices.ui.common.h5Style
import com.pelvirex.nrservices.ui.common.titleStyle
import com.pelvirex.nrservices.viewmodels.planner.SelectingState
import com.pelvirex.nrservices.viewmodels.search.LiveSearchStations
import com.pelvirex.nrservices.viewmodels.search.SearchableStationSelectViewModel
import com.pelvirex.nrstations.common.StationLocation

/**
 * Landing screen of the route select: origin and destination fields (a tap opens the picker for
 * that field), swap, and the call to action, which saves the pair as the live-search placeholder
 * and hands it to onLiveSearchStationsSelected. The destination is optional.
 */
@Composable
fun StationsRouteSelectLandingScreen(
    viewModel: SearchableStationSelectViewModel,
    landingText: String,
    stationsLoadedText: String?,
    shouldShowLiveServicesInfoText: Boolean,
    title: String,
    onBackPressed: (() -> Unit)?,
    onStationSelectionPressed: (SelectingState) -> Unit,
    onLiveSearchStationsSelected: (LiveSearchStations) -> Unit,
) {
    // Collected as state, so both fields, the result of a swap and the button's enabled flag
    // follow the view model.
    val searchedStations by viewModel.searchedStations.collectAsState()

    Scaffold(
        topBar = { StationSelectTopAppBar(title = title, navigateBack = onBackPressed) },
        containerColor = MaterialTheme.colorScheme.primary,
    ) { padding ->
        Column(modifier = Modifier.padding(padding).padding(16.dp)) {
            SelectedStationField(
                label = "From",
                station = searchedStations.origin,
                placeholder = "Select origin station",
                onClick = { onStationSelectionPressed(SelectingState.ORIGIN) },
                onClear = { viewModel.clearSelectedStation(SelectingState.ORIGIN) },
            )
            TextButton(onClick = { viewModel.swapStationSelection() }) {
                Text("Swap", style = h4StyleBody())
            }
            SelectedStationField(
                label = "To",
                station = searchedStations.destination,
                placeholder = "Select destination station (optional)",
                onClick = { onStationSelectionPressed(SelectingState.DESTINATION) },
                onClear = { viewModel.clearSelectedStation(SelectingState.DESTINATION) },
            )
            // The live-services explanation shows only when the caller asks for it.
            if (shouldShowLiveServicesInfoText) {
                Text(
                    text = "Live services leave from the origin; " +
                        "with a destination, only the trains that call there are shown.",
                    style = h5Style(),
                    modifier = Modifier.padding(vertical = 8.dp),
                )
            }
            // Both calls in the click handler read searchedStations at tap time, so they receive
            // the same pair. The button stays disabled until an origin is set.
            Button(
                onClick = {
                    viewModel.updateSearchedStations(searchedStations)
                    onLiveSearchStationsSelected(searchedStations)
                },
                enabled = searchedStations.origin != null,
                colors = ctaButtonColors(),
                modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
            ) {
                Text(landingText)
            }
            // The loaded-stations note shows below the button only when stationsLoadedText is not
            // null.
            stationsLoadedText?.let { Text(text = it, style = h5Style()) }
        }
    }
}

/**
 * A station field of a landing screen: the station's name (or the placeholder), a tap to choose
 * and, once a station is set, a clear button.
 */
@Composable
internal fun SelectedStationField(
    label: String,
    station: StationLocation?,
    placeholder: String,
    onClick: () -> Unit,
    onClear: () -> Unit,
) {
    // Modifier order matters. The background is drawn first in the medium shape, the click area
    // then covers the whole field including its padding, and the padding insets only the content.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.primaryContainer, MaterialTheme.shapes.medium)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        Text(text = label, style = h5Style(), modifier = Modifier.padding(end = 16.dp))
        // A set station shows as its name with the CRS code in brackets, and with no station the
        // placeholder shows.
        Text(
            text = station?.let { "${it.stationName} (${it.crsCode})" } ?: placeholder,
            style = titleStyle(),
            modifier = Modifier.weight(1f),
        )
        if (station != null) {
            IconButton(onClick = onClear) {
                // The content description includes the label, for example "Clear From" for the
                // origin field, so screen readers can tell the two clear buttons apart.
                Icon(
                    imageVector = Icons.Filled.Clear,
                    tint = MaterialTheme.colorScheme.onPrimary,
                    contentDescription = "Clear $label",
                )
            }
        }
    }
}

/**
 * The call-to-action colours: the secondary container, so the button stands out on the primary
 * background.
 */
@Composable
internal fun ctaButtonColors(): ButtonColors = ButtonDefaults.buttonColors(
    containerColor = MaterialTheme.colorScheme.secondaryContainer,
    contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
)
