/*
 * Three states for choosing among favourite stations: loading, a failure with a possibly null
 * message, or the loaded station locations.
 */
package com.pelvirex.nrservices.viewmodels.select

import com.pelvirex.nrstations.common.StationLocation

sealed interface FavouriteSelectUiState {
    data object Loading : FavouriteSelectUiState
    data class Error(val error: String?) : FavouriteSelectUiState
    data class Loaded(val stations: List<StationLocation>) : FavouriteSelectUiState
}
