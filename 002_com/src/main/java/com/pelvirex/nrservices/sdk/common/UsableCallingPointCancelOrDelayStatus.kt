/*
 * Carries optional updated arrival and departure times, a cancellation flag, and optional
 * cancellation and delay reasons.
 */
package com.pelvirex.nrservices.sdk.common

import kotlinx.datetime.LocalDateTime

data class UsableCallingPointCancelOrDelayStatus(
        val updatedArrivalTime: LocalDateTime?,
        val updatedDepartureTime: LocalDateTime?,
        val isCancelled: Boolean,
        val cancellationReason: String?,
        val delayedReason: String?,
)
