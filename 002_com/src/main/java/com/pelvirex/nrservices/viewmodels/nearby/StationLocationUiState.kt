/*
 * The states of resolving a single station's location: loading, the resolved location, or an error
 * message that may be null.
 */
package com.pelvirex.nrservices.viewmodels.nearby

import com.pelvirex.nrstations.common.StationLocation

sealed interface StationLocationUiState {

    data object Loading : StationLocationUiState

    data class Resolved(val stationLocation: StationLocation) : StationLocationUiState

    data class Error(val error: String?) : StationLocationUiState
}
