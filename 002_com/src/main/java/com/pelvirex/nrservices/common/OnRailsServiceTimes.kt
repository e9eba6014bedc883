/*
 * Prefers a reported ActualTime's time, falling back to the actual field otherwise.
 */
package com.pelvirex.nrservices.common

import kotlinx.datetime.LocalDateTime

val OnRailsServiceTime.tripTime: LocalDateTime?
    get() =
        if (reported is OnRailsReportedTime.ActualTime) {
            reported.time
        } else {
            actual
        }
