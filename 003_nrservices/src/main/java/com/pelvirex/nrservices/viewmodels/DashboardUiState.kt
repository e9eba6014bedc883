/*
 * Dashboard screen states; the interface is sealed, so a when over it can cover every case without
 * an else branch.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.sdk.common.UserServiceFavourite
import com.pelvirex.nrservices.viewmodels.presentation.PresentableService

internal sealed interface DashboardUiState {
    data object Loading : DashboardUiState
    data class Error(val error: String?) : DashboardUiState
    /**
     * Keys are favourites, each mapped to its presentable data.
     */
    data class ServicesLoaded(val data: Map<UserServiceFavourite, PresentableService>) :
        DashboardUiState

    data class FavouritesLoaded(val data: Map<UserServiceFavourite, PresentableService>) :
        DashboardUiState

    /**
     * Carries only the favourite, with no presentable data.
     */
    data class Removed(val favourite: UserServiceFavourite) : DashboardUiState
}
