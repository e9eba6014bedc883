/*
 * Pairs each result of a later services request with the data of an earlier successful result. It
 * does this by passing the source's values through a mapping collector.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.UsableServiceItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow wrapper that pairs each result of [source] with the data of a successful [resultState].
 */
internal class PreviousServicesMappedFlow(
    private val source: Flow<ResultState<UsableServiceItem>>,
    private val resultState: ResultState<UsableServiceItem>,
) : Flow<Pair<UsableServiceItem, ResultState<UsableServiceItem>>> {
    override suspend fun collect(collector: FlowCollector<Pair<UsableServiceItem, ResultState<UsableServiceItem>>>) {
        // Each collect starts a fresh collection of the source. resultState must be a
        // ResultState.Success, because the mapping collector casts it for every value.
        source.collect(
            PreviousServicesMapCollector(
                collector,
                resultState,
            ),
        )
    }
}
