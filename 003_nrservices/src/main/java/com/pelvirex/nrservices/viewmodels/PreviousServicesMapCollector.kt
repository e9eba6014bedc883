package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.UsableServiceItem
import kotlinx.coroutines.flow.FlowCollector

/**
 * Mapping collector for paired current/previous service results.
 *
 * It emits the data of the first (successful) result together with each value of the second
 * result into the outer collector.
 */
internal class PreviousServicesMapCollector(
    private val collector: FlowCollector<Pair<UsableServiceItem, ResultState<UsableServiceItem>>>,
    private val resultState: ResultState<UsableServiceItem>,
) : FlowCollector<ResultState<UsableServiceItem>> {
    override suspend fun emit(value: ResultState<UsableServiceItem>) {
        // resultState must be a Success, or this cast throws ClassCastException on the first
        // value. Each source value yields exactly one pair.
        collector.emit((resultState as ResultState.Success<UsableServiceItem>).data to value)
    }
}
