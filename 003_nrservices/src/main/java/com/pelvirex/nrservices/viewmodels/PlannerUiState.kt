/*
 * Represents the planner screen as loading, a loaded UsableOjpItem, or an error with an optional
 * message.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.sdk.common.UsableOjpItem

sealed interface PlannerUiState {
    data object Loading : PlannerUiState

    data class Loaded(val ojpItem: UsableOjpItem) : PlannerUiState

    data class Error(val error: String?) : PlannerUiState
}
