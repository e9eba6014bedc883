/*
 * Adapts a station callback so that one favourite row reports its own stored StationLocation to
 * onSelected; one instance is built for each row.
 */
package com.pelvirex.nrservices.ui.stationselect.compose.favourites

import com.pelvirex.nrstations.common.StationLocation

class FavouriteSelectRowSelected(
    private val onSelected: (StationLocation) -> Unit,
    private val stationLocation: StationLocation
) : (StationLocation) -> Unit {
    /**
     * This row's station is handed on; the argument is not used.
     */
    override fun invoke(station: StationLocation) {
        onSelected(stationLocation)
    }
}
