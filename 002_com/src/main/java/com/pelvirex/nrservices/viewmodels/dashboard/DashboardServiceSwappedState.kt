/*
 * Closed set of outcomes for swapping one dashboard service: pending, failed with an optional
 * message, or done.
 */
package com.pelvirex.nrservices.viewmodels.dashboard

import com.pelvirex.nrservices.sdk.common.UserServiceFavourite
import com.pelvirex.nrservices.viewmodels.presentation.PresentableService

sealed interface DashboardServiceSwappedState {
    data object Loading : DashboardServiceSwappedState
    data class Error(val error: String?) : DashboardServiceSwappedState
    /**
     * Carries the favourite together with its display data.
     */
    data class Swapped(val favourite: UserServiceFavourite, val uiData: PresentableService) : DashboardServiceSwappedState
}
