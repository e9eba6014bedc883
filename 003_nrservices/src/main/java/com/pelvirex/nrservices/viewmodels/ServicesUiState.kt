/*
 * Models the screen as a closed set of states, so a `when` over ServicesUiState can cover loading,
 * error and the three loaded cases without an else branch.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.viewmodels.presentation.PresentableService
import com.pelvirex.nrstations.common.StationLocation

sealed interface ServicesUiState {

    object Loading: ServicesUiState

    data class Error (
        val error: String?
    ): ServicesUiState

    /**
     * Only this loaded case carries locations; destination may be null, and the share text stays
     * null unless passed.
     */
    data class ServicesLoaded(
        val presentableService: PresentableService,
        val originLocation: StationLocation,
        val destinationLocation: StationLocation?,
        val shareableInformationText: String? = null
    ): ServicesUiState

    /**
     * Holds the service alone, without locations or share text.
     */
    data class PreviousServicesLoaded(
        val presentableService: PresentableService
    ): ServicesUiState

    data class UpcomingServicesLoaded(
        val presentableService: PresentableService
    ): ServicesUiState

}
