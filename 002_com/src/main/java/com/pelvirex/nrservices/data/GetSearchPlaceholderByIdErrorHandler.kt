/*
 * Wraps a throwable in a Failure and emits it to the live search placeholder flow's collector;
 * unlike the neighbouring Ojp handlers, it logs nothing.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.LiveSearchPlaceholder

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<ResultState<LiveSearchPlaceholder>>.handleGetSearchPlaceholderByIdError(throwable: Throwable) {
    emit(ResultState.Failure(throwable))
}
