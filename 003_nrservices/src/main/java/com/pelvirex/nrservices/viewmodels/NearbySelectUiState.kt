/*
 * The nearby-station selection screen is either loading, failed with an optional message, or
 * loaded with station distances.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrstations.common.StationDistance

sealed interface NearbySelectUiState {
    data object Loading : NearbySelectUiState

    data class Error(
        val error: String?
    ): NearbySelectUiState

    data class Loaded(
        val stations: List<StationDistance>
    ): NearbySelectUiState
}
