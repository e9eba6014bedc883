/*
 * Emits the given throwable to the collector as a Failure of a Boolean result, so the error flows
 * on as a value.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.sdk.ResultState
import kotlinx.coroutines.flow.FlowCollector

internal class SaveSearchPlaceholderCatch() {
    suspend operator fun invoke(
        flow: FlowCollector<ResultState<Boolean>>,
        throwable: Throwable
    ) {
        flow.emit(ResultState.Failure(throwable))
    }
}
