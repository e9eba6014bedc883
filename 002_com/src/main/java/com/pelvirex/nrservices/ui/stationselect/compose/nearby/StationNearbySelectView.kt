/*
 * Lists nearby stations and starts fetching them when the view first appears. Rows appear only
 * once the state is Loaded, and tapping a row passes that row's StationLocation to updateStation,
 * onToggleSearch and onSelected in turn.
 */
package com.pelvirex.nrservices.ui.stationselect.compose.nearby

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvirex.nrservices.viewmodels.planner.SelectingState
import com.pelvirex.nrservices.viewmodels.select.NearbySelectUiState
import com.pelvirex.nrstations.common.StationLocation

@Composable
fun StationNearbySelectView(
    nearbyUiState: NearbySelectUiState,
    getNearbyStations: () -> Unit,
    stationSelectingState: SelectingState,
    updateStation: (SelectingState, StationLocation) -> Unit,
    onToggleSearch: (Boolean) -> Unit,
    onSelected: (StationLocation) -> Unit = {},
) {
    // Any other state renders nothing, though the fetch below still runs.
    if (nearbyUiState is NearbySelectUiState.Loaded) {
        LazyColumn(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .background(MaterialTheme.colorScheme.primaryContainer)
        ) {
            // Each item wraps a StationLocation in its station property, and the callbacks receive
            // that inner value.
            items(nearbyUiState.stations) { station ->
                NearbyStationRow(station) {
                    // The caller's selecting state tells updateStation which slot the station
                    // fills.
                    updateStation(stationSelectingState, station.station)
                    onToggleSearch(true)
                    // Defaults to a no-op, so only the two calls above are required.
                    onSelected(station.station)
                }

                // Drawn after every row, the last included.
                HorizontalDivider(
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f)
                )
            }
        }
    }

    // Keyed on Unit, so the fetch runs once per entry into composition, not on recomposition.
    LaunchedEffect(Unit) {
        getNearbyStations()
    }
}
