/*
 * Draws a grey 28dp heart icon that is filled when the shared boolean state is true and outlined
 * when it is false.
 */
package com.pelvirex.nrservices.ui.journeyplanner.singlejourney

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The caller owns the state, and this class only reads it.
 */
class FavouriteIcon(
    private val isFavouriteState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {

        // The value is read inside the composable, so a change to it made elsewhere recomposes the
        // icon with the other heart.
        Icon(
            imageVector = if (isFavouriteState.value) {
                Icons.Default.Favorite
            } else {
                Icons.Default.FavoriteBorder
            },
            contentDescription = "Favourite",
            modifier = Modifier.size(28.dp),
            tint = Color.Gray
        )
    }
}
