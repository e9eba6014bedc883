/*
 * Draws one nearby-station row from a StationDistance, with the name over the CRS code on the left
 * and the rounded distance at the end, and the whole padded row as one click target.
 */
package com.pelvirex.nrservices.ui.stationselect.compose.nearby

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvirex.nrservices.ui.common.h5Style
import com.pelvirex.nrservices.ui.common.titleStyle
import com.pelvirex.nrstations.common.StationDistance
import com.pelvirex.nrstations.common.StationLocation
import kotlin.math.roundToInt

/**
 * One nearby station: name, CRS code and distance in miles (one decimal); a click hands the
 * station to onStationSelected.
 */
@Composable
fun NearbyStationRow(
    station: StationDistance,
    onStationSelected: (StationLocation) -> Unit,
) {
    // clickable sits before padding in the chain, so taps on the padding also select the station.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onStationSelected(station.station) }
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        // weight(1f) gives the name column the leftover width, which pushes the distance text to
        // the end edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = station.station.stationName, style = titleStyle())
            Text(text = station.station.crsCode, style = h5Style())
        }
        // Rounds to one decimal by scaling: 2.347 × 10 = 23.47 rounds to 23, and dividing by 10.0
        // gives "2.3 mi"; exactly 3 miles prints "3.0 mi".
        Text(text = "${(station.distanceInMiles * 10).roundToInt() / 10.0} mi", style = h5Style())
    }
}
