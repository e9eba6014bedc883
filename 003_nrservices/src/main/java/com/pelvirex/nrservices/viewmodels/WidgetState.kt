/*
 * Models the widget's possible display states as a closed set: loading, no favourites, an error
 * that keeps the favourites it requested, or loaded services.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.sdk.common.UserServiceFavourite
import com.pelvirex.nrservices.viewmodels.presentation.PresentableService

sealed interface WidgetState {
    data object Loading : WidgetState
    data object NoFavourites : WidgetState

    /**
     * The error message may be null.
     */
    data class Error(
        val requestedFavourites: List<UserServiceFavourite>,
        val error: String?,
    ) : WidgetState

    data class ServicesLoaded(
        val presentableServices: List<PresentableService>,
    ) : WidgetState
}
