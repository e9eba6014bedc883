/*
 * Draws one station row for the search list, with the name taking the free width and the CRS code
 * at the end, and the padded row as one click target that passes the StationLocation unchanged.
 */
package com.pelvirex.nrservices.ui.stationselect.compose.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvirex.nrservices.ui.common.h5Style
import com.pelvirex.nrservices.ui.common.titleStyle
import com.pelvirex.nrstations.common.StationLocation

/**
 * One station of a list: its name and CRS code; a click hands the station to onStationSelected.
 */
@Composable
fun StationRow(
    station: StationLocation,
    onStationSelected: (StationLocation) -> Unit,
) {
    // clickable comes before padding in the modifier chain, so the padding area responds to taps
    // too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onStationSelected(station) }
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        // weight(1f) keeps the CRS code at the end edge however long the name is.
        Text(text = station.stationName, style = titleStyle(), modifier = Modifier.weight(1f))
        Text(text = station.crsCode, style = h5Style())
    }
}
