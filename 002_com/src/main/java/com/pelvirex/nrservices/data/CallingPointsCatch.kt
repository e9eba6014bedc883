/*
 * Handles an error in the calling-points flow by logging it under the repository tag and emitting
 * it as a Failure.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.UsableOjpCallingPointsItem

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.FlowCollector

internal suspend inline fun FlowCollector<ResultState<UsableOjpCallingPointsItem>>.callingPointsCatch(
    throwable: Throwable
) {
    Napier.e(tag = "OjpRepository") { "error: $throwable" }
    emit(ResultState.Failure(throwable))
}
