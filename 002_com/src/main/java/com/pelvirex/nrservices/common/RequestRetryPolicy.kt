package com.pelvirex.nrservices.common

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.retryWhen

internal fun <T> Flow<T>.retryWithPolicy(
    requestRetryPolicy: RequestRetryPolicy
): Flow<T> {

    // The delay is captured once, so every collection of the returned flow shares and keeps
    // growing it.
    var currentDelay = requestRetryPolicy.delayMillis
    val delayFactor = requestRetryPolicy.delayFactor

    return retryWhen { error, attempt ->
        if (attempt < requestRetryPolicy.numRetries) {
            delay(currentDelay)
            currentDelay *= delayFactor
            true
        } else {
            false
        }
    }
}
