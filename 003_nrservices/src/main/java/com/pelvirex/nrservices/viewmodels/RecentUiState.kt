/*
 * Represents the recent-stations screen as loaded stations, loading, or an error whose message may
 * be null.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrstations.common.StationLocation

sealed interface RecentUiState {
    data class Loaded(val stations: List<StationLocation>): RecentUiState

    data object Loading: RecentUiState

    data class Error(val error: String?): RecentUiState
}
