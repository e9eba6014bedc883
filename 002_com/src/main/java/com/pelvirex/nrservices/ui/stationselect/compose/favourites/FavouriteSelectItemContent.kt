/*
 * Draws the favourite at a lazy-list index as a StationRow that reports its station through
 * onSelected, then a faint divider.
 */
package com.pelvirex.nrservices.ui.stationselect.compose.favourites

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.pelvirex.nrservices.ui.stationselect.compose.search.StationRow
import com.pelvirex.nrstations.common.StationLocation

class FavouriteSelectItemContent(
    private val items: List<Any?>,
    private val onSelected: (StationLocation) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        items[index].let {
            // Each item must be a StationLocation; any other value, including null, throws
            // ClassCastException here.
            val stationLocation = it as StationLocation
            // Keyed on both the callback and the station, so the same handler object is reused
            // across recompositions until either changes.
            val clickHandler = remember(onSelected, stationLocation) {
                FavouriteSelectRowSelected(onSelected, stationLocation)
            }
            StationRow(
                station = stationLocation,
                onStationSelected = clickHandler
            )
            HorizontalDivider(
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f)
            )
        }
    }
}
