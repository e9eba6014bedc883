/*
 * Lists the states of cached planner search requests: loading, a loaded list of requestors, an
 * error with an optional message, a completed save, or a deletion with its id.
 */
package com.pelvirex.nrservices.viewmodels.planner

import com.pelvirex.nrservices.sdk.common.OjpRequestor

sealed interface PlannerSearchRequestUiState {
    data object Loading : PlannerSearchRequestUiState
    data class Loaded(val cachedRequestItems:List<OjpRequestor>) : PlannerSearchRequestUiState
    data class Error(val error: String?) : PlannerSearchRequestUiState
    data object Saved : PlannerSearchRequestUiState
    data class Deleted(val id: Long) : PlannerSearchRequestUiState
}
