/*
 * Models a reported time as either a timestamp, possibly null, or fallback text.
 */
package com.pelvirex.nrservices.common

import kotlinx.datetime.LocalDateTime

sealed class OnRailsReportedTime {
    data class ActualTime(val time: LocalDateTime?) : OnRailsReportedTime()
    data class DefaultTime(val default: String) : OnRailsReportedTime()
}
