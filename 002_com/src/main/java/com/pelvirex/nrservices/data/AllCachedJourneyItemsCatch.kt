/*
 * Turns an error from the cached journey-item flow into a logged Failure result, emitted to the
 * same collector.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.UsableJourneyItem

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.FlowCollector

internal suspend inline fun FlowCollector<ResultState<List<UsableJourneyItem>>>.allCachedJourneyItemsCatch(
    throwable: Throwable
) {
    Napier.e(tag = "OjpRepository") { "error: $throwable" }
    // Downstream collectors receive the error as a value.
    emit(ResultState.Failure(throwable))
}
