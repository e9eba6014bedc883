/*
 * Dashboard service swap states: loading, an error with a nullable message, or the swapped result.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.sdk.common.UserServiceFavourite
import com.pelvirex.nrservices.viewmodels.presentation.PresentableService

internal sealed interface DashboardServiceSwappedState {
    data object Loading : DashboardServiceSwappedState
    data class Error(val error: String?) : DashboardServiceSwappedState
    /**
     * Carries the favourite together with the presentable data for it.
     */
    data class Swapped(val favourite: UserServiceFavourite, val uiData: PresentableService) :
        DashboardServiceSwappedState
}
