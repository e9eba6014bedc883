/*
 * Emits the given throwable to the collector as a Failure, in a result type that otherwise carries
 * an OjpSearchItem.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.database.OjpSearchItem
import com.pelvirex.nrservices.sdk.ResultState
import kotlinx.coroutines.flow.FlowCollector

internal class SaveOjpRequestCatch() {
    suspend operator fun invoke(
        flow: FlowCollector<ResultState<OjpSearchItem>>,
        throwable: Throwable
    ) {
        flow.emit(ResultState.Failure(throwable))
    }
}
