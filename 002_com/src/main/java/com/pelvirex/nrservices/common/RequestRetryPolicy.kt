package com.pelvirex.nrservices.common

/**
 * How a failed request flow is retried by retryWithPolicy: up to numRetries times, waiting
 * delayMillis before the first retry and multiplying the wait by delayFactor after each one.
 */
interface RequestRetryPolicy {
    val numRetries: Long
    val delayMillis: Long
    val delayFactor: Long
}
