/*
 * Closed set of dashboard screen states; both loaded variants map each favourite to its display
 * data, so any favourite appears at most once.
 */
package com.pelvirex.nrservices.viewmodels.dashboard

import com.pelvirex.nrservices.sdk.common.UserServiceFavourite
import com.pelvirex.nrservices.viewmodels.presentation.PresentableService

sealed interface DashboardUiState {
    data object Loading : DashboardUiState
    data class Error(val error: String?) : DashboardUiState
    data class ServicesLoaded(
        val data: Map<UserServiceFavourite, PresentableService>
    ) : DashboardUiState
    data class FavouritesLoaded(
        val data: Map<UserServiceFavourite, PresentableService>
    ) : DashboardUiState
    /**
     * Holds just the removed favourite, without an updated map.
     */
    data class Removed(
        val favourite: UserServiceFavourite
    ) : DashboardUiState
}
