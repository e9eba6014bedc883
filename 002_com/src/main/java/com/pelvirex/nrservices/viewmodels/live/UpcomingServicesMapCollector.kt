/*
 * Forwards each incoming value downstream, paired with the data of a fixed result state.
 */
package com.pelvirex.nrservices.viewmodels.live

import com.pelvirex.nrservices.sdk.ResultState

import kotlinx.coroutines.flow.FlowCollector

internal class UpcomingServicesMapCollector(
    private val downstream: FlowCollector<Pair<*, *>>,
    private val resultState: ResultState<*>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The state must be a Success; any other state makes this cast throw ClassCastException on
        // the first value.
        downstream.emit(Pair((resultState as ResultState.Success).data, value))
    }
}
