/*
 * Shows a station marker image, 14 dp wide, whose drawable is chosen from the two selection flags.
 */
package com.pelvirex.nrservices.ui.journeyplanner.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvirex.nrservices.resources.Res
import com.pelvirex.nrservices.resources.stationfull
import com.pelvirex.nrservices.resources.stationorigin
import com.pelvirex.nrservices.resources.stationroutes
import org.jetbrains.compose.resources.painterResource

/**
 * Composable for route outline/selection indicator
 */
@Composable
fun RouteOutlineView(originSelected: Boolean, destinationSelected: Boolean) {
    // With a null contentDescription, accessibility services treat the image as decorative, and
    // its height follows the drawable.
    Image(
        painter = painterResource(
            when {
                // Checked first, so having both flags set takes precedence over having origin
                // alone.
                originSelected && destinationSelected -> Res.drawable.stationfull
                // If only destinationSelected is true, execution falls through to the routes
                // drawable, which is the same image shown when neither flag is set.
                originSelected -> Res.drawable.stationorigin
                else -> Res.drawable.stationroutes
            }
        ),
        contentDescription = null,
        modifier = Modifier
            .width(14.dp)
            .wrapContentHeight()
    )
}
