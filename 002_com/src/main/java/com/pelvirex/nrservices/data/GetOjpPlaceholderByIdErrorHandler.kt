/*
 * Logs a throwable under the OjpRepository tag, then emits it as a Failure on the placeholder
 * flow, so collectors receive the error as a value.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.OjpRequestPlaceholder

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<ResultState<OjpRequestPlaceholder>>.handleGetOjpPlaceholderByIdError(throwable: Throwable) {
    Napier.e(tag = "OjpRepository") { "error: $throwable" }
    emit(ResultState.Failure(throwable))
}
