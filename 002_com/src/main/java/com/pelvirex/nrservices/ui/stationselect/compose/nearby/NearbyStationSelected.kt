/*
 * Handles a selected nearby row in three ordered steps. It records the captured station for the
 * captured selecting state, calls onToggleSearch with true, and then reports the station to
 * onSelected.
 */
package com.pelvirex.nrservices.ui.stationselect.compose.nearby

import com.pelvirex.nrservices.viewmodels.planner.SelectingState
import com.pelvirex.nrstations.common.StationDistance
import com.pelvirex.nrstations.common.StationLocation

class NearbyStationSelected(
    private val updateStation: (SelectingState, StationLocation) -> Unit,
    private val stationSelectingState: SelectingState,
    private val stationDistance: StationDistance,
    private val onToggleSearch: (expanded: Boolean) -> Unit,
    private val onSelected: (StationLocation) -> Unit
) : (StationLocation) -> Unit {
    /**
     * All three calls use the station held by stationDistance.
     */
    override fun invoke(station: StationLocation) {
        updateStation(
            stationSelectingState,
            stationDistance.station
        )
        onToggleSearch(true)
        onSelected(stationDistance.station)
    }
}
