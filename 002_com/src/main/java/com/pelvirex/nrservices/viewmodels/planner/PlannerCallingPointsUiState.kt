/*
 * The states of loading calling points for a planned journey. An error carries an HTTP status code
 * and a message, and either can be null.
 */
package com.pelvirex.nrservices.viewmodels.planner

import com.pelvirex.nrservices.sdk.common.UsableOjpCallingPointsItem

sealed interface PlannerCallingPointsUiState {
    data object Loading : PlannerCallingPointsUiState

    data class Error(
        val httpStatusCode: Int?,
        val error: String?,
    ) : PlannerCallingPointsUiState

    data class Loaded(
        val ojpCallingPointsItem: UsableOjpCallingPointsItem,
    ) : PlannerCallingPointsUiState
}
