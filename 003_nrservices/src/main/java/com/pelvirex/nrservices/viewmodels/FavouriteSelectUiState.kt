/*
 * Favourite-station selection states: loading, an error, or a list of stations.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrstations.common.StationLocation

sealed interface FavouriteSelectUiState {
    data object Loading : FavouriteSelectUiState
    data class Error(val error: String?) : FavouriteSelectUiState
    /**
     * An empty list is still Loaded, not Error.
     */
    data class Loaded(val stations: List<StationLocation>) : FavouriteSelectUiState
}
