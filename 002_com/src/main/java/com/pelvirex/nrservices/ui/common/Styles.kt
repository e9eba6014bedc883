/*
 * Each helper reads a typography role from the enclosing MaterialTheme and replaces only its
 * color, so font sizes come from whatever theme wraps the caller.
 */
package com.pelvirex.nrservices.ui.common

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

@Composable
fun titleStyle(defaultTextColor: Color = MaterialTheme.colorScheme.onPrimary): TextStyle =
    MaterialTheme.typography.bodyLarge.copy(
        color = defaultTextColor
    )

@Composable
fun h4StyleBody(defaultTextColor: Color = MaterialTheme.colorScheme.onPrimary): TextStyle =
    MaterialTheme.typography.bodyMedium.copy(
        color = defaultTextColor
    )


@Composable
fun h5Style(defaultTextColor: Color = MaterialTheme.colorScheme.onPrimary): TextStyle =
    MaterialTheme.typography.bodySmall.copy(
        color = defaultTextColor
    )

/**
 * Unlike the other helpers, the color is fixed to red800 and cannot be passed in, so it stays the
 * same in both light and dark schemes.
 */
@Composable
fun cancelledStyle(): TextStyle =
    MaterialTheme.typography.bodyLarge.copy(
        color = red800
    )
