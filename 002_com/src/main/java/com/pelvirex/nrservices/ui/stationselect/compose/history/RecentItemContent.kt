/*
 * Shows one row of the recent-stations list by index. It reads the station at that index, builds a
 * remembered selection callback and passes both to StationRow, then draws a faint divider. The
 * list and callbacks are fixed in the constructor, so each instance serves only the list it was
 * built with.
 */
package com.pelvirex.nrservices.ui.stationselect.compose.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.pelvirex.nrservices.ui.stationselect.compose.search.StationRow
import com.pelvirex.nrservices.viewmodels.planner.SelectingState
import com.pelvirex.nrstations.common.StationLocation

class RecentItemContent(
    private val items: List<StationLocation>,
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
        // Throws IndexOutOfBoundsException for an index outside items, so callers must stay below
        // items.size.
        val station = items[index]
        // Keyed on every captured input, so the callback object survives recompositions and is
        // rebuilt only when one of these values changes.
        val stationSelected =
            remember(
                updateStation,
                stationSelectingState,
                station,
                onToggleSearch,
                onSelected
            ) {
                RecentStationSelected(
                    updateStation = updateStation,
                    stationSelectingState = stationSelectingState,
                    station = station,
                    onToggleSearch = onToggleSearch,
                    onSelected = onSelected
                )
            }
        StationRow(
            station = station,
            onStationSelected = stationSelected
        )
        // The divider uses onSurface at 10% alpha, so it follows the current theme.
        HorizontalDivider(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f))
    }
}
