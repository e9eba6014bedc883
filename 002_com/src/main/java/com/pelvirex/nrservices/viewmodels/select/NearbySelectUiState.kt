/*
 * Three states for choosing a nearby station: loading, a failure with a possibly null message, or
 * a loaded list of StationDistance entries.
 */
package com.pelvirex.nrservices.viewmodels.select

import com.pelvirex.nrstations.common.StationDistance

sealed interface NearbySelectUiState {
    data object Loading : NearbySelectUiState
    data class Error(val error: String?) : NearbySelectUiState
    data class Loaded(val stations: List<StationDistance>) : NearbySelectUiState
}
