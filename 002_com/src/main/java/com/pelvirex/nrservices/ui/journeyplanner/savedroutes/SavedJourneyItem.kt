/*
 * Draws one saved-journey row, with two lines of journey text on the left and a delete icon on the
 * right. Times, duration and changes come from the UsableJourneyItem formatting helpers, so this
 * row only lays them out.
 */
package com.pelvirex.nrservices.ui.journeyplanner.savedroutes

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvirex.nrservices.sdk.common.UsableJourneyItem
import com.pelvirex.nrservices.sdk.common.getChangesText
import com.pelvirex.nrservices.sdk.common.toPresentableArrivalTime
import com.pelvirex.nrservices.sdk.common.toPresentableDepartureTime
import com.pelvirex.nrservices.sdk.common.toPresentableDuration
import com.pelvirex.nrservices.sdk.common.toPresentablePlannedTime
import com.pelvirex.nrservices.ui.common.h5Style
import com.pelvirex.nrservices.ui.common.titleStyle

/**
 * One saved journey: its stations and times, with a delete button that reports the journey's id.
 */
@Composable
fun SavedJourneyItem(item: UsableJourneyItem, onDeleteSavedJourney: (Long) -> Unit) {
    // One colour serves both text lines and the icon tint, so changing it here recolours the whole
    // row.
    val textColor = MaterialTheme.colorScheme.onPrimaryContainer
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 gives the text column all the width the icon button leaves, so long station
        // names stay inside the column and the delete button stays at the end.
        Column(modifier = Modifier.weight(1f)) {
            // The first line reads departure time and origin, then "to", then arrival time and
            // destination.
            Text(
                "${item.toPresentableDepartureTime()} ${item.originStation} to " +
                    "${item.toPresentableArrivalTime()} ${item.destinationStation}",
                style = titleStyle(textColor),
            )
            // The second line joins planned time, duration and changes text with middle dots.
            Text(
                "${item.toPresentablePlannedTime()} · ${item.toPresentableDuration()} · ${item.getChangesText()}",
                style = h5Style(textColor),
            )
        }
        // The row removes nothing itself and stays on screen until the caller's list drops it.
        IconButton(onClick = { onDeleteSavedJourney(item.id) }) {
            Icon(Icons.Default.Delete, contentDescription = "Delete saved journey", tint = textColor)
        }
    }
}
