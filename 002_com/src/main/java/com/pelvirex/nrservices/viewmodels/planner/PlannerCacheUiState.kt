/*
 * The states of the planner's journey cache: loading, error, one saved item, the full loaded list,
 * or the id of a deleted entry.
 */
package com.pelvirex.nrservices.viewmodels.planner

import com.pelvirex.nrservices.sdk.common.UsableJourneyItem

sealed interface PlannerCacheUiState {

    data object Loading : PlannerCacheUiState

    data class Error(val error: String?) : PlannerCacheUiState

    data class Saved(val cachedJourneyItem: UsableJourneyItem) : PlannerCacheUiState

    data class Loaded(
        val cachedJourneyItems: List<UsableJourneyItem>,
    ) : PlannerCacheUiState

    data class Deleted(val id: Long) : PlannerCacheUiState
}
