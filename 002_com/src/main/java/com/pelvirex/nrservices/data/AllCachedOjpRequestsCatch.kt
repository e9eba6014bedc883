/*
 * Emits a Failure wrapping the error to the cached planner-request collector; unlike the sibling
 * handlers, it logs nothing.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.OjpRequestor

import kotlinx.coroutines.flow.FlowCollector

internal suspend inline fun FlowCollector<ResultState<List<OjpRequestor>>>.allCachedOjpRequestsCatch(
    throwable: Throwable
) {
    emit(ResultState.Failure(throwable))
}
