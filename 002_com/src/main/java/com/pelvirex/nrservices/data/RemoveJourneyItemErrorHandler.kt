/*
 * Logs a throwable under the OjpRepository tag, then emits it as a Failure, so the Boolean result
 * flow reports the error downstream.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.sdk.ResultState

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<ResultState<Boolean>>.handleRemoveJourneyItemError(throwable: Throwable) {
    Napier.e(tag = "OjpRepository") { "error: $throwable" }
    emit(ResultState.Failure(throwable))
}
