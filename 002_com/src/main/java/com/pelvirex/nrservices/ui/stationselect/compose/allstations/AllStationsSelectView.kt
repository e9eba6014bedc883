/*
 * Shows each station in the given list as a scrollable column of rows, with a faint divider under
 * each one. Tapping a row runs four steps in order. It passes the current selecting state and that
 * station to updateStation, calls onToggleSearch with true, calls onSelected, and then records the
 * station's CRS code in the recent-selection history held by a view model that Koin supplies.
 */
package com.pelvirex.nrservices.ui.stationselect.compose.allstations

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvirex.nrservices.ui.stationselect.compose.search.StationRow
import com.pelvirex.nrservices.viewmodels.planner.SelectingState
import com.pelvirex.nrservices.viewmodels.select.RecentSelectViewModel
import com.pelvirex.nrstations.common.StationLocation
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun AllStationsSelectView(
    stationSelectingState: SelectingState,
    stationsList: List<StationLocation>,
    updateStation: (SelectingState, StationLocation) -> Unit,
    onToggleSearch: (Boolean) -> Unit,
    onSelected: (StationLocation)-> Unit = {}
) {
    // This view model instance is captured by every row's click handler.
    val recentSelectViewModel = koinViewModel<RecentSelectViewModel>()

    LazyColumn(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 16.dp)
            .background(MaterialTheme.colorScheme.primaryContainer)
    ) {
        // The click lambda is remembered per row and rebuilt only when one of its six keys
        // changes. It ignores the station that StationRow passes back and uses the captured
        // station instead.
        items(stationsList) { station ->
            val onClick = remember(
                updateStation,
                stationSelectingState,
                station,
                onToggleSearch,
                onSelected,
                recentSelectViewModel
            ) {
                { _: StationLocation ->
                    updateStation(stationSelectingState, station)
                    onToggleSearch(true)
                    // Notify parent
                    onSelected(station)

                    // History keeps only the CRS code, not the whole StationLocation.
                    recentSelectViewModel.addStationToHistory(station.crsCode)
                }
            }
            StationRow(
                station = station,
                onStationSelected = onClick
            )

            // The divider is drawn after every row, including the last one.
            HorizontalDivider(
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f)
            )
        }
    }
}
