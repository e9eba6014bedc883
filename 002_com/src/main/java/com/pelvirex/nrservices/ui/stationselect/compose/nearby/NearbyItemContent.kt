/*
 * Shows one row of the nearby-stations list by index. It reads the StationDistance at that index,
 * builds a remembered NearbyStationSelected callback and passes both to NearbyStationRow, then
 * draws a faint divider. The list and callbacks are fixed in the constructor, so each instance
 * serves only the list it was built with.
 */
package com.pelvirex.nrservices.ui.stationselect.compose.nearby

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.pelvirex.nrservices.viewmodels.planner.SelectingState
import com.pelvirex.nrstations.common.StationDistance
import com.pelvirex.nrstations.common.StationLocation

class NearbyItemContent(
    private val items: List<StationDistance>,
    private val updateStation: (SelectingState, StationLocation) -> Unit,
    private val stationSelectingState: SelectingState,
    private val onToggleSearch: (expanded: Boolean) -> Unit,
    private val onSelected: (StationLocation) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Throws IndexOutOfBoundsException for an index outside items.
        val stationDistance = items[index]
        // Keyed on every captured input, so the callback object stays stable across recompositions
        // and is rebuilt only when one of them changes.
        val stationSelected = remember(
            updateStation,
            stationSelectingState,
            stationDistance,
            onToggleSearch,
            onSelected
        ) {
            NearbyStationSelected(
                updateStation = updateStation,
                stationSelectingState = stationSelectingState,
                stationDistance = stationDistance,
                onToggleSearch = onToggleSearch,
                onSelected = onSelected
            )
        }
        NearbyStationRow(
            station = stationDistance,
            onStationSelected = stationSelected
        )
        HorizontalDivider(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f))
    }
}
