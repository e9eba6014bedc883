/*
 * Adapter that attaches one fixed current item to each value from an upstream flow and forwards
 * the pair to a downstream collector.
 */
package com.pelvirex.nrservices.viewmodels.live

import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.UsableServiceItem

import kotlinx.coroutines.flow.FlowCollector

class MappedPairCollector(private val downstream: FlowCollector<Pair<UsableServiceItem, ResultState<UsableServiceItem>>>,private val resultState: ResultState<UsableServiceItem>) : FlowCollector<ResultState<UsableServiceItem>> {
    override suspend fun emit(value: ResultState<UsableServiceItem>) {
        // resultState must be a ResultState.Success, or this cast throws on the first value
        // emitted.
        downstream.emit(Pair((resultState as ResultState.Success<UsableServiceItem>).data, value))
    }
}
