/*
 * Represents the station-selection screen as loaded stations, loading, an error, or a saved OJP
 * request item.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.database.OjpRequestItem
import com.pelvirex.nrstations.cache.CachePolicy
import com.pelvirex.nrstations.common.StationLocation

sealed interface SelectUiState {
    /**
     * The update text and cache policy default to null, so a station list can be shown without
     * either.
     */
    data class Loaded(
        val stations: List<StationLocation>,
        val lastUpdateText: String? = null,
        val cachePolicy: CachePolicy? = null
    ): SelectUiState


    data object Loading: SelectUiState

    data class Error(val error: String?): SelectUiState

    data class OjpSaved(val ojpRequestItem: OjpRequestItem): SelectUiState
}
