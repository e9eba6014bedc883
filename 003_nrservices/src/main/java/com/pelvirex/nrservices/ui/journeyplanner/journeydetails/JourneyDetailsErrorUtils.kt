/*
 * Turns a nullable status code into fixed dialog copy through a single when; null or any unlisted
 * code, such as 500, falls to the else branch, which offers a Back action.
 */
package com.pelvirex.nrservices.ui.journeyplanner.journeydetails

/**
 * Maps the journey-details [errorCode] (HTTP status) to the title/action/body copy
 * shown in the error dialog.
 */
fun journeyDetailsErrorCopy(errorCode: Int?): ErrorUiCopy = when (errorCode) {
    // Both 404 and 400 offer Change search, pointing the user at editing their inputs.
    404 -> ErrorUiCopy(
        title = "No services available",
        actionText = "Change search",
        fallbackBody = "No services were found for the journey you requested. " +
            "Please try a different time or date.",
    )
    400 -> ErrorUiCopy(
        title = "Check your journey details",
        actionText = "Change search",
        fallbackBody = "Please review your journey details and try again.",
    )
    // Timeouts and unavailability offer Try again instead, which keeps the same search.
    504 -> ErrorUiCopy(
        title = "Taking too long",
        actionText = "Try again",
        fallbackBody = "Journey planning is taking too long to respond. Please try again.",
    )
    // One branch covers both codes, so 502 and 503 show identical copy.
    502, 503 -> ErrorUiCopy(
        title = "Service unavailable",
        actionText = "Try again",
        fallbackBody = "Journey planning is temporarily unavailable. Please try again shortly.",
    )
    else -> ErrorUiCopy(
        title = "Error",
        actionText = "Back",
        fallbackBody = "There may be a problem with the network or the server. " +
            "Please try again later.",
    )
}
