/*
 * Holds a scheduled and a realtime timetable together as one serializable value; both are
 * required.
 */
package com.pelvirex.nrservices.common.ojp

import kotlinx.serialization.Serializable

@Serializable
data class OjpTimetable(
    val scheduled: ScheduledTimetable,
    val realtime: RealtimeTimetable
)
