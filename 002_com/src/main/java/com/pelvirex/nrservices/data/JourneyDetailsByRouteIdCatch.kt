/*
 * Reports an error from the route-id journey-details flow: it logs the error, then emits a Failure
 * carrying the same throwable to the collector.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.UsableOjpItem

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.FlowCollector

internal suspend inline fun FlowCollector<ResultState<UsableOjpItem>>.journeyDetailsByRouteIdCatch(
    throwable: Throwable
) {
    Napier.e(tag = "OjpRepository") { "error: $throwable" }
    emit(ResultState.Failure(throwable))
}
