/*
 * Draws a center-aligned Material 3 top app bar with a styled title, an optional back arrow and an
 * optional refresh button, all colored against the theme's primary color. Each button is drawn
 * only when its callback is passed, so callers pick which controls appear by passing or leaving
 * out a lambda.
 */
package com.pelvirex.nrservices.ui.stationselect.compose

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import com.pelvirex.nrservices.ui.common.titleStyle

/**
 * CenterAlignedTopAppBar is marked experimental in Material 3, so the opt-in is needed for this to
 * compile.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StationSelectTopAppBar(
    title: String,
    navigateBack: (() -> Unit)? = null,
    onRefresh: (() -> Unit)? = null
) {
    CenterAlignedTopAppBar(
        title = {
            Text(
                text = title,
                style = titleStyle(),
            )
        },
        navigationIcon = {
            navigateBack?.let { navigate ->
                IconButton(onClick = navigate) {
                    // A null navigateBack leaves the navigation slot empty, so no back button is
                    // shown; the explicit onPrimary tint sets the icon color directly instead of
                    // relying on the bar's content color.
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        tint = MaterialTheme.colorScheme.onPrimary,
                        contentDescription = null
                    )
                }
            }
        },
        actions = {
            onRefresh?.let { onRefresh ->
                IconButton(onClick = onRefresh) {
                    // The refresh button's click calls the caller's lambda as given, with no
                    // refresh state of its own.
                    Icon(
                        imageVector = Icons.Default.Refresh,
                        tint = MaterialTheme.colorScheme.onPrimary,
                        contentDescription = null
                    )
                }
            }
        },
        colors = TopAppBarDefaults.largeTopAppBarColors(
            containerColor = MaterialTheme.colorScheme.primary,
            navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
            titleContentColor = MaterialTheme.colorScheme.onPrimary,
            actionIconContentColor = MaterialTheme.colorScheme.onPrimary
        ),
    )
}
