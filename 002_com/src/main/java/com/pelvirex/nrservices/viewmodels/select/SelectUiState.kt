/*
 * Sealed state for choosing a station: loading, a failure, or loaded stations with optional
 * last-update text and cache policy.
 */
package com.pelvirex.nrservices.viewmodels.select

import com.pelvirex.nrstations.cache.CachePolicy
import com.pelvirex.nrstations.common.StationLocation

sealed interface SelectUiState {
    data object Loading : SelectUiState
    /**
     * httpStatusCode defaults to null, so a failure with no HTTP status can leave it out and pass
     * only the message.
     */
    data class Error(val httpStatusCode: Int? = null, val error: String?) : SelectUiState
    data class Loaded(
        val stations: List<StationLocation>,
        val lastUpdateText: String? = null,
        val cachePolicy: CachePolicy? = null
    ) : SelectUiState
}
