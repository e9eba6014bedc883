/*
 * A retry policy whose defaults are no retries, a 400 ms delay and a factor of 2.
 */
package com.pelvirex.nrservices.common

data class DefaultRetryPolicy(
    override val numRetries: Long = 0,
    override val delayMillis: Long = 400,
    override val delayFactor: Long = 2
) : RequestRetryPolicy
