/*
 * Emits a throwable as a Failure to a Boolean result flow, with no logging.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.sdk.ResultState

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<ResultState<Boolean>>.handleIsFavouriteError(throwable: Throwable) {
    emit(ResultState.Failure(throwable))
}
