/*
 * Logs an error from the journey-details flow and passes it on to the collector as a Failure
 * result.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.UsableOjpItem

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.FlowCollector

internal suspend inline fun FlowCollector<ResultState<UsableOjpItem>>.journeyDetailsCatch(
    throwable: Throwable
) {
    Napier.e(tag = "OjpRepository") { "error: $throwable" }
    emit(ResultState.Failure(throwable))
}
