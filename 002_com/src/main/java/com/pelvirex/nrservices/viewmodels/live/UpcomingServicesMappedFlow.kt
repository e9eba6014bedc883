/*
 * Presents any flow as a flow of pairs. Collecting it collects the source through
 * UpcomingServicesMapCollector, which puts the result state's data first in each pair.
 */
package com.pelvirex.nrservices.viewmodels.live

import com.pelvirex.nrservices.sdk.ResultState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UpcomingServicesMappedFlow(
    private val flow: Flow<Any?>,
    private val resultState: ResultState<*>
) : Flow<Pair<*, *>> {
    override suspend fun collect(collector: FlowCollector<Pair<*, *>>) {
        flow.collect(UpcomingServicesMapCollector(collector, resultState))
    }
}
