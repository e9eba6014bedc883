package com.pelvirex.nrservices.ui.journeyplanner.journeydetails

/**
 * User-facing copy for the journey-details error dialog.
 */
data class ErrorUiCopy(
    val title: String,
    val actionText: String,
    val fallbackBody: String,
)
