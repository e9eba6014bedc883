/*
 * Reports an error as a value: the given throwable is emitted to the collector as a Failure of a
 * Boolean result.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.sdk.ResultState
import kotlinx.coroutines.flow.FlowCollector

internal class SaveOjpPlaceholderCatch() {
    suspend operator fun invoke(
        flow: FlowCollector<ResultState<Boolean>>,
        throwable: Throwable
    ) {
        flow.emit(ResultState.Failure(throwable))
    }
}
