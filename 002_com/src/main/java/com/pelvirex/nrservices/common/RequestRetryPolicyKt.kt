/*
 * Adds retrying with a growing delay to a Flow: each upstream failure below the policy's retry
 * count waits, multiplies the wait by the factor, then restarts collection.
 */
@file:JvmName("RequestRetryPolicyKt")

package com.pelvirex.nrservices.common

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.retryWhen

fun <T> Flow<T>.retryWithPolicy(requestRetryPolicy: RequestRetryPolicy): Flow<T> {
    // Kept outside the retry lambda so each retry's wait builds on the previous one.
    var currentDelay = requestRetryPolicy.delayMillis
    val delayFactor = requestRetryPolicy.delayFactor

    return this.retryWhen { _, attempt ->
        return@retryWhen if (attempt < requestRetryPolicy.numRetries) {
            delay(currentDelay)
            currentDelay *= delayFactor
            true
        } else {
            false
        }
    }
}
