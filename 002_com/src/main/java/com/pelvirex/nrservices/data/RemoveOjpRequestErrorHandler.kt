/*
 * Logs the throwable under the OjpRepository tag and emits it as a Failure to the Boolean result
 * flow's collector.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.sdk.ResultState

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<ResultState<Boolean>>.handleRemoveOjpRequestError(throwable: Throwable) {
    Napier.e(tag = "OjpRepository") { "error: $throwable" }
    emit(ResultState.Failure(throwable))
}
