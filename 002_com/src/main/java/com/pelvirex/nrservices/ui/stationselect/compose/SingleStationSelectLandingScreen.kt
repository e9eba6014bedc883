/*
 * Lets the user pick a single station before a search. The clear button empties the origin side in
 * the view model. The button is enabled only once an origin is set, and it then passes a new
 * LiveSearchStations built from that origin alone. Unlike the route landing screen, it does not
 * write the stations back to the view model first.
 */
package com.pelvirex.nrservices.ui.stationselect.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvirex.nrservices.viewmodels.planner.SelectingState
import com.pelvirex.nrservices.viewmodels.search.LiveSearchStations
import com.pelvirex.nrservices.viewmodels.search.SearchableStationSelectViewModel

/**
 * Landing screen of the single station select: one field (the origin side of the view model; a
 * tap calls onStationSelect) and the call to action, which hands the station to onSearch.
 */
@Composable
fun SingleStationSelectLandingScreen(
    viewModel: SearchableStationSelectViewModel,
    ctaText: String,
    title: String,
    onBackPressed: (() -> Unit)?,
    onStationSelect: () -> Unit,
    onSearch: (LiveSearchStations) -> Unit,
) {
    // Collected as state, so the field and the button's enabled flag update whenever the view
    // model's selection changes.
    val searchedStations by viewModel.searchedStations.collectAsState()

    Scaffold(
        topBar = { StationSelectTopAppBar(title = title, navigateBack = onBackPressed) },
        containerColor = MaterialTheme.colorScheme.primary,
    ) { padding ->
        Column(modifier = Modifier.padding(padding).padding(16.dp)) {
            SelectedStationField(
                label = "Station",
                station = searchedStations.origin,
                placeholder = "Select a station",
                onClick = onStationSelect,
                onClear = { viewModel.clearSelectedStation(SelectingState.ORIGIN) },
            )
            // The origin is read when the button is tapped, so the handed-on station is the one on
            // screen at that moment.
            Button(
                onClick = { onSearch(LiveSearchStations(origin = searchedStations.origin)) },
                enabled = searchedStations.origin != null,
                colors = ctaButtonColors(),
                modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
            ) {
                Text(ctaText)
            }
        }
    }
}
