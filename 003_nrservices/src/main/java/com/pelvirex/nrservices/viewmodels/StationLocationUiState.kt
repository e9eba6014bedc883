/*
 * UI states for resolving a station location: loading, resolved with the location, or an error
 * whose message may be null.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrstations.common.StationLocation

sealed interface StationLocationUiState {
    data object Loading : StationLocationUiState
    data class Resolved(val stationLocation: StationLocation) : StationLocationUiState
    data class Error(val error: String?) : StationLocationUiState
}
