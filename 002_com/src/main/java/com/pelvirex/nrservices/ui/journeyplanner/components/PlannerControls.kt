/*
 * Stateless controls for the planner search form. Each takes its current value from the caller and
 * reports changes through callbacks, holding no state of its own. The "Now" chip and the day chips
 * compare the same ContextTimeRequest to decide which one shows as selected. The direct-trains
 * switch and the plan button complete the form, and the button stays disabled until the chosen
 * stations form a complete route.
 */
package com.pelvirex.nrservices.ui.journeyplanner.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvirex.nrservices.sdk.common.ContextTimeRequest
import com.pelvirex.nrservices.sdk.common.toLocalDate
import com.pelvirex.nrservices.ui.common.titleStyle
import com.pelvirex.nrservices.ui.stationselect.compose.ctaButtonColors
import com.pelvirex.nrservices.viewmodels.planner.RoutePlannerStations
import com.pelvirex.nrservices.viewmodels.planner.isRouteComplete
import kotlinx.datetime.LocalDateTime

/**
 * A "Now" choice, shown selected while the request time follows the clock.
 */
@Composable
fun SetToNowRow(timeRequestType: ContextTimeRequest, onSetToNow: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Tapping the chip does not toggle it. It only calls onSetToNow, and it shows as selected
        // once the caller passes NOW back in.
        FilterChip(
            selected = timeRequestType == ContextTimeRequest.NOW,
            onClick = onSetToNow,
            label = { Text("Now") },
        )
    }
}

/**
 * One chip per day label of [list]: the first is today, the second tomorrow. A pick reports its
 * request type, the time it stands for (see [ContextTimeRequest.toLocalDate]) and its index.
 */
@Composable
fun FirstLastSelectionView(
    list: List<String>,
    timeRequestType: ContextTimeRequest,
    onSelected: (ContextTimeRequest, LocalDateTime, Int) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Index 0 maps to TODAY and every later index to TOMORROW. A chip's selected state
        // therefore depends only on which of those two types is current.
        list.forEachIndexed { index, label ->
            val requestType = if (index == 0) ContextTimeRequest.TODAY else ContextTimeRequest.TOMORROW
            // The time passed to onSelected is computed when the chip is tapped, not when it is
            // composed, so it reflects the moment of the tap.
            FilterChip(
                selected = timeRequestType == requestType,
                onClick = { onSelected(requestType, requestType.toLocalDate(0), index) },
                label = { Text(label) },
            )
        }
    }
}

/**
 * A labelled switch whose checked state comes only from directTrains. It moves only after the
 * caller feeds the new value back through onDirectTrainsChanged.
 */
@Composable
fun PlannerDirectTrainsToggle(directTrains: Boolean, onDirectTrainsChanged: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("Direct trains only", style = titleStyle())
        Switch(checked = directTrains, onCheckedChange = onDirectTrainsChanged)
    }
}

/**
 * Enabled once origin and destination are chosen.
 */
@Composable
fun PlanJourneyButton(selectedStations: RoutePlannerStations, onClick: () -> Unit) {
    // The enabled flag is worked out from selectedStations on each composition, so choosing the
    // last missing station enables the button straight away.
    Button(
        onClick = onClick,
        enabled = selectedStations.isRouteComplete(),
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        colors = ctaButtonColors(),
    ) {
        Text("Plan journey")
    }
}
