/*
 * Logs a throwable under the OjpRepository tag, then emits it as a Failure on the journey item
 * flow, so collectors receive the error instead of an item.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.UsableJourneyItem

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<ResultState<UsableJourneyItem>>.handleSaveOjpJourneyItemError(
    throwable: Throwable,
) {
    Napier.e(tag = "OjpRepository") { "error: $throwable" }
    emit(ResultState.Failure(throwable))
}
