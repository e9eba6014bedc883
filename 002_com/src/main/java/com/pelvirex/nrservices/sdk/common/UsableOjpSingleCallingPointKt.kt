/*
 * Extension helpers turn a calling point's epoch times and its optional cancel-or-delay status
 * into presentable time strings and cancelled or delayed flags. Each gives null or false when the
 * value it needs is absent, and updated times go through toUKInstant to epoch seconds before they
 * are compared with scheduled times.
 */
package com.pelvirex.nrservices.sdk.common

import com.pelvirex.nrservices.common.epochToPresentableTime
import com.pelvirex.nrservices.data.ext.toUKInstant

internal fun UsableOjpSingleCallingPoint.toDisplayTime() =
    when {
        // Departure takes priority; arrival is used only when departure is null, and null comes
        // back when both are missing.
        departureTime != null -> departureTime.epochToPresentableTime()
        arrivalTime != null -> arrivalTime.epochToPresentableTime()
        else -> null
    }

internal fun UsableOjpSingleCallingPoint.toArrivalTime() =
    when {
        arrivalTime != null -> arrivalTime.epochToPresentableTime()
        else -> null
    }

internal fun UsableOjpSingleCallingPoint.toDepartureTime() =
    when {
        departureTime != null -> departureTime.epochToPresentableTime()
        else -> null
    }

internal fun UsableOjpSingleCallingPoint.isCancelled() =
    callingPointCancelOrDelayStatus?.isCancelled ?: false


internal fun UsableOjpSingleCallingPoint.toDelayedDepartureTime() =
    when (val delayedDepartureTime =
        (callingPointCancelOrDelayStatus?.updatedDepartureTime)?.toUKInstant()?.epochSeconds) {
        null -> null
        else -> delayedDepartureTime.epochToPresentableTime()
    }


/**
 * Example: scheduled arrival 1000 and updated 1060 give the formatted 1060, while updated 1000 or
 * a null scheduled arrival give null.
 */
internal fun UsableOjpSingleCallingPoint.toDelayedArrivalTime() =
    when (val delayedArrivalTime =
        (callingPointCancelOrDelayStatus?.updatedArrivalTime)?.toUKInstant()?.epochSeconds) {
        null -> null
        else -> {
            // Hide completely if calculated delay is null or if delayed time is still on or before expected time
            if (arrivalTime != null && delayedArrivalTime > arrivalTime) delayedArrivalTime.epochToPresentableTime()
            else null
        }
    }

internal fun UsableOjpSingleCallingPoint.isDelayed() =
    with(
        (callingPointCancelOrDelayStatus?.updatedDepartureTime)?.toUKInstant()?.epochSeconds
    ) {
        when {
            // With both times known, a strictly later updated departure means delayed; otherwise a
            // non-null delayedReason alone decides.
            departureTime != null && this != null -> this > departureTime
            else -> callingPointCancelOrDelayStatus?.delayedReason != null
        }
    }
