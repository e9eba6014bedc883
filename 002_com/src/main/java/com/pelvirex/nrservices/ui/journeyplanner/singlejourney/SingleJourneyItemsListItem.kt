/*
 * Renders one journey leg as an item in a lazy list: departure and arrival times with station and
 * platform, then optional delay or cancellation details, provider details and a divider. The row
 * is clickable and shows a trailing chevron only when the parent journey item is real-time. A
 * click hands the leg back through the callback.
 */
package com.pelvirex.nrservices.ui.journeyplanner.singlejourney

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

import com.pelvirex.nrservices.common.epochToPresentableTime
import com.pelvirex.nrservices.resources.Res
import com.pelvirex.nrservices.resources.ic_keyboard_arrow_right_white_24dp
import com.pelvirex.nrservices.sdk.common.JourneyItemType
import com.pelvirex.nrservices.sdk.common.UsableJourneyItem
import com.pelvirex.nrservices.sdk.common.UsableJourneyLeg
import com.pelvirex.nrservices.sdk.common.isCancelled
import com.pelvirex.nrservices.sdk.common.isDelayed

import org.jetbrains.compose.resources.painterResource

@Composable
internal fun LazyItemScope.SingleJourneyItemsListItem(
    items: List<*>,
    usableJourneyItem: UsableJourneyItem,
    onClick: (journeyLeg: UsableJourneyLeg) -> Unit,
    index: Int
) {
    // The leg is fetched by index and cast, so the caller must pass a list whose entry at that
    // index is a UsableJourneyLeg. Any other element type throws ClassCastException.
    val journeyLeg = items[index] as UsableJourneyLeg
    // Only real-time legs can be opened
    val rowModifier = Modifier.fillMaxWidth()
        .then(
            if (usableJourneyItem.itemType == JourneyItemType.REAL_TIME) {
                // remember keyed on the leg and the callback reuses one lambda across
                // recompositions until either of them changes.
                Modifier.clickable(
                    onClick = remember(journeyLeg, onClick) {
                        { onClick(journeyLeg) }
                    }
                )
            } else {
                // An empty Modifier adds nothing, so rows that are not real-time ignore taps.
                Modifier
            }
        )

    Row(
        modifier = rowModifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The text column takes 90% of the width, which leaves the rest for the chevron.
        Column(
            modifier = Modifier.fillMaxWidth(0.9f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            SingleJourneyItem(
                time = journeyLeg.departureTime.epochToPresentableTime(),
                journeyLeg.boardingName,
                journeyLeg.originPlatform
            )

            SingleJourneyItem(
                time = journeyLeg.arrivalTime.epochToPresentableTime(),
                stationName = journeyLeg.alightName,
                platform = journeyLeg.destinationPlatform
            )
        }

        // This repeats the check used for the click modifier, so the chevron appears only on rows
        // that respond to taps.
        if (usableJourneyItem.itemType == JourneyItemType.REAL_TIME) {
            Spacer(Modifier.weight(1f))
            Icon(
                painter = painterResource(Res.drawable.ic_keyboard_arrow_right_white_24dp),
                contentDescription = null,
                modifier = Modifier.size(38.dp)
                    .alpha(0.7f)
                    .padding(0.dp),
                tint = MaterialTheme.colorScheme.onPrimary
            )

        }
    }
    // This is emitted after the row, so delay or cancellation details appear beneath the times and
    // only for affected legs.
    if (journeyLeg.isDelayed() || journeyLeg.isCancelled()) {
        DelayOrCancellationView(journeyLeg)
    }

    JourneyProviderView(journeyLeg)

    // A faint onSurface line at 10% alpha separates consecutive legs.
    Divider(
        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f)
    )
}
