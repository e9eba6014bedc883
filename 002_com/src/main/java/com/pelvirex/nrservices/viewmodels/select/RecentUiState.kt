/*
 * Sealed state for a station list: loading, loaded with a list of StationLocation, or an error
 * whose message may be null.
 */
package com.pelvirex.nrservices.viewmodels.select

import com.pelvirex.nrstations.common.StationLocation

sealed interface RecentUiState {
    data object Loading : RecentUiState
    data class Loaded(
        val stations: List<StationLocation>
    ) : RecentUiState
    data class Error(val error: String?) : RecentUiState
}
