/*
 * Sealed state for a single service's details: loading, an error whose message may be null, or a
 * loaded service item.
 */
package com.pelvirex.nrservices.viewmodels.servicedetails

import com.pelvirex.nrservices.viewmodels.presentation.PresentableSingleServiceItem

sealed interface ServiceDetailsUiState {
    data object Loading : ServiceDetailsUiState
    data class Error(val error: String?) : ServiceDetailsUiState
    /**
     * The origin and destination names are non-null Strings, so both must be known before this
     * state can be built.
     */
    data class ServiceDetailsLoaded(
        val serviceDetailsItem: PresentableSingleServiceItem,
        val originStationName: String,
        val destinationStationName: String
    ) : ServiceDetailsUiState
}
