/*
 * Draws one saved-journey row in a lazy list. The item at the given index is looked up, filled to
 * full width on the primary container colour, and made clickable so that tapping it passes the
 * item to the click callback. A delete raised inside the row sends the journey's Long id on to the
 * delete callback.
 */
package com.pelvirex.nrservices.ui.journeyplanner.savedroutes

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.pelvirex.nrservices.sdk.common.UsableJourneyItem

private class SavedJourneyItemContent(
    private val items: List<UsableJourneyItem>,
    private val onSavedJourneyItemClick: (UsableJourneyItem) -> Unit,
    private val onDeleteSavedJourney: (Long) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Throws if index is outside items, so the list's item count must come from this same
        // list.
        val item = items[index]
        Box(modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.primaryContainer)
            .clickable { onSavedJourneyItemClick(item) }) {
            SavedJourneyItem(
                item = item,
                onDeleteSavedJourney = {
                    onDeleteSavedJourney(it)
                }
            )
            // Drawn at 10% opacity of onSurface to separate rows that follow one another.
            HorizontalDivider(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f))
        }
    }
}
