/*
 * UI states for a services screen: loading, an error with optional text, or loaded services.
 */
package com.pelvirex.nrservices.viewmodels.live

import com.pelvirex.nrservices.viewmodels.presentation.PresentableService
import com.pelvirex.nrstations.common.StationLocation

sealed interface ServicesUiState {
    object Loading : ServicesUiState
    data class Error(val error: String?) : ServicesUiState
    /**
     * Pairs the service with its origin and an optional destination; share text defaults to null.
     */
    data class ServicesLoaded(
        val presentableService: PresentableService,
        val originLocation: StationLocation,
        val destinationLocation: StationLocation?,
        val shareableInformationText: String? = null
    ) : ServicesUiState

    /**
     * Previous and upcoming variants carry only the service, with no locations or share text.
     */
    data class PreviousServicesLoaded(val presentableService: PresentableService) : ServicesUiState
    data class UpcomingServicesLoaded(val presentableService: PresentableService) : ServicesUiState
}
