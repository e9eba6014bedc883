/*
 * Flow that pairs each value of a source flow with a fixed current item by routing the source
 * through a MappedPairCollector.
 */
package com.pelvirex.nrservices.viewmodels.live

import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.UsableServiceItem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappedPairFlow(private val source: Flow<ResultState<UsableServiceItem>>, private val resultState: ResultState<UsableServiceItem>) : Flow<Pair<UsableServiceItem, ResultState<UsableServiceItem>>> {
    override suspend fun collect(collector: FlowCollector<Pair<UsableServiceItem, ResultState<UsableServiceItem>>>) {
        // The source is collected again on every collect call, with a new adapter each time.
        source.collect(MappedPairCollector(collector, resultState))
    }
}
