/*
 * Handles the result of saving a placeholder. A success sends a navigate-to-planner event through
 * the view model's navigation flow. A failure is only logged and emits nothing, so no navigation
 * happens.
 */
package com.pelvirex.nrservices.viewmodels.live

import com.pelvirex.nrservices.sdk.ResultState

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.FlowCollector

class SaveOjpPlaceholderCollector(
    private val viewModel: ServicesViewModel
) : FlowCollector<ResultState<Boolean>> {

    override suspend fun emit(value: ResultState<Boolean>) {
        when(value) {
            is ResultState.Success -> {
                Napier.d("saveOjpPlaceholder success")
                viewModel._navigationEvents.emit(NavigationEvent.NavigateToPlanner)
            }

            is ResultState.Failure -> {
                Napier.e(tag = "PlannerViewModel") { "error: ${value.error?.message}"}
            }
        }
    }
}
