/*
 * Adapts a recent-station row into a station callback. On invoke it writes the row's station into
 * the captured SelectingState, opens search, then reports the station.
 */
package com.pelvirex.nrservices.ui.stationselect.compose.history

import com.pelvirex.nrservices.viewmodels.planner.SelectingState
import com.pelvirex.nrstations.common.StationLocation

class RecentStationSelected(
    private val updateStation: (SelectingState, StationLocation) -> Unit,
    private val stationSelectingState: SelectingState,
    private val station: StationLocation,
    private val onToggleSearch: (expanded: Boolean) -> Unit,
    private val onSelected: (StationLocation) -> Unit
) : (StationLocation) -> Unit {
    /**
     * This row's station is applied (the argument is not used): the state is updated before
     * search is toggled and onSelected fires.
     */
    override fun invoke(stationLocation: StationLocation) {
        updateStation(stationSelectingState, station)
        // Always passes true for expanded, so this path never asks for a collapsed search.
        onToggleSearch(true)
        onSelected(station)
    }
}
