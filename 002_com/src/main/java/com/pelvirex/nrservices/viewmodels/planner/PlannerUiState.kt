/*
 * Lists the states the planner screen renders: loading, a loaded journey, an error with optional
 * HTTP status, or a request saved or deleted.
 */
package com.pelvirex.nrservices.viewmodels.planner

import com.pelvirex.nrservices.sdk.common.UsableOjpItem

sealed interface PlannerUiState {

    data object Loading : PlannerUiState

    data class Loaded(val ojpItem: UsableOjpItem) : PlannerUiState

    data class Error(
        val httpStatusCode: Int? = null,
        val error: String?
    ) : PlannerUiState

    data object RequestSaved : PlannerUiState

    data object RequestDeleted : PlannerUiState
}
