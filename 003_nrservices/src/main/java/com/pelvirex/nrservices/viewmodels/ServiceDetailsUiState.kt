/*
 * Represents the service-details screen as loading, loaded or error; because it is sealed, a when
 * over it can cover every case without an else branch.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.viewmodels.presentation.PresentableSingleServiceItem

sealed interface ServiceDetailsUiState {

    data object Loading: ServiceDetailsUiState
    /**
     * The origin and destination names travel alongside the service item.
     */
    data class ServiceDetailsLoaded(val serviceDetailsItem: PresentableSingleServiceItem, val originStationName: String, val destinationStationName: String): ServiceDetailsUiState
    data class Error(val error: String?): ServiceDetailsUiState
}
