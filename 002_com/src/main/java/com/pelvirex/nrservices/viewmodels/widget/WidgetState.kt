/*
 * Sealed set of four states: loading, no favourites, a failed request for given favourites, or
 * services ready to present; an exhaustive `when` must handle each.
 */
package com.pelvirex.nrservices.viewmodels.widget

import com.pelvirex.nrservices.sdk.common.UserServiceFavourite
import com.pelvirex.nrservices.viewmodels.presentation.PresentableService

sealed interface WidgetState {
    data object Loading : WidgetState
    data object NoFavourites : WidgetState
    /**
     * Keeps the requested favourites alongside a nullable error message.
     */
    data class Error(
        val requestedFavourites: List<UserServiceFavourite>,
        val error: String?
    ) : WidgetState

    data class ServicesLoaded(
        val presentableServices: List<PresentableService>
    ) : WidgetState
}
